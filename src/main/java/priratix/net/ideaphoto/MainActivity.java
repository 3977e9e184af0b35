package priratix.net.ideaphoto;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import java.util.HashSet;
import java.util.Set;

import priratix.net.ideaphoto.fragment.AboutVersionFragment;
import priratix.net.ideaphoto.fragment.AddDeviceFragment;
import priratix.net.ideaphoto.fragment.LoginFragment_CreateNewUser;
import priratix.net.ideaphoto.fragment.LoginFragment_ForgetPassword;
import priratix.net.ideaphoto.zxing.activity.CaptureActivity;

/**
 * The app's activity: a home screen whose buttons open the four screens on the back stack, the
 * handler that the screens post their messages to, and the binding of photo frames.
 */
public class MainActivity extends Activity implements FragmentManager.OnBackStackChangedListener {
    // The bound frames' numbers, kept in SharedPreferences
    public static final String PREFS_FRAMES = "frames";
    public static final String KEY_BOUND_FRAMES = "bound_frames";

    // getPermissions picks by index: 0 is the camera
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA};

    public Context ctx;
    private Handler UI_Handler;
    private View home;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        setContentView(R.layout.activity_main);
        home = findViewById(R.id.home);
        UI_Handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                HandleUIMessage(msg);
            }
        };
        getFragmentManager().addOnBackStackChangedListener(this);
        onBackStackChanged();

        OpenOnClick(R.id.bt_home_register, LoginFragment_CreateNewUser.class);
        OpenOnClick(R.id.bt_home_forget_password, LoginFragment_ForgetPassword.class);
        OpenOnClick(R.id.bt_home_add_frame, AddDeviceFragment.class);
        OpenOnClick(R.id.bt_home_about, AboutVersionFragment.class);
    }

    public Handler getUI_Handler() {
        return UI_Handler;
    }

    // The home screen shows while no screen is open
    @Override
    public void onBackStackChanged() {
        home.setVisibility(getFragmentManager().getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void OpenOnClick(int buttonId, final Class<? extends Fragment> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction()
                        .replace(R.id.main_container, Fragment.instantiate(MainActivity.this, screen.getName()))
                        .addToBackStack(null)
                        .commit();
            }
        });
    }

    private void BackToHome() {
        getFragmentManager().popBackStack();
    }

    private void HandleUIMessage(Message msg) {
        switch (msg.what) {
            case 2003: // registered
                MyApplication.ShowToast(ctx, getString(R.string.register_success));
                BackToHome();
                break;
            case 2004: // register failed
                ShowFailure(msg, R.string.register_fail);
                break;
            case 2005: // username taken
                MyApplication.ShowToast(ctx, getString(R.string.register_user_exists));
                break;
            case 2006: // password changed
                MyApplication.ShowToast(ctx, getString(R.string.change_password_success));
                BackToHome();
                break;
            case 2007: // password change failed
                ShowFailure(msg, R.string.change_password_fail);
                break;
            case 3003: // back from register or forgotten password
            case 3006: // back or skip from add frame
            case 3009: // back from About
                BackToHome();
                break;
        }
    }

    // The server's text under "data" when the message has one, else the screen's own
    private void ShowFailure(Message msg, int failText) {
        String text = msg.getData().getString("data");
        MyApplication.ShowToast(ctx, text != null ? text : getString(failText));
    }

    /**
     * Asks for a frame's number; OK binds it, Cancel changes nothing.
     */
    public void CreateEditAddFramePhotoDialog() {
        final EditText ed_number = new EditText(this);
        ed_number.setSingleLine();
        ed_number.setHint(R.string.hint_device_number);
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_add_frame)
                .setView(ed_number)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String number = ed_number.getText().toString().trim();
                        if (number.length() == 0) {
                            MyApplication.ShowToast(ctx, getString(R.string.frame_number_null));
                        } else {
                            BindFrame(number);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Keeps the frame's number among the bound frames, says so, and leaves the add-frame screen
     * as message 3006 does.
     */
    public void BindFrame(String number) {
        SharedPreferences prefs = getSharedPreferences(PREFS_FRAMES, MODE_PRIVATE);
        Set<String> frames = new HashSet<>(prefs.getStringSet(KEY_BOUND_FRAMES, new HashSet<String>()));
        frames.add(number);
        prefs.edit().putStringSet(KEY_BOUND_FRAMES, frames).apply();
        MyApplication.ShowToast(ctx, getString(R.string.frame_bound, number));
        UI_Handler.sendEmptyMessage(3006);
    }

    /**
     * True when the permission at index (0: the camera) is granted; otherwise asks for it and
     * returns false. The flag has no use yet.
     */
    public boolean getPermissions(boolean flag, int index) {
        if (checkSelfPermission(PERMISSIONS[index]) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        requestPermissions(new String[]{PERMISSIONS[index]}, index);
        return false;
    }

    // Request 101 is the QR code scanner, started by AddDeviceFragment
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == RESULT_OK) {
            BindFrame(data.getStringExtra(CaptureActivity.RESULT_TEXT));
        }
    }
}
