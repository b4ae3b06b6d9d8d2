/*
 * Drives the account screens under Robolectric as a user would: typing into fields, clicking, and
 * checking the toast, the next started screen and the user held by UserManager. Every screen
 * opened through open has its controller recorded, so closeScreens destroys it after the test. SMS
 * codes are read back from the SMSSDK log in sendCode, and the send button's countdown is checked
 * by moving the main looper's clock forward. login, waitFor, lastToast, idle, PHONE and PASSWORD
 * come from ShopTestBase.
 */
package com.cydelio.shoe;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cydelio.shoe.activity.FindPasswordActivity;
import com.cydelio.shoe.activity.LoginActivity;
import com.cydelio.shoe.activity.MainActivity;
import com.cydelio.shoe.activity.PasswordModifyActivity_;
import com.cydelio.shoe.activity.RegisterActivity;
import com.cydelio.shoe.activity.SPSettingListActivity_;
import com.cydelio.shoe.activity.SPTextFieldViewActivity_;
import com.cydelio.shoe.activity.SPUserDetailsActivity_;
import com.cydelio.shoe.data.EmptyCallback;
import com.cydelio.shoe.manager.UserManager;
import com.cydelio.shoe.utils.AppEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account jobs: login (password, QQ, WeChat), register, find password, change password, logout,
 * user details.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ShopTestBase {

    /**
     * A phone the register test expects to be free, unlike PHONE, which the server answers as
     * already registered.
     */
    private static final String NEW_PHONE = "13900139000";

    /**
     * JUnit makes a new instance for each test, so this list starts empty every time and needs no
     * clearing.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Screens left open would keep their SMSSDK and EventBus handlers registered. */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            controller.destroy();
        }
    }

    /**
     * setup takes the activity through create, start and resume, so its views exist and can be
     * clicked when it is returned.
     */
    private <T extends Activity> T open(Class<T> clazz, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(clazz, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private <T extends Activity> T open(Class<T> clazz) {
        return open(clazz, null);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Clicks and checks the toast it shows once the main looper has run. */
    private static void clickExpecting(Activity activity, int id, String toast) {
        click(activity, id);
        // The toast is checked inside waitFor rather than read once, since it may only appear
        // after queued work has run.
        waitFor(() -> toast.equals(lastToast()));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Asks for an SMS code and returns the one "the user's SMS" carries. */
    private static String sendCode(Activity activity, String phone) {
        type(activity, R.id.register_edit_username, phone);
        // The send button must be enabled before the request and disabled right after it, while
        // its countdown runs.
        assertTrue(activity.findViewById(R.id.register_text_send).isEnabled());
        clickExpecting(activity, R.id.register_text_send, "验证码发送成功");
        assertFalse(activity.findViewById(R.id.register_text_send).isEnabled());
        // Scans every SMSSDK log line and keeps the last one sent to this phone, so after a second
        // request the newest code wins; the code is the message's final four characters. If no
        // line matches, sms stays empty, substring(-4) throws and the test fails.
        String sms = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK")) {
            if (item.msg.startsWith("SMS to +86 " + phone + ":")) {
                sms = item.msg;
            }
        }
        return sms.substring(sms.length() - 4);
    }

    /** Ten seconds take ten off the send button's countdown. */
    private static void assertOneCountdown(Activity activity) {
        // Strips every non-digit from the label, so a label ending in 60s gives 60, and after ten
        // seconds of looper time the label must read 50s; a second timer still running would take
        // off twenty.
        int left = Integer.parseInt(text(activity, R.id.register_text_send).replaceAll("\\D", ""));
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("已发送：" + (left - 10) + "s", text(activity, R.id.register_text_send));
    }

    /**
     * Counts the LoginEvents posted while it is registered; the password test expects exactly one
     * per successful login.
     */
    public static class LoginEvents {
        int count;

        @Subscribe
        public void onEvent(AppEvent.LoginEvent event) {
            count++;
        }
    }

    @Test
    public void passwordLoginKeepsSession() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        // Checks run in this order: empty username, then empty password, then the server's
        // wrong-password answer, each shown as a toast, and none of them logs the user in.
        clickExpecting(login, R.id.login_btn_login, "用户名不能为空");
        type(login, R.id.login_edit_username, PHONE);
        clickExpecting(login, R.id.login_btn_login, "密码不能空");
        type(login, R.id.login_edit_password, "654321");
        clickExpecting(login, R.id.login_btn_login, "密码错误");
        assertFalse(UserManager.getInstance().isLogin());

        LoginEvents events = new LoginEvents();
        EventBus.getDefault().register(events);
        // Unregistering in finally keeps the counter off the default bus even when waiting for the
        // finish fails.
        try {
            type(login, R.id.login_edit_password, PASSWORD);
            click(login, R.id.login_btn_login);
            waitFor(login::isFinishing);
        } finally {
            EventBus.getDefault().unregister(events);
        }
        // Exactly one event is expected; a second post would mean the login was reported twice.
        assertEquals(1, events.count);

        // a restart: the manager forgets its cached user and reads the kept one
        Field cached = UserManager.class.getDeclaredField("userInfo");
        cached.setAccessible(true);
        cached.set(UserManager.getInstance(), null);
        // With the cached user cleared, these checks pass only if UserManager restores the login
        // from what it kept; PHONE's account is expected as uid 1.
        assertTrue(UserManager.getInstance().isLogin());
        assertEquals(1, UserManager.getInstance().getUid());
        assertEquals(PHONE, UserManager.getInstance().getUserInfo().getPhone());
    }

    @Test
    public void qqAndWechatLoginSignIn() {
        LoginActivity qq = open(LoginActivity.class);
        click(qq, R.id.login_btn_qq);
        waitFor(qq::isFinishing);
        int qqUid = UserManager.getInstance().getUid();
        // Social logins are expected to get uids above 1, the password account's uid, and a
        // non-empty nickname.
        assertTrue(qqUid > 1);
        assertFalse(UserManager.getInstance().getUserInfo().getNickName().isEmpty());

        // Logging out first keeps the WeChat login apart from the QQ session, and the two must end
        // with different uids.
        UserManager.getInstance().exit();
        LoginActivity wx = open(LoginActivity.class);
        click(wx, R.id.login_btn_wx);
        waitFor(wx::isFinishing);
        assertNotEquals(qqUid, UserManager.getInstance().getUid());
        assertTrue(UserManager.getInstance().getUid() > 1);
    }

    @Test
    public void registerWithSmsCode() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.login_btn_register);
        // Robolectric only records a started activity, so the test builds RegisterActivity from
        // the recorded intent; the login screen stays open to take the register result later.
        RegisterActivity reg = open(RegisterActivity.class, shadowOf(login).getNextStartedActivity());

        // The send button and the OK button check the phone separately with different toasts; each
        // is tried with an empty and with a malformed number.
        clickExpecting(reg, R.id.register_text_send, "手机号码不能为空");
        type(reg, R.id.register_edit_username, "12345");
        clickExpecting(reg, R.id.register_text_send, "手机号码格式不正确");
        type(reg, R.id.register_edit_username, "");
        clickExpecting(reg, R.id.register_btn_ok, "手机号不能为空");
        type(reg, R.id.register_edit_username, "12345");
        clickExpecting(reg, R.id.register_btn_ok, "请填入正确手机号");
        type(reg, R.id.register_edit_username, NEW_PHONE);
        clickExpecting(reg, R.id.register_btn_ok, "请输入密码");
        type(reg, R.id.register_edit_password, "abc123");
        clickExpecting(reg, R.id.register_btn_ok, "请输入验证码");
        // A code is filled in before the repeat check, so the mismatched repeat password is the
        // only error left.
        type(reg, R.id.register_edit_code, "0000");
        type(reg, R.id.register_edit_password_repeat, "abc124");
        clickExpecting(reg, R.id.register_btn_ok, "请重复密码");
        type(reg, R.id.register_edit_password_repeat, "abc123");

        // a taken phone: the code is right, the server refuses
        type(reg, R.id.register_edit_code, sendCode(reg, PHONE));
        clickExpecting(reg, R.id.register_btn_ok, "该手机号已注册");
        // the send button counts down for 60 s before it sends again
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        // After the full 60 seconds the label is back to the plain send text and a new request can
        // be made.
        assertEquals("发送", text(reg, R.id.register_text_send));

        String code = sendCode(reg, NEW_PHONE);
        // Picks a code that surely differs from the real one: 0000, or 1111 when the real code is
        // 0000.
        type(reg, R.id.register_edit_code, code.equals("0000") ? "1111" : "0000");
        clickExpecting(reg, R.id.register_btn_ok, "验证码错误");
        assertFalse(UserManager.getInstance().isLogin());
        // the user may ask again at once; the new countdown starts from 60 s
        code = sendCode(reg, NEW_PHONE);
        // The label must drop by exactly ten over ten seconds, so only the new request's countdown
        // drives it.
        assertOneCountdown(reg);

        type(reg, R.id.register_edit_code, code);
        // the account takes the checked phone even if the field changes before the SMS answer
        click(reg, R.id.register_btn_ok);
        type(reg, R.id.register_edit_username, "13700137000");
        waitFor(() -> "注册成功".equals(lastToast()));
        assertTrue(reg.isFinishing());
        assertEquals(NEW_PHONE, UserManager.getInstance().getUserInfo().getPhone());
        // the login screen took the credentials from RegisterEvent and closed
        assertEquals(NEW_PHONE, text(login, R.id.login_edit_username));
        assertEquals("abc123", text(login, R.id.login_edit_password));
        assertTrue(login.isFinishing());
    }

    @Test
    public void findPasswordThenLoginWithNewOne() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.action_find_password);
        // The find-password screen has views with the register_* ids, so sendCode and the same
        // field ids drive it.
        FindPasswordActivity find = open(FindPasswordActivity.class, shadowOf(login).getNextStartedActivity());
        String code = sendCode(find, PHONE);
        type(find, R.id.register_edit_password, "newpass");
        type(find, R.id.register_edit_code, code.equals("0000") ? "1111" : "0000");
        // A wrong code is refused with a toast before the correct one is sent.
        clickExpecting(find, R.id.register_btn_ok, "验证码错误");
        code = sendCode(find, PHONE);
        assertOneCountdown(find);
        type(find, R.id.register_edit_code, code);
        clickExpecting(find, R.id.register_btn_ok, "密码已重置，请登录");
        assertTrue(find.isFinishing());

        type(login, R.id.login_edit_username, PHONE);
        type(login, R.id.login_edit_password, PASSWORD);
        // The old password must now fail and the new one log in the same uid 1.
        clickExpecting(login, R.id.login_btn_login, "密码错误");
        type(login, R.id.login_edit_password, "newpass");
        click(login, R.id.login_btn_login);
        waitFor(() -> UserManager.getInstance().isLogin());
        assertEquals(1, UserManager.getInstance().getUid());
    }

    @Test
    public void changePasswordFromSettings() {
        login();
        // getView builds the first row straight from the adapter, which must be the account
        // security row; performItemClick hands that row to the list's item click listener.
        SPSettingListActivity_ settings = open(SPSettingListActivity_.class);
        ListView rows = settings.findViewById(R.id.setting_listv);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("账户安全", ((TextView) row.findViewById(R.id.views_row_text)).getText().toString());
        rows.performItemClick(row, 0, 0);
        Intent next = shadowOf(settings).getNextStartedActivity();
        // The intent must name the underscore class, the one the test then opens with it.
        assertEquals(PasswordModifyActivity_.class.getName(), next.getComponent().getClassName());
        PasswordModifyActivity_ modify = open(PasswordModifyActivity_.class, next);

        // Each empty field is reported in turn, then the confirm mismatch, then the server's wrong
        // old password, and only then success.
        clickExpecting(modify, R.id.password_btn_ok, "请输入旧密码");
        type(modify, R.id.password_et_old, "wrong1");
        clickExpecting(modify, R.id.password_btn_ok, "请输入新密码");
        type(modify, R.id.password_et_new, "abcdef");
        clickExpecting(modify, R.id.password_btn_ok, "请输入确认密码");
        type(modify, R.id.password_et_confirm, "abcdeg");
        clickExpecting(modify, R.id.password_btn_ok, "确认密码与新密码不匹配");
        type(modify, R.id.password_et_confirm, "abcdef");
        clickExpecting(modify, R.id.password_btn_ok, "原密码错误");
        type(modify, R.id.password_et_old, PASSWORD);
        clickExpecting(modify, R.id.password_btn_ok, "修改成功！");

        // Logging out and back in with the new password shows the change reached the server;
        // EmptyCallback ignores the answer, so success is read from isLogin.
        UserManager.getInstance().exit();
        UserManager.getInstance().login(PHONE, "abcdef", new EmptyCallback());
        waitFor(() -> UserManager.getInstance().isLogin());
    }

    @Test
    public void logoutShowsLoginOnMeTab() {
        login();
        // Built here instead of through open so the controller is at hand for pause and resume
        // below; it is still added to opened for teardown.
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(mainController);
        MainActivity main = mainController.get();
        click(main, R.id.rl_me);
        // For this user the Me tab's nickname field shows the phone.
        assertEquals(PHONE, text(main, R.id.nickname_txtv));

        SPSettingListActivity_ settings = open(SPSettingListActivity_.class);
        click(settings, R.id.exit_btn);
        // idle runs the queued work so the logout toast and the finish have happened before the
        // checks.
        idle();
        assertEquals("已经退出", lastToast());
        assertTrue(settings.isFinishing());
        assertFalse(UserManager.getInstance().isLogin());
        // After exit the uid reads 0.
        assertEquals(0, UserManager.getInstance().getUid());

        // Pausing and resuming makes the Me tab read the user again and show the login prompt
        // instead of the old user.
        mainController.pause().resume();
        assertEquals("点击登录", text(main, R.id.nickname_txtv));
    }

    @Test
    public void userDetailsEditNicknameAndShoeSize() {
        login();
        MainActivity main = open(MainActivity.class);
        click(main, R.id.rl_me);
        // With a user logged in, tapping the nickname on the Me tab starts the details screen.
        click(main, R.id.nickname_txtv);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SPUserDetailsActivity_.class.getName(), next.getComponent().getClassName());
        SPUserDetailsActivity_ details = open(SPUserDetailsActivity_.class, next);
        assertEquals(PHONE, text(details, R.id.user_details_tv_phone));
        assertEquals(UserManager.getInstance().getUserInfo().getNickName(), text(details, R.id.user_details_tv_nickname));
        assertEquals(UserManager.getInstance().getUserInfo().getLevelName(), text(details, R.id.user_details_tv_level));

        // Each edit goes through the text field screen; afterwards the details screen shows the
        // new value and UserManager's user holds it.
        edit(details, R.id.user_details_row_nickname, "跑鞋达人");
        assertEquals("跑鞋达人", text(details, R.id.user_details_tv_nickname));
        edit(details, R.id.user_details_row_shoe_size, "43");
        assertEquals("43", text(details, R.id.user_details_tv_shoe_size));
        assertEquals("跑鞋达人", UserManager.getInstance().getUserInfo().getNickName());
        assertEquals("43", UserManager.getInstance().getUserInfo().getShoeSize());

        // the server kept them: a new login brings them back
        UserManager.getInstance().exit();
        login();
        assertEquals("跑鞋达人", UserManager.getInstance().getUserInfo().getNickName());
        assertEquals("43", UserManager.getInstance().getUserInfo().getShoeSize());
    }

    /** Taps a details row, types the value in the text field screen and hands its result back. */
    private void edit(SPUserDetailsActivity_ details, int rowId, String value) {
        // The row starts the field screen for a result; that same intent is later handed to
        // receiveResult so it matches the pending request.
        click(details, rowId);
        Intent intent = shadowOf(details).getNextStartedActivityForResult().intent;
        SPTextFieldViewActivity_ field = open(SPTextFieldViewActivity_.class, intent);
        // A single space is refused like an empty input before the real value is typed.
        type(field, R.id.text_field_edit, " ");
        clickExpecting(field, R.id.action_ok, "请输入内容");
        type(field, R.id.text_field_edit, value);
        click(field, R.id.action_ok);
        assertTrue(field.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(field).getResultCode());
        // Robolectric does not pass the result on by itself; receiveResult delivers the field
        // screen's code and data to the details screen.
        shadowOf(details).receiveResult(intent, Activity.RESULT_OK, shadowOf(field).getResultIntent());
        waitFor(() -> "修改成功".equals(lastToast()));
    }
}
