/*
 * Lets the user replace an entry's photo from the camera or the gallery, then hands the chosen
 * file path back to the calling activity as the imageFile extra with RESULT_OK and finishes it.
 * The current path comes from the imageFile argument, or from saved state after recreation. Saved
 * state also keeps newImageFile, the path the camera was told to write to. A gallery result
 * (request 4) is first copied to a local file, while a camera result (request 2) is taken as is.
 * In both cases the old path is returned unless the new file exists.
 */
package app.pointo.fragments.edit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import app.pointo.R;
import app.pointo.utils.ImageUtils;
import app.pointo.utils.PointoUtils;

import com.bumptech.glide.Glide;

import java.io.File;

public class GenericFragment extends Fragment {

    View rootView;
    private String imageFile, newImageFile;
    private boolean saveImage = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_photo, container, false);

        if (savedInstanceState != null) {
            imageFile = savedInstanceState.getString("imageFile");
            newImageFile = savedInstanceState.getString("newImageFile");
            saveImage = savedInstanceState.getBoolean("saveImage");
        } else if (getArguments() != null) {
            imageFile = getArguments().getString("imageFile");
        }

        AppCompatButton addPhoto = rootView.findViewById(R.id.editphoto_action_photo);
        addPhoto.setOnClickListener(this::capturePhoto);
        AppCompatButton addGallery = rootView.findViewById(R.id.editphoto_action_gallery);
        addGallery.setOnClickListener(this::pickFromGallery);

        ImageView showImage = rootView.findViewById(R.id.editphoto_image);
        if (PointoUtils.isOctober()) {
            showImage.setImageResource(R.drawable.image_placeholder_playback_halloween);
        }
        // With no image path, new File(null) throws NullPointerException, which is caught so the
        // placeholder stays.
        try {
            Glide.with(getContext())
                    .load(new File(imageFile))
                    .into(showImage);
        } catch (Exception ignore) {}

        return rootView;
    }

    private void capturePhoto(View view) {
        // The path the camera will write to is kept until the request-2 result arrives.
        newImageFile = ImageUtils.captureImage(this);
    }

    private void pickFromGallery(View view) {
        ImageUtils.pickImage(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    handlePickedImage(data);
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    saveAndFinish();
                }
                break;
        }
    }

    private void saveAndFinish() {
        Activity activity = getActivity();
        File file = new File(newImageFile);
        if (file.exists()) {
            imageFile = newImageFile;
        }
        if (activity != null) {
            Intent data = new Intent();
            data.putExtra("imageFile", imageFile);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    private void handlePickedImage(Intent data) {
        Activity activity = getActivity();
        Uri imageUri = data.getData();
        File destination = ImageUtils.importImage(getActivity(), imageUri);
        newImageFile = destination.getAbsolutePath();
        if (destination.exists()) {
            imageFile = newImageFile;
        }
        if (activity != null) {
            Intent resultData = new Intent();
            resultData.putExtra("imageFile", imageFile);
            activity.setResult(Activity.RESULT_OK, resultData);
            activity.finish();
        }
    }

    /**
     * Saving both paths lets a fragment recreated while the camera was open still find
     * newImageFile.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("imageFile", imageFile);
        outState.putString("newImageFile", newImageFile);
        outState.putBoolean("saveImage", saveImage);
        super.onSaveInstanceState(outState);
    }
}
