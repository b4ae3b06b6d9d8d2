/*
 * Request body built for Jackson. NON_NULL drops "data" while it is unset. The LinkedHashMap keeps
 * put keys in insertion order, and a repeated key replaces the earlier value.
 */
package com.cydelio.shoe.data;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数：put 的参数放在 JSON 顶层，setData 的对象放在 "data" 下
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class HttpInput<T> {

    private T data;
    private final Map<String, Object> params = new LinkedHashMap<>();

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void put(String key, Object value) {
        params.put(key, value);
    }

    @JsonAnyGetter
    public Map<String, Object> getParams() {
        return params;
    }
}
