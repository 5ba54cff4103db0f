/*
 * Base binding of profile_screen: the picture, the name and e-mail text views bound from the view
 * model, and the log-out and privacy-policy buttons. Variable: viewModel (ProfileViewModel).
 */
package com.pelrano.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelrano.chat.ProfileViewModel;

public abstract class ProfileScreenBinding extends ViewDataBinding {
    @NonNull
    public final Button logOutButton;

    @NonNull
    public final Button privacyPolicyButton;

    @NonNull
    public final SimpleDraweeView profilePictureView;

    @NonNull
    public final TextView userEmail;

    @NonNull
    public final TextView userName;

    @Bindable
    protected ProfileViewModel mViewModel;

    /**
     * ProfileScreenBindingImpl passes 2 local fields here, one for the e-mail LiveData and one for
     * the name LiveData. It passes the views from its binding slots 4, 5, 1, 3 and 2, in that
     * order.
     */
    protected ProfileScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
            Button logOutButton, Button privacyPolicyButton, SimpleDraweeView profilePictureView,
            TextView userEmail, TextView userName) {
        super(_bindingComponent, _root, _localFieldCount);
        this.logOutButton = logOutButton;
        this.privacyPolicyButton = privacyPolicyButton;
        this.profilePictureView = profilePictureView;
        this.userEmail = userEmail;
        this.userName = userName;
    }

    /**
     * ProfileScreenBindingImpl stores the model, sets dirty flag 0x4 so that both texts are read
     * again, and requests a rebind. A null model removes both LiveData registrations and passes
     * null to both text views.
     */
    public abstract void setViewModel(@Nullable ProfileViewModel viewModel);
}
