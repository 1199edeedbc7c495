/*
 * Drives the avatar photo flow under Robolectric. The register form's header image starts the
 * picker, and the picker's take-photo button starts CameraActivity. A preview frame fed to the
 * shadow camera becomes a file, and its path travels back through each activity result to the
 * form. Each hop is built by hand from the intent the previous screen started, and each result is
 * handed back with receiveResult, so the steps must run in this order. A second test switches to
 * the front camera, checks that its preview restarts on a new surface, and checks that it is
 * released when the screen is destroyed.
 */
package com.privavo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.privavo.doctor.register.RegisterThirdActivity;
import com.privavo.doctor.ui.takepicture.CameraActivity;
import com.privavo.doctor.ui.takepicture.SelectPicNewActivity;
import com.valvidor.doctor.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Take a photo: the avatar picker opens the in-app camera, whose frame comes back to the register form. */
@RunWith(RobolectricTestRunner.class)
public class TakePhotoTest {

    @Before
    public void setUp() {
        StubServer.reset();
        // a device with a back and a front camera (ShadowCamera opens them)
        for (int facing : new int[] {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            // The facing value is also used as the camera id, so ids 0 and 1 both exist and the
            // switch in the second test has a front camera to open.
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    @Test
    public void photoFromTheInAppCameraReachesTheRegisterForm() {
        // The form is started with phone and password extras. Its header image is then tapped so
        // that it starts the picker.
        RegisterThirdActivity form = Robolectric.buildActivity(RegisterThirdActivity.class, new Intent()
                .putExtra("phone", "13900000009").putExtra("password", "secret1")).setup().get();
        form.findViewById(R.id.iv_header).performClick();
        // getNextStartedActivity returns the intent the form started. It is kept as pick because
        // the same intent is passed as the request when the picker's result is handed back at the
        // end.
        Intent pick = shadowOf(form).getNextStartedActivity();
        SelectPicNewActivity picker = Robolectric.buildActivity(SelectPicNewActivity.class, pick).setup().get();
        picker.findViewById(R.id.btn_take_photo).performClick();
        Intent shoot = shadowOf(picker).getNextStartedActivity();
        // The picker must open the in-app camera, not some other capture screen.
        assertEquals(CameraActivity.class.getName(), shoot.getComponent().getClassName());

        final CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, shoot).setup().get();
        camera.findViewById(R.id.camera_shutter).performClick();
        // the device delivers the next preview frame (NV21) to the one-shot callback the shutter set on its thread
        Camera device = ReflectionHelpers.getField(camera, "m_camera");
        // An NV21 frame holds a full-size luma plane plus a half-size interleaved chroma plane.
        // That makes width × height × 3 / 2 bytes, for example 460800 bytes for a 640×480 preview.
        Camera.Size size = device.getParameters().getPreviewSize();
        final byte[] frame = new byte[size.width * size.height * 3 / 2];
        // The frame is delivered again on each poll until the boom view turns visible. A single
        // delivery could arrive before the shutter's callback is in place on its thread.
        StubServer.waitFor("the shutter's frame", () -> {
            shadowOf(device).invokePreviewCallback(frame);
            return camera.findViewById(R.id.boom).getVisibility() == View.VISIBLE;
        });
        // Confirming must finish the camera. Its result code and intent are then passed to the
        // picker with shoot as the request intent.
        camera.findViewById(R.id.camera_ok).performClick();
        assertTrue(camera.isFinishing());
        shadowOf(picker).receiveResult(shoot, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        String path = shadowOf(picker).getResultIntent().getStringExtra("image_path");
        // The picker must return the same path it gave the camera through picPath, and the file
        // written there must not be empty.
        assertEquals(shoot.getStringExtra("picPath"), path);
        assertTrue(new File(path).length() > 0);
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // the form has its avatar: submitting now asks for the name
        form.findViewById(R.id.submit).performClick();
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSwitchedCameraPreviewsOnANewSurfaceAndIsReleasedWhenTheScreenCloses() {
        // Built without an intent, so no picPath extra is given; only the camera's lifecycle is
        // exercised.
        ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class).setup();
        screen.get().findViewById(R.id.camera_switch).performClick();
        // m_camera is read after the switch, so the checks below apply to the front camera.
        Camera front = ReflectionHelpers.getField(screen.get(), "m_camera");
        // home and back: the device stops the preview with its surface and gives a new surface
        front.stopPreview();
        // The preview SurfaceView is the first child of camera_preview. Its fake holder keeps the
        // callbacks the activity registered, and those are called directly here.
        SurfaceView preview = (SurfaceView) ((ViewGroup) screen.get().findViewById(R.id.camera_preview)).getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // surfaceCreated has to restart the preview on the camera stopped above.
        assertTrue(shadowOf(front).isPreviewing());
        // Pause, stop and destroy run in the order of leaving the screen, and the camera must be
        // released by the end.
        screen.pause().stop().destroy();
        assertTrue(shadowOf(front).isReleased());
    }
}
