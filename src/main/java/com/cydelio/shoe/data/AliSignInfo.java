/*
 * Holds the single signed-content string that DataSource.getAliPaySign delivers; Jackson skips
 * unknown JSON properties instead of failing, and the getter returns the field through
 * AppUtils.safeGetter.
 */
package com.cydelio.shoe.data;

import com.cydelio.shoe.utils.AppUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 支付宝签名数据
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AliSignInfo extends BaseInfo implements Serializable {

    private String signContent;

    public String getSignContent() {
        return AppUtils.safeGetter(signContent);
    }

    public void setSignContent(String signContent) {
        this.signContent = signContent;
    }
}
