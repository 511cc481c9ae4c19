/*
 * Camera and gallery picking share one flow. selectImage stores the listener and shows a two-item
 * dialog. The camera branch asks for the camera permission if needed, then starts a camera picker
 * and keeps the file path it returns; the gallery branch starts a fresh gallery picker. When the
 * host forwards the result, onActivityResult submits it to the matching picker, building a new one
 * if the field is empty. Every picker shares one callback, which passes images to the listener and
 * errors to a toast, so selectImage must run before any result arrives or the images are dropped.
 */
package info.renmeren.bdbmember.util.imagepicker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.kbeanie.multipicker.api.CacheLocation;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.kbeanie.multipicker.core.ImagePickerImpl;

import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.constant.AppConstant;

import java.io.File;
import java.util.List;

/**
 * Lets the user take a photo or pick one from the gallery (multipicker library). The picker is
 * started from the activity or fragment given to the Builder, so its result comes back to that
 * host's onActivityResult as request 3111 (gallery, Picker.PICK_IMAGE_DEVICE) or 4222 (camera,
 * Picker.PICK_IMAGE_CAMERA); the host passes it on to {@link #onActivityResult}, and the chosen
 * images (with thumbnails) reach {@link OnImageSelectListener#loadImage}.
 */
public class ImageChooser {

    public interface OnImageSelectListener {
        void loadImage(List<ChosenImage> list);

        void croppedImage(File file);
    }

    /**
     * Holds the screen that starts the picker and receives its result.
     */
    public static class Builder {

        private Activity mActivity;
        private Fragment mFragment;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder(Fragment fragment) {
            mFragment = fragment;
        }

        /**
         * A fragment's activity can be null when the fragment is detached; callers then skip the
         * dialog or the toast.
         */
        private Context getContext() {
            return mFragment != null ? mFragment.getActivity() : mActivity;
        }
    }

    private final Builder mBuilder;
    /**
     * Read only when the gallery picker starts, so it must be set before the user picks the
     * gallery item.
     */
    private boolean mAllowMultiple = false;
    private OnImageSelectListener mListener;
    private ImagePicker mImagePicker;
    private CameraImagePicker mCameraImagePicker;
    /**
     * The path the camera picker returns for the new photo. It lets a picker rebuilt in
     * onActivityResult find the file the camera wrote.
     */
    private String mCameraOutputPath;

    /**
     * One callback for every picker built by setUp. With no listener the chosen images are
     * dropped.
     */
    private final ImagePickerCallback mPickerCallback = new ImagePickerCallback() {
        @Override
        public void onImagesChosen(List<ChosenImage> list) {
            if (mListener != null) {
                mListener.loadImage(list);
            }
        }

        @Override
        public void onError(String message) {
            showError(message);
        }
    };

    public ImageChooser(Builder builder) {
        mBuilder = builder;
    }

    public void allowMultipleImages(boolean allowMultiple) {
        mAllowMultiple = allowMultiple;
    }

    /**
     * Asks camera or gallery, then starts that picker.
     */
    public void selectImage(OnImageSelectListener listener) {
        // Stored before the context check, so the listener is in place even when no dialog can be
        // shown.
        mListener = listener;
        Context context = mBuilder.getContext();
        if (context == null) {
            return;
        }
        String[] choices = new String[]{context.getString(R.string.image_chooser_camera),
                context.getString(R.string.image_chooser_gallery)};
        new AlertDialog.Builder(context)
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Item 0 is the camera, the first entry in choices; any other index opens
                        // the gallery.
                        if (which == 0) {
                            takePicture();
                        } else {
                            pickFromGallery();
                        }
                    }
                })
                .show();
    }

    /**
     * Hands a 3111 / 4222 result to the picker that asked for it; other requests and cancelled
     * picks are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks return here without calling the listener or showing a toast.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        try {
            if (requestCode == Picker.PICK_IMAGE_DEVICE) {
                if (mImagePicker == null) {
                    mImagePicker = newImagePicker();
                }
                mImagePicker.submit(data);
            } else if (requestCode == Picker.PICK_IMAGE_CAMERA) {
                // The camera picker is rebuilt with reinitialize and the saved output path, so the
                // new instance reads the photo at that path.
                if (mCameraImagePicker == null) {
                    mCameraImagePicker = newCameraImagePicker();
                    mCameraImagePicker.reinitialize(mCameraOutputPath);
                }
                mCameraImagePicker.submit(data);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            showError(e.getMessage());
        }
    }

    private void takePicture() {
        // With CAMERA declared but not granted, the camera intent is refused; ask first.
        Context context = mBuilder.getContext();
        // A fragment's host activity also passes this check. After asking for the permission the
        // method returns, and nothing in this class retries, so the user must pick the camera
        // again.
        if (context instanceof Activity && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA},
                    AppConstant.PERMISSIONS_ALL);
            return;
        }
        try {
            mCameraImagePicker = newCameraImagePicker();
            mCameraOutputPath = mCameraImagePicker.pickImage();
        } catch (RuntimeException e) {
            e.printStackTrace();
            showError(e.getMessage());
        }
    }

    private void pickFromGallery() {
        try {
            // A new picker for each gallery pick, so the current allowMultiple setting applies.
            mImagePicker = newImagePicker();
            if (mAllowMultiple) {
                mImagePicker.allowMultiple();
            }
            mImagePicker.pickImage();
        } catch (RuntimeException e) {
            e.printStackTrace();
            showError(e.getMessage());
        }
    }

    private ImagePicker newImagePicker() {
        // When a fragment is given, the picker is built on it, so the result comes back to the
        // fragment's onActivityResult rather than the activity's.
        ImagePicker picker = mBuilder.mFragment != null ? new ImagePicker(mBuilder.mFragment)
                : new ImagePicker(mBuilder.mActivity);
        setUp(picker);
        return picker;
    }

    private CameraImagePicker newCameraImagePicker() {
        CameraImagePicker picker = mBuilder.mFragment != null ? new CameraImagePicker(mBuilder.mFragment)
                : new CameraImagePicker(mBuilder.mActivity);
        setUp(picker);
        return picker;
    }

    private void setUp(ImagePickerImpl picker) {
        // app-private files: no storage permission needed, and the library's file provider
        // shares this folder with the camera app
        picker.setCacheLocation(CacheLocation.INTERNAL_APP_DIR);
        // Thumbnails are generated for each chosen image before the callback runs.
        picker.shouldGenerateThumbnails(true);
        picker.setImagePickerCallback(mPickerCallback);
    }

    private void showError(String message) {
        Context context = mBuilder.getContext();
        // Errors without a message, such as an exception with a null message, show nothing.
        if (context != null && message != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
