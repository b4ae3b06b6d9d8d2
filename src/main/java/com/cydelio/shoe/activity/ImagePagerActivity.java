/*
 * Full-screen image browser: a ViewPager of the given image URLs opened at the given position,
 * with an "n/total" index below. Tapping an image closes the screen.
 */
package com.cydelio.shoe.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelio.shoe.R;
import com.cydelio.shoe.manager.ResourceManager;

import java.util.ArrayList;

/**
 * Reads the URL list and start position written by startImagePager; the adapter and the index
 * label both read the urls field, so onCreate makes sure it is never null.
 */
public class ImagePagerActivity extends BaseActivity {

    /**
     * These keys are shared by startImagePager and onCreate; renaming one without the other leaves
     * the screen empty.
     */
    private static final String EXTRA_URLS = "urls";
    private static final String EXTRA_POSITION = "position";

    private ArrayList<String> urls;
    private TextView tvIndex;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        urls = getIntent().getStringArrayListExtra(EXTRA_URLS);
        // A missing list becomes an empty one, so getCount, showIndex and instantiateItem need no
        // null checks; the pager then has no pages and the label stays blank.
        if (urls == null) {
            urls = new ArrayList<>();
        }
        // A missing position extra defaults to the first image.
        int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        // Keeps the start page inside the list, e.g. a position counted with an "add" cell.
        if (position < 0 || position >= urls.size()) {
            position = 0;
        }

        tvIndex = (TextView) findViewById(R.id.image_pager_tv_index);
        ViewPager viewPager = (ViewPager) findViewById(R.id.image_pager_vp);
        viewPager.setAdapter(new ImageAdapter());
        // Keeps the "n/total" label in step with swipes after the first page is shown.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // Passing false skips the scroll animation, so the screen opens directly on the chosen
        // image. If that page is already current, as with position 0, the listener may not fire,
        // so the label is set directly below.
        viewPager.setCurrentItem(position, false);
        showIndex(position);
    }

    /**
     * Shows the 1-based page over the total: position 2 of 5 URLs gives "3/5". With no URLs the
     * label is cleared rather than showing "1/0".
     */
    private void showIndex(int position) {
        if (urls.isEmpty()) {
            tvIndex.setText("");
        } else {
            tvIndex.setText((position + 1) + "/" + urls.size());
        }
    }

    private class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by its own ImageView, the object that instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new ImageView is built for each page the pager asks for, and destroyItem removes
            // it again, so the container only holds the pages the pager keeps alive.
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishActivity();
                }
            });
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The view is added to the container first; only then is this page's URL passed to
            // ResourceManager to fill it.
            ResourceManager.getInstance().displayImage(imageView, urls.get(position));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * The position is 0-based into urls; an out-of-range value opens the first image instead.
     */
    public static void startImagePager(Context context, ArrayList<String> urls, int position) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putStringArrayListExtra(EXTRA_URLS, urls);
        intent.putExtra(EXTRA_POSITION, position);
        context.startActivity(intent);
    }
}
