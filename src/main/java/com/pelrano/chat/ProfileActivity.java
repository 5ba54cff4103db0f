/*
 * Shows the signed-in user's profile by binding the layout to ProfileViewModel, loading the
 * picture URL into a Fresco view, and reacting to the view model's navigation event. Logout goes
 * through the view model, which emits NavigateTo.RegisterActivity when finished. This activity
 * then starts RegisterActivity in a new task with the old task cleared, so back cannot return to
 * the profile. A button handler opens the privacy policy in a browser.
 */
package com.pelrano.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelrano.Login.RegisterActivity;
import com.pelrano.NavigateTo;
import com.pelrano.R;
import com.pelrano.databinding.ProfileScreenBinding;

import java.net.URL;

public class ProfileActivity extends AppCompatActivity {

    ProfileViewModel profileViewModel;
    ProfileScreenBinding binding;
    SimpleDraweeView profilePictureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco must be ready before the layout inflates the SimpleDraweeView.
        Fresco.initialize(getApplicationContext());
        binding = DataBindingUtil.setContentView(this, R.layout.profile_screen);
        profileViewModel = ViewModelProviders.of(this).get(ProfileViewModel.class);
        binding.setViewModel(profileViewModel);

        profilePictureView = findViewById(R.id.profilePictureView);
        setObservers();
    }

    private void setObservers() {

        profileViewModel.getProfilePictureURL().observe(this, new Observer<URL>() {
            @Override
            public void onChanged(@Nullable URL url) {
                // The URL is turned into a string, which SimpleDraweeView parses as a Uri to load.
                profilePictureView.setImageURI(String.valueOf(url));
            }
        });

        profileViewModel.getNavigator().observe(this, new Observer<NavigateTo>() {
            @Override
            public void onChanged(@Nullable NavigateTo navigateTo) {
                // Only RegisterActivity is acted on; other navigation values are ignored.
                switch (navigateTo){
                    case RegisterActivity:
                        Intent intent = new Intent(ProfileActivity.this, RegisterActivity.class);
                        // CLEAR_TASK with NEW_TASK removes every activity of the current task, so
                        // the logged-out user starts fresh on the register screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        break;
                }            }
        });
    }

    /**
     * Takes a View so it can be bound as a click handler; the view model does the work.
     */
    public void logOut(View view) {
        profileViewModel.logOut();
    }

    public void browseToPrivacyPolicy(View view) {
        // The policy address comes from a string resource and opens in whatever app handles
        // ACTION_VIEW.
        Uri uri = Uri.parse(getString(R.string.privacy_policy_url));
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
