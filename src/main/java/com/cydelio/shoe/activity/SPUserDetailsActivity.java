/*
 * Shows the logged-in user's profile: head image, nickname, phone, sex, shoe size and level. The
 * nickname and shoe size rows open SPTextFieldViewActivity; an edited value is saved to the server
 * on a copy of the user, and only after the save succeeds is the kept user replaced and the row
 * updated.
 */
package com.cydelio.shoe.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cydelio.shoe.R;
import com.cydelio.shoe.data.RepoDataSource;
import com.cydelio.shoe.data.SimpleCallback;
import com.cydelio.shoe.data.UserInfo;
import com.cydelio.shoe.manager.ResourceManager;
import com.cydelio.shoe.manager.UserManager;
import com.cydelio.shoe.utils.AppUtils;
import com.cydelio.shoe.view.CircleImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 个人资料
 */
@EActivity(R.layout.activity_user_details)
public class SPUserDetailsActivity extends SimpleActionActivity {

    /**
     * The request code tells onActivityResult which field the returned "value" extra goes into.
     * Any other code is dropped there before a save starts.
     */
    private static final int REQUEST_NICKNAME = 1;
    private static final int REQUEST_SHOE_SIZE = 2;

    @ViewById(R.id.user_details_head)
    CircleImageView headImage;
    @ViewById(R.id.user_details_tv_nickname)
    TextView tvNickname;
    @ViewById(R.id.user_details_tv_phone)
    TextView tvPhone;
    @ViewById(R.id.user_details_tv_sex)
    TextView tvSex;
    @ViewById(R.id.user_details_tv_shoe_size)
    TextView tvShoeSize;
    @ViewById(R.id.user_details_tv_level)
    TextView tvLevel;

    /**
     * Runs once the injected views are bound, so every TextView that showUser writes to is already
     * set.
     */
    @AfterViews
    void onLoad() {
        setTitle("个人资料");
        // With no kept user, showUser returns at once and the rows keep the layout's own text.
        showUser(UserManager.getInstance().getUserInfo());
    }

    /**
     * Called at load with the kept user and again from the save callback with the saved copy, so
     * the rows always show the last value the server accepted.
     */
    private void showUser(UserInfo user) {
        if (user == null) {
            return;
        }
        ResourceManager.getInstance().displayImage(headImage, user.getHeadImage());
        tvNickname.setText(AppUtils.safeGetter(user.getNickName()));
        tvPhone.setText(AppUtils.safeGetter(user.getPhone()));
        tvSex.setText(AppUtils.safeGetter(user.getSex()));
        tvShoeSize.setText(AppUtils.safeGetter(user.getShoeSize()));
        tvLevel.setText(AppUtils.safeGetter(user.getLevelName()));
    }

    /**
     * Both rows share this handler. Any view id other than the nickname row takes the shoe size
     * branch.
     */
    @Click({R.id.user_details_row_nickname, R.id.user_details_row_shoe_size})
    void onRowClick(View v) {
        // The kept user is read at click time, so the editor opens with the value from the latest
        // successful save. Without a user, no editor opens.
        UserInfo user = UserManager.getInstance().getUserInfo();
        if (user == null) {
            return;
        }
        Intent intent = new Intent(this, SPTextFieldViewActivity_.class);
        if (v.getId() == R.id.user_details_row_nickname) {
            intent.putExtra("value", user.getNickName());
            intent.putExtra("placeHolder", "请输入昵称");
            startActivityForResult(intent, REQUEST_NICKNAME);
        } else {
            intent.putExtra("value", user.getShoeSize());
            intent.putExtra("placeHolder", "请输入鞋码");
            // Only the shoe size editor gets the "validate" extra, which is an example value. The
            // nickname editor gets none.
            intent.putExtra("validate", "例如:42");
            startActivityForResult(intent, REQUEST_SHOE_SIZE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor, or a result with no data, leaves both the user and the rows
        // unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        UserInfo current = UserManager.getInstance().getUserInfo();
        if (current == null) {
            return;
        }
        String value = data.getStringExtra("value");
        // The kept user is changed only after the server accepts the copy.
        UserInfo user = copyUser(current);
        if (requestCode == REQUEST_NICKNAME) {
            user.setNickName(value);
        } else if (requestCode == REQUEST_SHOE_SIZE) {
            user.setShoeSize(value);
        } else {
            // An unknown request code returns here, before saveUser, so no progress dialog and no
            // request are started.
            return;
        }
        saveUser(user);
    }

    /**
     * Both callbacks hide the progress shown here. On error only the copy held the change, so the
     * kept user and the rows stay as they were.
     */
    private void saveUser(final UserInfo user) {
        showProgress();
        RepoDataSource.getInstance().saveUserInfo(user, new SimpleCallback<String>(this) {
            @Override
            public void onSuccess(String data) {
                hideProgress();
                // The kept user is replaced before the rows are redrawn, so the next row click
                // starts the editor from the saved value.
                UserManager.getInstance().updateUserInfo(user);
                showUser(user);
                showToast("修改成功");
            }

            @Override
            public void onError(Exception e) {
                hideProgress();
                showToast(e);
            }
        });
    }

    /**
     * Copies the user field by field, so an edit never touches the kept instance before the server
     * accepts it. The copy has 11 setters; any other UserInfo field is left at its default in the
     * copy.
     */
    private static UserInfo copyUser(UserInfo src) {
        UserInfo user = new UserInfo();
        user.setUid(src.getUid());
        user.setUsername(src.getUsername());
        user.setPassword(src.getPassword());
        user.setHeadImage(src.getHeadImage());
        user.setNickName(src.getNickName());
        user.setSex(src.getSex());
        user.setShoeSize(src.getShoeSize());
        user.setPhone(src.getPhone());
        user.setPoints(src.getPoints());
        user.setLevelName(src.getLevelName());
        user.setLevel(src.getLevel());
        return user;
    }
}
