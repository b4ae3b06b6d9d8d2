/*
 * One entry in a goods comment list, as returned by DataSource.getGoodsCommentList. Jackson fills
 * the fields from JSON and ignores unknown properties. The String getters route through
 * AppUtils.safeGetter, while uid and goodsCommentId are plain ints that read 0 when the JSON omits
 * them.
 */
package com.cydelio.shoe.data;

import com.cydelio.shoe.utils.AppUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 晒物评价列表信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommentInfo implements Serializable {

    private int uid;

    private String userName;

    private String userHead;

    private String time;

    private String content;

    /**
     * Comment id, matching the lastCommentId parameter that getGoodsCommentList takes.
     */
    private int goodsCommentId;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return AppUtils.safeGetter(userName);
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserHead() {
        return AppUtils.safeGetter(userHead);
    }

    public void setUserHead(String userHead) {
        this.userHead = userHead;
    }

    public String getTime() {
        return AppUtils.safeGetter(time);
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return AppUtils.safeGetter(content);
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getGoodsCommentId() {
        return goodsCommentId;
    }

    public void setGoodsCommentId(int goodsCommentId) {
        this.goodsCommentId = goodsCommentId;
    }
}
