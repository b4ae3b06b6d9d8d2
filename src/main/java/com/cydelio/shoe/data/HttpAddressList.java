/*
 * Jackson wrapper that unpacks a JSON object's addressList array; unknown properties are ignored.
 */
package com.cydelio.shoe.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HttpAddressList {

    private List<ShopReceiveAddress> addressList;

    /**
     * Returns the stored reference, which stays null if the JSON had no addressList.
     */
    public List<ShopReceiveAddress> getAddressList() {
        return addressList;
    }

    public void setAddressList(List<ShopReceiveAddress> addressList) {
        this.addressList = addressList;
    }
}
