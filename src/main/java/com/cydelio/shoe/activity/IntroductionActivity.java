/*
 * Displays the text passed in the "content" extra under a fixed title. AndroidAnnotations injects
 * the view and the extra and calls onLoad once the views are bound. Callers launch the generated
 * IntroductionActivity_ subclass.
 */
package com.cydelio.shoe.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.cydelio.shoe.R;
import com.cydelio.shoe.utils.AppUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_text)
public class IntroductionActivity extends SimpleActionActivity {

    @ViewById(R.id.intro_tv_content)
    TextView tvContent;

    @Extra("content")
    String content;

    @AfterViews
    void onLoad(){

        setTitle("邮寄和售后");
        tvContent.setText(content);

    }

    public static void startInstructionActivity(Context context, String content){
        // With empty content this helper starts nothing, so it never opens the screen without
        // text.
        if(!AppUtils.isEmpty(content)){
            Intent intent = new Intent(context, IntroductionActivity_.class);
            intent.putExtra("content", content);
            context.startActivity(intent);
        }
    }

}
