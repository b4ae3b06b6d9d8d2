/*
 * Holds one shopping-cart entry: the goods, how many, the price, the chosen size and colour, and a
 * time string. Jackson skips unknown JSON properties when reading it. ShopCartManager matches an
 * entry to an order line by goods id, size and colour.
 */
package com.cydelio.shoe.data;

import com.cydelio.shoe.utils.AppUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 购物车中的一项
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShopCart implements Serializable {

    /**
     * The server-side id of the entry; addShopCart reports it back and deleteShopCart sends it to
     * remove the entry.
     */
    private int shoppingCarId;
    private Goods goods;
    private int count;
    private int price;
    private String size;
    private String color;
    private String time;

    public int getShoppingCarId() {
        return shoppingCarId;
    }

    public void setShoppingCarId(int shoppingCarId) {
        this.shoppingCarId = shoppingCarId;
    }

    public Goods getGoods() {
        return goods;
    }

    public void setGoods(Goods goods) {
        this.goods = goods;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getSize() {
        return AppUtils.safeGetter(size);
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getColor() {
        return AppUtils.safeGetter(color);
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getTime() {
        return AppUtils.safeGetter(time);
    }

    public void setTime(String time) {
        this.time = time;
    }
}
