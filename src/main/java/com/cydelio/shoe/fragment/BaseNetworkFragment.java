/*
 * Stacks a subclass's content under a no-network overlay: onCreateView adds the view from
 * onSubCreateView first and a NetworkView on top of it, in one FrameLayout. The show flag records
 * the last state that was asked for. If showNoNetworkView runs before the view exists, it returns
 * early, but the overlay is still visible once the view is built. onReload is the overlay's reload
 * callback and hides it; a subclass can override it to fetch again.
 */
package com.cydelio.shoe.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cydelio.shoe.view.NetworkView;

public abstract class BaseNetworkFragment extends BaseFragment implements NetworkView.onNetworkReloadListener{

    private FrameLayout actionContent;
    private NetworkView networkView;
    private boolean show = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        actionContent = new FrameLayout(getContext());
        actionContent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        networkView = new NetworkView(getContext(), null);
        actionContent.addView(onSubCreateView(inflater));
        actionContent.addView(networkView);
        networkView.setReloadListener(this);
        if (!show) {
            hideNoNetworkView();
        }
        return actionContent;
    }

    protected abstract View onSubCreateView(LayoutInflater inflater);

    public void showNoNetworkView() {
        show = true;
        // The request is recorded even when it can't be applied, for example while the activity is
        // finishing.
        if ( getActivity() == null || getActivity().isFinishing() || networkView == null)
            return;
        networkView.setVisibility(View.VISIBLE);
    }

    public void hideNoNetworkView() {
        show = false;
        if (networkView == null)
            return;
        networkView.setVisibility(View.GONE);
    }

    @Override
    public void onReload() {
        hideNoNetworkView();
    }
}
