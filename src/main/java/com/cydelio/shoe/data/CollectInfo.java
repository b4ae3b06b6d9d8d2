/*
 * A favourite record as Jackson reads it: the favourite id, a creation time string and the nested
 * Goods. getGoods returns the stored object, which is null when the JSON has no goods key.
 */
package com.cydelio.shoe.data;

import com.cydelio.shoe.utils.AppUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 收藏信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CollectInfo implements Serializable {

    /**
     * An int that is 0 when the JSON lacks it.
     */
    private int favoriteId;
    private String createTime;
    private Goods goods;

    public int getFavoriteId() {
        return favoriteId;
    }

    public void setFavoriteId(int favoriteId) {
        this.favoriteId = favoriteId;
    }

    public String getCreateTime() {
        return AppUtils.safeGetter(createTime);
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public Goods getGoods() {
        return goods;
    }

    public void setGoods(Goods goods) {
        this.goods = goods;
    }
}
