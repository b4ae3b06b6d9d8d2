/*
 * Shows the signed-in user's coupons in a vertical list. After views are injected, initRecycleView
 * creates the adapter and initData fetches the list for the current uid, replacing the adapter's
 * contents on success while the loading dialog shows. That order matters because the callback
 * writes through adapter.getData(). The static starter sends users who are not signed in to login
 * instead.
 */
package com.cydelio.shoe.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cydelio.shoe.R;
import com.cydelio.shoe.adapter.CouponAdapter;
import com.cydelio.shoe.data.CouponInfo;
import com.cydelio.shoe.data.RepoDataSource;
import com.cydelio.shoe.data.SimpleCallback;
import com.cydelio.shoe.manager.UserManager;
import com.cydelio.shoe.utils.AppUtils;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_coupon)
public class CouponActivity extends SimpleActionActivity implements View.OnClickListener {
    private TextView tvUsable, tvAll;
    private RecyclerView recycleView;
    private CouponAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("优惠卷");
    }

    @AfterViews
    void initView() {
        tvUsable = (TextView) findViewById(R.id.tv_usable);
        tvAll = (TextView) findViewById(R.id.tv_all);
        recycleView = (RecyclerView) findViewById(R.id.recycleView);
        initRecycleView();
        initData();
        tvUsable.setOnClickListener(this);
        tvAll.setOnClickListener(this);
    }

    private void initData() {
        int uid = UserManager.getInstance().getUid();
        showProgress();
        RepoDataSource.getInstance().getCouponList(uid, new SimpleCallback<List<CouponInfo>>(this) {
            @Override
            public void onSuccess(List<CouponInfo> data) {
                // An empty or null result keeps whatever the list showed and only toasts; the
                // dialog is hidden on every path.
                if (AppUtils.isEmpty(data)) {
                    showToast("暂时没有优惠券");
                    hideProgress();
                } else {
                    // Clearing before adding makes this a full replace, so another initData call
                    // does not duplicate entries.
                    adapter.getData().clear();
                    adapter.getData().addAll(data);
                    adapter.notifyDataSetChanged();
                    hideProgress();
                }
            }

            @Override
            public void onError(Exception e) {
                showToast(e);
                hideProgress();
            }
        });
    }

    private void initRecycleView() {
        // The adapter starts with no data; rows appear only after initData succeeds.
        adapter = new CouponAdapter(this, null);
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        recycleView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }

    }

    /**
     * Returns true when the coupon screen was started and false when the login screen was opened
     * instead.
     */
    public static boolean startCouponActivity(Context context) {
        boolean result = true;
        if (!UserManager.getInstance().isLogin()) {
            LoginActivity.startLogin(context);
            result = false;
        } else {

            Intent intent = new Intent(context, CouponActivity_.class);
            context.startActivity(intent);
        }
        return result;
    }
}
