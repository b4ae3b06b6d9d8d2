/*
 * Coupon read from server JSON. The two String getters go through safeGetter. The int fields are 0
 * when the JSON lacks them.
 */
package com.cydelio.shoe.data;

import com.cydelio.shoe.utils.AppUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 优惠券：couponType 为 cashCoupon（元）或 discountCoupon（折）
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CouponInfo implements Serializable {

    private int couponId;
    private String couponType;
    /**
     * Nothing in this class checks the value against couponType. Reading it as money or as a
     * discount is left to the caller.
     */
    private int couponValue;
    private String description;

    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public String getCouponType() {
        return AppUtils.safeGetter(couponType);
    }

    public void setCouponType(String couponType) {
        this.couponType = couponType;
    }

    public int getCouponValue() {
        return couponValue;
    }

    public void setCouponValue(int couponValue) {
        this.couponValue = couponValue;
    }

    public String getDescription() {
        return AppUtils.safeGetter(description);
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
