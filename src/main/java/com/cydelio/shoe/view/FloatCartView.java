/*
 * Shows a floating cart badge with an item count and flies a copy of a product image into the cart
 * icon along a quadratic Bezier curve. The constructor inflates the badge, starts an asynchronous
 * count load and shows 0 until it returns. addShopCart adds the flying copy to cartContainer,
 * measures start and end points relative to that container, and animates the copy along the path.
 * When the flight ends, the count rises by one and the copy is removed. decCount lowers the count
 * directly, with no animation.
 */
package com.cydelio.shoe.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelio.shoe.R;
import com.cydelio.shoe.data.RepoDataSource;
import com.cydelio.shoe.data.ShopCart;
import com.cydelio.shoe.data.SimpleCallback;
import com.cydelio.shoe.manager.UserManager;
import com.cydelio.shoe.utils.AppUtils;

import java.util.List;

public class FloatCartView extends BaseView{

    private ImageView ivCart;
    private TextView tvCount;
    private RelativeLayout cartContainer;
    /**
     * Written by initData from the server list size, raised by one per finished flight and lowered
     * by decCount; showView is the only place it reaches the screen.
     */
    private int cartCount = 0;

    //记录当前的位置,x,y坐标
    private float[] mCurrentPosition = new float[2];

    public FloatCartView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_product_cart, this, true);
        ivCart = (ImageView) findViewById(R.id.product_cart_iv);
        tvCount = (TextView) findViewById(R.id.product_cart_tv_count);
        cartContainer = (RelativeLayout) findViewById(R.id.product_cart_container);
        initData();
        showView();
    }

    /**
     * Later flights are added to and measured against this layout instead of the one inflated with
     * the badge.
     */
    public void setContainer(RelativeLayout layout) {
        this.cartContainer = layout;
    }

    public void addShopCart(ImageView drawView){
        //1.创建抛物线的效果的动画
        final ImageView goods = new ImageView(getContext());//复制商品图片，然后用path执行动画
        goods.setImageDrawable(drawView.getDrawable());
        // A 100 by 100 pixel copy with no layout rules sits at the container's top-left, so the
        // translations below act as positions inside the container and the path tracks the copy's
        // top-left corner.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        cartContainer.addView(goods, params);//params是动画图片的布局参数

        //2.计算中间动画的插值坐标（贝塞尔曲线）（其实就是用贝塞尔曲线来完成起终点的过程）
        int[] parentLocation = new int[2];
        cartContainer.getLocationInWindow(parentLocation);

        //起始点取商品图片的位置：商品图片起始点-父布局起始点+该商品图片的宽高/2
        int[] startLoc = new int[2];
        drawView.getLocationInWindow(startLoc);

        //得到购物车图片的坐标
        int[] endLoc = new int[2];
        ivCart.getLocationInWindow(endLoc);

        //3.正式开始计算中间的贝塞尔曲线的插值坐标，之后做动画
        float startX = startLoc[0] - parentLocation[0] + drawView.getWidth() / 2;
        float startY = startLoc[1] - parentLocation[1] + drawView.getHeight() / 2;
        //商品掉落后的最终坐标
        float toX = endLoc[0] - parentLocation[0] + ivCart.getWidth() / 5;
        float toY = endLoc[1] - parentLocation[1];

        //开始绘制贝塞尔曲线,这里只是在内存中画了一个path，并不会显示到activity中
        Path path = new Path();
        //移动到起始点（贝塞尔曲线的起点）
        path.moveTo(startX, startY);
        //使用二阶贝塞尔曲线：注意第一个起始坐标越大，贝塞尔曲线的横向距离就会越大，一般按照下面的式子取即可
        path.quadTo((startX + toX) / 2, startY, toX, toY);

        //pathMeasure用来计算贝塞尔曲线的曲线长度和贝塞尔曲线中间插值的坐标，
        // 如果是true，path会形成一个闭环
        // 每次动画用自己的PathMeasure，同时飞的两张图片互不影响
        final PathMeasure pathMeasure = new PathMeasure(path, false);

        //★★★属性动画实现（从0到贝塞尔曲线的长度之间进行插值计算，获取中间过程的距离值）
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, pathMeasure.getLength());
        // One second for every flight, however long the path is.
        valueAnimator.setDuration(1000);

        // 匀速线性插值器
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 当插值计算进行时，获取中间的每个值，这里这个值是中间过程中的曲线长度（下面根据这个值来得出中间点的坐标值）
                float value = (Float) animation.getAnimatedValue();
                // ★★★★★获取当前点坐标封装到mCurrentPosition
                // boolean getPosTan(float distance, float[] pos, float[] tan) ：
                // 传入一个距离distance(0<=distance<=getLength())，然后会计算当前距
                //离的坐标点和切线，pos会自动填充上坐标，这个方法很重要。
                //mCurrentPosition此时就是中间距离点的坐标值
                pathMeasure.getPosTan(value, mCurrentPosition, null);
                //移动的商品图片（动画图片）的坐标设置为该中间点的坐标
                goods.setTranslationX(mCurrentPosition[0]);
                goods.setTranslationY(mCurrentPosition[1]);
            }
        });

        //开始执行动画
        valueAnimator.start();

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            // 当动画结束后：
            @Override
            public void onAnimationEnd(Animator animation) {
                // 更新数量，并把移动的图片imageview从父布局里移除
                cartCount++;
                // The count rises only when the flight ends, not when the cart request succeeds.
                showView();
                cartContainer.removeView(goods);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public void showView(){
        // Concatenating to a String avoids TextView.setText(int), which would treat the count as a
        // resource id.
        tvCount.setText("" + cartCount);
    }

    public void initData(){
        // When logged out, no request is made and the count stays at 0.
        if(UserManager.getInstance().isLogin()){
            int uid = UserManager.getInstance().getUid();
            RepoDataSource.getInstance().getShopCartList(uid, new SimpleCallback<List<ShopCart>>(getContext()) {
                @Override
                public void onSuccess(List<ShopCart> data) {
                    // A null or empty list leaves the current count and text as they are.
                    if(!AppUtils.isEmpty(data)){
                        cartCount =data.size();
                        showView();
                    }
                }

                @Override
                public void onError(Exception e) {
                    cartCount = 0;
                }
            });
        }

    }

    public void decCount(){
        // Lowers the count by one and redraws the badge at once, without animation or a server
        // request.
        cartCount--;
        showView();
    }


}
