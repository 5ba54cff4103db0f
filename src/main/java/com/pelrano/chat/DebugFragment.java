/*
 * Debug screen that takes a picture through EmotionDetectionViewModel when its button is pressed
 * and shows the bitmap that the view model publishes in previewImage. onActivityCreated hands the
 * view model's hidden camera this fragment's lifecycle, binds the layout to the view model,
 * installs an OrientationHandler, then observes previewImage.
 */
package com.pelrano.chat;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.pelrano.DeviceOrientation.OrientationHandler;
import com.pelrano.R;
import com.pelrano.databinding.DebugScreenBinding;

public class DebugFragment extends Fragment {


    Button takePictureButton;

    DebugScreenBinding binding;
    ImageView capturedImageView;

    EmotionDetectionViewModel emotionDetectionViewModel;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding =  DataBindingUtil.inflate(inflater, R.layout.debug_screen, container, false);
        View root = binding.getRoot();

        takePictureButton = root.findViewById(R.id.take_picture_button);
        capturedImageView = root.findViewById(R.id.capturedImageView);


        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the activity, so the same instance and its camera are shared with any other
        // fragment of that activity.
        emotionDetectionViewModel = ViewModelProviders.of(getActivity()).get(EmotionDetectionViewModel.class);
        // The camera follows this fragment's lifecycle, while the orientation handler set in
        // setSensors follows the activity's.
        emotionDetectionViewModel.getHiddenCamera().setLifecycleOwner(this.getLifecycle());
        binding.setViewModel(emotionDetectionViewModel);
        // Needed so LiveData used in the layout's binding expressions updates the views.
        binding.setLifecycleOwner(this);

        takePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emotionDetectionViewModel.takePicture(getActivity());
            }
        });

        setSensors();
        setObservers();
    }

    protected void setSensors()
    {
        // A new OrientationHandler replaces the previous one each time onActivityCreated runs.
        emotionDetectionViewModel.orientationHandler = new OrientationHandler(getActivity(), getActivity().getLifecycle());
    }

    protected void setObservers()
    {
        emotionDetectionViewModel.previewImage.observe(this, new Observer<Bitmap>() {
            @Override
            public void onChanged(@Nullable Bitmap bitmap) {
                // Each new bitmap replaces the image; a null value clears the ImageView.
                capturedImageView.setImageBitmap(bitmap);
            }
        });
    }

}
