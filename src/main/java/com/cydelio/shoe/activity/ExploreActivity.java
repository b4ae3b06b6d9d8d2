/*
 * Hosts an ExploreView: it sets a plain linear container layout and adds the view in code, built
 * with a null attribute set, as the container's child.
 */
package com.cydelio.shoe.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.LinearLayout;

import com.cydelio.shoe.R;
import com.cydelio.shoe.view.ExploreView;

public class ExploreActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.linear_container);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linear_container);
        linearLayout.addView(new ExploreView(this, null));
    }
}
