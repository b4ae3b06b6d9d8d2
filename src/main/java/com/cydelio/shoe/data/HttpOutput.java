/*
 * Response envelope read by Jackson, ignoring unknown keys. A code missing from the JSON stays 0,
 * the same as success.
 */
package com.cydelio.shoe.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 服务器应答：code 为 0 表示成功，否则 msg 为错误信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HttpOutput<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
