/*
 * Carries one order: its id, owner and creation time, the ShopOrder lines, receiver details,
 * delivery type and two money amounts. RepoDataSource sends it as the request data when placing an
 * order, and Jackson fills it from order responses.
 */
package com.cydelio.shoe.data;

import com.cydelio.shoe.utils.AppUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * Unknown JSON fields are skipped instead of failing deserialization, so extra fields in a server
 * response do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShopTrade implements Serializable {

    private String createTime;
    private String tradeId;
    private Integer uid;

    /**
     * Line items of the order; left null when the JSON has no such field.
     */
    private List<ShopOrder> orderList;

    private String leaveMessage;

    private String receiverName;
    private String receiverPhone;
    private String receiverAddress;

    private DeliverType deliverType;

    /**
     * Plain ints, so a money field absent from the JSON stays 0.
     */
    private int discountMoney;
    private int sumMoney;

    public String getCreateTime() {
        return AppUtils.safeGetter(createTime);
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Unlike the string getters that go through safeGetter, tradeId is returned as stored.
     */
    public String getTradeId() {
        return tradeId;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    /**
     * Integer rather than int, so an absent uid stays null instead of reading as 0.
     */
    public Integer getUid() {
        return uid;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    /**
     * Returns the stored list itself, so changes made through it affect this trade.
     */
    public List<ShopOrder> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<ShopOrder> orderList) {
        this.orderList = orderList;
    }

    public String getLeaveMessage() {
        return AppUtils.safeGetter(leaveMessage);
    }

    public void setLeaveMessage(String leaveMessage) {
        this.leaveMessage = leaveMessage;
    }

    public String getReceiverName() {
        return AppUtils.safeGetter(receiverName);
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverPhone() {
        return AppUtils.safeGetter(receiverPhone);
    }

    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }

    public String getReceiverAddress() {
        return AppUtils.safeGetter(receiverAddress);
    }

    public void setReceiverAddress(String receiverAddress) {
        this.receiverAddress = receiverAddress;
    }

    public DeliverType getDeliverType() {
        return deliverType;
    }

    public void setDeliverType(DeliverType deliverType) {
        this.deliverType = deliverType;
    }

    public int getDiscountMoney() {
        return discountMoney;
    }

    public void setDiscountMoney(int discountMoney) {
        this.discountMoney = discountMoney;
    }

    public int getSumMoney() {
        return sumMoney;
    }

    public void setSumMoney(int sumMoney) {
        this.sumMoney = sumMoney;
    }
}
