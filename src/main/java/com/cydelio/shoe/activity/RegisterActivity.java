/*
 * Registers an account with a phone number and password after the number is checked with an SMS
 * code through SMSSDK. The send button calls sendMobSms, and the register button validates the
 * form and submits the code. The SDK's eventHandler turns callbacks into Handler messages: 2
 * starts a 60-second countdown on the send button and 4 runs the server registration after the
 * code is accepted. The handler's message codes are the shared protocol between the SDK callback
 * and the UI, and the SDK handler is registered in onCreate and unregistered in onDestroy.
 */
package com.cydelio.shoe.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.cydelio.shoe.R;
import com.cydelio.shoe.data.SimpleCallback;
import com.cydelio.shoe.manager.UserManager;
import com.cydelio.shoe.utils.AppUtils;
import com.mob.MobSDK;

public class RegisterActivity extends BaseActivity {

    private TextView textCode;
    private EditText editUsername, editPassword, editCode, editPasswordRepeat;
    private EventHandler eventHandler;
    private String verifiedPhone = "";
    private int mobCounter = 0;
    /**
     * Created as a field while the activity is built on the main thread, so its messages are
     * handled there. The codes are 1 countdown tick, 2 code sent, 3 reset and 4 register.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Each tick queues the next tick one second later and then decrements the counter.
                // Starting at 60, the button shows 59s down to 0s, and the next tick re-enables it
                // with the send label.
                if (mobCounter > 0) {
                    handler.sendEmptyMessageDelayed(1, 1000);
                    mobCounter--;
                    textCode.setText("已发送：" + mobCounter + "s");
                } else {
                    mobCounter = 0;
                    handler.removeMessages(1);
                    textCode.setEnabled(true);
                    textCode.setText("发送");
                }
            }
            if (msg.what == 2) {
                mobCounter = 60;
                textCode.setEnabled(false);
                showToast("验证码发送成功");
                // a resend after a failed code restarts the countdown instead of running a second one
                handler.removeMessages(1);
                handler.sendEmptyMessage(1);
            }
            if (msg.what == 3) {
                mobCounter = 0;
                textCode.setEnabled(true);
                textCode.setText("发送");
            }
            // Message 4 is sent only after SMSSDK reports the submitted code as verified.
            if (msg.what == 4) registerServerProcess();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
        initListener();
        initMobSSMS();
    }

    private void initMobSSMS() {
        MobSDK.init(this, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
        SMSSDK.setAskPermisionOnReadContact(false);
        eventHandler = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                // A Throwable as data marks failure. The toast depends on which step failed, and
                // the send button is enabled again so the user can retry.
                if (data instanceof Throwable) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                                showToast("发送失败");
                            }
                            if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                                showToast("验证码错误");
                            }
                            textCode.setEnabled(true);
                        }
                    });
                    hideProgress();
                } else {
                    // Success is forwarded as a handler message, so the countdown and the server
                    // call run on the main thread.
                    if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) handler.sendEmptyMessage(2);
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) handler.sendEmptyMessage(4);
                }
            }
        };
        SMSSDK.registerEventHandler(eventHandler);
    }

    private void initListener() {
        // 发送验证码
        textCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMobSms();
            }
        });
        // 注册处理
        findViewById(R.id.register_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeRegisterProcess();
            }
        });
    }


    private void codeRegisterProcess() {
        String username = editUsername.getText().toString(), password = editPassword.getText().toString(),
                passwordRepeat = editPasswordRepeat.getText().toString(), code = editCode.getText().toString();
        // The first failing check shows a toast. When all pass, the code is submitted with country
        // code 86, and registration happens only later through message 4.
        if (AppUtils.isEmpty(username)) showToast("手机号不能为空");
        else if (!AppUtils.isMobile(username)) showToast("请填入正确手机号");
        else if (AppUtils.isEmpty(password)) showToast("请输入密码");
        else if (AppUtils.isEmpty(code)) showToast("请输入验证码");
        else if (!password.equals(passwordRepeat)) showToast("请重复密码");
        else {
            showProgress();
            verifiedPhone = username;
            SMSSDK.submitVerificationCode("86", username, code);
        }
    }

    private void registerServerProcess() {
        // On success, the screen shows a toast and closes; on error, it shows the exception and
        // hides the progress.
        showProgress();
        UserManager.getInstance().register(verifiedPhone, editPassword.getText().toString(),
                new SimpleCallback<Object>(this) {
                    @Override
                    public void onSuccess(Object data) {
                        showToast("注册成功");
                        hideProgress();
                        finish();
                    }

                    @Override
                    public void onError(Exception e) {
                        showToast(e);
                        hideProgress();
                    }
                });
    }

    private void sendMobSms() {
        String phoneNumber = editUsername.getText().toString();
        if (AppUtils.isEmpty(phoneNumber)) showToast("手机号码不能为空");
        else if (!AppUtils.isMobile(phoneNumber)) showToast("手机号码格式不正确");
        else {
            // Disabled at once to block repeat sends; it is enabled again by the failure callback
            // or when the countdown ends.
            textCode.setEnabled(false);
            SMSSDK.getVerificationCode("86", phoneNumber);
        }
    }

    private void initView() {
        textCode = findViewById(R.id.register_text_send);
        editUsername = findViewById(R.id.register_edit_username);
        editPassword = findViewById(R.id.register_edit_password);
        editCode = findViewById(R.id.register_edit_code);
        editPasswordRepeat = findViewById(R.id.register_edit_password_repeat);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches registerEventHandler in initMobSSMS, so the SDK stops calling back into this
        // activity.
        SMSSDK.unregisterEventHandler(eventHandler);
        handler.removeCallbacksAndMessages(null);
    }
}
