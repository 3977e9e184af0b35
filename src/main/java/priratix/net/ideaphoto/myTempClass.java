package priratix.net.ideaphoto;

import android.util.Log;

/**
 * Log helper that the screens call.
 */
public class myTempClass {

    public static void SetLog(String tag, String msg) {
        Log.d(tag, msg);
    }
}
