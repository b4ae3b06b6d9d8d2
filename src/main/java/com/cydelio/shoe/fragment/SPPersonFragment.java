/*
 * Profile tab: shows the user's summary, sets order count badges, and routes taps to order lists,
 * account screens and settings. onSubCreateView binds the views in initSubView (which also
 * attaches the per-row listeners in initListener), then calls initEvent. initEvent uses the fields
 * bound there, so it must run second. onResume refills the summary from UserManager through
 * refreshView. setUserVisibleHint fetches order counts each time the tab becomes visible. Most
 * entries are gated by checkLogin, which needs both network and login.
 */
package com.cydelio.shoe.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelio.shoe.R;
import com.cydelio.shoe.activity.AboutActivity;
import com.cydelio.shoe.activity.CouponActivity_;
import com.cydelio.shoe.activity.LoginActivity;
import com.cydelio.shoe.activity.OrderTabActivity;
import com.cydelio.shoe.activity.SPCollectListActivity_;
import com.cydelio.shoe.activity.SPConsigneeAddressListActivity_;
import com.cydelio.shoe.activity.OrderTabActivity_;
import com.cydelio.shoe.activity.SPProductDetailActivity_;
import com.cydelio.shoe.activity.SPSettingListActivity;
import com.cydelio.shoe.activity.SPUserDetailsActivity_;
import com.cydelio.shoe.data.OrderCounts;
import com.cydelio.shoe.data.RepoDataSource;
import com.cydelio.shoe.data.SimpleCallback;
import com.cydelio.shoe.data.UserInfo;
import com.cydelio.shoe.manager.ResourceManager;
import com.cydelio.shoe.manager.UserManager;
import com.cydelio.shoe.utils.AppUtils;
import com.cydelio.shoe.view.CircleImageView;

/**
 * 我的Fragment
 */

public class SPPersonFragment extends BaseNetworkFragment implements View.OnClickListener {
    /**
     * Order entry rows and account views whose clicks all go to this fragment's onClick through
     * initEvent.
     */
    View allOrderLayout;
    View waitPayLayout;
    View waitReceiveLayout;
    View waitCommentLayout;
    View waitReturnLayout;
    View integrateView;
    RelativeLayout header_relayout;
    CircleImageView nickImage;
    TextView balanceTxtv;
    TextView couponCountTxtv;
    TextView pointTxtv;
    TextView nicknameTxtv;

    /**
     * Badge views for the order counts; showOrderCounts shows each one only when its count is
     * above zero.
     */
    TextView payCountTextView;
    TextView receiveCountTextView;
    TextView sendCountTextView;
    TextView commentCountView;

    View accountView;
    TextView levelName;

    @Override
    protected View onSubCreateView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.person_fragment, null, false);
        initSubView(view);
        initEvent();
        return view;
    }

    public void initSubView(View view) {
        allOrderLayout = view.findViewById(R.id.person_order_all_container);
        waitPayLayout = view.findViewById(R.id.personal_order_waitpay_layout);
        waitReceiveLayout = view.findViewById(R.id.personal_order_waitreceive_layout);
        waitCommentLayout = view.findViewById(R.id.personal_order_waitcomment_layout);
        waitReturnLayout = view.findViewById(R.id.personal_order_returned);
        integrateView = view.findViewById(R.id.person_integrate_rlayout);
        // This row has no field, so its click listener is attached here rather than in initEvent;
        // onClick still handles it by id.
        view.findViewById(R.id.personal_order_waitsend_layout).setOnClickListener(this);

        balanceTxtv = (TextView) view.findViewById(R.id.person_balance_txtv);
        pointTxtv = (TextView) view.findViewById(R.id.person_point_txtv);
        couponCountTxtv = (TextView) view.findViewById(R.id.person_coupon_txtv);//coupon
        nicknameTxtv = (TextView) view.findViewById(R.id.nickname_txtv);
        header_relayout = (RelativeLayout) view.findViewById(R.id.header_relayout);
        nickImage = (CircleImageView) view.findViewById(R.id.head_mimgv);

        payCountTextView = (TextView) view.findViewById(R.id.personal_order_pay_count);
        receiveCountTextView = (TextView) view.findViewById(R.id.personal_order_receive_count);
        sendCountTextView = (TextView) view.findViewById(R.id.personal_order_send_count);
        commentCountView = (TextView) view.findViewById(R.id.personal_order_comment_count);

        accountView = view.findViewById(R.id.account_rlayout);
        levelName = (TextView) view.findViewById(R.id.level_name_txtv);

        initListener(view);
    }

    private void initListener(View view) {
        //收藏

        view.findViewById(R.id.person_container_collection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the other rows here, the collection row opens its screen only when
                // checkLogin passes.
                if (checkLogin()) {
                    Intent collectIntent = new Intent(getActivity(), SPCollectListActivity_.class);
                    startActivity(collectIntent);
                }
            }
        });
//		积分
        view.findViewById(R.id.person_container_score).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkLogin()) {
                    return;
                }

            }
        });
//		优惠券
        view.findViewById(R.id.person_container_cut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLogin()) {
                    getActivity().startActivity(new Intent(getActivity(), CouponActivity_.class));
                }
            }
        });

//		收货地址
        view.findViewById(R.id.person_receive_address_aview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLogin()) {
                    getActivity().startActivity(new Intent(getActivity(), SPConsigneeAddressListActivity_.class));
                }
            }
        });

        //		会员说明
        view.findViewById(R.id.person_vip_declare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLogin()) {
                    AboutActivity.startVipDeclareActivity(getContext());
                }
            }
        });

        //设置
        view.findViewById(R.id.person_receive_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLogin()) {
                    SPSettingListActivity.startSettingActivity(getContext());
                }
            }
        });
    }

    public void initEvent() {
        allOrderLayout.setOnClickListener(this);
        waitPayLayout.setOnClickListener(this);
        waitReceiveLayout.setOnClickListener(this);
        waitCommentLayout.setOnClickListener(this);
        waitReturnLayout.setOnClickListener(this);
        integrateView.setOnClickListener(this);
        header_relayout.setOnClickListener(this);
        nickImage.setOnClickListener(this);
        accountView.setOnClickListener(this);
        nicknameTxtv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. Each order-status row opens OrderTabActivity_ with a state string
        // through startupOrderList, while the all-orders row calls OrderTabActivity.startOrderTab
        // without a login check.
        if (v.getId() == R.id.person_order_all_container) {
            OrderTabActivity.startOrderTab(getContext(), "我的订单");
        } else if (v.getId() == R.id.personal_order_waitpay_layout) {
            startupOrderList("waitPay", "待支付");
        } else if (v.getId() == R.id.personal_order_waitsend_layout) {
            startupOrderList("waitSend", "待发货");
        } else if (v.getId() == R.id.personal_order_waitreceive_layout) {
            startupOrderList("waitReceive", "待收货");
        } else if (v.getId() == R.id.personal_order_waitcomment_layout) {
            startupOrderList("waitComment", "待评论");
        } else if (v.getId() == R.id.personal_order_returned) {
            startupOrderList("waitComment", "待退货");
        } else if (v.getId() == R.id.head_mimgv || v.getId() == R.id.account_rlayout || v.getId() == R.id.nickname_txtv) {
            boolean isLogin = UserManager.getInstance().isLogin();
            loginOrDetail(isLogin);
        }
    }

    private void loginOrDetail(boolean isLogin) {
        if (isLogin) {
            getActivity().startActivity(new Intent(getActivity(), SPUserDetailsActivity_.class));
        } else {
            LoginActivity.startLogin(getContext());
        }
    }

    /**
     * 检查登录
     */
    boolean checkLogin() {
        // Network is checked before login. Example: offline and logged out shows the no-network
        // view and does not open login.
        if (!AppUtils.isNetworkAvailable(getContext())) {
            showNoNetworkView();
            return false;
        } else if (!UserManager.getInstance().isLogin()) {
            showToast("请登录");
            LoginActivity.startLogin(getContext());
            return false;
        }
        return true;
    }

    public void startupOrderList(String orderState, String title) {
        // Nothing opens unless checkLogin passes; the chosen state is passed as the "orderState"
        // extra.
        if (checkLogin()) {
            Intent intent = new Intent(getActivity(), OrderTabActivity_.class);
            intent.putExtra("orderState", orderState);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshView();
    }

    public void refreshView() {
        // When logged out, every field is reset to zero, the nickname becomes the login prompt,
        // and the level label is hidden.
        if (UserManager.getInstance().isLogin()) {
            UserInfo user = UserManager.getInstance().getUserInfo();
            balanceTxtv.setText("0");
            pointTxtv.setText(String.valueOf(user.getPoints()));
            ResourceManager.getInstance().displayImage(nickImage, user.getHeadImage());
            couponCountTxtv.setText("" + user.getPoints());
            nicknameTxtv.setText(user.getPhone());
            // An empty level name hides the label.
            if (!AppUtils.isEmpty(user.getLevelName())) {
                levelName.setVisibility(View.VISIBLE);
                levelName.setText(user.getLevelName());
            } else {
                levelName.setVisibility(View.INVISIBLE);
            }
        } else {
            balanceTxtv.setText("0");
            pointTxtv.setText("0");
            couponCountTxtv.setText("0");
            nicknameTxtv.setText("点击登录");
            levelName.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 转入商品详情界面
     */
    public void startupActivity(String goodsID) {
        Intent intent = new Intent(getActivity(), SPProductDetailActivity_.class);
        intent.putExtra("goodsID", goodsID);
        startActivity(intent);
    }

    @Override
    public void onReload() {
        // A reload is only passed on when the network is available; otherwise the call does
        // nothing.
        if (AppUtils.isNetworkAvailable(getContext())) {
            super.onReload();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            displayOrderCounts();
        }
    }

    private void displayOrderCounts() {
        if (!UserManager.getInstance().isLogin()) {
            // When logged out, no request is made and a new, unfilled OrderCounts is shown in
            // place of server data.
            showOrderCounts(new OrderCounts());
            return;
        }
        // Errors are ignored, so the badges keep whatever they showed before.
        RepoDataSource.getInstance().getOrderCounts(UserManager.getInstance().getUid(), new SimpleCallback<OrderCounts>(getContext()) {
            @Override
            public void onSuccess(OrderCounts data) {
                showOrderCounts(data);
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    private void showOrderCounts(OrderCounts data) {
        // The callback can arrive after the view is gone, so a null result or a null view leaves
        // the badges untouched.
        if (data == null) {
            return;
        }

        View contentView = getView();
        if (contentView == null) {
            return;
        }
        // Example: a count of 3 shows the badge with "3", while 0 hides it with GONE so it takes
        // no space.
        if (data.getWaitPayCount() > 0) {
            payCountTextView.setVisibility(View.VISIBLE);
            payCountTextView.setText(data.getWaitPayCount() + "");
        } else {
            payCountTextView.setVisibility(View.GONE);
        }

        if (data.getWaitSendCount() > 0) {
            sendCountTextView.setVisibility(View.VISIBLE);
            sendCountTextView.setText(data.getWaitSendCount() + "");
        } else {
            sendCountTextView.setVisibility(View.GONE);
        }

        if (data.getWaitReceiveCount() > 0) {
            receiveCountTextView.setVisibility(View.VISIBLE);
            receiveCountTextView.setText(data.getWaitReceiveCount() + "");
        } else {
            receiveCountTextView.setVisibility(View.GONE);
        }
        if (data.getWaitCommentCount() > 0) {
            commentCountView.setVisibility(View.VISIBLE);
            commentCountView.setText(data.getWaitCommentCount() + "");
        } else {
            commentCountView.setVisibility(View.GONE);
        }

    }

}
