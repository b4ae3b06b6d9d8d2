/*
 * Fills each grid cell of a goods list with the thumbnail, name and price of one Goods, and routes
 * taps on two of its views through one shared listener. convert stores the bound Goods as the tag
 * of the picture and of the cart icon, and ClickListener reads it back to know which goods was
 * tapped. A tap on the picture opens the product detail screen with the goods id. A tap on the
 * cart icon adds the goods' first property to the logged-in user's cart and posts a ShopCartEvent
 * on success. When attached to a GridLayoutManager, it also sets which positions take one column
 * and which span the row.
 */
package com.cydelio.shoe.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.cydelio.shoe.R;
import com.cydelio.shoe.activity.LoginActivity;
import com.cydelio.shoe.activity.SPProductDetailActivity_;
import com.cydelio.shoe.data.AppModel;
import com.cydelio.shoe.data.Goods;
import com.cydelio.shoe.data.GoodsProperty;
import com.cydelio.shoe.data.ShopCart;
import com.cydelio.shoe.data.SimpleCallback;
import com.cydelio.shoe.fragment.BaseNetworkFragment;
import com.cydelio.shoe.manager.GoodsRepoManager;
import com.cydelio.shoe.manager.ResourceManager;
import com.cydelio.shoe.manager.ShopCartManager;
import com.cydelio.shoe.manager.UserManager;
import com.cydelio.shoe.utils.AppEvent;
import com.cydelio.shoe.utils.AppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.superrecycleview.superlibrary.adapter.BaseViewHolder;
import com.superrecycleview.superlibrary.adapter.SuperBaseAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CommodityInfoAdapter extends SuperBaseAdapter<Goods> {

    private BaseNetworkFragment fragment;
    private Context mContext;
    private List<Goods> mDatas;
    private int headerHeight = 0;

    private ClickListener clickListener = new ClickListener();
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.product_default_back)
            .showImageOnFail(R.drawable.product_default_back)
            .showImageOnLoading(R.drawable.product_default_back)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888).build();

    public CommodityInfoAdapter(Context context, List<Goods> data) {
        super(context, data);
        this.mContext = context;
        this.mDatas = data;
    }

    /**
     * Optional; when set, a tap made while offline shows this fragment's no-network view instead
     * of being handled, and when null the tap goes through even offline.
     */
    public void setBaseNetworkFragment(BaseNetworkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void convert(BaseViewHolder holder, Goods item, int position) {
        ImageView imageView = holder.getView(R.id.iv_commodity_pic);
        // 显示商品
        ResourceManager.getInstance().displayImage(imageView, AppUtils.getGoodsThumlUrl(item),
                ResourceManager.getInstance().getGoodsImageOptions());
        holder.setText(R.id.tv_name, item.getGoodsName());
        holder.setText(R.id.tv_money, AppUtils.getPriceSpan(item));
        // 添加购物车
        holder.setTag(R.id.iv_add_to_cart, item);
        // One listener instance serves every row; resetting the tag on each bind keeps a recycled
        // row from carrying the Goods it showed before.
        holder.setOnClickListener(R.id.iv_add_to_cart, clickListener);
        // 点击商品进入，商品详情页面。
        holder.setTag(R.id.iv_commodity_pic, item);
        holder.setOnClickListener(R.id.iv_commodity_pic, clickListener);
    }


    @Override
    protected int getItemViewLayoutId(int position, Goods item) {
        return R.layout.item_commodity_info;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.getSpanSizeLookup();
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    CommodityInfoAdapter.this.getItemViewType(position);
                    // A position gets one column only when it is greater than getHeaderViewCount()
                    // and no greater than getItemCount() plus getFooterViewCount(); every other
                    // position spans the full row. For example, with no headers, position 0 gives
                    // 0 > 0, which is false, so it takes the whole span count, while positions 1
                    // up to getItemCount() take one column each.
                    return position > getHeaderViewCount() && position <= getItemCount() + getFooterViewCount() ? 1 : ((GridLayoutManager) manager).getSpanCount();
                }
            });
            gridManager.setSpanCount(gridManager.getSpanCount());
        }
    }

    /**
     * 显示商品详情
     */
    private void showGoodsDetail(Goods item) {
        // A null tag opens nothing; the id is passed under the extra key goodsID.
        if (item != null) {
            Intent intent = new Intent(mContext, SPProductDetailActivity_.class);
            intent.putExtra("goodsID", item.getGoodsId());
            mContext.startActivity(intent);
        }
    }

    /**
     * 添加购物车
     */
    private void addToShopCart(Goods item) {
        // Goods with no property cannot be added, since the cart entry is built from its first
        // property.
        if (item == null || AppUtils.isEmpty(item.getPropertyList())) {
            return;
        }
        // A logged-out user is sent to the login screen, and the add is not retried here
        // afterwards.
        if (!UserManager.getInstance().isLogin()) {
            LoginActivity.startLogin(mContext);
        } else {
            // A value of 1 marks goods already in the cart; then only the toast appears and no
            // request is sent.
            if (item.getIsAddShoppingCar() == 1) {
                Toast.makeText(mContext, "已经添加", Toast.LENGTH_SHORT).show();
            } else {
                int uid = UserManager.getInstance().getUserInfo().getUid();
                ShopCart shopCart = AppModel.createShopCart();
                // The entry always takes price, color and size from the first property, with a
                // count of 1.
                GoodsProperty selectProperty = item.getPropertyList().get(0);
                shopCart.setGoods(item);
                shopCart.setPrice(selectProperty.getPrice());
                shopCart.setColor(selectProperty.getColor());
                shopCart.setCount(1);
                shopCart.setSize(selectProperty.getSize());
                ShopCartManager.getInstance().addShopCart(uid, shopCart, new SimpleCallback<Integer>(mContext) {
                    @Override
                    public void onSuccess(Integer data) {
                        Toast.makeText(mContext, "已经添加", Toast.LENGTH_SHORT).show();
                        // 同步一下商品的添加状态
                        GoodsRepoManager.getInstance().uniformShopCart(item.getGoodsId(), 1);
                        // Marking this Goods as added makes a later tap on the same row stop at
                        // the check above instead of sending a second request; the posted
                        // ShopCartEvent lets subscribers refresh their cart view.
                        item.setIsAddShoppingCar(1);
                        EventBus.getDefault().post(new AppEvent.ShopCartEvent());
                    }

                    @Override
                    public void onError(Exception e) {
                        Toast.makeText(mContext, "添加失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }


    /**
     * 商品的一些点击事件监听
     */
    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!AppUtils.isNetworkAvailable(mContext) && fragment != null) {
                fragment.showNoNetworkView();
                return;
            }
            // 添加到购物车
            if (v.getId() == R.id.iv_add_to_cart) {
                Goods item = (Goods) v.getTag();
                addToShopCart(item);
            }
            // 点击
            if (v.getId() == R.id.iv_commodity_pic) {
                Goods item = (Goods) v.getTag();
                showGoodsDetail(item);
            }
        }
    }
}
