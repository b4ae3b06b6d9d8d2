/*
 * Base view that can lay a NetworkView over its content and take it away again. It registers
 * itself as that view's reload listener, so subclasses override onReload to retry; the default
 * does nothing.
 */
package com.cydelio.shoe.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

public class BaseNetworkView extends BaseView implements NetworkView.onNetworkReloadListener {

    private NetworkView networkView;

    public BaseNetworkView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onReload() {

    }

    public void showNoNetworkView() {
        // The null check means repeated calls add one overlay; hideNoNetworkView clears the field
        // so the next call builds a new one.
        if (networkView == null) {
            networkView = new NetworkView(getContext(), null);
            networkView.setReloadListener(this);
            addView(networkView);
        }
    }

    public void hideNoNetworkView() {
        if (networkView != null) {
            removeView(networkView);
            networkView = null;
        }
    }

}
