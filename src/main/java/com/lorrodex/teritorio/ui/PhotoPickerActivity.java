/*
 * Lets the user take a photo with the camera or pick one from the gallery, runs it through
 * CropImageActivity and hands the result to the subclass through onPhotoReady. showPhotoOptions
 * opens the choice dialog. Each choice first asks for permissions through Dexter, then makes sure
 * the shared photoFile exists and starts an activity for a result. In onActivityResult a camera
 * shot (code 2) goes straight to cropping, a gallery pick (code 1) is first copied into photoFile,
 * and the crop result (code 3) is delivered. photoFile's path is kept across recreation through
 * the saved state, and the file is deleted in onDestroy.
 */
package com.lorrodex.teritorio.ui;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.baneizalfe.cropimage.CropImageActivity;
import com.lorrodex.teritorio.R;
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

public abstract class PhotoPickerActivity extends BaseActivity {

    private AlertDialog optionsDialog;
    /**
     * One file is reused for every pick: the camera writes into it, gallery images are copied into
     * it, and the cropper is given its path.
     */
    private File photoFile;

    /**
     * Denial does nothing, and a rationale callback simply lets the system prompt continue. A
     * failure to create the file also ends the flow without any message.
     */
    private void pickFromGallery() {
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        try {
                            createImageFile();
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setType("image/*");
                            startActivityForResult(intent, 1);
                        } catch (IOException ex) {
                            // do nothing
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
     * Creates "cache/clan.jpg" under the app's private files directory, making the folder if
     * needed. An existing file is reused, so a new photo replaces the previous one.
     */
    private void createImageFile() throws IOException {
        if (photoFile == null || !photoFile.exists()) {
            File cacheDir = new File(getApplicationContext().getFilesDir(), "cache");
            if (!cacheDir.exists()) {
                cacheDir.mkdir();
            }
            photoFile = new File(cacheDir, "clan.jpg");
            if (!photoFile.exists()) {
                photoFile.createNewFile();
            }
        }
    }

    /**
     * Sends photoFile's path with aspectX and aspectY of 1, scale, circleCrop and outputX and
     * outputY of 300. The result returns under request code 3.
     */
    private void cropImage() {
        Intent i = new Intent(this, CropImageActivity.class);
        i.putExtra("image-path", photoFile.getPath());
        i.putExtra("aspectX", 1);
        i.putExtra("aspectY", 1);
        i.putExtra("scale", true);
        i.putExtra("circleCrop", true);
        i.putExtra("outputX", 300);
        i.putExtra("outputY", 300);

        startActivityForResult(i, 3);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here; the caller
     * closes both.
     */
    private static void copyStream(InputStream input, OutputStream output)
            throws IOException {

        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * CAMERA and WRITE_EXTERNAL_STORAGE must both be granted; otherwise the report is ignored and
     * nothing starts.
     */
    private void takePhoto() {
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            try {
                                createImageFile();
                                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                try {
                                    // The camera app receives a content URI from the app's
                                    // FileProvider authority rather than a raw file path, and
                                    // EXTRA_OUTPUT makes it write the full image into photoFile.
                                    Uri photoURI = FileProvider.getUriForFile(getApplicationContext(),
                                            "com.lorrodex.teritorio.provider", photoFile);
                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                    cameraIntent.putExtra("return-data", true);
                                    // If no camera app handles the intent,
                                    // ActivityNotFoundException is caught and nothing happens.
                                    startActivityForResult(cameraIntent, 2);
                                } catch (ActivityNotFoundException e) {
                                    // Do nothing
                                }
                            } catch (IOException ex) {
                                // Do nothing
                            }
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();

    }

    /**
     * Receives either the file path returned by the cropper or photoFile itself, and onDestroy
     * deletes photoFile.
     */
    protected abstract void onPhotoReady(File imageFile);

    public void showPhotoOptions() {
        optionsDialog = new AlertDialog.Builder(this, R.style.DialogTheme)
                .setView(R.layout.dialog_confirm_options)
                .create();

        // The buttons are looked up on show, when the custom layout exists. Each is optional, so a
        // layout that lacks one still works. Choosing an option starts the permission check and
        // then dismisses the dialog.
        optionsDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button button = (Button) optionsDialog.findViewById(R.id.take_photo_btn);
                if (button != null) {
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            takePhoto();
                            optionsDialog.dismiss();
                        }
                    });
                }
                button = (Button) optionsDialog.findViewById(R.id.pick_gallery_photo);
                if (button != null) {
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pickFromGallery();
                            optionsDialog.dismiss();
                        }
                    });
                }
                button = (Button) optionsDialog.findViewById(R.id.cancel_btn);
                if (button != null) {
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            optionsDialog.dismiss();
                        }
                    });
                }
            }
        });
        UiUtils.showDialog(optionsDialog);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, and photoFile is left as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    cropImage();
                    break;
                case 1:
                    try {
                        // The picked image is streamed into photoFile so the cropper always reads
                        // from the same private file. Both streams are closed in finally blocks,
                        // and any exception skips cropping.
                        InputStream inputStream = getContentResolver().openInputStream(data.getData());
                        try {
                            FileOutputStream fileOutputStream = new FileOutputStream(photoFile);
                            try {
                                copyStream(inputStream, fileOutputStream);
                            } finally {
                                fileOutputStream.close();
                            }
                        } finally {
                            inputStream.close();
                        }
                        cropImage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3: {
                    // The crop activity's output path is read from the result intent's action.
                    // When there is none, photoFile is delivered instead.
                    final String imagePath = data.getAction();
                    if (imagePath != null) {
                        onPhotoReady(new File(imagePath));
                    } else {
                        onPhotoReady(photoFile);
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // photoFile is created only on demand, so its path is saved here and restored below to
        // survive recreation while the camera or gallery is open.
        if (photoFile != null) {
            outState.putString("photoFilePath", photoFile.getPath());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String path = savedInstanceState.getString("photoFilePath");
        if (path != null) {
            photoFile = new File(path);
        }
    }

    @Override
    protected void onDestroy() {
        if (optionsDialog != null){
            optionsDialog.dismiss();
        }
        // Only photoFile is deleted. A cropped file returned at another path is left in place.
        if (photoFile != null && photoFile.exists()){
            photoFile.delete();
        }
        super.onDestroy();
    }
}
