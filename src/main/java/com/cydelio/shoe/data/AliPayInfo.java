package com.cydelio.shoe.data;

/**
 * 支付宝支付参数信息
 */
public class AliPayInfo {
}
