/*
 * Lets a logged-in user change their password by entering the old password, a new one and a
 * confirmation. onClick checks the three fields in order and stops at the first problem with a
 * toast. It then shows a progress indicator and sends the current user's id with both passwords
 * through RepoDataSource.passwordModify. The callback hides the indicator on both success and
 * error and reports the outcome by toast. startPasswordModifyActivity guards entry by sending
 * logged-out users to login.
 */
package com.cydelio.shoe.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.cydelio.shoe.R;
import com.cydelio.shoe.data.RepoDataSource;
import com.cydelio.shoe.data.SimpleCallback;
import com.cydelio.shoe.manager.UserManager;
import com.cydelio.shoe.utils.AppUtils;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 修改密码
 *
 */

@EActivity(R.layout.actvity_password_modify)
public class PasswordModifyActivity extends SimpleActionActivity {

    @ViewById(R.id.password_et_old)
    EditText etOldPassword;

    @ViewById(R.id.password_et_new)
    EditText etNewPassword;

    @ViewById(R.id.password_et_confirm)
    EditText etConfirm;

    @ViewById(R.id.password_btn_ok)
    Button btnOk;


    @Click(R.id.password_btn_ok)
    void onClick(){
        String oldPassword =  etOldPassword.getText().toString();
        String newPassword = etNewPassword.getText().toString();
        String confirmPassword= etConfirm.getText().toString();
        // Each empty check returns early, so only one message is shown per tap and no request is
        // sent.
        if(AppUtils.isEmpty(oldPassword)){
            showToast("请输入旧密码");
            return;
        }
        if(AppUtils.isEmpty(newPassword)){
            showToast("请输入新密码");
            return;
        }
        if(AppUtils.isEmpty(confirmPassword)){
            showToast("请输入确认密码");
            return;
        }
        // Exact String.equals comparison, so "abc" and "abc " don't match and no request is sent.
        if(!newPassword.equals(confirmPassword)){
            showToast("确认密码与新密码不匹配");
            return;
        }

        showProgress();
        // The uid comes from the logged-in session, which the entry method requires before this
        // screen opens.
        int myId = UserManager.getInstance().getUid();
        RepoDataSource.getInstance().passwordModify(myId, oldPassword, newPassword, new SimpleCallback<String>(this) {
            @Override
            public void onSuccess(String data) {
                hideProgress();
                // The screen stays open after success; the user leaves it on their own.
                showToast("修改成功！");
            }

            @Override
            public void onError(Exception e) {
                hideProgress();
                showToast(e);
            }
        });

    }


    /**
     * 开始界面
     *
     * @param context
     */
    public static void startPasswordModifyActivity(Context context) {
        boolean isLogin = UserManager.getInstance().isLogin();
        if (!isLogin) {
            //未登录
            LoginActivity.startLogin(context);
            return;
        }
        Intent intent = new Intent(context, PasswordModifyActivity_.class);
        context.startActivity(intent);
    }
}
