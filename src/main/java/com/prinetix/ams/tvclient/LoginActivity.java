/*
 * Presents the login screen: it applies the saved interface language, wires the email and password
 * fields and buttons, and sends credentials through UserService, which reports back through
 * onMessage. onCreate always starts an update check, and the handler given to UpdateManager reacts
 * to STATUS_CONTINUE by logging in with the stored email and password when both are set. A
 * successful login saves the user on the application, stores the credentials and a flag that lets
 * the next start skip the form, then opens MainActivity. Choosing a language in the dialog saves
 * it and restarts this activity in a cleared task so onCreate applies it.
 */
package com.prinetix.ams.tvclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.prinetix.ams.tvclient.intf.AMSListener;
import com.prinetix.ams.tvclient.model.UserInfoDTO;
import com.prinetix.ams.tvclient.model.UserLoginDTO;
import com.prinetix.ams.tvclient.service.UserService;
import com.prinetix.ams.tvclient.util.StringUtil;

import java.util.Locale;

@SuppressLint("NewApi")
public class LoginActivity extends Activity implements  AMSListener {

    private static final String TAG = "LoginActivity";

    /**
     * Filled only from preferences in onCreate when the form need not be shown; the handler reads
     * them for the automatic login.
     */
    private String email;
    private String pwd;
    private EditText edPwd;

    private EditText edEmail;
    private Button btnLanguage;

    /**
     * Holds the last submitted credentials; onMessage reads its email and password when saving a
     * successful login.
     */
    UserLoginDTO dto;
    private UserService userService;

    private Button clearButton;
    private Button loginButton;
    private SharedPreferences pref;

    public static final int STATUS_CONTINUE = 1;
    /**
     * Set to true just before checkUpdate and back to false when STATUS_CONTINUE arrives.
     */
    private boolean isStartUpdate = false;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == STATUS_CONTINUE) {
                isStartUpdate = false;
                // Both values stay null when the form is shown at startup, so in that case this
                // message does not log in and the user must submit the form.
                if(StringUtil.isNotEmpty(email) && StringUtil.isNotEmpty(pwd))
                    login(email, pwd);
            }
        }
    };
    /**
     * Built during field initialisation with this activity and the handler, before onCreate runs.
     */
    UpdateManager manager = new UpdateManager(this, handler);

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i(TAG, "onConfigurationChanged");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is updated before super.onCreate and setContentView so the layout is inflated
        // with strings in the chosen language. A stored value other than zh, zh-rHK or en leaves
        // the current locale unchanged.
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        String language = pref.getString("languageListPreference", "zh");
        Resources resources = this.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();

        if(language.equals("zh")) {
            Log.i(TAG, "Locale.SIMPLIFIED_CHINESE");
            config.locale = Locale.SIMPLIFIED_CHINESE;
        } else if(language.equals("zh-rHK")) {
            Log.i(TAG, "Locale.TRADITIONAL_CHINESE");
            config.locale = Locale.TRADITIONAL_CHINESE;
        } else if(language.equals("en")) {
            Log.i(TAG, "Locale.ENGLISH");
            config.locale = Locale.ENGLISH;
        }

        resources.updateConfiguration(config, dm);

        super.onCreate(savedInstanceState);
        setTitle("");
        setContentView(R.layout.login_layout);
        String serverIP = this.getResources().getString(R.string.server_ip);
        Log.i(TAG, "serverip:"+serverIP);
        // The server address comes from a string resource and is handed to Utils before any
        // UserService call can be made.
        Utils.setServerIP(serverIP);

        if (userService == null) {
            userService = new UserService(this);
        }

        if(btnLanguage == null) {
            btnLanguage = (Button) findViewById(R.id.btn_language);
            btnLanguage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSingleChoiceDialog();
                }
            });
        }

        if (edPwd == null) {
            edPwd = (EditText)findViewById(R.id.et_mima);
            edPwd.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean result = false;
                    // Only the ACTION_DOWN of ENTER submits, so one key press triggers one login
                    // rather than one for the down and one for the up event; returning true
                    // consumes the key.
                    if(KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                        result = true;
                        login(edEmail.getText().toString(), edPwd.getText().toString());
                    }
                    return result;
                }
            });
        }

        if(edEmail == null) {
            edEmail = (EditText)findViewById(R.id.et_zh);
        }

        // Prefilled with the last email that logged in successfully, or empty on first use.
        edEmail.setText(pref.getString("email", ""));
        edEmail.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean result = false;
            if(KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                result = true;
                // ENTER in the email field only moves focus to the password field; it does not
                // submit.
                edPwd.requestFocus();
            }
            return result;
            }
        });

        if(loginButton == null) {
            loginButton = (Button)findViewById(R.id.btn_login);
            loginButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    login(edEmail.getText().toString(), edPwd.getText().toString());
                }
            });
        }

        if(clearButton == null) {
            clearButton = (Button)findViewById(R.id.btn_clear);
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edEmail.setText("");
                    edPwd.setText("");
                    edEmail.requestFocus();
                }
            });
        }

        if(loginFrame == null) {
            loginFrame = findViewById(R.id.login_frame);
        }
        // Defaults to true, so the form is shown until a login succeeds. Once false, the stored
        // email and password are loaded, and the form is shown again only if either one is
        // missing.
        boolean isNeedShowLogin = pref.getBoolean("isNeedShowLogin", true);

        if(isNeedShowLogin) {
            loginFrame.setVisibility(View.VISIBLE);
        } else {
            email = pref.getString("email", null);
            pwd = pref.getString("pwd", null);
            if(email == null || pwd == null) {
                loginFrame.setVisibility(View.VISIBLE);
            }
        }

        // The update check runs on every creation, including the restart after a language change.
        isStartUpdate = true;
        manager.checkUpdate();
    }

    private void showSingleChoiceDialog() {
        final String[] items = {"简体中文","繁體中文","English"};
        AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(LoginActivity.this);
        singleChoiceDialog.setTitle(this.getResources().getString(R.string.change));

        // Maps the stored code to its index in items: zh gives 0, zh-rHK gives 1, en gives 2, and
        // any other value preselects 0.
        int defaultValue = 0;
        String language = pref.getString("languageListPreference", "zh");
        if(language.equals("zh")) {
            defaultValue = 0;
        } else if(language.equals("zh-rHK")) {
            defaultValue = 1;
        } else if(language.equals("en")) {
            defaultValue = 2;
        }

        singleChoiceDialog.setSingleChoiceItems(items, defaultValue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Resources resources = getResources();
                DisplayMetrics dm = resources.getDisplayMetrics();
                Configuration config = resources.getConfiguration();
                if(which == 0) {
                    // commit writes synchronously, so the restarted activity reads the new value
                    // in its onCreate.
                    pref.edit().putString("languageListPreference", "zh").commit();
                } else if(which == 1) {
                    pref.edit().putString("languageListPreference", "zh-rHK").commit();
                } else if(which == 2) {
                    pref.edit().putString("languageListPreference", "en").commit();
                }
                //重新启动一个Activity
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), LoginActivity.class);
                // NEW_TASK with CLEAR_TASK removes the current activities, so a fresh
                // LoginActivity runs onCreate and applies the new locale.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        singleChoiceDialog.show();
    }

    private void startInit() {

    }

    /**
     * Checks run in order and stop at the first failure with a toast: empty email, bad format,
     * then empty password. Only when all pass is a UserLoginDTO sent to UserService, whose result
     * arrives in onMessage.
     */
    private void login(String email, String password) {

        if (StringUtil.isNull(email)) {
            Toast.makeText(LoginActivity.this, R.string.zh_empty_vali, Toast.LENGTH_SHORT).show();
            return;
        }

        if(!(email.matches("[\\w.-]+@(\\w+.)+[a-z]{2,3}") || email.matches("\\d{11}") || email.matches("\\d{8}"))) {
            Toast.makeText(LoginActivity.this, R.string.zh_error_vali, Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtil.isNull(password)) {
            Toast.makeText(LoginActivity.this, R.string.ps_empty_vali, Toast.LENGTH_SHORT).show();
            return;
        }

        dto = new UserLoginDTO();
        dto.setEmail(email);
        dto.setPassword(password);
        userService.login(dto);
    }

    @Override
    public void onMessage(String action, Object obj) {
        Log.i(TAG, "OnMessage.action=" + action);
        // Actions other than the three handled here are ignored, and LOGIN_SUCCESS does nothing
        // unless obj is a UserInfoDTO.
        if (action.equals("LOGIN_SUCCESS")) {
            if(obj instanceof UserInfoDTO) {
                //保存用户信息
                AMSApplication app = (AMSApplication)this.getApplication();
                app.setUserInfoDTO((UserInfoDTO)obj);
                //跳转应用界面
                pref.edit().putBoolean("isNeedShowLogin", false).commit();
                // dto is the UserLoginDTO sent by the last login call, so the saved email and
                // password are the ones just submitted.
                pref.edit().putString("email", dto.getEmail()).commit();
                pref.edit().putString("pwd", dto.getPassword()).commit();
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                // finish removes this screen so it is not left beneath MainActivity.
                finish();
            }

        } else if (action.equals("LOGIN_FAILED")) {
            // For a failure obj must be the message String; the form is made visible again so the
            // user can retry.
            Toast.makeText(LoginActivity.this, (String)obj, Toast.LENGTH_SHORT).show();
            loginFrame.setVisibility(View.VISIBLE);
            edEmail.requestFocus();
        } else if(action.equals("network_error")) {
            Toast.makeText(LoginActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            loginFrame.setVisibility(View.VISIBLE);
            edEmail.requestFocus();
        }
    }

    View loginFrame;

    public void gotoReg(View view) {
        Log.i(TAG, "goto reg");
        Intent intent = new Intent();
        intent.setClass(this, RegActivity.class);
        // Uses request code 1; onActivityResult checks neither it nor the result code and acts on
        // any returned data.
        startActivityForResult(intent, 1);
    }

    int yourChoice;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");
        // no result data when registration was left without finishing
        if (data == null) {
            return;
        }
        // The returned userName fills the email field and focus moves to the password field so the
        // user can log in next.
        String userName = data.getStringExtra("userName");
        edEmail.setText(userName);
        edPwd.requestFocus();
    }

    

}
