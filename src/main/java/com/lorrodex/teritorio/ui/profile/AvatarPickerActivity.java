/*
 * Lets a subclass screen get an avatar image from the camera or the gallery, run it through a crop
 * screen and keep the result. showPhotoOptions opens a three-button dialog. The camera and gallery
 * buttons first request runtime permissions through Dexter, then start another activity with
 * request code 2 or 1. Both paths write into one shared avatar.jpg under the app's files
 * directory, which ensureAvatarFile creates on demand. onActivityResult then sends that file to
 * the crop screen with request code 3 and stores the crop result through setImageFile, which also
 * clears any image URL that was set before.
 */
package com.lorrodex.teritorio.ui.profile;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.baneizalfe.cropimage.CropImageActivity;
import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.ui.BaseActivity;
import com.lorrodex.teritorio.ui.util.UiUtils;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public abstract class AvatarPickerActivity extends BaseActivity {

    private static final String TAG = "a";

    /**
     * Scratch file that the camera and gallery paths write into and the crop screen reads from;
     * ensureAvatarFile recreates it if it is null or has been deleted.
     */
    private File avatarFile;

    /**
     * The chosen avatar is either a local file or a URL, never both, because each setter clears
     * the other field.
     */
    private File imageFile;
    private String imageUrl;
    private AlertDialog mPhotoDialog;


    public File getImageFile() {
        return imageFile;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageFile(File imageFile) {
        imageUrl = null;
        this.imageFile = imageFile;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        imageFile = null;
    }

    abstract void onAvatarSubmitted();

    abstract void showAvatarChooser();

    abstract void submitAvatar();

    /**
     * The dialog is built again on every call and kept in mPhotoDialog so onDestroy can dismiss
     * it.
     */
    public void showPhotoOptions() {
        mPhotoDialog = new AlertDialog.Builder(this, R.style.DialogTheme)
                .setView(R.layout.dialog_confirm_options)
                .create();
        // The buttons are looked up in onShow because the view passed to setView is only installed
        // when the dialog is shown, and before that findViewById can return null. Each lookup is
        // null-checked, so a layout without a given button simply lacks that option.
        mPhotoDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button takePhoto = (Button) mPhotoDialog.findViewById(R.id.take_photo_btn);
                if (takePhoto != null) {
                    takePhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each choice dismisses the dialog right after starting its permission
                            // request.
                            captureAvatarPhoto();
                            mPhotoDialog.dismiss();
                        }
                    });
                }
                Button pickGalleryPhoto = (Button) mPhotoDialog.findViewById(R.id.pick_gallery_photo);
                if (pickGalleryPhoto != null) {
                    pickGalleryPhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pickGalleryPhoto();
                            mPhotoDialog.dismiss();
                        }
                    });
                }
                Button cancelButton = (Button) mPhotoDialog.findViewById(R.id.cancel_btn);
                if (cancelButton != null) {
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPhotoDialog.dismiss();
                        }
                    });
                }
            }
        });

        UiUtils.showDialog(mPhotoDialog);
    }

    abstract void showAvatarPreview();

    private void captureAvatarPhoto() {

        // Camera and storage permissions are requested together, and nothing happens unless every
        // one of them is granted.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {

                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            try {
                                // The file must exist before getUriForFile is called so the camera
                                // has a target to write into.
                                ensureAvatarFile();
                                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                try {
                                    // The authority string must match a FileProvider declared for
                                    // the app, or getUriForFile throws IllegalArgumentException.
                                    Uri photoURI = FileProvider
                                            .getUriForFile(App.getContext(),
                                                    "com.lorrodex.teritorio.provider",
                                                    avatarFile);

                                    // With EXTRA_OUTPUT the camera writes the photo into
                                    // avatarFile, so the handler for request code 2 reads the file
                                    // rather than the returned intent.
                                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                    takePictureIntent.putExtra("return-data", true);
                                    startActivityForResult(takePictureIntent, 2);
                                } catch (ActivityNotFoundException anfe) {
                                    // no camera app available, ignored
                                }
                            } catch (IOException e) {
                                // avatar file could not be created, ignored
                            }
                        }
                    }


                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
                                                                   PermissionToken token) {
                        // Goes straight to the system permission prompt without showing an
                        // explanation first.
                        token.continuePermissionRequest();
                    }
                }).check();
    }


    /**
     * The gallery path needs only storage permission, and a denial is ignored, which leaves the
     * user on the current screen.
     */
    private void pickGalleryPhoto() {
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        try {
                            ensureAvatarFile();
                            Intent chooseImageIntent
                                    = new Intent(Intent.ACTION_PICK);
                            chooseImageIntent.setType("image/*");
                            // The picker is launched only if some app can handle ACTION_PICK for
                            // images; otherwise the tap has no effect.
                            if (chooseImageIntent.resolveActivity(getPackageManager()) != null) {
                                startActivityForResult(chooseImageIntent, 1);
                            }
                        } catch (IOException e) {
                            // avatar file could not be created, ignored
                        }
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Creates cache/avatar.jpg under the files directory on demand and reuses it while it exists,
     * so every pick or capture overwrites the same file. mkdir creates just that one level, which
     * sits directly under the files directory.
     */
    private void ensureAvatarFile() throws IOException {
        if (this.avatarFile == null || !this.avatarFile.exists()) {
            File cacheDir = new File(this.getApplicationContext().getFilesDir(), "cache");
            if (!cacheDir.exists()) {
                cacheDir.mkdir();
            }
            this.avatarFile = new File(cacheDir, "avatar.jpg");
            if (!this.avatarFile.exists()) {
                this.avatarFile.createNewFile();
            }
        }
    }

    /**
     * Passes the shared avatar path plus aspect, scale, circle and output-size extras to
     * CropImageActivity; request code 3 brings its result back to onActivityResult.
     */
    private void startCrop() {
        Intent intent = new Intent(this, CropImageActivity.class);
        intent.putExtra("image-path", avatarFile.getPath());
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("circleCrop", true);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        startActivityForResult(intent, 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped for all three request codes, so the current
        // avatar stays unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Gallery result: the picked content URI is copied byte for byte into avatarFile, so
            // the crop screen always works on a local file path.
            case 1:
                try {
                    ensureAvatarFile();
                    InputStream inputStream = getContentResolver().openInputStream(data.getData());
                    FileOutputStream fileOutputStream = new FileOutputStream(this.avatarFile);
                    copyStream(inputStream, fileOutputStream);
                    fileOutputStream.close();
                    inputStream.close();
                    // Cropping starts only after both streams are closed, so the file is complete
                    // when the crop screen opens it.
                    startCrop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Camera result: ensureAvatarFile created the file empty before capture, so a length
            // of zero means the camera wrote no photo, and an error toast is shown instead of
            // cropping.
            case 2:
                try {
                    ensureAvatarFile();
                    if (avatarFile.length() > 0) {
                        startCrop();
                    } else {
                        showToast(getString(R.string.error_photo));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    // the crop activity returns the cropped file path as the intent action
                    String path = data.getAction();
                    // If no path comes back, the uncropped avatarFile is used instead.
                    if (path != null) {
                        this.setImageFile(new File(path));
                    } else {
                        ensureAvatarFile();
                        this.setImageFile(this.avatarFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Copies until read returns -1 and writes only bytesRead bytes each time, so a short last read
     * of, say, 300 of the 1024 bytes writes no stale buffer contents. Neither stream is closed
     * here; the caller closes both.
     */
    private static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    @Override
    public void onDestroy() {
        // Dismissing first keeps a dialog that is still showing from outliving its activity's
        // window.
        if (mPhotoDialog != null) {
            mPhotoDialog.dismiss();
        }
        super.onDestroy();
    }

}
