/*
 * Goods record read from server JSON, with unknown keys ignored. The String getters go through
 * safeGetter. The int fields are 0 when absent. The two lists are returned as stored, so they are
 * null when the JSON lacks them and the caller sees the same list.
 */
package com.cydelio.shoe.data;

import com.cydelio.shoe.utils.AppUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * 商品信息；isAddShoppingCar 和 isFavorite 为 1 表示已加入购物车、已收藏
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Goods implements Serializable {

    /**
     * Numeric here, unlike the String goodsId in Advertisement.
     */
    private int goodsId;
    private String goodsType;
    private String goodsName;
    private String goodsLogo;
    private String goodsDesc;
    private String goodsNumber;
    /**
     * Image addresses as sent by the server. Nothing here adds a scheme or host.
     */
    private List<String> goodsImageList;
    /**
     * Each entry is mapped by Jackson into a GoodsProperty.
     */
    private List<GoodsProperty> propertyList;
    /**
     * An int read as given. This class applies no unit or range to it.
     */
    private int discount;
    private String createTime;
    /**
     * A 0/1 int flag, not a boolean, so a caller compares it with 1.
     */
    private int isAddShoppingCar;
    private int isFavorite;
    /**
     * Publisher name and head image, both strings read through safeGetter.
     */
    private String publisherName;
    private String publisherHeader;

    public int getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsType() {
        return AppUtils.safeGetter(goodsType);
    }

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
    }

    public String getGoodsName() {
        return AppUtils.safeGetter(goodsName);
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsLogo() {
        return AppUtils.safeGetter(goodsLogo);
    }

    public void setGoodsLogo(String goodsLogo) {
        this.goodsLogo = goodsLogo;
    }

    public String getGoodsDesc() {
        return AppUtils.safeGetter(goodsDesc);
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public String getGoodsNumber() {
        return AppUtils.safeGetter(goodsNumber);
    }

    public void setGoodsNumber(String goodsNumber) {
        this.goodsNumber = goodsNumber;
    }

    public List<String> getGoodsImageList() {
        return goodsImageList;
    }

    public void setGoodsImageList(List<String> goodsImageList) {
        this.goodsImageList = goodsImageList;
    }

    public List<GoodsProperty> getPropertyList() {
        return propertyList;
    }

    public void setPropertyList(List<GoodsProperty> propertyList) {
        this.propertyList = propertyList;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public String getCreateTime() {
        return AppUtils.safeGetter(createTime);
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getIsAddShoppingCar() {
        return isAddShoppingCar;
    }

    public void setIsAddShoppingCar(int isAddShoppingCar) {
        this.isAddShoppingCar = isAddShoppingCar;
    }

    public int getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getPublisherName() {
        return AppUtils.safeGetter(publisherName);
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public String getPublisherHeader() {
        return AppUtils.safeGetter(publisherHeader);
    }

    public void setPublisherHeader(String publisherHeader) {
        this.publisherHeader = publisherHeader;
    }
}
