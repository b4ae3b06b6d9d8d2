/*
 * Home-page advertisement that Jackson maps from server JSON, ignoring unknown keys. Every getter
 * passes its field through AppUtils.safeGetter, while each setter stores its value as given. Being
 * Serializable, it can be put in an Intent or a Bundle.
 */
package com.cydelio.shoe.data;

import com.cydelio.shoe.utils.AppUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 首页广告
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Advertisement implements Serializable {

    /**
     * goodsId and goodsType are plain strings here, not numbers.
     */
    private String goodsId;
    private String goodsType;
    private String title;
    private String desc;
    private String imageUrl;
    private String link;
    /**
     * Kept as the raw string from the server. Nothing here parses it.
     */
    private String createTime;

    public String getGoodsId() {
        return AppUtils.safeGetter(goodsId);
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsType() {
        return AppUtils.safeGetter(goodsType);
    }

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
    }

    public String getTitle() {
        return AppUtils.safeGetter(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return AppUtils.safeGetter(desc);
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImageUrl() {
        return AppUtils.safeGetter(imageUrl);
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLink() {
        return AppUtils.safeGetter(link);
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getCreateTime() {
        return AppUtils.safeGetter(createTime);
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
