/*
 * Keeps the logged-in user as a UserInfo cached in a field and saved as JSON through PrefManager.
 * Login, third-party login and registration all end in SessionCallback, which stores the returned
 * user before notifying the caller. getUserInfo loads the saved user on first use, and isLogin and
 * getUid derive from it.
 */
package com.cydelio.shoe.manager;

import android.content.Context;

import com.cydelio.shoe.activity.LoginActivity;
import com.cydelio.shoe.data.DataCallback;
import com.cydelio.shoe.data.RepoCallback;
import com.cydelio.shoe.data.RepoDataSource;
import com.cydelio.shoe.data.ThirdUserInfo;
import com.cydelio.shoe.data.UserInfo;
import com.cydelio.shoe.utils.AppEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 当前登录用户；登录信息经 PrefManager 保存，应用重启后仍然有效
 */
public class UserManager {

    private static final String KEY_USER = "user_info";
    private static final UserManager instance = new UserManager();
    private UserInfo userInfo;

    public static UserManager getInstance() {
        return instance;
    }

    public void login(String phone, String password, final DataCallback<UserInfo> callback) {
        RepoDataSource.getInstance().login(phone, password, new SessionCallback(callback));
    }

    public void thirdLogin(ThirdUserInfo thirdUserInfo, final DataCallback<UserInfo> callback) {
        RepoDataSource.getInstance().thirdLogin(thirdUserInfo, new SessionCallback(callback));
    }

    /**
     * 注册成功后保存登录信息，并以 RegisterEvent 广播账号和密码
     */
    public void register(final String phone, final String password, final DataCallback callback) {
        RepoDataSource.getInstance().registerUser(phone, password, new SessionCallback(callback) {
            @Override
            public void onSuccess(UserInfo data) {
                // super runs first, so the user is already saved when RegisterEvent subscribers
                // react.
                super.onSuccess(data);
                AppEvent.RegisterEvent event = new AppEvent.RegisterEvent();
                event.username = phone;
                event.password = password;
                EventBus.getDefault().post(event);
            }
        });
    }

    public void resetPassword(String phone, String newPassword, DataCallback<String> callback) {
        RepoDataSource.getInstance().resetPassword(phone, newPassword, callback);
    }

    public void exit() {
        updateUserInfo(null);
        // Also drops the saved default address, since put with null deletes the key.
        PrefManager.getInstance().put("default_address", null);
    }

    public boolean isLogin() {
        return getUserInfo() != null;
    }

    public UserInfo getUserInfo() {
        if (userInfo == null) {
            // While logged out the field stays null, so each call reads the preferences again.
            userInfo = PrefManager.getInstance().getObject(KEY_USER, UserInfo.class);
        }
        return userInfo;
    }

    public int getUid() {
        // 0 stands for logged out; ShopCartManager treats uid <= 0 as no user.
        return isLogin() ? getUserInfo().getUid() : 0;
    }

    public void updateUserInfo(UserInfo user) {
        // The field is updated before saving, so getUserInfo reflects the change at once; null
        // also deletes the saved entry.
        userInfo = user;
        PrefManager.getInstance().put(KEY_USER, user);
    }

    /**
     * 未登录时打开登录页并返回 true
     */
    public boolean toLogin(Context context) {
        if (isLogin()) {
            // When the user is logged in, no screen opens and false tells the caller to go on.
            return false;
        }
        LoginActivity.startLogin(context);
        return true;
    }

    private class SessionCallback extends RepoCallback<UserInfo> {
        private final DataCallback callback;

        SessionCallback(DataCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(UserInfo data) {
            // Stored even when data is null, which clears the session.
            updateUserInfo(data);
            callback.onDataSuccess(data);
        }

        @Override
        public void onError(Exception e) {
            callback.onDataError(e);
        }
    }
}
