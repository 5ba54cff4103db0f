/*
 * Stand-in for the Facebook SDK's com.facebook.login.widget.LoginButton (the SDK cannot sign in
 * here). A Button; pressing it shows a small sign-in dialog with two fields, name (tag "name") and
 * e-mail (tag "email"). OK signs the typed user in (SignedInUser) and reports a LoginResult to
 * onSuccess; an empty e-mail reports a FacebookException to onError instead; Cancel, or
 * cancelling the dialog, reaches onCancel. An empty name takes the e-mail's part before the '@'.
 */
package com.facebook.login.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.SignedInUser;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {
    public static final String EMPTY_EMAIL_MESSAGE = "Type an e-mail address to sign in.";

    private CallbackManager callbackManager;
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(v -> showSignInDialog());
    }

    /**
     * The sign-in dialog always asks for the name and the e-mail, so the permissions change nothing.
     */
    public void setReadPermissions(List<String> permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        if (this.callbackManager == callbackManager) {
            this.callbackManager = null;
            this.callback = null;
        }
    }

    private void showSignInDialog() {
        Context context = getContext();
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout fields = new LinearLayout(context);
        fields.setOrientation(LinearLayout.VERTICAL);
        fields.setPadding(padding, padding, padding, 0);

        EditText nameField = new EditText(context);
        nameField.setTag("name");
        nameField.setHint("Name");
        nameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        fields.addView(nameField);

        EditText emailField = new EditText(context);
        emailField.setTag("email");
        emailField.setHint("E-mail");
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        fields.addView(emailField);

        new AlertDialog.Builder(context)
                .setTitle("Sign in")
                .setView(fields)
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        signIn(nameField.getText().toString().trim(), emailField.getText().toString().trim()))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (callback != null) {
                        callback.onCancel();
                    }
                })
                .setOnCancelListener(dialog -> {
                    if (callback != null) {
                        callback.onCancel();
                    }
                })
                .show();
    }

    private void signIn(String name, String email) {
        if (callback == null) {
            return;
        }
        if (email.isEmpty()) {
            callback.onError(new FacebookException(EMPTY_EMAIL_MESSAGE));
            return;
        }
        if (name.isEmpty()) {
            name = email.split("@")[0];
        }
        SignedInUser user = SignedInUser.signIn(name, email);
        callback.onSuccess(new LoginResult(user.getAccessToken()));
    }
}
