/*
 * Shows the shopping cart (SPShopCartFragment) as a screen of its own under a title bar with a
 * back button, for places outside the main tabs such as the product detail page.
 */
package com.cydelio.shoe.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.cydelio.shoe.R;
import com.cydelio.shoe.fragment.SPShopCartFragment;

public class ShopCartActivity extends SimpleActionActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_cart);
        setTitle("购物车");
        // On re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.shop_cart_act_container, new SPShopCartFragment())
                    .commit();
        }
    }

    public static void startShopCartActivity(Context context) {
        Intent intent = new Intent(context, ShopCartActivity.class);
        context.startActivity(intent);
    }
}
