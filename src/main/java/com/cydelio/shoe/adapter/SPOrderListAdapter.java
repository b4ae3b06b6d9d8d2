/*
 * Binds a list of ShopTrade orders to list rows. Each row shows either one product's name and
 * thumbnail, or a horizontal strip of thumbnails when the trade holds more than one product. It
 * also shows a bar of action buttons chosen from the adapter-wide state string, and a summary of
 * item count and total paid. Clicks are not acted on here but are turned into Handler messages
 * carrying the ShopTrade as obj: product-area clicks send what 11, and action buttons send what
 * equal to the button's code. The row position travels in view tags written during getView, so
 * every bind must rewrite those tags.
 */
package com.cydelio.shoe.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelio.shoe.R;
import com.cydelio.shoe.data.Goods;
import com.cydelio.shoe.data.OrderButtonModel;
import com.cydelio.shoe.data.ShopOrder;
import com.cydelio.shoe.data.ShopTrade;
import com.cydelio.shoe.manager.ResourceManager;
import com.cydelio.shoe.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SPOrderListAdapter extends BaseAdapter
        implements View.OnClickListener {
    private String TAG = "SPOrderListAdapter";

    private Context mContext;
    private Handler mHandler;
    /**
     * The same state applies to every row, so all orders in one adapter get an identical button
     * bar.
     */
    private String state;
    /**
     * The caller's list is held by reference, so its changes show up only after the owner calls
     * notifyDataSetChanged.
     */
    private List<ShopTrade> mOrders;

    public SPOrderListAdapter(Context context, Handler handler, List<ShopTrade> data, String _state) {
        mContext = context;
        mHandler = handler;
        mOrders = data;
        state = _state;
    }

    @Override
    public int getCount() {
        return mOrders == null ? 0 : mOrders.size();
    }

    @Override
    public Object getItem(int position) {
        Object object = null;
        // An out-of-range position or a null list yields null rather than an exception.
        if (mOrders != null && position >= 0 && position <= mOrders.size() - 1) {
            object = mOrders.get(position);
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated only when there is no recycled view. The ViewHolder is stored in the
        // row's tag so that later binds skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.order_list_item, parent, false);

            holder = new ViewHolder();
            holder.orderProductScrollv = (HorizontalScrollView) convertView.findViewById(R.id.order_product_scrollv);
            holder.productListGalleryLyaout = (LinearLayout) convertView.findViewById(R.id.product_list_gallery_lyaout);
            holder.orderButtonScrollv = (HorizontalScrollView) convertView.findViewById(R.id.order_button_scrollv);
            holder.orderButtonGalleryLyaout = (LinearLayout) convertView.findViewById(R.id.order_button_gallery_lyaout);
            holder.orderProductRlayout = (RelativeLayout) convertView.findViewById(R.id.order_product_rlayout);
            holder.orderPicImgv = (ImageView) convertView.findViewById(R.id.order_pic_imgv);
            holder.orderProductNameTxtv = (TextView) convertView.findViewById(R.id.order_product_name_txtv);
            holder.orderProductDetailTxtv = (TextView) convertView.findViewById(R.id.order_product_detail_txtv);
            holder.orderButtonLayout = (LinearLayout) convertView.findViewById(R.id.order_button_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ShopTrade order = mOrders.get(position);

        // 设置商品预览图
        int goodSize = 0;
        // With more than one product, for example 3, the strip is built, goodSize becomes 3, and
        // the single-product layout is hidden.
        if (order.getOrderList() != null && order.getOrderList().size() > 1) {
            buildProductPreviewGallery(holder.productListGalleryLyaout, order.getOrderList(), position);
            goodSize = order.getOrderList().size();
            holder.orderProductScrollv.setVisibility(View.VISIBLE);
            holder.orderProductRlayout.setVisibility(View.GONE);
        } else if (order.getOrderList() != null && order.getOrderList().size() == 1) {
            Goods product = order.getOrderList().get(0).getGoods();
            holder.orderProductNameTxtv.setText(product.getGoodsName());
            String url = AppUtils.getGoodsThumlUrl(product);
            ResourceManager.getInstance().displayImage(holder.orderPicImgv, url, ResourceManager.getInstance().getGoodsImageOptions());
            goodSize = 1;
            holder.orderProductScrollv.setVisibility(View.GONE);
            holder.orderProductRlayout.setVisibility(View.VISIBLE);
        } else {
            holder.orderProductScrollv.setVisibility(View.GONE);
            holder.orderProductRlayout.setVisibility(View.VISIBLE);
        }
        // Listeners and position tags are set on every bind because a recycled row may now
        // represent a different position.
        holder.orderProductRlayout.setOnClickListener(orderButtonClickListener);
        holder.orderProductRlayout.setTag(position);
        holder.orderButtonScrollv.setOnClickListener(orderButtonClickListener);
        holder.orderButtonScrollv.setTag(position);
        holder.orderProductScrollv.setOnClickListener(orderButtonClickListener);
        holder.orderProductScrollv.setTag(position);

        // 设置按钮栏
        List<OrderButtonModel> buttonModels = getOrderButtonModelByOrder(order);
        // The button list depends only on the state field, so rebuilding it on every bind keeps
        // recycled rows from keeping another state's buttons.
        buildProductButtonGallery(holder.orderButtonGalleryLyaout, buttonModels, position);

        // 设置商品摘要
        String goodsInfo = "共" + goodSize +"件商品 实付款:¥" + AppUtils.getTotalPay(mOrders.get(position));
        holder.orderProductDetailTxtv.setText(goodsInfo);
        return convertView;
    }

    /**
     * 订单按钮点击转发
     */
    @Override
    public void onClick(View v) {
        // Both keyed tags are written by buildProductButtonGallery: key_tag_index1 holds the
        // action code and key_tag_index2 holds the row position.
        int actionCode = Integer.valueOf(v.getTag(R.id.key_tag_index1).toString());
        int position = Integer.valueOf(v.getTag(R.id.key_tag_index2).toString());
        if (mHandler != null) {
            // The message is obtained with what 10, but what is then overwritten with the action
            // code, so the handler switches on the button's code.
            Message msg = mHandler.obtainMessage(10);
            msg.obj = mOrders.get(position);
            msg.what = actionCode;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 订单大对象ViewHolder
     */
    class ViewHolder {
        HorizontalScrollView orderProductScrollv;
        LinearLayout productListGalleryLyaout;
        HorizontalScrollView orderButtonScrollv;
        LinearLayout orderButtonGalleryLyaout;
        RelativeLayout orderProductRlayout;
        ImageView orderPicImgv;
        TextView orderProductNameTxtv;
        TextView orderProductDetailTxtv;
        LinearLayout orderButtonLayout;
    }

    /**
     * 设置商品预览的线性集合，  数据列表
     */
    private void buildProductPreviewGallery(LinearLayout gallery, List<ShopOrder> products, int position) {

        // The gallery view is reused along with the recycled row, so without clearing, thumbnails
        // from earlier binds would pile up.
        gallery.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(mContext);

        for (int i = 0; i < products.size(); i++) {
            String url = AppUtils.getGoodsThumlUrl(products.get(i).getGoods());
            View view = inflater.inflate(R.layout.activity_index_gallery_item, gallery, false);
            // Each thumbnail forwards to the same listener as the product area with the row
            // position as its plain tag, so tapping any thumbnail opens the same order.
            view.setOnClickListener(orderButtonClickListener);
            view.setTag(position);
            ImageView img = (ImageView) view
                    .findViewById(R.id.id_index_gallery_item_image);
            ResourceManager.getInstance().displayImage(img, url, ResourceManager.getInstance().getGoodsImageOptions());
            gallery.addView(view);
        }
    }

    /**
     *  设置按钮区域
     */
    private void buildProductButtonGallery(LinearLayout gallery, List<OrderButtonModel> buttonModels, int position) {
        gallery.removeAllViews();
        // An empty or null list leaves the bar cleared and empty.
        if (buttonModels == null || buttonModels.size() <= 0) return;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (int i = 0; i < buttonModels.size(); i++) {
            OrderButtonModel buttonModel = buttonModels.get(i);
            View view = inflater.inflate(R.layout.order_button_gallery_item, gallery, false);
            Button button = ((Button) view
                    .findViewById(R.id.id_index_gallery_item_button));
            button.setText(buttonModel.getText());
            // A focusable Button inside a ListView row would keep the row itself from receiving
            // item clicks.
            button.setFocusable(false);
            button.setTag(R.id.key_tag_index1, buttonModel.getTag());
            button.setTag(R.id.key_tag_index2, position);
            // Highlighted buttons get the checked background with white text; the others get the
            // unchecked background with dark grey text.
            if (buttonModel.isLight()) {
                button.setBackgroundResource(R.drawable.tag_button_bg_checked);
                button.setTextColor(Color.WHITE);
            } else {
            	button.setBackgroundResource(R.drawable.tag_button_bg_unchecked);
                button.setTextColor(0xff333333);
            }
            // Buttons route to the adapter's own onClick, which reads the two keyed tags, not the
            // plain tag used by orderButtonClickListener.
            button.setOnClickListener(this);
            gallery.addView(view);
        }
    }

     /**
      * Shared by the product area, both scroll views and every thumbnail. It reads the plain tag
      * as the row position and sends what 11 with that row's ShopTrade.
      */
     public View.OnClickListener orderButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = Integer.valueOf(v.getTag().toString());
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage(11);
                msg.obj = mOrders.get(position);
                mHandler.sendMessage(msg);
            }
        }
     };

    /**
     * 根据订单，获取展现的按钮列表
     */
    public List<OrderButtonModel> getOrderButtonModelByOrder(ShopTrade order) {
        List<OrderButtonModel> buttons = new ArrayList<OrderButtonModel>();
        // The order of these checks sets the left-to-right button order. waitPay gives
        // continue-pay (667, highlighted) then cancel (666). waitReceive gives confirm-receipt
        // (668) then logistics (669). waitComment gives logistics (669) then comment (700). Any
        // other state gives an empty list.
        if ("waitPay".equals(state)) {
            //继续支付
            OrderButtonModel payModel = new OrderButtonModel("继续支付", 667, true);
            buttons.add(payModel);
        }
        if ("waitPay".equals(state)) {
            //取消订单
            OrderButtonModel cancelModel = new OrderButtonModel("取消订单", 666, false);
            buttons.add(cancelModel);
        }
        if ("waitReceive".equals(state)){
        	 //确认收货
            OrderButtonModel receiveModel = new OrderButtonModel("确认收货", 668, true);
            buttons.add(receiveModel);
        }
        if ("waitReceive".equals(state) || "waitComment".equals(state)){
        	 //查看物流
            OrderButtonModel logisticsModel = new OrderButtonModel("查看物流", 669, true);
            buttons.add(logisticsModel);
        }
        if ("waitComment".equals(state)){
        	 //评论
            OrderButtonModel commentModel = new OrderButtonModel("评论", 700, true);
            buttons.add(commentModel);
        }
        return buttons;
    }

}
