/*
 * Tests the register and forgotten-password screens end to end against a ServerStub on a free
 * loopback port, pointing HttpUtil.ServerHttp at it before the activity is built. Requests go out
 * on HttpUtil's background thread, so each submit polls, sleeping and idling the main looper,
 * until a new toast appears, and then returns that toast's text. The tests check the toast text
 * and whether home shows again. One test also checks that answers arriving after their screen has
 * closed post no toast and throw nothing.
 */
package priratix.net.ideaphoto.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import priratix.net.ideaphoto.MainActivity;
import priratix.net.ideaphoto.R;
import priratix.net.ideaphoto.https.HttpUtil;
import priratix.net.ideaphoto.https.ServerStub;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    private ServerStub server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes a free port. ServerHttp is static, so it must be set before each activity
        // is built, and every test starts with an empty account map.
        server = new ServerStub(0);
        HttpUtil.ServerHttp = "http://127.0.0.1:" + server.getPort() + "/";
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    @After
    public void tearDown() {
        // Stopping with delay 0 frees the port at once.
        server.stop();
    }

    private boolean homeShown() {
        return activity.findViewById(R.id.home).getVisibility() == View.VISIBLE;
    }

    // From home, or the screen still open, fills the fields in order and taps submit
    private void fillAndSubmit(int homeButton, int[] fields, String... values) {
        // If home is hidden, a screen is still open from an earlier failed submit, so its fields
        // are refilled in place.
        if (homeShown()) {
            activity.findViewById(homeButton).performClick();
            shadowOf(getMainLooper()).idle();
        }
        View screen = activity.getFragmentManager().findFragmentById(R.id.main_container).getView();
        // values[i] goes into fields[i]; values must have at least fields.length entries.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) screen.findViewById(fields[i])).setText(values[i]);
        }
        screen.findViewById(R.id.bt_signin).performClick();
    }

    // As fillAndSubmit, then returns the toast that answers
    private String submit(int homeButton, int[] fields, String... values) throws InterruptedException {
        // The count is taken before submitting, so the loop waits for a toast that this submit
        // caused.
        int toasts = ShadowToast.shownToastCount();
        fillAndSubmit(homeButton, fields, values);
        // Waits up to 250 rounds of 20 ms, about 5 seconds. Each idle runs messages that the
        // request thread posted to UI_Handler. If no toast appears, the older latest toast is
        // returned and the assertion fails on it.
        for (int i = 0; i < 250 && ShadowToast.shownToastCount() == toasts; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The order matches the arguments of register and reset: username, password, repeated
     * password, nickname; and username, device number, new password.
     */
    private static final int[] REGISTER_FIELDS = {R.id.account, R.id.password, R.id.password_02, R.id.ed_nicename};
    private static final int[] RESET_FIELDS = {R.id.account, R.id.ed_nicename, R.id.password};

    private String register(String... userPasswordsNickname) throws InterruptedException {
        return submit(R.id.bt_home_register, REGISTER_FIELDS, userPasswordsNickname);
    }

    private String reset(String... userDeviceNewPassword) throws InterruptedException {
        return submit(R.id.bt_home_forget_password, RESET_FIELDS, userDeviceNewPassword);
    }

    @Test
    public void registerThenTheSameNameIsTaken() throws Exception {
        // The password and nickname contain +, & and ', so the screen must encode them in a way
        // the stub's URLDecoder and JSONObject read back intact.
        assertEquals("Registered", register("anna", "pw+1&2", "pw+1&2", "Anna O'Neil"));
        assertTrue(homeShown());
        // The stub fails a second registration of the same name with 1017; this must produce the
        // taken toast, not the generic failure.
        assertEquals("That username is taken", register("anna", "pw2", "pw2", "Ann"));
    }

    @Test
    public void resetPasswordOfAKnownAndAnUnknownName() throws Exception {
        register("anna", "pw1", "pw1", "Anna");
        // The stub's form-encoded body must carry the new password under newPassword for the stub
        // to accept the reset.
        assertEquals("Password changed", reset("anna", "F-2002", "it's+3&4"));
        assertTrue(homeShown());
        // The toast is exactly the stub's EXCEPTION text, so the server's message must reach
        // ShowFailure under data.
        assertEquals("No account is named nobody", reset("nobody", "F-2002", "pw3"));
    }

    @Test
    public void differingPasswordsSendNothing() throws Exception {
        // The mismatch must be caught on the screen, since the next line's successful registration
        // of anna shows that nothing reached the stub.
        assertEquals("The two passwords differ", register("anna", "pw1", "pw2", "Anna"));
        assertEquals("Registered", register("anna", "pw1", "pw1", "Anna"));
    }

    @Test
    public void serverDownShowsTheFailure() throws Exception {
        // With the server stopped, the connection fails and HttpUtil calls onError; the screen's
        // own failure text shows because there is no server text.
        server.stop();
        assertEquals("Registration failed", register("anna", "pw1", "pw1", "Anna"));
    }

    @Test
    public void leavingBeforeTheAnswerPostsNothingAndDoesNotCrash() throws Exception {
        register("anna", "pw1", "pw1", "Anna");
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Exceptions thrown on the request threads would otherwise go unseen; collecting them lets
        // the test assert that there were none.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        int toasts = ShadowToast.shownToastCount();
        try {
            // The stub answers in methods synchronized on it, so this holds the answers back until both screens are gone
            synchronized (server) {
                fillAndSubmit(R.id.bt_home_register, REGISTER_FIELDS, "bob", "pw1", "pw1", "Bob");
                // Back pops the register screen while its request is still held by the stub.
                activity.findViewById(R.id.title_button_black).performClick();
                shadowOf(getMainLooper()).idle();
                fillAndSubmit(R.id.bt_home_forget_password, RESET_FIELDS, "anna", "F-2002", "pw3");
                activity.findViewById(R.id.title_button_black).performClick();
                shadowOf(getMainLooper()).idle();
            }
            // Waits up to 50 x 20 ms, about 1 second, for the two held requests to finish,
            // stopping early if two crashes are already recorded.
            for (int i = 0; i < 50 && crashes.size() < 2; i++) {
                Thread.sleep(20);
            }
        } finally {
            // Restores the default handler so later tests are not affected.
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
        // Runs anything the late answers posted; neither the toast count nor the home screen may
        // change.
        shadowOf(getMainLooper()).idle();
        assertEquals("[]", crashes.toString());
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertTrue(homeShown());
    }
}
