/*
 * Holds one delivery address, kept both as separate parts from province to detail and as a single
 * comma-joined string through getAddress and setAddress. The string getters pass their fields
 * through AppUtils.safeGetter. The class is Serializable, and RepoDataSource stores instances in
 * preferences as the default address.
 */
package com.cydelio.shoe.data;

import com.cydelio.shoe.utils.AppUtils;

import java.io.Serializable;

public class ShopReceiveAddress implements Serializable{

    /**
     * 地址ID
     */
    private int addressId;
    /**
     * 收货人姓名
     */
    private String name;
    /**
     * 联系电话
     */
    private String contact;
    /**
     * 是否默认地址 1表示是
     */
    private int isDefault;

    /**
     * 省份
     */
    private  String province;
    /**
     * 城市
     */
    private String city;
    /**
     * 区
     */
    private String district;
    /**
     * 镇/街道
     */
    private String town;
    /**
     * 街道地址
     */
    private String detail;


    public int getAddressId() {
        return addressId;
    }

    /**
     * RepoDataSource.saveReceiveAddress treats 0 as a new address and a positive id as an existing
     * one.
     */
    public void setAddressId(int addressId) {
        this.addressId = addressId;
    }

    public String getName() {
        return AppUtils.safeGetter(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        // Returns an empty string whenever province is empty, even if the other parts are set;
        // otherwise the five parts are joined with commas, as in A,B,C,D,E.
        return AppUtils.isEmpty(province)? "": province+","+getCity()+","+getDistrict()+","+getTown()+","+getDetail();
    }

    public void setAddress(String address) {
        // Null or empty input leaves every field unchanged.
        if(address==null || "".equals(address)){
            return;
        }
        // The limit of 5 keeps any further commas inside detail, so A,B,C,D,E,F sets detail to
        // E,F. Input with fewer than five parts, such as A,B,C, is ignored entirely. A string from
        // getAddress round-trips as long as the first four parts contain no commas.
        String[] addr = address.split(",", 5);
        if(addr.length==5){
            this.province = addr[0];
            this.city = addr[1];
            this.district = addr[2];
            this.town = addr[3];
            this.detail = addr[4];
        }
    }

    public String getContact() {
        return AppUtils.safeGetter(contact);
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public int getIsDefault() {
        return isDefault;
    }

    /**
     * RepoDataSource compares this value with 1 when deciding which address to store as the
     * default.
     */
    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public String getProvince() {
        return AppUtils.safeGetter(province);
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return AppUtils.safeGetter(city);
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return AppUtils.safeGetter(district);
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getTown() {
        return AppUtils.safeGetter(town);
    }

    public void setTown(String town) {
        this.town = town;
    }

    public String getDetail() {
        return AppUtils.safeGetter(detail);
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
