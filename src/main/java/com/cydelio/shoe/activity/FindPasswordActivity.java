/*
 * Verifies a phone number by SMS code through the Mob SMSSDK, then moves on to a server step.
 * Tapping the send label checks the number and asks for a code. The SDK reports results to an
 * EventHandler: successes go to a main-thread Handler as message codes, and failures go through
 * runOnUiThread. The Handler runs a 60-second countdown on the send label, and a verified code
 * calls resetPasswordProcess. The EventHandler is registered in onCreate and unregistered in
 * onDestroy.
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

public class FindPasswordActivity extends BaseActivity {


    // UI references
    private EditText editUsername;
    private EditText editPassword;
    private EditText editCode;
    private TextView textCode;

    // 验证的手机号
    private String verifiedPhone = "";
    // 验证码倒计时
    private int mobCounter = 0;
    /**
     * This is created with the activity on the main thread, so its messages run on the UI thread
     * and can touch views even when SDK callback threads send them. Codes: 1 is a countdown tick,
     * 2 means the code was sent, 3 resets the label, 4 means the code was verified.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                // Each tick schedules the next one a second later and then decrements. From 60 the
                // label reads 59s, 58s and so on down to 0s. The tick after that finds 0 and
                // restores the label.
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

            if (msg.what == 4) {
                resetPasswordProcess();
            }
        }
    };

    private EventHandler eventHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);

        // initView must run first, because the listeners and SDK callbacks use the views it finds.
        initView();
        initListener();
        initMobSSMS();
    }


    // 初始化mob短信验证SDK
    private void initMobSSMS() {
        MobSDK.init(this, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
        SMSSDK.setAskPermisionOnReadContact(false);
        //创建EventHandler对象
        eventHandler = new EventHandler() {
            // The SDK calls this, not necessarily on the main thread; a Throwable in data marks
            // either request as failed.
            public void afterEvent(final int event, final int result, final Object data) {
                if (data instanceof Throwable) {
                    // Failure handling touches views, so it is posted to the UI thread; every
                    // failure re-enables the send label so the user can retry.
                    runOnUiThread(new Runnable() {

                        // 将结果发送至主线程后主线程调用
                        public void run() {

                            if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                                showToast("发送失败");
                            }

                            if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                                showToast("验证码错误");
                            }

                            // 请求失败后使按钮可点击
                            textCode.setEnabled(true);
                        }
                    });
                } else {

                    // Successes go through the Handler instead: code 2 starts the countdown, and
                    // code 4 continues with the server step.
                    if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                        handler.sendEmptyMessage(2);
                    }
                    // 验证码校验通过
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        handler.sendEmptyMessage(4);
                    }
                }
            }
        };
        // Stays registered until onDestroy unregisters it; without that, SDK callbacks could still
        // reach this finished activity's views.
        SMSSDK.registerEventHandler(eventHandler);
    }

    private void initListener() {

        textCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMobSms();
            }
        });

        findViewById(R.id.register_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeVerifyProcess();
            }
        });
    }

    // 验证码方式找回密码
    private void codeVerifyProcess() {
        // Checks run in this order: phone empty, phone format, password, code. The first failure
        // stops with a toast, and the SDK's verdict comes back later through eventHandler.
        final String phone = editUsername.getText().toString();
        final String password = editPassword.getText().toString();
        String verifiCode = editCode.getText().toString();

        if (AppUtils.isEmpty(phone)) {
            showToast("手机号不能为空");
            return;
        }
        if (!AppUtils.isMobile(phone)) {
            showToast("请填入正确手机号");
            return;
        }

        if (AppUtils.isEmpty(password)) {
            showToast("请输入密码");
            return;
        }

        if (AppUtils.isEmpty(verifiCode)) {
            showToast("请输入验证码");
            return;
        }

        verifiedPhone = phone;
        SMSSDK.submitVerificationCode("86", phone, verifiCode);
    }

    /**
     * 服务器重置密码处理
     *
     */
    private void resetPasswordProcess() {
        showProgress();
        UserManager.getInstance().resetPassword(verifiedPhone, editPassword.getText().toString(),
                new SimpleCallback<String>(this) {
                    @Override
                    public void onSuccess(String data) {
                        hideProgress();
                        showToast("密码已重置，请登录");
                        finish();
                    }

                    @Override
                    public void onError(Exception e) {
                        hideProgress();
                        showToast(e);
                    }
                });
    }

    /**
     * 发送短信验证码
     */
    private void sendMobSms() {
        String phone = editUsername.getText().toString();
        if (AppUtils.isEmpty(phone)) {
            showToast("手机号码不能为空");
            return;
        }

        if (!AppUtils.isMobile(phone)) {
            showToast("手机号码格式不正确");
            return;
        }

        // Disabled before the request so it cannot be sent twice; the failure branch of
        // eventHandler or the end of the countdown enables it again.
        textCode.setEnabled(false);
        SMSSDK.getVerificationCode("86", phone);
    }


    private void initView() {

        textCode = (TextView) findViewById(R.id.register_text_send);
        editUsername = (EditText) findViewById(R.id.register_edit_username);
        editPassword = (EditText) findViewById(R.id.register_edit_password);
        editCode = (EditText) findViewById(R.id.register_edit_code);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 销毁回调监听接口
        SMSSDK.unregisterEventHandler(eventHandler);
        handler.removeCallbacksAndMessages(null);
    }

}
