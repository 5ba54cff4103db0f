/*
 * Base binding of debug_screen: the take-picture button and the image view that shows the view
 * model's previewImage. Variable: viewModel (EmotionDetectionViewModel).
 */
package com.pelrano.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.pelrano.chat.EmotionDetectionViewModel;

public abstract class DebugScreenBinding extends ViewDataBinding {
    @NonNull
    public final ImageView capturedImageView;

    @NonNull
    public final Button takePictureButton;

    @Bindable
    protected EmotionDetectionViewModel mViewModel;

    /**
     * Only the two views are passed in; the view model arrives later through setViewModel.
     */
    protected DebugScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView capturedImageView, Button takePictureButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.capturedImageView = capturedImageView;
        this.takePictureButton = takePictureButton;
    }

    /**
     * Accepts null, as its annotation allows, which leaves the binding with no view model.
     */
    public abstract void setViewModel(@Nullable EmotionDetectionViewModel viewModel);
}
