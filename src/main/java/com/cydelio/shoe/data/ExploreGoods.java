/*
 * A Goods extended with poster fields for the explore feed, as returned by
 * DataSource.getExploreGoodsList. AppModel.fromGoods fills username and headUrl from the
 * publisher, comment from goodsDesc, and sets uid to 0. The String getters go through
 * AppUtils.safeGetter.
 */
package com.cydelio.shoe.data;

import com.cydelio.shoe.utils.AppUtils;

import java.io.Serializable;

/**
 * 用户体验数据信息
 */
public class ExploreGoods extends Goods implements Serializable {

    private int uid;

    private String username;

    private String headUrl;

    private String comment;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return AppUtils.safeGetter(username);
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getHeadUrl() {
        return AppUtils.safeGetter(headUrl);
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getComment() {
        return AppUtils.safeGetter(comment);
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
