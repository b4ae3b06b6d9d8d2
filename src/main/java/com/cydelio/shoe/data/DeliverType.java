/*
 * One delivery option with its fee, delivered as a list by DataSource.getDeliverType. Jackson
 * ignores unknown properties. deliverPay is a whole-number amount.
 */
package com.cydelio.shoe.data;

import com.cydelio.shoe.utils.AppUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeliverType implements Serializable {

    private String deliverType;

    private String deliverNo;

    private int deliverPay;

    public String getDeliverType() {
        return AppUtils.safeGetter(deliverType);
    }

    public void setDeliverType(String deliverType) {
        this.deliverType = deliverType;
    }

    public int getDeliverPay() {
        return deliverPay;
    }

    public void setDeliverPay(int deliverPay) {
        this.deliverPay = deliverPay;
    }

    /**
     * Builds display text from the raw fields: type "EMS" with pay 10 gives "EMS（10元）"; a null
     * type is concatenated as the text "null".
     */
    @Override
    public String toString() {
        return deliverType + "（" + deliverPay + "元）";
    }

    public String getDeliverNo() {
        return AppUtils.safeGetter(deliverNo);
    }

    public void setDeliverNo(String deliverNo) {
        this.deliverNo = deliverNo;
    }
}
