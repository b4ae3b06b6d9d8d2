package com.cydelio.shoe.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydelio.shoe.R;
import com.cydelio.shoe.utils.AppEvent;
import com.cydelio.shoe.view.ExploreActionView;
import com.cydelio.shoe.view.ExploreView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Explore tab: the explore title bar over the explore feed. The title bar starts the album picker
 * through this fragment, so the picker result arrives in onActivityResult and is handed back.
 */
public class FindFragment extends BaseFragment {

    private ExploreActionView actionView;
    private ExploreView exploreView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find, container, false);
        actionView = (ExploreActionView) view.findViewById(R.id.find_action_view);
        exploreView = (ExploreView) view.findViewById(R.id.find_explore_view);
        actionView.setFragment(this);
        exploreView.setFragment(this);
        // Paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        return view;
    }

    /**
     * Posted after a publish succeeds; reloads the feed so the new goods shows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AppEvent.GoodsSpecial event) {
        if (exploreView != null) {
            exploreView.refresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && actionView != null) {
            actionView.onAlbumSelect(requestCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
