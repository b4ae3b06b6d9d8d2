/*
 * Cart operations over RepoDataSource, plus cleanup after an order is placed.
 * deleteShopCartWithEvent fetches the user's current cart and matches each order line that came
 * from the cart to an entry with the same goods id, size and colour. It then deletes each match on
 * the server. Each successful delete resets the cached in-cart flag in GoodsRepoManager and posts
 * an AppEvent.ShopCartEvent with ACTION_DELETE on EventBus.
 */
package com.cydelio.shoe.manager;

import com.cydelio.shoe.data.DataCallback;
import com.cydelio.shoe.data.EmptyCallback;
import com.cydelio.shoe.data.RepoCallback;
import com.cydelio.shoe.data.RepoDataSource;
import com.cydelio.shoe.data.ShopCart;
import com.cydelio.shoe.data.ShopOrder;
import com.cydelio.shoe.data.ShopTrade;
import com.cydelio.shoe.utils.AppEvent;
import com.cydelio.shoe.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 购物车操作
 */
public class ShopCartManager {

    private static final ShopCartManager instance = new ShopCartManager();

    public static ShopCartManager getInstance() {
        return instance;
    }

    /**
     * 成功时回调新购物车项的 id
     */
    public void addShopCart(int uid, ShopCart cart, final DataCallback<Integer> callback) {
        RepoDataSource.getInstance().addShopCart(uid, cart, new RepoCallback<ShopCart>() {
            @Override
            public void onSuccess(ShopCart data) {
                // A null reply reports id 0 instead of an error.
                callback.onDataSuccess(data == null ? 0 : data.getShoppingCarId());
            }

            @Override
            public void onError(Exception e) {
                callback.onDataError(e);
            }
        });
    }

    public void deleteShopCart(int uid, int shoppingCarId, DataCallback callback) {
        RepoDataSource.getInstance().deleteShopCart(uid, shoppingCarId, callback);
    }

    public void getShopCartList(int uid, DataCallback<List<ShopCart>> callback) {
        RepoDataSource.getInstance().getShopCartList(uid, callback);
    }

    /**
     * 从购物车中删除订单里来自购物车的商品，每删除一项广播一次 DEL 事件
     */
    public void deleteShopCartWithEvent(final ShopTrade trade) {
        final int uid = UserManager.getInstance().getUid();
        // No work without order lines or a logged-in user; getUid returns 0 when logged out.
        if (trade == null || AppUtils.isEmpty(trade.getOrderList()) || uid <= 0) {
            return;
        }
        // Fetched from the server to get the current shoppingCarIds.
        getShopCartList(uid, new RepoCallback<List<ShopCart>>() {
            @Override
            public void onSuccess(List<ShopCart> data) {
                if (AppUtils.isEmpty(data)) {
                    return;
                }
                for (ShopOrder order : trade.getOrderList()) {
                    ShopCart cart = findCart(data, order);
                    if (cart != null) {
                        // Removing the match from the local list keeps two identical order lines
                        // from claiming one entry. With two lines for goods 5, size 42, red, the
                        // first takes entry A; the second can then only find another entry or
                        // none.
                        data.remove(cart);
                        // Each match gets its own delete request and, on success, its own event.
                        deleteWithEvent(uid, cart);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    private ShopCart findCart(List<ShopCart> cartList, ShopOrder order) {
        // Lines not marked "cart", or without goods, never match.
        if (!"cart".equals(order.getFrom()) || order.getGoods() == null) {
            return null;
        }
        for (ShopCart cart : cartList) {
            // Size and colour are compared exactly with equals, and the first match in list order
            // wins.
            if (cart.getGoods() != null && cart.getGoods().getGoodsId() == order.getGoods().getGoodsId()
                    && cart.getSize().equals(order.getSize()) && cart.getColor().equals(order.getColor())) {
                return cart;
            }
        }
        return null;
    }

    private void deleteWithEvent(int uid, final ShopCart cart) {
        deleteShopCart(uid, cart.getShoppingCarId(), new EmptyCallback() {
            @Override
            public void onDataSuccess(Object data) {
                // Uses the goods id of an entry whose goods findCart already checked is non-null.
                GoodsRepoManager.getInstance().uniformShopCart(cart.getGoods().getGoodsId());
                AppEvent.ShopCartEvent event = new AppEvent.ShopCartEvent();
                event.shopCart = cart;
                event.action = AppEvent.ACTION_DELETE;
                EventBus.getDefault().post(event);
            }
        });
    }
}
