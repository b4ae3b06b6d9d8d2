/*
 * One purchasable variant of a goods item: integer unit price, count, color and size.
 * AppModel.createShopCart copies price, size and color into a new cart line but not count.
 */
package com.cydelio.shoe.data;

import com.cydelio.shoe.utils.AppUtils;

import java.io.Serializable;

public class GoodsProperty implements Serializable {

    //商品单价
    private int price;
    //商品数量
    private String count;
    //商品颜色
    private String color;
    //商品尺寸
    private String size;

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getCount() {
        return AppUtils.safeGetter(count);
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getColor() {
        return AppUtils.safeGetter(color);
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getSize() {
        return AppUtils.safeGetter(size);
    }

    public void setSize(String size) {
        this.size = size;
    }
}
