/*
 * Wraps RepoDataSource's goods calls and keeps a cache of GoodsDetail objects keyed by goods id.
 * getGoodsDetailById stores each non-null detail it fetches. A later favourite removal or cart
 * change then edits that cached object in place, so holders of the same instance see the new flag
 * without fetching again.
 */
package com.cydelio.shoe.manager;

import com.cydelio.shoe.data.DataCallback;
import com.cydelio.shoe.data.Goods;
import com.cydelio.shoe.data.GoodsDetail;
import com.cydelio.shoe.data.RepoCallback;
import com.cydelio.shoe.data.RepoDataSource;

import java.util.HashMap;
import java.util.Map;

/**
 * 商品数据：记住取到的商品详情，购物车或收藏变化时保持其状态一致
 */
public class GoodsRepoManager {

    private static final GoodsRepoManager instance = new GoodsRepoManager();
    /**
     * At most one detail per goods id; a later fetch of the same id replaces it, and entries are
     * never removed.
     */
    private final Map<Integer, GoodsDetail> detailMap = new HashMap<>();

    public static GoodsRepoManager getInstance() {
        return instance;
    }

    public void getGoodsDetailById(final int goodsId, String goodsType, final DataCallback<GoodsDetail> callback) {
        RepoDataSource.getInstance().getGoodsDetailById(goodsId, goodsType, new RepoCallback<GoodsDetail>() {
            @Override
            public void onSuccess(GoodsDetail data) {
                if (data != null) {
                    // A null result is passed on but not cached, so an existing entry for this id
                    // survives.
                    detailMap.put(goodsId, data);
                }
                callback.onDataSuccess(data);
            }

            @Override
            public void onError(Exception e) {
                callback.onDataError(e);
            }
        });
    }

    public void removeCollectionInfo(int uid, int favoriteId, final Goods goods, final DataCallback<String> callback) {
        RepoDataSource.getInstance().removeCollectionInfo(uid, favoriteId, goods, new RepoCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // Only a cached detail is updated; if goods is null or not cached there is nothing
                // to sync, but the callback still runs.
                if (goods != null && detailMap.get(goods.getGoodsId()) != null) {
                    // 0 is the value this class writes for "not a favourite" once the removal
                    // succeeded.
                    detailMap.get(goods.getGoodsId()).setIsFavorite(0);
                }
                callback.onDataSuccess(data);
            }

            @Override
            public void onError(Exception e) {
                callback.onDataError(e);
            }
        });
    }

    /**
     * 商品移出购物车
     */
    public void uniformShopCart(int goodsId) {
        // 0 is the in-cart flag value for "not in the cart".
        uniformShopCart(goodsId, 0);
    }

    public void uniformShopCart(int goodsId, int isAddShoppingCar) {
        // Goods never fetched through getGoodsDetailById have no entry, so the call does nothing
        // for them.
        GoodsDetail detail = detailMap.get(goodsId);
        if (detail != null) {
            detail.setIsAddShoppingCar(isAddShoppingCar);
        }
    }
}
