/*
 * Shows a titled block of text passed in through Intent extras. The static starters load the text
 * from string resources, fix a title, and all lead into startAboutTextActivity, which targets the
 * generated AboutActivity_ subclass so the @Extra and @ViewById fields are injected before onLoad
 * runs.
 */
package com.cydelio.shoe.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.cydelio.shoe.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_about)
public class AboutActivity extends SimpleActionActivity {

    @ViewById(R.id.about_text)
    TextView tvText;
    @Extra("text")
    String text;
    @Extra("title")
    String title;

    @AfterViews
    void onLoad() {
        setTitle(title);
        tvText.setText(text);

    }

    public static void startAboutTextActivity(Context context, String title, String text) {
        Intent intent = new Intent(context, AboutActivity_.class);
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        context.startActivity(intent);
    }

    public static void startAboutActivity(Context context) {
        String title = "关于我们";
        String text = context.getResources().getString(R.string.about);
        startAboutTextActivity(context, title, text);
    }

    public static void startVipDeclareActivity(Context context) {
        String title = "VIP说明";
        String text = context.getResources().getString(R.string.vip_text);
        startAboutTextActivity(context, title, text);
    }
}
