package priratix.net.ideaphoto.https;

/**
 * Hears how a request of HttpUtil.sendHttpRequest ended, on its background thread.
 */
public interface HttpCallbackListener {

    void onFinish(String response);

    void onError(Exception e);
}
