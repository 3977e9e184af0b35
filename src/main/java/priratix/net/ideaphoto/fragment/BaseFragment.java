/*
 * Common base class for the app's fragments, built on the framework android.app.Fragment.
 */
package priratix.net.ideaphoto.fragment;

import android.app.Fragment;
import android.os.Bundle;

/**
 * Fragment用户类的基类
 */
public class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
