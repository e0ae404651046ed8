/*
 * Routes the app's four-callback takePicture to ShadowCamera's three-callback form, so a test's
 * picture reaches the JPEG callback the same way Robolectric's shadow delivers it.
 */
package com.ralberex.ryann.equitytitle;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * Robolectric's camera, also answering the four-callback takePicture the app calls (Robolectric's
 * own shadow answers only the three-callback form): the picture goes to the JPEG callback.
 * Use with @Config(shadows = FakeCamera.class).
 */
@Implements(Camera.class)
public class FakeCamera extends ShadowCamera {

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
        // The postview callback is dropped and never called.
        takePicture(shutter, raw, jpeg);
    }
}
