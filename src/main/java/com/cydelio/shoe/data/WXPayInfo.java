/*
 * Holds the parameter set for a WeChat Pay request as read from the server: app id, partner id,
 * prepay id, package value, nonce, timestamp and signature, all kept as strings. It extends
 * BaseInfo, so it also carries what that base defines, and Jackson ignores unknown properties.
 */
package com.cydelio.shoe.data;

import com.cydelio.shoe.utils.AppUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 微信支付参数信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WXPayInfo extends BaseInfo implements Serializable {

    /**
     * Every getter here passes its field through AppUtils.safeGetter.
     */
    private String appId;
    private String partnerId;
    private String prepayId;
    /**
     * "package" is a Java keyword, so the field is named packageValue; with default Jackson naming
     * the JSON property is "packageValue".
     */
    private String packageValue;
    private String nonceStr;
    private String timeStamp;
    /**
     * In WeChat Pay the sign covers the other parameters, so they have to reach the payment SDK
     * exactly as received.
     */
    private String sign;

    public String getAppId() {
        return AppUtils.safeGetter(appId);
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPartnerId() {
        return AppUtils.safeGetter(partnerId);
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPrepayId() {
        return AppUtils.safeGetter(prepayId);
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public String getPackageValue() {
        return AppUtils.safeGetter(packageValue);
    }

    public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
    }

    public String getNonceStr() {
        return AppUtils.safeGetter(nonceStr);
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getTimeStamp() {
        return AppUtils.safeGetter(timeStamp);
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getSign() {
        return AppUtils.safeGetter(sign);
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
