/*
 * Shows the detail screen for one goods item. onCreate reads the goods id from the intent and
 * registers with EventBus. Once the views are bound, initData fetches the detail, and showView
 * fills in the name, price span, comment count, image pager and the cart and favorite button
 * states. The shopOrder field holds the chosen size, color, price and count: showView seeds it,
 * the options dialog replaces it, and toTradeDetail passes it, with any coupon received by event,
 * to the order confirmation screen. EventBus events for coupons, login and cart deletions update
 * the matching views.
 */
package com.cydelio.shoe.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelio.shoe.R;
import com.cydelio.shoe.data.AppModel;
import com.cydelio.shoe.data.CollectInfo;
import com.cydelio.shoe.data.CouponInfo;
import com.cydelio.shoe.data.Goods;
import com.cydelio.shoe.data.GoodsDetail;
import com.cydelio.shoe.data.RepoDataSource;
import com.cydelio.shoe.data.ShopCart;
import com.cydelio.shoe.data.ShopOrder;
import com.cydelio.shoe.data.SimpleCallback;
import com.cydelio.shoe.global.SPMobileApplication;
import com.cydelio.shoe.manager.GoodsRepoManager;
import com.cydelio.shoe.manager.ResourceManager;
import com.cydelio.shoe.manager.ShopCartManager;
import com.cydelio.shoe.manager.UserManager;
import com.cydelio.shoe.utils.AppDialog;
import com.cydelio.shoe.utils.AppEvent;
import com.cydelio.shoe.utils.AppUtils;
import com.cydelio.shoe.view.FloatCartView;
import com.cydelio.shoe.view.SPArrowRowView;
import com.cydelio.shoe.view.SPPageView;

import java.util.ArrayList;
import java.util.List;

import me.next.slidebottompanel.SlideBottomPanel;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@EActivity(R.layout.product_detail_font)
public class SPProductDetailActivity extends SimpleActionActivity implements SPPageView.PageListener {

    /**
     * Clicking the floating cart opens either the login screen or the cart. Its count is reloaded
     * after a login event and decremented when a cart deletion event arrives.
     */
    @ViewById(R.id.product_float_cart)
    FloatCartView floatCartView;
    private String TAG = SPProductDetailActivity.class.getSimpleName();

    @ViewById(R.id.banner_lyaout)
    LinearLayout mGallery;
    @ViewById(R.id.banner_slayout)
    SPPageView mScroll;
    @ViewById(R.id.details_name_txtv)
    TextView nameTxtv;

    @ViewById(R.id.sbv)
    SlideBottomPanel sbottomPanel;

    @ViewById(R.id.details_orignal_price_txtv)
    TextView orignalPriceTxtv;
    @ViewById(R.id.details_now_price_txtv)
    TextView nowPriceTxtv;
    @ViewById(R.id.pageindex_txtv)
    TextView pageindexTxtv;


    @ViewById(R.id.product_number)
    TextView tvNumber;

    @ViewById(R.id.product_row_coupon)
    SPArrowRowView couponView;

    @ViewById(R.id.product_spec_aview)
    SPArrowRowView specAview;

    @ViewById(R.id.product_tv_color)
    TextView tvColor;

    @ViewById(R.id.product_row_comment)
    SPArrowRowView commentARView;

    /**
     * Read from the "goodsID" extra and 0 when the intent lacks it; addShopCart and collectGoods
     * refuse ids of 0 or below.
     */
    private int mGoodsID;
    /**
     * Passed to the comment screen and to AppModel.fromDetail; nothing here reassigns it.
     */
    private String goodsType = "common";
    GoodsDetail goodsDetail = null;
    /**
     * The current selection: showView seeds it from the first property, and the options dialog
     * replaces the whole object.
     */
    private ShopOrder shopOrder = new ShopOrder();

    /**
     * Zero-based pager position; the label shows it plus one over gallerySize.
     */
    private int galleryIndex;
    private int gallerySize;
    /**
     * Stays null until a CouponInfo event arrives, and is handed to the confirm-order screen as
     * is.
     */
    private CouponInfo couponInfo = null;

    @ViewById(R.id.details_keywords_txtv)
    TextView keywordsTxtv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("商品详情");
        final Intent intent = getIntent();
        if (intent != null)
            mGoodsID = intent.getIntExtra("goodsID", 0);
        // Registering here and unregistering in onDestroy limits event delivery to the activity's
        // lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A cash coupon is labelled with the amount taken off; any other type shows its value with the
     * discount suffix. A null event keeps the previous coupon.
     */
    @Subscribe
    public void onMainEvent(CouponInfo couponInfo) {
        if (couponInfo != null) {
            this.couponInfo = couponInfo;
            if ("cashCoupon".equals(couponInfo.getCouponType())) {
                couponView.setSubText("优惠" + couponInfo.getCouponValue() + "元");
            } else {
                couponView.setSubText(couponInfo.getCouponValue() + "折");
            }
        }


    }

    /**
     * After a login the floating cart reloads its data for the new user.
     */
    @Subscribe
    public void onMainEvent(AppEvent.LoginEvent event) {
        floatCartView.initData();
    }

    @AfterViews
    public void init() {
        if (sbottomPanel.isPanelShowing())
            sbottomPanel.hide();

        // Strike-through is added to the paint's other flags.
        orignalPriceTxtv.getPaint().setFlags(orignalPriceTxtv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Lets page() keep the index label in step with swipes.
        mScroll.setPageListener(this);

        initData();
        floatCartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.getInstance().isLogin()) {
                    LoginActivity.startLogin(SPProductDetailActivity.this);
                } else {
                    ShopCartActivity.startShopCartActivity(SPProductDetailActivity.this);
                }
            }
        });
    }

    public void initData() {
        showProgress();
        // Progress is hidden on both paths. A successful call with null data means the goods does
        // not exist, and only a toast is shown; otherwise the detail is stored and drawn.
        GoodsRepoManager.getInstance().getGoodsDetailById(mGoodsID, "common", new SimpleCallback<GoodsDetail>(this) {
            @Override
            public void onSuccess(GoodsDetail data) {
                hideProgress();
                if (data == null) {
                    showToast("访问商品不存在");
                } else {
                    goodsDetail = data;
                    showView();
                }
            }

            @Override
            public void onError(Exception ex) {
                hideProgress();
                showToast(ex.getMessage());
            }
        });
    }

    /**
     * Users who are not logged in are sent to login. Otherwise the dialog edits a copy of the
     * current order. On selection the order is replaced and redrawn, and if both color and size
     * are set it goes straight to confirmation. If one is missing, checkWithAlert has already
     * shown the toast.
     */
    @Click({R.id.product_size, 2131755547})
    public void onOptionSelect() {
        if (!UserManager.getInstance().isLogin()) {
            LoginActivity.startLogin(this);
        }else{
            AppDialog.showGoodOptionsDialog(this, goodsDetail, shopOrder, new AppDialog.OnItemSelectedListener<ShopOrder>() {
                @Override
                public void onSelected(ShopOrder newOrder) {
                    shopOrder = newOrder;
                    showView();

                    if (!checkWithAlert())
                        toTradeDetail();
                }
            });
        }
    }

    @Click (R.id.product_row_coupon)
    public void onCoupon(View view){
        // The coupon screen opens only after the detail has loaded; the chosen coupon comes back
        // as a CouponInfo event.
        if(goodsDetail!=null)
            CouponActivity.startCouponActivity(this);
    }

    @Click (R.id.product_row_alike)
    public void onAlike(View view){
    }

    @Click (R.id.product_row_instruction)
    public void onIntroduction(View view){

        // Toasts instead of navigating if the detail has not loaded or has no instruction text.
        if(goodsDetail==null){
            showToast("商品异常");
        }else if(goodsDetail.getInstruction()==null){
            showToast("暂无说明");
        }
        else
            IntroductionActivity.startInstructionActivity(this, goodsDetail.getInstruction());
    }

    @Click (R.id.product_row_comment)
    public void onComment(View view){
        // Works before the detail loads, since it needs only the id and type.
        CommentActivity.startGoodsComment(this, mGoodsID, goodsType);
    }

    @Click ({R.id.product_collect, R.id.product_shop_cart, R.id.product_buy})
    public void onButtonClick(View view){
        // All three buttons require login; otherwise a toast is shown and login opens.
        if(!UserManager.getInstance().isLogin()) {
            showToast("请登录");
            LoginActivity.startLogin(this);
        } else {
            switch (view.getId()) {
                case R.id.product_collect:
                    collectGoods(mGoodsID);
                    //收藏
                    break;
                case R.id.product_shop_cart:
                    //加入购物车
                    addShopCart(goodsDetail);
                    break;
                case R.id.product_buy:
                    //购买
                    toTradeDetail();

                    break;
            }
        }
    }

    /**
     * Color is checked before size, so when both are empty the color prompt is returned; null
     * means the selection is complete.
     */
    private String getMissingOptionText() {
        if (AppUtils.isEmpty(shopOrder.getColor()))
            return "请选择颜色";

        if (AppUtils.isEmpty(shopOrder.getSize()))
            return "请选择大小";

        return null;
    }

    /**
     * Returns true when something is missing, after toasting the prompt.
     */
    private boolean checkWithAlert(){
        String ret = getMissingOptionText();
        if (ret != null) {
            showToast(ret);
            return true;
        }

        return false;
    }

    private void toTradeDetail(){
        // With an incomplete selection the options dialog reopens, and its selection callback
        // re-enters this method.
        if (checkWithAlert()) {
            onOptionSelect();
            return;
        }

        // A count of 1 is assumed when none was chosen.
        if (shopOrder.getCount() == null)
            shopOrder.setCount(1);

        List<ShopOrder> orderList = new ArrayList<>();
        orderList.add(shopOrder);
        // The goods is set after the add, but the list holds the same object, so the confirm
        // screen still sees it.
        shopOrder.setGoods(AppModel.fromDetail(mGoodsID, goodsType, goodsDetail));
        SPConfirmOrderActivity.startConfirmOrderActivity(
                SPProductDetailActivity.this, orderList, couponInfo);
    }

    private void addShopCart(final GoodsDetail goodsDetail){
        // Rejects an invalid id, a missing detail or an empty property list. A detail already
        // flagged as in the cart (1) only shows a toast.
        if(mGoodsID<=0||goodsDetail==null|| AppUtils.isEmpty(goodsDetail.getPropertyList())){
            showToast("加入失败");
            return;
        }else{
            if(this.goodsDetail.getIsAddShoppingCar()==1){
                showToast("已经加入");
                return;
            }
            showProgress();
            //动画界面
            floatCartView.setContainer((RelativeLayout) floatCartView.getParent());
            floatCartView.addShopCart((ImageView) findViewById(R.id.product_cart_src));

            int uid = UserManager.getInstance().getUserInfo().getUid();
            // The cart entry is built from the first property in the detail's list.
            ShopCart cart = AppModel.createShopCart(goodsDetail.getPropertyList().get(0), goodsDetail);

            ShopCartManager.getInstance().addShopCart(uid, cart, new SimpleCallback<Integer>(this) {
                @Override
                public void onSuccess(Integer data) {
                    hideProgress();
                    // On success the button is marked and the flag set to 1, so a second tap
                    // reports that the item was already added. A ShopCartEvent is then posted for
                    // other subscribers.
                    setButtonSelected(R.id.product_shop_cart, true);
                    SPProductDetailActivity.this.goodsDetail.setIsAddShoppingCar(1);
                    showToast("已经加入，请在购物车中查看！");
                    EventBus.getDefault().post(new AppEvent.ShopCartEvent());
                }

                @Override
                public void onError(Exception error) {
                    hideProgress();
                    showToast(error);
                }
            });
        }

    }

    /**
     * Toggles the selected state of any TextView by id; it is used for both the cart and favorite
     * buttons.
     */
    private void setButtonSelected(int buttonId, boolean selected){
        TextView button = (TextView) findViewById(buttonId);
        button.setSelected(selected);
    }
    
    /**
     * Favorites are always added with type "common". A null CollectInfo counts as failure, and
     * progress is hidden after the toast on every path.
     */
    private void collectGoods(final int goodsId) {
        if(goodsId<=0){
            showToast("收藏失败");
            return;
        }else{
            showProgress();
            int uid = UserManager.getInstance().getUserInfo().getUid();
            Goods goods = new Goods();
            goods.setGoodsId(goodsId);
            goods.setGoodsType("common");
            RepoDataSource.getInstance().addFavorite(uid, goods, new SimpleCallback<CollectInfo>(this) {
                @Override
                public void onSuccess(CollectInfo data) {
                    if(data==null){
                        showToast("收藏失败");
                    }else{
                        showToast("已经收藏");
                        if (goodsDetail != null)
                            goodsDetail.setIsFavorite(1);
                        setButtonSelected(R.id.product_collect, true);
                    }
                    hideProgress();
                }

                @Override
                public void onError(Exception error) {
                    showToast(error.getMessage());
                    hideProgress();
                }
            });
        }
    }

    /**
     * Redraws everything from goodsDetail and does nothing while it is null. It is called after
     * loading, after option selection and after a cart deletion for this goods.
     */
    public void showView() {
        if(goodsDetail!=null){
            nameTxtv.setText(goodsDetail.getGoodsName());
            orignalPriceTxtv.setText("");
            nowPriceTxtv.setText("价格："+ AppUtils.getPriceSpan(goodsDetail.getPropertyList()));
            commentARView.setText("累计评价(" + goodsDetail.getCommentCount() + ")");

            // buildProductGallery returns early on a null or empty list, which counts as no pages.
            buildProductGallery(goodsDetail.getGoodsImageList());
            // Sized from the same list the gallery was built from, so a detail with 3 images
            // starts the label at "1/3".
            gallerySize = goodsDetail.getGoodsImageList() == null ? 0 : goodsDetail.getGoodsImageList().size();
            galleryIndex = 0;
            refreshGalleryViewData();

            couponView.setSubText("点击领取");
            tvNumber.setText(goodsDetail.getGoodsNumber());

            // The labels are overwritten only when a selection exists, so earlier text stays
            // otherwise.
            if (!AppUtils.isEmpty(shopOrder.getSize()))
                specAview.setText("尺码：" + shopOrder.getSize());

            if (!AppUtils.isEmpty(shopOrder.getColor()))
                tvColor.setText(shopOrder.getColor());

            // Button states are reset from the flags on every redraw, so the flags are the source
            // of truth.
            if(goodsDetail.getIsAddShoppingCar()==1){
                setButtonSelected(R.id.product_shop_cart, true);
            }else{
                setButtonSelected(R.id.product_shop_cart, false);
            }

            if(goodsDetail.getIsFavorite()==1){
                setButtonSelected(R.id.product_collect, true);
            }else{
                setButtonSelected(R.id.product_collect, false);
            }

            // The first property is the default choice until the user has chosen a size.
            if (!AppUtils.isEmpty(goodsDetail.getPropertyList()) && AppUtils.isEmpty(shopOrder.getSize())) {
                shopOrder.setSize(goodsDetail.getPropertyList().get(0).getSize());
                shopOrder.setPrice(goodsDetail.getPropertyList().get(0).getPrice());
                shopOrder.setColor(goodsDetail.getPropertyList().get(0).getColor());
            }
        }
    }

    /**
     * Called by SPPageView with the zero-based page; page 2 of 5 images shows "3/5".
     */
    @Override
    public void page(int page) {
        galleryIndex = page;
        refreshGalleryViewData();
    }

    private void refreshGalleryViewData() {
        String tIndex = (galleryIndex + 1) + "/" + gallerySize;
        pageindexTxtv.setText(tIndex);
    }

    /**
     * Each image becomes one pager page sized to the full display width and the dp_220 height.
     */
    private void buildProductGallery(List<String> imageUrls) {
        if (imageUrls == null || imageUrls.size() < 1)
            return;

        mGallery.removeAllViews();
        // getDimension returns pixels as a float, which is truncated to an int here.
        int pageHeight = Float.valueOf(getResources().getDimension(R.dimen.dp_220)).intValue();
        DisplayMetrics dm = SPMobileApplication.getInstance().getDisplayMetrics();

        for (int i = 0; i < imageUrls.size(); i++) {
            String imageUrl = imageUrls.get(i);
            ImageView pageImage = new ImageView(this);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(dm.widthPixels, pageHeight);
            pageImage.setLayoutParams(layoutParams);
            ResourceManager.getInstance().displayImage(pageImage, imageUrl, ResourceManager.getInstance().getGoodsImageOptions());
            mScroll.addPage(pageImage);
        }
    }

    /**
     * Only ACTION_DELETE events matter: if the deleted cart item is this goods its in-cart flag is
     * cleared and the view is redrawn, and the floating cart count drops for any deletion. Events
     * without a cart or goods are ignored.
     */
    @Subscribe
    public void onEventMainThread(AppEvent.ShopCartEvent event) {
        AppUtils.log("CollectEvent delete");
        if (event.shopCart == null || event.shopCart.getGoods() == null)
            return;

        if (AppEvent.ACTION_DELETE.equals(event.action)) {
            if (mGoodsID == event.shopCart.getGoods().getGoodsId()) {
                goodsDetail.setIsAddShoppingCar(0);
                showView();
            }

            floatCartView.decCount();
        }
    }
}
