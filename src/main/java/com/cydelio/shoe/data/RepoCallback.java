/*
 * Adapts the three-method data callback to a two-method form: success and error go to abstract
 * onSuccess and onError, and loading progress is ignored.
 */
package com.cydelio.shoe.data;

public abstract class RepoCallback<T> implements DataCallback<T> {
    @Override
    public void onDataSuccess(T data) {
        onSuccess(data);
    }

    @Override
    public void onDataError(Exception e) {
        onError(e);
    }

    @Override
    public void onDataLoading(int progress) {

    }

    public abstract void onSuccess(T data);

    public abstract void onError(Exception e);
}
