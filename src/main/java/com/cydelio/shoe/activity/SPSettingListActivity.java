/*
 * Settings screen with two rows: row 0 opens password change and row 1 opens About. The exit
 * button logs out through UserManager, broadcasts a login-change action and closes the screen.
 * Callers use startSettingActivity, which opens this screen only for a logged-in user and
 * otherwise opens login and returns false.
 */
package com.cydelio.shoe.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.cydelio.shoe.R;
import com.cydelio.shoe.adapter.SPSettingListAdapter;
import com.cydelio.shoe.manager.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.person_setting_list)
public class SPSettingListActivity extends SimpleActionActivity {

    private String TAG = SPSettingListActivity.class.getSimpleName();
    @ViewById(R.id.setting_listv)
    ListView settingListv;
    @ViewById(R.id.exit_btn)
    Button exitBtn;

    SPSettingListAdapter mAdapter;
    List<String> mTexts;

    @AfterViews
    public void init(){
        setTitle("设置");
        initData();
    }

    /**
     * The click handler matches positions to the order of mTexts, so changing that order means
     * changing both.
     */
    public void initData(){
        mAdapter = new SPSettingListAdapter(this);
        settingListv.setAdapter(mAdapter);
        mTexts = new ArrayList<>();
        mTexts.add("账户安全");
        mTexts.add("关于");
        mAdapter.setData(mTexts);
        settingListv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position==0){
                    PasswordModifyActivity.startPasswordModifyActivity(SPSettingListActivity.this);
                }
                if(position==1){
                    AboutActivity.startAboutActivity(SPSettingListActivity.this);
                }
            }
        });
    }

    @Click (R.id.exit_btn)
    public void onViewClick(View view){
        switch (view.getId()){
            case R.id.exit_btn:
                UserManager.getInstance().exit();
                // Receivers listening for this action string can react to the logout.
                sendBroadcast(new Intent("com.soubao.tpshop.login_change"));
                // Disabled so that repeat taps do nothing while the activity finishes.
                exitBtn.setEnabled(false);
                showToast("已经退出");
                finish();
                break;
        }
    }

    public static boolean startSettingActivity(Context context){
        if (UserManager.getInstance().isLogin()) {
            // Targets the subclass generated by AndroidAnnotations for @EActivity, which performs
            // the view binding and @AfterViews calls.
            Intent intent = new Intent(context, SPSettingListActivity_.class);
            context.startActivity(intent);
            return true;
        }else{
            LoginActivity.startLogin(context);
        }
        return false;
    }
}
