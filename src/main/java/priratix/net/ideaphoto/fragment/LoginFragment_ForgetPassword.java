/*
 * Commit checks that the account, new password and device number are non-empty after trimming, in
 * that order, and only then POSTs them to the reset-password endpoint through HttpUtil. The submit
 * button and the Done action on the password field both call Commit. A SUCCESS state posts 2006;
 * any other state posts 2007 with the server's EXCEPTION text under "data", while parse failures
 * and transport errors post 2007 with no data. The back button hides the keyboard and posts 3003,
 * and MainActivity can toggle the submit button through SetLoginButtonClickable.
 */
package priratix.net.ideaphoto.fragment;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import priratix.net.ideaphoto.MainActivity;
import priratix.net.ideaphoto.MyApplication;
import priratix.net.ideaphoto.R;
import priratix.net.ideaphoto.https.HttpCallbackListener;
import priratix.net.ideaphoto.https.HttpUtil;
import priratix.net.ideaphoto.myTempClass;

import org.json.JSONObject;

/**
 * Password reset form with account, the device number sent as uniqueNum (in the layout's
 * ed_nicename field), and a new password. Results go to MainActivity's UI handler as 2006 or 2007.
 */
public class LoginFragment_ForgetPassword extends BaseFragment {
    private static final String TAG = "LoginFragment_CreateNewUser";
    private View view;

    ImageButton bt_title_back; // 标题栏按钮
    Button bt_title_right; // 标题栏按钮
    TextView tv_title_text;

    Button bt_signin; // 提交按钮

    EditText ed_user, ed_unique_num, ed_password; // 编辑用户名、设备号和新密码；

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myTempClass.SetLog(TAG, "onCreateView(.............)");
        view = inflater.inflate(R.layout.fragment_login_forgetpassword, container, false);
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
        tv_title_text.setText(getText(R.string.title_text_change_password).toString());
        bt_title_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MyApplication.closeInputMethod(getActivity());
                ((MainActivity) getActivity()).getUI_Handler().sendEmptyMessage(3003);
            }
        });
    }

    private void Init_rc() {
        ed_user = (EditText) view.findViewById(R.id.account);
        ed_password = (EditText) view.findViewById(R.id.password);
        ed_unique_num = (EditText) view.findViewById(R.id.ed_nicename);

        bt_signin = (Button) view.findViewById(R.id.bt_signin);

        // Only the new-password field is masked; the account and device number stay readable.
        ed_password.setTypeface(Typeface.DEFAULT);
        ed_password.setTransformationMethod(new PasswordTransformationMethod());

        bt_signin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Commit();
            }
        });

        // Every editor action is logged and then consumed by returning true; only IME_ACTION_DONE
        // calls Commit.
        ed_password.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.e("LoginFragment_CreateNewUser", actionId + "==actionId");
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Commit();
                }
                return true;
            }
        });
    }

    /**
     * There is one password field and no confirmation, so there is no match check. Each failed
     * check shows its toast, keeps the button clickable and sends nothing.
     */
    private void Commit() {
        String userId = ed_user.getText().toString().trim();
        String password = ed_password.getText().toString().trim();
        String uniqueNum = ed_unique_num.getText().toString().trim();

        if (userId == null || userId.toString().length() == 0) {
            MyApplication.ShowToast(((MainActivity) getActivity()).ctx, getText(R.string.login_user_name_not_null).toString());
            bt_signin.setClickable(true);
        } else if (password == null || password.toString().length() == 0) {
            MyApplication.ShowToast(((MainActivity) getActivity()).ctx, getText(R.string.login_user_password_not_null).toString());
            bt_signin.setClickable(true);

        } else if (uniqueNum == null || uniqueNum.toString().length() == 0) {
            MyApplication.ShowToast(((MainActivity) getActivity()).ctx, getText(R.string.login_user_deviceid_not_null).toString());
            bt_signin.setClickable(true);
        } else {
            // The keyboard is closed only on the path that sends the request; after a failed check
            // it stays open so the input can be corrected.
            MyApplication.closeInputMethod(getActivity());
            String HttpUrl = HttpUtil.ServerHttp + HttpUtil.Http_LoginResetPassword;
            // The values are quoted as JSON strings and the whole is form-encoded. Before encoding,
            // for example: {'username':"u1", 'uniqueNum':"d1", 'newPassword':"p1"}.
            String data = "key=" + Uri.encode("{" + "'username':" + JSONObject.quote(userId) + ", 'uniqueNum':" + JSONObject.quote(uniqueNum) + ", 'newPassword':" + JSONObject.quote(password) + "}");
            // The body carries only the three checked values and no old password.
            HttpUtil.sendHttpRequest(((MainActivity) getActivity()).ctx, HttpUrl, "POST", data, new HttpCallbackListener() {

                @Override
                public void onFinish(String response) {
                    myTempClass.SetLog(TAG, "response=" + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        // A reply that is not JSON or lacks STATE throws into the catch and posts
                        // 2007 with no data.
                        if (json.getString("STATE").equalsIgnoreCase("SUCCESS")) {
                            myTempClass.SetLog(TAG, "密码修改成功!");
                            ((MainActivity) getActivity()).getUI_Handler().sendEmptyMessage(2006);
                        } else {
                            // Every non-success state takes this branch, with no special case by
                            // error code; a missing EXCEPTION throws into the catch, which posts
                            // 2007 with no data.
                            String EXCEPTION = json.getString("EXCEPTION");
                            // The message is obtained from the handler, so sendToTarget delivers
                            // it there with EXCEPTION under "data" for the receiver.
                            Message msg = ((MainActivity) getActivity()).getUI_Handler().obtainMessage(2007);
                            Bundle b = new Bundle();
                            b.putString("data", EXCEPTION);
                            msg.setData(b);
                            msg.sendToTarget();
                        }
                    } catch (Exception e) {
                        // Also reached when the fragment has left its activity and getActivity()
                        // returns null; then nothing is posted.
                        MainActivity activity = (MainActivity) getActivity();
                        if (activity != null) {
                            activity.getUI_Handler().sendEmptyMessage(2007);
                        }
                    }
                }

                @Override
                public void onError(Exception e) {
                    myTempClass.SetLog(TAG, "密码修改失败");
                    // Besides the null check, anything thrown by the cast or the post is caught
                    // here, so nothing thrown there leaves this callback.
                    try {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).getUI_Handler().sendEmptyMessage(2007);
                        }
                    } catch (Exception e11) {

                    }
                }
            });
        }
    }

    /**
     * bt_signin is set only in Init_rc during onCreateView, so a call before that throws
     * NullPointerException.
     */
    public void SetLoginButtonClickable(boolean isClickable) {
        bt_signin.setClickable(isClickable);
    }

}
