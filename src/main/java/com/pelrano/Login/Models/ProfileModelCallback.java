/*
 * Completion callback for profile collection; the error argument is null on success.
 */
package com.pelrano.Login.Models;

import androidx.annotation.Nullable;

import com.facebook.FacebookRequestError;

public interface ProfileModelCallback {
        void didFinishCollecting(@Nullable FacebookRequestError error);
    }
