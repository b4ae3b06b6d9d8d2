/*
 * Passes data-layer results on to subclasses through onSuccess and onError, but only while the
 * Context that created the callback still exists. The Context is held weakly, so a pending request
 * does not keep it from being collected. A result is dropped silently if the Context is gone or is
 * an Activity that is already finishing.
 */
package com.cydelio.shoe.data;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

public abstract class SimpleCallback<T> implements DataCallback<T> {

    private WeakReference<Context> contextWeakReference;

    public SimpleCallback(Context context) {
        this.contextWeakReference = new WeakReference<>(context);
    }

    @Override
    public void onDataSuccess(T data) {
        // When the reference has cleared, neither onSuccess nor onError runs, and the result is
        // not kept for later.
        if (contextWeakReference.get() != null) {
            if (contextWeakReference.get() instanceof Activity) {
                if (!((Activity) contextWeakReference.get()).isFinishing()) {
                    onSuccess(data);
                }
            } else {
                onSuccess(data);
            }
        }
    }

    @Override
    public void onDataError(Exception e) {
        if (contextWeakReference.get() != null) {
            if (contextWeakReference.get() instanceof Activity) {
                if (!((Activity) contextWeakReference.get()).isFinishing()) {
                    onError(e);
                }
            } else {
                onError(e);
            }
        }
    }

    @Override
    public void onDataLoading(int progress) {
        // Progress only checks that the Context is alive, not isFinishing, so onLoading can still
        // fire while an Activity is closing.
        if (contextWeakReference.get() != null) {
            onLoading(progress);
        }
    }

    public void onLoading(int progress) {

    }

    public abstract void onError(Exception e);

    public abstract void onSuccess(T data);


}
