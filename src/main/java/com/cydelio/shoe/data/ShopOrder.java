/*
 * Describes one goods line of an order: the goods, price, count, chosen size and colour, a state
 * code and the order number it belongs to. Jackson skips unknown JSON properties when reading it.
 * ShopCartManager reads getFrom and matches only the lines marked as coming from the cart back to
 * cart entries, which it then deletes.
 */
package com.cydelio.shoe.data;

import com.cydelio.shoe.utils.AppUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 订单中的一项商品；from 为 "cart" 表示来自购物车
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShopOrder implements Serializable {

    private int orderId;
    private String orderNo;
    private Goods goods;
    private int price;
    /**
     * An Integer, unlike the int count in ShopCart, so it stays null when the JSON carries no
     * count.
     */
    private Integer count;
    private String size;
    private String color;
    private int state;
    /**
     * ShopCartManager.findCart compares this with "cart" exactly and case-sensitively; any other
     * value leaves the cart untouched.
     */
    private String from;

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getOrderNo() {
        return AppUtils.safeGetter(orderNo);
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public Goods getGoods() {
        return goods;
    }

    public void setGoods(Goods goods) {
        this.goods = goods;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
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

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getFrom() {
        return AppUtils.safeGetter(from);
    }

    public void setFrom(String from) {
        this.from = from;
    }
}
