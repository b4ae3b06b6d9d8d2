/*
 * Raw-type DataCallback whose three methods do nothing, for calls whose result is ignored.
 */
package com.cydelio.shoe.data;

public class EmptyCallback implements DataCallback {
    @Override
    public void onDataSuccess(Object data) {

    }

    @Override
    public void onDataError(Exception exception) {

    }

    @Override
    public void onDataLoading(int progress) {

    }
}
