/*
 * A RecyclerView adapter for shopping-cart rows that shows each ShopCart's name, price, count and
 * thumbnail. It keeps each item's checked flag in checkedMap, which getTotalFee, isCheckAll,
 * checkAllOrNo and createShopOrderList all read. Minus, plus, check toggling, long press and row
 * taps are forwarded to a ShopCarClickListener. Tapping the name opens the product detail screen
 * directly. Row positions are carried in view tags that are rewritten on every bind.
 */
package com.cydelio.shoe.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelio.shoe.R;
import com.cydelio.shoe.activity.SPProductDetailActivity_;
import com.cydelio.shoe.data.Goods;
import com.cydelio.shoe.data.ShopCart;
import com.cydelio.shoe.data.ShopOrder;
import com.cydelio.shoe.manager.ResourceManager;
import com.cydelio.shoe.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SPShopcartListAdapter extends
		RecyclerView.Adapter<SPShopcartListAdapter.CartViewHolder>
		implements
			View.OnClickListener {

	private String TAG = "SPShopcartListAdapter";

	private Context mContext;
	private List<ShopCart> shopCartList;// 购物车列表

	private ShopCarClickListener mShopCarClickListener;
	/**
	 * HashMap lookup matches keys by ShopCart equals and hashCode. A missing key means unchecked.
	 * Values are autoboxed through Boolean.valueOf, so comparing with == Boolean.TRUE treats both
	 * null and false as unchecked.
	 */
	private final Map<ShopCart, Boolean> checkedMap = new HashMap<ShopCart, Boolean>();// 购物车商品是否被选中

	public SPShopcartListAdapter(Context context,
			ShopCarClickListener shopCarClickListener,
			List<ShopCart> _shopCartList) {
		mContext = context;
		mShopCarClickListener = shopCarClickListener;
		shopCartList = _shopCartList;
	}

	/**
	 * Callbacks the hosting screen implements. This adapter only reports the chosen ShopCart; any
	 * change to the list or the counts is up to the implementer.
	 */
	public interface ShopCarClickListener {

		public void checkProductFromCart(final ShopCart shopCart,
				boolean isCheck);

		public void deleteProductFromCart(final ShopCart shopCart);

		public void plusProductFromCart(final ShopCart shopCart);

		public void minuProductFromCart(final ShopCart shopCart);

		public void onItemClick(final ShopCart shopCart);

	}

	/**
	 * contentView is the whole row and receives the row-level click and long-click listeners.
	 */
	public static class CartViewHolder extends RecyclerView.ViewHolder {

		TextView nameTxtv;
		ImageView picImgv;
		TextView shopPriceTxtv;
		TextView marketPriceTxtv;
		EditText cartCountTxtv;
		Button minusBtn;
		Button plusBtn;
		ImageButton checkBtn;
		View contentView;

		public CartViewHolder(View convertView) {
			super(convertView);
			contentView = convertView;
			nameTxtv = (TextView) convertView.findViewById(R.id.name_txtv);
			picImgv = (ImageView) convertView.findViewById(R.id.pic_imgv);
			shopPriceTxtv = (TextView) convertView
					.findViewById(R.id.shop_price_txtv);
			marketPriceTxtv = (TextView) convertView
					.findViewById(R.id.market_price_txtv);
			cartCountTxtv = (EditText) convertView
					.findViewById(R.id.cart_count_dtxtv);
			minusBtn = (Button) convertView.findViewById(R.id.cart_minus_btn);
			plusBtn = (Button) convertView.findViewById(R.id.cart_plus_btn);
			checkBtn = (ImageButton) convertView.findViewById(R.id.check_btn);
		}

	}

	@Override
	public CartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.shopcart_list_item, parent, false);
		return new CartViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final CartViewHolder holder, int position) {
		// Holders are recycled across positions, so the tags must be rewritten here or clicks
		// would report the row's previous position.
		holder.minusBtn.setTag(position);
		holder.plusBtn.setTag(position);
		holder.checkBtn.setTag(position);
		holder.nameTxtv.setTag(position);
		holder.contentView.setTag(position);

		holder.minusBtn.setOnClickListener(this);
		holder.plusBtn.setOnClickListener(this);
		holder.checkBtn.setOnClickListener(this);
		holder.nameTxtv.setOnClickListener(this);
		
		holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// The tag is an Integer set in onBindViewHolder, unboxed by the int cast.
				int p = (int) v.getTag();
				if (mShopCarClickListener != null){
					mShopCarClickListener.deleteProductFromCart(shopCartList.get(p));
				}
				// Returning true consumes the press, so no ordinary click follows the long press.
				return true;
			}
		});
		holder.contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mShopCarClickListener != null){
					int p = (int) v.getTag();
					mShopCarClickListener.onItemClick(shopCartList.get(p));
				}
			}
		});
		Goods product = shopCartList.get(position).getGoods();
		ShopCart cartItem = shopCartList.get(position);
		holder.nameTxtv.setText(product.getGoodsName());
		holder.shopPriceTxtv.setText("¥" + cartItem.getPrice());
		holder.marketPriceTxtv.setText("¥" + cartItem.getPrice());
		holder.cartCountTxtv.setText(shopCartList.get(position).getCount() + "");
		// The paint flag is set on every bind, so recycled rows always show the market price
		// struck through.
		holder.marketPriceTxtv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		if (checkedMap.get(shopCartList.get(position)) == Boolean.TRUE) {
			holder.checkBtn.setImageResource(R.drawable.icon_checked);
		} else {
			holder.checkBtn.setImageResource(R.drawable.icon_checkno);
		}
		String thumlUrl = AppUtils.getGoodsThumlUrl(product);
		ResourceManager.getInstance().displayImage(holder.picImgv, thumlUrl,
				ResourceManager.getInstance().getGoodsImageOptions());
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the goods id, falling back to -1 when the list or the item's goods is
		// null.
		return shopCartList == null ? -1 : (shopCartList.get(position)
				.getGoods() == null) ? -1 : shopCartList.get(position)
				.getGoods().getGoodsId();
	}

	@Override
	public int getItemCount() {
		return shopCartList == null ? 0 : shopCartList.size();
	}

	/**
	 * 获取商品总价
	 */
	public float getTotalFee() {
		float fee = 0f;
		if (!AppUtils.isEmpty(shopCartList)) {
			for (ShopCart shopCart : shopCartList) {
				if (checkedMap.get(shopCart) == Boolean.TRUE) {
					// For example, a count of 2 at a whole price of 199 adds 398. The sum is kept
					// as a float.
					fee += shopCart.getCount() * shopCart.getPrice();
				}
			}
		}
		return fee;
	}

	/**
	 * 获取降低的价格
	 */
	public float getCutFee() {
		float fee = 0f;
		if (!AppUtils.isEmpty(shopCartList)) {
			for (ShopCart shopCart : shopCartList) {
				if (checkedMap.get(shopCart) == Boolean.TRUE) {
					fee += 0;
				}
			}
		}
		return fee;
	}

	@Override
	public void onClick(View v) {
		// A view without a tag falls back to position 0. A position outside the list leaves
		// shopCart null, and that null is passed on to the listener.
		int position = 0;
		if (v.getTag() != null && v.getTag().toString() != null)
			position = Integer.valueOf(v.getTag().toString());
		ShopCart shopCart = null;
		if (shopCartList != null && position < shopCartList.size()
				&& position >= 0) {
			shopCart = shopCartList.get(position);
		}
		switch (v.getId()) {
		case R.id.cart_minus_btn:// 减少
			if (mShopCarClickListener != null)
				mShopCarClickListener.minuProductFromCart(shopCart);
			break;
		case R.id.cart_plus_btn:// 增加
			if (mShopCarClickListener != null)
				mShopCarClickListener.plusProductFromCart(shopCart);
			break;
		case R.id.name_txtv:// 展示商品详情
			showDetail(position);
			break;
		case R.id.check_btn:// 选中
			// The flag is toggled and the new value reported. For example, an item with no map
			// entry reads as unchecked, is stored as true, and checkProductFromCart receives true.
			boolean isChecked = checkedMap.get(shopCart) == Boolean.TRUE;
			checkedMap.put(shopCart, !isChecked);
			if (mShopCarClickListener != null)
				mShopCarClickListener.checkProductFromCart(shopCart, isChecked ? false
						: true);
			break;
		default:
			break;

		}
	}

	/**
	 * 查看商品详细
	 */
	private void showDetail(int position) {
		ShopCart product = shopCartList.get(position);
		Intent intent = new Intent(mContext,
				SPProductDetailActivity_.class);
		// The detail activity receives the goods id under the key goodsID.
		intent.putExtra("goodsID", product.getGoods().getGoodsId());
		mContext.startActivity(intent);
	}

	/**
	 * 切换 全部选择 或 都不选中
	 */
	public boolean checkAllOrNo() {
		boolean isAll;
		// If every item is already checked the map is emptied; otherwise every item is marked
		// true. notifyDataSetChanged then redraws the check icons, and the return value tells the
		// caller the new all-checked state.
		if (isCheckAll()) {
			checkedMap.clear();
			isAll = false;
		} else {
			for (int i = 0; i < shopCartList.size(); i++) {
				checkedMap.put(shopCartList.get(i), true);
			}
			isAll = true;
		}
		notifyDataSetChanged();
		return isAll;
	}

	/**
	 * 是否全部选中
	 */
	public boolean isCheckAll() {
		boolean isAll;
		// An empty cart never counts as all checked, so checkAllOrNo on it marks nothing and
		// returns true.
		if (shopCartList.size() != 0) {
			isAll = true;// 至少一件商品，才能全选
		} else {
			isAll = false;
		}
		for (int i = 0; i < shopCartList.size(); i++) {
			if (checkedMap.get(shopCartList.get(i)) != Boolean.TRUE) {
				isAll = false;
				break;
			}
		}
		return isAll;
	}

	/**
	 * 创建订单列表
	 */
	public List<ShopOrder> createShopOrderList() {
		List<ShopOrder> shopOrderList = new ArrayList<ShopOrder>();
		if (!AppUtils.isEmpty(shopCartList)) {
			for (ShopCart shopCart : shopCartList) {
				// Only checked items become orders, each converted by AppUtils and marked as
				// coming from the cart.
				if (checkedMap.get(shopCart) == Boolean.TRUE) {
					ShopOrder order = AppUtils.createFromShopCart(shopCart); // 购物车--》订单
					order.setFrom("cart");
					shopOrderList.add(order);
				}
			}
		}
		return shopOrderList;
	}

}
