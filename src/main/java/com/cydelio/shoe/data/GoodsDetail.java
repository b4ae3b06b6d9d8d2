/*
 * Goods with a comment count and instruction text, loaded by getGoodsDetailById; Jackson ignores
 * unknown properties.
 */
package com.cydelio.shoe.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GoodsDetail extends Goods {

    //评论数量
    private int commentCount;

    private String instruction;

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * Returns the raw field, without AppUtils.safeGetter.
     */
    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }
}
