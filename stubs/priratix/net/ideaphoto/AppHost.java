package priratix.net.ideaphoto;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;

import priratix.net.ideaphoto.https.HttpUtil;
import priratix.net.ideaphoto.https.ServerStub;

/**
 * The app's host here, standing in for a device: Robolectric starts MainActivity while the
 * server's stand-in answers on HttpUtil.ServerHttp, and the home screen is printed.
 * Not a test: the README's start command runs it (mvn test -Dtest=AppHost).
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        ServerStub server = new ServerStub(new URL(HttpUtil.ServerHttp).getPort());
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewGroup home = activity.findViewById(R.id.home);
        System.out.println(activity.getTitle() + " started, its server at " + HttpUtil.ServerHttp + "; home screen:");
        for (int i = 0; i < home.getChildCount(); i++) {
            System.out.println("  [" + ((TextView) home.getChildAt(i)).getText() + "]");
        }
        server.stop();
    }
}
