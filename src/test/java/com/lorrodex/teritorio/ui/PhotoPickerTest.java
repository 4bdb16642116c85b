/*
 * A test of the clan form's camera path. Choosing to take a photo sends a capture intent. The test
 * writes PICTURE where that intent's EXTRA_OUTPUT points, as a camera app would, and answers
 * RESULT_OK. The form must then start CropImageActivity with a file holding those bytes, and that
 * file must be gone once the form is destroyed.
 */
package com.lorrodex.teritorio.ui;

import static com.lorrodex.teritorio.ui.CoreSteps.PICTURE;
import static com.lorrodex.teritorio.ui.CoreSteps.nextIntent;
import static com.lorrodex.teritorio.ui.CoreSteps.returnTo;
import static com.lorrodex.teritorio.ui.CoreSteps.tap;
import static com.lorrodex.teritorio.ui.CoreSteps.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.baneizalfe.cropimage.CropImageActivity;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.StandIn;
import com.lorrodex.teritorio.ui.clan.ClanSteps;
import com.lorrodex.teritorio.ui.clan.CreateClanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** The clan form's photo taken with the camera, then cropped. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {

    @Before
    public void server() {
        StandIn.server();
    }

    @After
    public void close() {
        StandIn.closeAll();
    }

    @Test
    public void aPhotoFromTheCameraIsCroppedAndItsFileDroppedWithTheScreen() throws Exception {
        // Camera permission is granted before the form opens, so taking a photo goes straight to
        // the capture intent.
        CoreSteps.cameraAllowed();
        ClanSteps.player("striker-token");
        ActivityController<CreateClanActivity> screen = Robolectric.buildActivity(CreateClanActivity.class).setup();
        CreateClanActivity create = screen.get();
        tap(create.getWindow().getDecorView(), "Change photo");
        tapInDialog(R.id.take_photo_btn);
        // the camera app writes the photo where it was asked to (unclosed: closing a file
        // descriptor needs java.io opened to Robolectric on this JDK)
        Intent camera = nextIntent(null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The bytes go to the URI the form supplied. Comparing lengths below shows the crop screen
        // is given this very photo.
        create.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).write(PICTURE);
        // The result intent is empty because, with EXTRA_OUTPUT, the photo is read from its URI
        // and not from the result.
        shadowOf(create).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent cropping = nextIntent(CropImageActivity.class);
        File photo = new File(cropping.getStringExtra("image-path"));
        assertEquals(PICTURE.length, photo.length());

        // The crop screen's result is handed back to the form before the form is torn down.
        returnTo(create, Robolectric.buildActivity(CropImageActivity.class, cropping).setup().get());
        // Taking the form through pause, stop and destroy is what must delete the photo file.
        screen.pause().stop().destroy();
        assertFalse(photo.exists());
    }
}
