/*
 * Lists two fixed action rows, for adding and inviting friends, followed by friend rows filtered
 * by a name query. setFriends stores the full list and reruns the filter with the last query, so
 * the visible list keeps matching the current search. The Filter builds the matching subset off
 * the main thread, then mergeLists compares it with the shown list and issues insert and remove
 * notifications before replacing it. Row taps go to the FriendsListElementCallback, which must be
 * set before any row is clicked.
 */
package com.pelrano.chat.adapters;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelrano.R;
import com.pelrano.Utility.CustomRequestResponse.Result;
import com.pelrano.chat.repository.UserProfileModel;

import java.util.ArrayList;

public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.ViewHolder> implements Filterable {

  private FriendsListElementCallback callback;

  public void setCallback(FriendsListElementCallback callback) {
    this.callback = callback;
  }

  /**
   * The most recent query, saved by performFiltering and reused when a new friends list arrives;
   * null means show everyone.
   */
  private CharSequence lastCharSequence;

  private ArrayList<UserProfileModel> fullFriends = new ArrayList<>();

  private ArrayList<UserProfileModel> friends = new ArrayList<>();

  public void setFriends(Result<ArrayList<UserProfileModel>> friends) {
    // An error result leaves both lists untouched.
    if (friends.getErrorMessage() != null) return;

    this.fullFriends = friends.get();
    getFilter().filter(lastCharSequence);
  }

  /**
   * Positions 0 and 1 hold the fixed rows, so a friend at position p is friends.get(p - 2); for
   * example, position 4 shows friends index 2.
   */
  private final int hardcodedItemsCount = 2;

  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    ViewHolder holder = null;
    // Each row type overrides only one onClick overload; the listener calls both, and the other
    // stays empty.
    switch (viewType) {
      case 0: {
        // handle new friend
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_new_friend_item, parent, false);
        holder = new ViewHolder(view) {
          @Override
          void onClick() {
            // new friend clicked
            callback.newFriend();
          }
        };
        break;
      }
      case 1: {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.invite_friend_item, parent, false);
        holder = new ViewHolder(view) {
          @Override
          public void onClick(String conversation_id, String profile_id, String receiver_id) {
            callback.inviteFriends();
          }
        };
        break;
      }
      case 2: {
        // create elements
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_list_item, parent, false);
        holder = new ViewHolder(view) {
          @Override
          public void onClick(String conversation_id, String profile_id, String receiver_id) {
            callback.goToConversation(conversation_id, profile_id,receiver_id);
          }
        };

        break;
      }
    }
    return holder;
  }

  @Override
  public void onBindViewHolder(@NonNull FriendsAdapter.ViewHolder holder, int position) {
    if (holder.getItemViewType() == 2) {
      // Offsets past the two fixed rows.
      UserProfileModel item = friends.get(position - hardcodedItemsCount);
      holder.profileImageView.setImageURI(Uri.parse(item.getProfilePictureURL()));
      holder.nameTextView.setText(item.getName());
      // Stored for the click listener, which sends them to goToConversation.
      holder.conversation_id = item.getConversation_id();
      holder.profile_id = item.getProfile_id();
      holder.receiver_id = item.getId();
    }
  }

  @Override
  public int getItemCount() {
    // The two fixed rows are always present, even with no friends.
    return friends.size() + hardcodedItemsCount;
  }

  class ViewHolder extends RecyclerView.ViewHolder {
    SimpleDraweeView profileImageView;
    TextView nameTextView;

    String conversation_id;
    String profile_id;
    String receiver_id;

    ViewHolder(@NonNull View itemView) {
      super(itemView);
      profileImageView = itemView.findViewById(R.id.profilePictureView);
      nameTextView = itemView.findViewById(R.id.name);

      // Calls both overloads, so each subclass needs to override only the one it uses.
      itemView.setOnClickListener(v -> {
        onClick(conversation_id,profile_id,receiver_id);
        onClick();
      });
    }

    void onClick() {

    }

    void onClick(String conversation_id, String profile_id, String receiver_id) {

    }


  }

  @Override
  public Filter getFilter() {
    return usersFilter;
  }

  @Override
  public int getItemViewType(int position) {
    // Positions 0 and 1 return their own index as the view type, matching the add and invite
    // layouts; every other position is a friend row.
    if (position <= hardcodedItemsCount - 1) {
      return position;
    }

    return 2;
  }

  /**
   * Walks both lists with two pointers over names and treats them as sorted ascending by
   * String.compareTo. Equal names keep the new element, a smaller new name counts as an insertion,
   * and a larger one drops the current element. New elements left after the walk are appended.
   */
  private void mergeLists(ArrayList<UserProfileModel> newFriends) {
    ArrayList<UserProfileModel> thisFriends = friends;
    ArrayList<UserProfileModel> filteredList = new ArrayList<>();

    int i = 0;
    int j = 0;
    int itemsAdded = 0;

    while (i < newFriends.size() && j < thisFriends.size()) {
      int comparisonRes = newFriends.get(i).getName().compareTo(thisFriends.get(j).getName());

      if (comparisonRes == 0) {
        filteredList.add(newFriends.get(i));
        i ++;
        j ++;
        continue;
      }
      if (comparisonRes < 0) {
        filteredList.add(newFriends.get(i));
        notifyItemInserted(i + hardcodedItemsCount);
        i++;
        itemsAdded ++;
        continue;
      }

      if (comparisonRes > 0) {
        notifyItemRemoved(i + hardcodedItemsCount);
        itemsAdded --;
        j ++;
        continue;
      }
    }

    while (i < newFriends.size()) {
      filteredList.add(newFriends.get(i));
      notifyItemInserted(filteredList.size() - 1 + hardcodedItemsCount);
      i ++;
    }

    if (thisFriends.size() + itemsAdded > filteredList.size()) {
      // Removes the old rows left after the walk: the old count plus insertions less removals,
      // beyond the new size.
      notifyItemRangeRemoved(filteredList.size() + hardcodedItemsCount, itemsAdded + thisFriends.size() - filteredList.size());
    }

    // The shown list is swapped only after all notifications are sent.
    friends = filteredList;
  }

  private Filter usersFilter = new Filter() {
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
      lastCharSequence = constraint;

      ArrayList<UserProfileModel> filteredList = new ArrayList<>();

      // A null or empty query copies every friend. Otherwise the trimmed, lowercased query is
      // matched as a substring of each lowercased name, so "Al " matches both "Alice" and "Sally".
      if (constraint == null || constraint.length() == 0) {
        filteredList.addAll(fullFriends);
      } else {
        String filterPattern = constraint.toString().toLowerCase().trim();
        for (UserProfileModel friend: fullFriends) {
          if (friend.getName().toLowerCase().contains(filterPattern)) {
            filteredList.add(friend);
          }
        }
      }

      FilterResults filteredResults = new FilterResults();
      filteredResults.values = filteredList;

      return filteredResults;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // Runs on the main thread, where changing the shown list and sending notifications is
        // allowed.
        ArrayList<UserProfileModel> newFriends = (ArrayList<UserProfileModel>) results.values;
        mergeLists(newFriends);
    }
  };
}
