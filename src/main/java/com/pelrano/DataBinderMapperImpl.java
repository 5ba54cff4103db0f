/*
 * Resolves data-binding classes for this module's seven layouts. A layout resource id is first
 * mapped to a private number from 1 to 7. The root view's tag, which must read "layout/<name>_0",
 * then decides which binding class is built, and a reverse table turns such a tag back into a
 * resource id. Binding variable ids are turned back into names through a separate table. The base
 * adapters mapper is listed as a dependency so its bindings resolve as well. All tables are filled
 * once in static initializers and are only read after that.
 */
package com.pelrano;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelrano.databinding.ActivityRegisterBindingImpl;
import com.pelrano.databinding.ChatScreenBindingImpl;
import com.pelrano.databinding.ConversationsScreenBindingImpl;
import com.pelrano.databinding.DebugScreenBindingImpl;
import com.pelrano.databinding.FriendsScreenBindingImpl;
import com.pelrano.databinding.ProfileScreenBindingImpl;
import com.pelrano.databinding.SearchNewFriendScreenBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Private layout numbers start at 1 because SparseIntArray.get returns 0 for a missing key, and
   * getDataBinder treats 0 as an unknown layout.
   */
  private static final int LAYOUT_ACTIVITYREGISTER = 1;

  private static final int LAYOUT_CHATSCREEN = 2;

  private static final int LAYOUT_CONVERSATIONSSCREEN = 3;

  private static final int LAYOUT_DEBUGSCREEN = 4;

  private static final int LAYOUT_FRIENDSSCREEN = 5;

  private static final int LAYOUT_PROFILESCREEN = 6;

  private static final int LAYOUT_SEARCHNEWFRIENDSCREEN = 7;

  /**
   * Maps R.layout ids to the private numbers above. The capacity of 7 equals the layout count, so
   * adding a layout means adding a constant, an entry here, a switch case and a tag entry in
   * InnerLayoutIdLookup.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(7);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_register, LAYOUT_ACTIVITYREGISTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.chat_screen, LAYOUT_CHATSCREEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.conversations_screen, LAYOUT_CONVERSATIONSSCREEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.debug_screen, LAYOUT_DEBUGSCREEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.friends_screen, LAYOUT_FRIENDSSCREEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.profile_screen, LAYOUT_PROFILESCREEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.search_new_friend_screen, LAYOUT_SEARCHNEWFRIENDSCREEN);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layout id that is not in the table yields 0, so the method returns null instead of
    // throwing.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only for a known layout, and an untagged root then fails with a
      // RuntimeException before any switch case is tried.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYREGISTER: {
          // Only the _0 tag is accepted; for example, a chat_screen root tagged
          // "layout/chat_screen_1" gets an IllegalArgumentException rather than a binding.
          if ("layout/activity_register_0".equals(tag)) {
            return new ActivityRegisterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_register is invalid. Received: " + tag);
        }
        case  LAYOUT_CHATSCREEN: {
          if ("layout/chat_screen_0".equals(tag)) {
            return new ChatScreenBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for chat_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_CONVERSATIONSSCREEN: {
          if ("layout/conversations_screen_0".equals(tag)) {
            return new ConversationsScreenBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for conversations_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_DEBUGSCREEN: {
          if ("layout/debug_screen_0".equals(tag)) {
            return new DebugScreenBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for debug_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_FRIENDSSCREEN: {
          if ("layout/friends_screen_0".equals(tag)) {
            return new FriendsScreenBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for friends_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_PROFILESCREEN: {
          if ("layout/profile_screen_0".equals(tag)) {
            return new ProfileScreenBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for profile_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_SEARCHNEWFRIENDSCREEN: {
          if ("layout/search_new_friend_screen_0".equals(tag)) {
            return new SearchNewFriendScreenBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for search_new_friend_screen is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before the lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No layout here has a multi-view case, so a known layout whose first view is tagged still
      // ends at return null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag maps to 0, the same value returned for an unknown tag.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Id 0 gives "_all" and id 1 gives "viewModel"; any other id gives null from SparseArray.get.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // A new base adapters mapper is created on every call, and the list holds only that one entry.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * The capacity of 3 is only an initial size; the table stores two entries.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "viewModel");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * The keys are the exact tag strings getDataBinder accepts, so getLayoutId and getDataBinder
     * agree on which tags are valid.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(7);

    static {
      sKeys.put("layout/activity_register_0", com.pelrano.R.layout.activity_register);
      sKeys.put("layout/chat_screen_0", com.pelrano.R.layout.chat_screen);
      sKeys.put("layout/conversations_screen_0", com.pelrano.R.layout.conversations_screen);
      sKeys.put("layout/debug_screen_0", com.pelrano.R.layout.debug_screen);
      sKeys.put("layout/friends_screen_0", com.pelrano.R.layout.friends_screen);
      sKeys.put("layout/profile_screen_0", com.pelrano.R.layout.profile_screen);
      sKeys.put("layout/search_new_friend_screen_0", com.pelrano.R.layout.search_new_friend_screen);
    }
  }
}
