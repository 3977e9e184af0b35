/*
 * Registration form where the user enters an account, a password twice and a nickname;
 * CreateNewUser checks them and POSTs them to the register endpoint through HttpUtil. The register
 * button and the Done action on the nickname field both trigger CreateNewUser. Results reach
 * MainActivity only as messages on its UI handler: 2003 on success, 2005 for error code 1017, and
 * 2004 otherwise, carrying the server's EXCEPTION text under "data" when the reply has one. The
 * back button hides the keyboard and posts 3003, and MainActivity can toggle the button through
 * SetLoginButtonClickable.
 */
package priratix.net.ideaphoto.fragment;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.method.PasswordTransformationMethod;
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

public class LoginFragment_CreateNewUser extends BaseFragment {

    private static final String TAG = "LoginFragment_CreateNewUser";
    private View view;

    ImageButton bt_title_back; // 标题栏按钮
    Button bt_title_right; // 标题栏按钮
    TextView tv_title_text;

    Button bt_signin; // 注册按钮

    EditText ed_user, ed_nicename, ed_password; // 编辑用户名、密码和昵称；

    EditText ed_password_02;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myTempClass.SetLog(TAG, "onCreateView(.............)");
        view = inflater.inflate(R.layout.fragment_login_create_new_user, container, false);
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
        tv_title_text.setText(getText(R.string.title_text_register).toString());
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
        ed_password_02 = (EditText) view.findViewById(R.id.password_02);
        ed_nicename = (EditText) view.findViewById(R.id.ed_nicename);

        bt_signin = (Button) view.findViewById(R.id.bt_signin);

        // Both password fields get the default typeface and a masking transformation, so typed
        // characters show as dots in the same font as the other fields.
        ed_password.setTypeface(Typeface.DEFAULT);
        ed_password.setTransformationMethod(new PasswordTransformationMethod());

        ed_password_02.setTypeface(Typeface.DEFAULT);
        ed_password_02.setTransformationMethod(new PasswordTransformationMethod());

        bt_signin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                CreateNewUser();
            }
        });

        // Returning true consumes every editor action; only IME_ACTION_DONE submits, and any other
        // action is swallowed without its default handling.
        ed_nicename.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    CreateNewUser();
                }
                return true;
            }
        });
    }

    /**
     * Reads the four fields trimmed, so whitespace-only input counts as empty, and checks them in
     * order: account, both passwords, nickname, then whether the passwords match. The first failed
     * check shows its toast, leaves the button clickable and stops; the request is sent only when
     * every check passes.
     */
    private void CreateNewUser() {
        String userId = ed_user.getText().toString().trim();
        String password = ed_password.getText().toString().trim();
        String password_02 = ed_password_02.getText().toString().trim();
        String nicename = ed_nicename.getText().toString().trim();

        if (userId == null || userId.toString().length() == 0) {
            MyApplication.ShowToast(((MainActivity) getActivity()).ctx, getText(R.string.login_user_name_not_null).toString());
            // Keeping the button clickable lets the user correct the field and tap again.
            bt_signin.setClickable(true);
        } else if (password == null || password.toString().length() == 0 || password_02 == null || password_02.toString().length() == 0) {
            MyApplication.ShowToast(((MainActivity) getActivity()).ctx, getText(R.string.login_user_password_not_null).toString());
            bt_signin.setClickable(true);

        } else if (nicename == null || nicename.toString().length() == 0) {
            MyApplication.ShowToast(((MainActivity) getActivity()).ctx, getText(R.string.login_user_nicename_not_null).toString());
            bt_signin.setClickable(true);
        } else if (!password.equals(password_02)) {
            MyApplication.ShowToast(((MainActivity) getActivity()).ctx, getText(R.string.login_user_password_check_error).toString());
            bt_signin.setClickable(true);
        } else {
            MyApplication.closeInputMethod(getActivity());
            String HttpUrl = HttpUtil.ServerHttp + HttpUtil.Http_LoginRegister;
            // The values are quoted as JSON strings and the whole is form-encoded. Before encoding,
            // for example: {'username':"u1", 'password':"p1", 'nickname':"n1"}.
            String data = "key=" + Uri.encode("{" + "'username':" + JSONObject.quote(userId) + ", 'password':" + JSONObject.quote(password) + ", 'nickname':" + JSONObject.quote(nicename) + "}");
            // The listener only maps the reply to handler messages; it changes no view of this
            // fragment.
            HttpUtil.sendHttpRequest(((MainActivity) getActivity()).ctx, HttpUrl, "POST", data, new HttpCallbackListener() {

                @Override
                public void onFinish(String response) {
                    myTempClass.SetLog(TAG, "response=" + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        // STATE is compared ignoring case, so "success" also counts; a reply that
                        // is not JSON or lacks STATE throws into the catch below and posts 2004
                        // with no data.
                        if (json.getString("STATE").equalsIgnoreCase("SUCCESS")) {
                            myTempClass.SetLog(TAG, "注册成功!");
                            ((MainActivity) getActivity()).getUI_Handler().sendEmptyMessage(2003);
                        } else {
                            // getInt throws when ERROR_CODE is missing or not numeric, which also
                            // ends in the catch and a bare 2004.
                            int errorCode = json.getInt("ERROR_CODE");
                            //   判断是否是 用户名已经存在
                            if (errorCode == 1017) {
                                ((MainActivity) getActivity()).getUI_Handler().sendEmptyMessage(2005);
                            } else {
                                String EXCEPTION = json.getString("EXCEPTION");
                                // The message is obtained from the handler itself, so sendToTarget
                                // delivers it there with the server's EXCEPTION text under the key
                                // "data"; a missing EXCEPTION field throws instead, and 2004 is
                                // posted with no data.
                                Message msg = ((MainActivity) getActivity()).getUI_Handler().obtainMessage(2004);
                                Bundle b = new Bundle();
                                b.putString("data", EXCEPTION);
                                msg.setData(b);
                                msg.sendToTarget();
                            }
                        }
                    } catch (Exception e) {
                        // Also reached when the fragment has left its activity and getActivity()
                        // returns null; then nothing is posted.
                        MainActivity activity = (MainActivity) getActivity();
                        if (activity != null) {
                            activity.getUI_Handler().sendEmptyMessage(2004);
                        }
                    }
                }

                @Override
                public void onError(Exception e) {
                    // A transport failure also posts 2004, with no detail attached, unless the
                    // fragment has left its activity.
                    myTempClass.SetLog(TAG, "注册失败");
                    MainActivity activity = (MainActivity) getActivity();
                    if (activity != null) {
                        activity.getUI_Handler().sendEmptyMessage(2004);
                    }
                }
            });
        }
    }

    /**
     * Lets the activity toggle the register button; bt_signin is set only once onCreateView has
     * run, so an earlier call throws NullPointerException.
     */
    public void SetLoginButtonClickable(boolean isClickable) {
        bt_signin.setClickable(isClickable);
    }

}
