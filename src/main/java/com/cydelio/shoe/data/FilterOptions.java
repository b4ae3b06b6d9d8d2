/*
 * Two string lists that Jackson fills for the goods filter. The getters return the stored lists,
 * which are null when the JSON lacks a key.
 */
package com.cydelio.shoe.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * 商品筛选选项
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FilterOptions implements Serializable {

    private List<String> personTypeList;
    private List<String> brandTypeList;

    public List<String> getPersonTypeList() {
        return personTypeList;
    }

    public void setPersonTypeList(List<String> personTypeList) {
        this.personTypeList = personTypeList;
    }

    public List<String> getBrandTypeList() {
        return brandTypeList;
    }

    public void setBrandTypeList(List<String> brandTypeList) {
        this.brandTypeList = brandTypeList;
    }
}
