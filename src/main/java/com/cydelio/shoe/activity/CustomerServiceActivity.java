/*
 * Shows the customer service screen by setting its fixed layout; it adds nothing beyond
 * BaseActivity.
 */
package com.cydelio.shoe.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.cydelio.shoe.R;

/**
 * 客服中心
 */
public class CustomerServiceActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service);
    }
}
