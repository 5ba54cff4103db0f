/*
 * Base binding of activity_register: the background video, the hidden Facebook login button and
 * the visible button that starts the login. No variables.
 */
package com.pelrano.databinding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.facebook.login.widget.LoginButton;
import com.yqritc.scalablevideoview.ScalableVideoView;

public abstract class ActivityRegisterBinding extends ViewDataBinding {
    @NonNull
    public final LoginButton loginButton;

    @NonNull
    public final Button registerButton;

    @NonNull
    public final ScalableVideoView videoView;

    protected ActivityRegisterBinding(Object _bindingComponent, View _root, int _localFieldCount,
            LoginButton loginButton, Button registerButton, ScalableVideoView videoView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.loginButton = loginButton;
        this.registerButton = registerButton;
        this.videoView = videoView;
    }
}
