/*
 * Generic async result callback: loading progress, success with a T, or an exception.
 */
package com.cydelio.shoe.data;

//数据返回回调接口
public interface DataCallback<T> {
    void onDataLoading(int progress);
    void onDataSuccess(T data);
    void onDataError(Exception exception);
}
