package priratix.net.ideaphoto.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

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
        server = new ServerStub(0);
        HttpUtil.ServerHttp = "http://127.0.0.1:" + server.getPort() + "/";
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private boolean homeShown() {
        return activity.findViewById(R.id.home).getVisibility() == View.VISIBLE;
    }

    // From home, or the screen still open, fills the fields in order, taps submit, and returns the toast that answers
    private String submit(int homeButton, int[] fields, String... values) throws InterruptedException {
        if (homeShown()) {
            activity.findViewById(homeButton).performClick();
            shadowOf(getMainLooper()).idle();
        }
        View screen = activity.getFragmentManager().findFragmentById(R.id.main_container).getView();
        for (int i = 0; i < fields.length; i++) {
            ((EditText) screen.findViewById(fields[i])).setText(values[i]);
        }
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.bt_signin).performClick();
        for (int i = 0; i < 250 && ShadowToast.shownToastCount() == toasts; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private String register(String... userPasswordsNickname) throws InterruptedException {
        return submit(R.id.bt_home_register, new int[]{R.id.account, R.id.password, R.id.password_02, R.id.ed_nicename}, userPasswordsNickname);
    }

    private String reset(String... userDeviceNewPassword) throws InterruptedException {
        return submit(R.id.bt_home_forget_password, new int[]{R.id.account, R.id.ed_nicename, R.id.password}, userDeviceNewPassword);
    }

    @Test
    public void registerThenTheSameNameIsTaken() throws Exception {
        assertEquals("Registered", register("anna", "pw1", "pw1", "Anna"));
        assertTrue(homeShown());
        assertEquals("That username is taken", register("anna", "pw2", "pw2", "Ann"));
    }

    @Test
    public void resetPasswordOfAKnownAndAnUnknownName() throws Exception {
        register("anna", "pw1", "pw1", "Anna");
        assertEquals("Password changed", reset("anna", "F-2002", "pw3"));
        assertTrue(homeShown());
        assertEquals("No account is named nobody", reset("nobody", "F-2002", "pw3"));
    }

    @Test
    public void differingPasswordsSendNothing() throws Exception {
        assertEquals("The two passwords differ", register("anna", "pw1", "pw2", "Anna"));
        assertEquals("Registered", register("anna", "pw1", "pw1", "Anna"));
    }

    @Test
    public void serverDownShowsTheFailure() throws Exception {
        server.stop();
        assertEquals("Registration failed", register("anna", "pw1", "pw1", "Anna"));
    }
}
