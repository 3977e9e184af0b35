/*
 * Screen for binding a photo frame. The title bar offers back and skip, which both post message
 * 3006 to MainActivity's UI handler. Two buttons start binding, either through MainActivity's add
 * dialog or through a QR scan in CaptureActivity. onCreateView inflates the layout, then
 * Init_titile_rc sets up the title bar and builds the styled scan prompt, and Init_rc wires the
 * two binding buttons; both depend on view having been assigned first.
 */
package priratix.net.ideaphoto.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import priratix.net.ideaphoto.MainActivity;
import priratix.net.ideaphoto.R;
import priratix.net.ideaphoto.myTempClass;
import priratix.net.ideaphoto.zxing.activity.CaptureActivity;

public class AddDeviceFragment extends BaseFragment {
    private static final String TAG = "AddDeviceFragment";

    private View view; // 根节点布局

    ImageButton bt_title_back; // 标题栏按钮
    Button bt_title_right; // 标题栏按钮
    TextView tv_title_text;

    Button bt_add,bt_find;
    TextView tv_add_frame_title_find_qr;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myTempClass.SetLog(TAG, "onCreateView(.............)");
        view = inflater.inflate(R.layout.fragment_add_device, container, false);
        Init_titile_rc();
        Init_rc();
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
        tv_add_frame_title_find_qr = (TextView) view.findViewById(R.id.tv_add_frame_title_find_qr);
        tv_title_text.setText(getText(R.string.title_add_frame));
        bt_title_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ((MainActivity) getActivity()).getUI_Handler().sendEmptyMessage(3006);
            }
        });

        // The shared title layout's right button is made visible here and relabeled as skip; its
        // click does the same as back.
        bt_title_right.setVisibility(View.VISIBLE);
        bt_title_right.setText(getText(R.string.bt_string_skip));
        //  已经配置好了相框，跳过
        bt_title_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ((MainActivity) getActivity()).getUI_Handler().sendEmptyMessage(3006);
            }
        });

        String Temp_full = getText(R.string.add_frame_title_find_qr).toString();
        String Temp_hint = getText(R.string.add_frame_title_find_qr_hint).toString();
        // The full prompt resource is a format string whose placeholder receives the hint text.
        String find_qr_text = String.format(Temp_full, Temp_hint);
        // The styled range runs from the first "(" to the end of the text, so the formatted text
        // must contain a "("; for example "Scan QR (on back)" gives start 8, and both spans cover
        // indexes 8 to 17.
        int start = find_qr_text.indexOf("(");

        // 从 "(" 开始的提示部分用主题色和较小字号显示
        SpannableStringBuilder style = new SpannableStringBuilder(find_qr_text);

        style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.color_theme)), start, find_qr_text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 0.8f draws the hinted part at 80% of the view's text size.
        style.setSpan(new RelativeSizeSpan(0.8f), start, find_qr_text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_add_frame_title_find_qr.setText(style);
    }



    private void Init_rc() {
        bt_add = (Button) view.findViewById(R.id.bt_add_device);
        bt_find = (Button) view.findViewById(R.id.bt_find_device);

        //  通过 添加 的方式 进行绑定
        bt_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ((MainActivity) getActivity()).CreateEditAddFramePhotoDialog();
            }
        });

        //  通过 二纬码 的方式 进行绑定
        bt_find.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The scanner starts only when MainActivity.getPermissions(false, 0) returns true;
                // otherwise this click does nothing here.
                if(((MainActivity) getActivity()).getPermissions(false, 0))
                {
                    Intent it = new Intent(getActivity(), CaptureActivity.class);
                    // The scan is started from the activity, not the fragment, so the result
                    // arrives in the activity's onActivityResult under request code 101.
                    getActivity().startActivityForResult(it, 101);
                } else {

                }
            }
        });
    }
}
