/*
 * Signs the user in with a username and password, or through QQ or WeChat via UMShareAPI, and
 * links to registration and password recovery. Both paths end in LoginCallback, which posts a
 * LoginEvent on EventBus, sets a push tag and closes the screen. While alive the activity also
 * listens on EventBus: a RegisterEvent with credentials fills the fields and closes it. Social
 * login results arrive through onActivityResult, which passes them on to UMShareAPI.
 */
package com.cydelio.shoe.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.cydelio.shoe.R;
import com.cydelio.shoe.data.SimpleCallback;
import com.cydelio.shoe.data.ThirdUserInfo;
import com.cydelio.shoe.data.UserInfo;
import com.cydelio.shoe.manager.UserManager;
import com.cydelio.shoe.utils.AppEvent;
import com.cydelio.shoe.utils.AppUtils;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用户登录
 */
public class LoginActivity extends BaseActivity {


    // UI references
    private EditText editUsername;
    private EditText editPassword;

    private static final int REQUEST_READ_CONTACTS = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initView();

        // Paired with the unregister in onDestroy; if left registered, EventBus would keep sending
        // events to a destroyed activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    private void initView() {
        editUsername = (EditText) findViewById(R.id.login_edit_username);
        editPassword = (EditText) findViewById(R.id.login_edit_password);

        findViewById(R.id.login_btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLogin();
            }
        });

        findViewById(R.id.login_btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRegister();
            }
        });

        findViewById(R.id.login_image_password_visible).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon's tag holds the visibility state, where null or Boolean.FALSE means
                // hidden. The first tap sees null, shows the password and stores TRUE; the second
                // sees TRUE, hides it and stores FALSE. The identity comparison works because only
                // the Boolean.TRUE and Boolean.FALSE constants are ever stored.
                ImageView image = (ImageView) v;

                if (image.getTag() != null && image.getTag() != Boolean.FALSE) {

                    image.setImageResource(R.drawable.biyan);
                    image.setTag(Boolean.FALSE);
                    editPassword.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    image.setImageResource(R.drawable.zheng_yan);
                    image.setTag(Boolean.TRUE);
                    editPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }

                // Changing the input type can move the cursor, so it is put back at the end of the
                // text.
                editPassword.setSelection(editPassword.getText().toString().length());
            }
        });

        // 找回密码点击事件
        findViewById(R.id.action_find_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, FindPasswordActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.login_btn_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginQQ();
            }
        });

        findViewById(R.id.login_btn_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginWX();
            }
        });
    }

    private void loginWX() {
        UMShareAPI mShareAPI = UMShareAPI.get(this);
        // The type string given to ThirdAuthListener, here "weixin", is the account type that
        // thirdLogin receives.
        mShareAPI.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, new ThirdAuthListener("weixin"));
    }

    private void loginQQ() {
        UMShareAPI mShareAPI = UMShareAPI.get(this);
        mShareAPI.getPlatformInfo(this, SHARE_MEDIA.QQ, new ThirdAuthListener("qq"));
    }

    private void onRegister() {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    private void onLogin() {
        final String username = editUsername.getText().toString();
        final String password = editPassword.getText().toString();

        // Only emptiness is checked here; any other rejection arrives through
        // LoginCallback.onError as a toast.
        if (AppUtils.isEmpty(username)) {
            showToast("用户名不能为空");
            return;
        }

        if (AppUtils.isEmpty(password)) {
            showToast("密码不能空");
            return;
        }

        UserManager.getInstance().login(username, password, new LoginCallback(this));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvent.RegisterEvent register) {
        if (!AppUtils.isEmpty(register.username) && !AppUtils.isEmpty(register.password)) {
            editUsername.setText(register.username);
            editPassword.setText(register.password);

            finish();
        }
    }


    public static void startLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the social SDK, so its QQ and WeChat authorization listeners
        // receive their outcome.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Password login and third-party login both use this callback, so they finish the same way.
     */
    private class LoginCallback extends SimpleCallback<UserInfo> {

        public LoginCallback(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(UserInfo data) {
            // Subscribers are told about the new session before the activity closes.
            EventBus.getDefault().post(new AppEvent.LoginEvent());
            XGPushManager.setTag(LoginActivity.this.getApplicationContext(), "register");
            LoginActivity.this.finish();
        }

        @Override
        public void onError(Exception e) {
            LoginActivity.this.showToast(e);
        }


    }


    private class ThirdAuthListener implements UMAuthListener {

        private String type;

        ThirdAuthListener(String type) {
            this.type = type;
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Copies the platform's "uid", "name" and "iconurl" entries into a ThirdUserInfo; a
            // missing key leaves that field null, because Map.get returns null.
            ThirdUserInfo thirdUserInfo = new ThirdUserInfo();
            thirdUserInfo.setOpenId(data.get("uid"));
            thirdUserInfo.setType(type);
            thirdUserInfo.setNickName(data.get("name"));
            thirdUserInfo.setHead(data.get("iconurl"));

            UserManager.getInstance().thirdLogin(thirdUserInfo, new LoginCallback(LoginActivity.this));

        }


        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
            showToast("登录错误：" + throwable.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            showToast("登录取消");
        }
    }

}
