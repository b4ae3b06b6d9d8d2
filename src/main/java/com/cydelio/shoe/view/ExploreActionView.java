/*
 * Explore action bar with a camera and a search icon. The camera icon opens the Album image picker
 * from the fragment passed to setFragment. The picker's result comes back to that fragment, whose
 * host must pass it on to onAlbumSelect; that parses the chosen paths, toasts their count and
 * opens PublishActivity with them.
 */
package com.cydelio.shoe.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.cydelio.shoe.R;
import com.cydelio.shoe.activity.PublishActivity;
import com.cydelio.shoe.utils.AppDialog;
import com.yanzhenjie.album.Album;

import java.util.ArrayList;
import java.util.List;

public class ExploreActionView extends BaseView implements AppDialog.OnSelectListener {

    /**
     * Request code sent with the picker launch; onAlbumSelect acts only when the returned code
     * equals it.
     */
    private static final int ACTIVITY_REQUEST_SELECT_PHOTO = 100;
    /**
     * The picker is started from this fragment, so the result returns to it; while null, camera
     * clicks do nothing.
     */
    private Fragment fragment;

    public ExploreActionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.action_explore, this, true);
        initListener(view);
    }

    private void initListener(View view) {
        view.findViewById(R.id.explore_iv_camara).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPhoto();
            }
        });
        view.findViewById(R.id.explore_iv_search).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void onCamera() {

    }

    @Override
    public void onPhoto() {
        if (fragment != null) {
            // Arguments are the fragment, the request code, a limit of nine images and two colours
            // resolved from resources.
            Album.startAlbum(fragment, ACTIVITY_REQUEST_SELECT_PHOTO, 9,
                    ContextCompat.getColor(getContext(), R.color.albumColorPrimary),
                    ContextCompat.getColor(getContext(), R.color._ff3366));
        }
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void onAlbumSelect(int requestCode, Intent data) {
        switch (requestCode) {
            case ACTIVITY_REQUEST_SELECT_PHOTO: {
                List<String> pathList = Album.parseResult(data);
                Toast.makeText(getContext(), "path:" + pathList.size(), Toast.LENGTH_SHORT).show();
                // The selected paths are handed to the publish screen, started from this view's
                // context.
                PublishActivity.startPublishActivity(getContext(), (ArrayList<String>) pathList);
            }
            break;
        }
    }
}
