/*
 * Builds a shared screen frame and inflates the subclass's layout into its content area. The frame
 * has a status-bar spacer, a title bar with left and right areas, a bottom divider and a content
 * area. onCreate sets the frame layout and initBaseView looks up its views, so every helper that
 * touches them works only after super.onCreate has returned. Subclasses supply content through
 * contentView() and adjust the bar through the title, visibility and click hooks. A click on the
 * left area calls onTitleLeftClickListener, which finishes the activity by default.
 */
package com.cydelio.shoe.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelio.shoe.R;
import com.cydelio.shoe.utils.SizeUtils;

/**
 * <pre>
 *   desc：Base基类的抽取的页面UI组成
 * </pre>
 */
public abstract class BaseHeadUiActivity extends BaseActivity {
    //控件区域
    private LinearLayout llTitleBarRoot;//标题区域
    private RelativeLayout rlStateBar;//状态栏位置
    private RelativeLayout rlTitleBar;//标题布局
    private RelativeLayout rlTitleLeft;//标题左边布局
    private ImageView ivTitleLeftBack;//标题左边返回图标
    private RelativeLayout rlTitleContent;//标题显示内容
    private TextView tvTitle;//标题内容（可居中或左对齐）
    private RelativeLayout rlTitleRight;//标题布局右边布局
    private FrameLayout flRootContent;//内容显示
    private View vBottomLine;//底部分割线

    /**
     * Only read in initBaseView; with its false initializer the status-bar spacer is shown.
     */
    private boolean isApi19Below = false;//非android4.4以下

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_head_ui);

        initBaseView();
    }

    /**
     * Makes the status bar translucent, then removes a first child of the content root whose
     * height equals the status bar height. It also stops the next first child from padding for
     * system windows, so the layout can draw under the status bar.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setStatusBarUpperAPI19() {
        //仅android4.4及以上会有效果
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//显示为沉浸状态栏

        ViewGroup mContentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
        View statusBarView = mContentView.getChildAt(0);
        //移除半透明矩形块
        if (statusBarView != null && statusBarView.getLayoutParams() != null && statusBarView.getLayoutParams().height == SizeUtils.getStatusBarHeight(this)) {
            mContentView.removeView(statusBarView);
        }
        //不预留空间
        if (mContentView.getChildAt(0) != null) {
            ViewCompat.setFitsSystemWindows(mContentView.getChildAt(0), false);
        }

    }

    /**
     * 状态栏的颜色，默认为0
     *
     * @return 颜色值
     */
    protected int statusBarColor() {
        return 0;
    }

    /**
     * 初始化UI一些操作，包括相应的动作
     */
    private void initBaseView() {
        llTitleBarRoot = (LinearLayout) findViewById(R.id.ll_title_bar_root);
        rlStateBar = (RelativeLayout) findViewById(R.id.rl_state_bar);
        rlTitleBar = (RelativeLayout) findViewById(R.id.rl_title_bar);
        rlTitleLeft = (RelativeLayout) findViewById(R.id.rl_title_left);
        ivTitleLeftBack = (ImageView) findViewById(R.id.iv_title_left_back);
        rlTitleContent = (RelativeLayout) findViewById(R.id.rl_title_content);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        rlTitleRight = (RelativeLayout) findViewById(R.id.rl_title_right);
        vBottomLine = findViewById(R.id.v_bottom_line);
        flRootContent = (FrameLayout) findViewById(R.id.fl_root_content);

        // The spacer takes exactly the status bar height, reserving the strip a translucent status
        // bar would cover.
        rlStateBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.getStatusBarHeight(this)));
        rlStateBar.setVisibility(isApi19Below ? View.GONE : View.VISIBLE);

        //布局监听事件
        rlTitleLeft.setOnClickListener(rootOnclickListener);
        rlTitleRight.setOnClickListener(rootOnclickListener);

        // contentView() is called here, inside the base onCreate, before the subclass's own
        // onCreate code after super runs, so its result must not depend on state the subclass sets
        // later. Inflating with a null parent drops the root's layout params, so explicit
        // MATCH_PARENT params are given when adding it.
        View rootLayout = LayoutInflater.from(this).inflate(contentView(), null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        flRootContent.addView(rootLayout, layoutParams);
    }

    protected abstract int contentView();


    /**
     * 设置内容显示到标题栏的下方
     */
    protected void setContentViewToTitleBarBottem() {
        // The cast requires flRootContent to sit in a RelativeLayout. The rule places the content
        // below the title bar root, whose id must be set in the layout for the rule to resolve.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) flRootContent.getLayoutParams();
        params.addRule(RelativeLayout.BELOW, llTitleBarRoot.getId());
    }

    /**
     * 设置底部线是否显示
     *
     * @param isVisible
     */
    protected void setBottomLineVisible(boolean isVisible) {
        vBottomLine.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置标题内容
     *
     * @param title
     */
    protected void setTitleText(String title) {
        tvTitle.setText(title);
    }

    /**
     * 设置左侧按钮的点击事件，默认关闭页面
     */
    protected void onTitleLeftClickListener() {
        finish();
    }

    protected void setTitleBarVisible(boolean isVisible) {
        llTitleBarRoot.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private View.OnClickListener rootOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the left area is handled; clicks on the right area reach this listener but
            // match no case.
            switch (v.getId()) {
                case R.id.rl_title_left:
                    onTitleLeftClickListener();
                    break;
            }
        }
    };

}
