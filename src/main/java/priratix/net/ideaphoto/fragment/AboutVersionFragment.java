/*
 * Shows the app name followed by its installed version name under a title bar. onCreateView
 * inflates the layout, then Init_titile_rc wires the title bar and fills the version label, which
 * reads the version from PackageManager through getAppVersionName. The back button only posts
 * message 3009 to MainActivity's UI handler.
 */
package priratix.net.ideaphoto.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import priratix.net.ideaphoto.MainActivity;
import priratix.net.ideaphoto.R;
import priratix.net.ideaphoto.myTempClass;

public class AboutVersionFragment extends BaseFragment {
    private static final String TAG = "SettingUserInfoFragment";

    private View view; // 根节点布局

    ImageButton bt_title_back; // 标题栏按钮
    Button bt_title_right; // 标题栏按钮
    TextView tv_title_text;
    TextView tv_about_app_version;

    // Fragment标准声明方式
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myTempClass.SetLog(TAG, "onCreateView(.............)");
        // attachToRoot is false because the container attaches the returned view itself; view must
        // be set before Init_titile_rc, which looks up every widget through it.
        view = inflater.inflate(R.layout.fragment_about_app_version, container, false);
        Init_titile_rc();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    // 标题栏
    private void Init_titile_rc() {
        bt_title_back = (ImageButton) view.findViewById(R.id.title_button_black);
        tv_title_text = ((TextView) view.findViewById(R.id.text_title));
        bt_title_right = (Button) view.findViewById(R.id.title_test_02);
        tv_about_app_version = (TextView) view.findViewById(R.id.tv_about_app_version);
        bt_title_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ((MainActivity) getActivity()).getUI_Handler().sendEmptyMessage(3009);
            }
        });

        tv_title_text.setText(getText(R.string.settting_lable_04));
        // If the lookup gives nothing, the label becomes the app name plus a trailing space; with
        // version 1.2 it reads as the app name, a space, then 1.2.
        String versionName = getAppVersionName();
        final String app_name = getText(R.string.app_name).toString();
        tv_about_app_version.setText(app_name + " " + versionName);

    }

    /**
     * Returns the versionName of this app's own package, or an empty string when the lookup throws
     * or the name is null or empty, so the caller never gets null.
     */
    private String getAppVersionName() {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = getActivity().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
            // PackageInfo.versionName is null when the package declares no version name, which the
            // check below turns into an empty string.
            versionName = pi.versionName;

            if (versionName != null && versionName.length() > 0) {

            } else {
                versionName = "";
            }
        } catch (Exception e) {
        }
        return versionName;
    }

}
