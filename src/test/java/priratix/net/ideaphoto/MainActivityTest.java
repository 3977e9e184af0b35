/*
 * Drives MainActivity under Robolectric by tapping home buttons and idling the main looper, so
 * that fragment transactions and handler messages run. Each test then checks which screen shows,
 * what the latest toast says, and which frame numbers SharedPreferences holds. setUp builds a
 * fresh activity for every test. The scanner test chains four steps: the camera grant, the start
 * of request 101, a CaptureActivity fed synthetic preview frames, and the scanner's result handed
 * back to MainActivity.onActivityResult.
 */
package priratix.net.ideaphoto;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import priratix.net.ideaphoto.zxing.activity.CaptureActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        // setupActivity runs onCreate through onResume, so the home buttons' listeners and the
        // back-stack listener are wired before any test taps.
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    private View open(int homeButton) {
        // The click only commits the transaction; idling the main looper runs it, so
        // findFragmentById can see the new screen.
        activity.findViewById(homeButton).performClick();
        shadowOf(getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentById(R.id.main_container).getView();
    }

    private boolean homeShown() {
        return activity.findViewById(R.id.home).getVisibility() == View.VISIBLE;
    }

    private Set<String> boundFrames() {
        // Mode 0 is MODE_PRIVATE on the same file that BindFrame writes; when nothing has been
        // bound yet, the result is the empty set.
        return activity.getSharedPreferences(MainActivity.PREFS_FRAMES, 0)
                .getStringSet(MainActivity.KEY_BOUND_FRAMES, Collections.<String>emptySet());
    }

    @Test
    public void eachHomeButtonOpensItsScreenAndItsBackButtonReturns() {
        // These are the four buttons that onCreate wires with OpenOnClick; each round must leave
        // the back stack empty before the next button is tapped.
        for (int button : new int[]{R.id.bt_home_register, R.id.bt_home_forget_password, R.id.bt_home_add_frame, R.id.bt_home_about}) {
            View screen = open(button);
            assertFalse(homeShown());
            // The opened screen's title must match the label of the button that opened it.
            assertEquals(((TextView) activity.findViewById(button)).getText().toString(),
                    ((TextView) screen.findViewById(R.id.text_title)).getText().toString());
            // Pressing the title's back button must pop the stack; idling lets any posted handler
            // message and the pop both run, and onBackStackChanged then shows home.
            screen.findViewById(R.id.title_button_black).performClick();
            shadowOf(getMainLooper()).idle();
            assertTrue(homeShown());
        }
    }

    @Test
    public void aboutShowsNameAndVersion() {
        View screen = open(R.id.bt_home_about);
        assertEquals("IdeaPhoto 1.0", ((TextView) screen.findViewById(R.id.tv_about_app_version)).getText().toString());
    }

    private void typeFrameNumber(String number) {
        // Opens the add-frame screen and taps its add button, which must raise the number dialog
        // whose single view is the EditText.
        open(R.id.bt_home_add_frame).findViewById(R.id.bt_add_device).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(number);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the 3006 message that BindFrame posts, which pops the add-frame screen.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void typedFrameNumbersAreBoundAndBlankIsNot() {
        typeFrameNumber("F-2002");
        assertEquals("Photo frame F-2002 bound", ShadowToast.getTextOfLatestToast());
        // After a successful bind, the 3006 message has popped the screen, so home is visible
        // again.
        assertTrue(homeShown());
        typeFrameNumber("F-2003");
        // " " trims to empty, so the dialog shows the prompt and binds nothing.
        typeFrameNumber(" ");
        assertEquals("Please enter the frame's number", ShadowToast.getTextOfLatestToast());
        // Both numbers remain, which shows that BindFrame adds to the stored set rather than
        // replacing it.
        assertEquals(new HashSet<>(Arrays.asList("F-2002", "F-2003")), boundFrames());
    }

    @Test
    public void findWithoutCameraPermissionAsksForItAndOpensNothing() {
        // With no camera grant, the find button must request CAMERA and start no scanner; the loop
        // drains every activity started for a result and checks that none uses request 101.
        open(R.id.bt_home_add_frame).findViewById(R.id.bt_find_device).performClick();
        for (IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(101, started.requestCode);
        }
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    // An NV21 preview frame of the camera stand-in's size (640 x 480), white, with a QR code of text
    private static byte[] previewFrame(String text) throws Exception {
        // An NV21 frame is width x height luminance bytes plus half as many chroma bytes: 640 x
        // 480 x 3 / 2 = 460800. The decoder reads only the first 307200.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
            for (int y = 0; y < 400; y++) {
                for (int x = 0; x < 400; x++) {
                    if (code.get(x, y)) {
                        // The 400 x 400 code is centred: (640 - 400) / 2 = 120 across and (480 -
                        // 400) / 2 = 40 down, so module (0, 0) lands at 40 x 640 + 120 = 25720.
                        frame[(y + 40) * 640 + x + 120] = 0;
                    }
                }
            }
        }
        return frame;
    }

    @Test
    public void scannedQrCodeIsBound() throws Exception {
        // Granting first lets the find button start the scanner for a result with request code
        // 101.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        open(R.id.bt_home_add_frame).findViewById(R.id.bt_find_device).performClick();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(101, started.requestCode);

        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        SurfaceView preview = (SurfaceView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        SurfaceHolder holder = preview.getHolder();
        // Robolectric creates no real surface, so the test calls each registered surfaceCreated
        // itself; this opens the camera and sets the scanner as its preview callback.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The camera field is private; reading it lets the test push preview frames directly.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        // An all-white frame holds no code: decode throws ReaderException, which is swallowed, so
        // the scanner keeps running.
        shadowOf(camera).invokePreviewCallback(previewFrame(null));
        assertFalse(scanner.isFinishing());
        // This frame decodes, so the scanner sets RESULT_OK with RESULT_TEXT and finishes.
        shadowOf(camera).invokePreviewCallback(previewFrame("F-1001"));
        assertTrue(scanner.isFinishing());

        // Returns the scanner's result to MainActivity; onActivityResult sees 101 and RESULT_OK
        // and binds F-1001, and idling runs the 3006 message that leaves the add-frame screen.
        shadowOf(activity).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        shadowOf(getMainLooper()).idle();
        assertEquals("Photo frame F-1001 bound", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singleton("F-1001"), boundFrames());
        assertTrue(homeShown());
    }
}
