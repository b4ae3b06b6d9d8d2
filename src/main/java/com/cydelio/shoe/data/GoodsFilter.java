/*
 * Search and filter criteria passed to DataSource.getGoodsList: goods type, goods id, person type,
 * brand type and a keyword. It carries no Jackson annotations. The String getters return values
 * through AppUtils.safeGetter, and goodsId stays 0 unless it is set.
 */
package com.cydelio.shoe.data;

import com.cydelio.shoe.utils.AppUtils;

import java.io.Serializable;

/**
 * 商品过滤条件信息
 */
public class GoodsFilter implements Serializable {

    private String goodsType;

    private int goodsId;

    private String personType;

    private String brandType;

    private String keyStr;

    public String getPersonType() {
        return AppUtils.safeGetter(personType);
    }

    public void setPersonType(String personType) {
        this.personType = personType;
    }

    public String getBrandType() {
        return AppUtils.safeGetter(brandType);
    }

    public void setBrandType(String brandType) {
        this.brandType = brandType;
    }

    public String getKeyStr() {
        return AppUtils.safeGetter(keyStr);
    }

    public void setKeyStr(String keyStr) {
        this.keyStr = keyStr;
    }

    public String getGoodsType() {
        return AppUtils.safeGetter(goodsType);
    }

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
    }

    /**
     * An int with default 0 when it has never been set.
     */
    public int getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }
}
