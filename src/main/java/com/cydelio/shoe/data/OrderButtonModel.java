/*
 * The constructor sets the text, tag and light flag once. There are no setters, so the order list
 * only reads them.
 */
package com.cydelio.shoe.data;

/**
 * 订单列表中的操作按钮：文字、动作标记（交给列表的 Handler）与是否高亮
 */
public class OrderButtonModel {

    private String text;
    private int tag;
    private boolean light;

    public OrderButtonModel(String text, int tag, boolean light) {
        this.text = text;
        this.tag = tag;
        this.light = light;
    }

    public String getText() {
        return text;
    }

    public int getTag() {
        return tag;
    }

    public boolean isLight() {
        return light;
    }
}
