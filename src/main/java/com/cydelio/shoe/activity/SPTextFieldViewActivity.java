/*
 * One-line text editor opened for a result. The extras "value" (current text), "placeHolder"
 * (hint) and "validate" (an example line under the field) fill the screen; the 确定 action returns
 * the text under "value" with RESULT_OK, and refuses empty text.
 */
package com.cydelio.shoe.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cydelio.shoe.R;
import com.cydelio.shoe.utils.AppUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_text_field)
public class SPTextFieldViewActivity extends SimpleActionActivity {

    @Extra("placeHolder")
    String placeHolder;
    @Extra("validate")
    String validate;
    @Extra("value")
    String value;

    @ViewById(R.id.text_field_edit)
    EditText editText;
    @ViewById(R.id.text_field_tv_validate)
    TextView tvValidate;

    @AfterViews
    void onLoad() {
        setTitle("编辑");
        setActionRight("确定", 0xFFFF3366);
        editText.setHint(AppUtils.safeGetter(placeHolder, "请输入内容"));
        tvValidate.setText(AppUtils.safeGetter(validate));
        if (!AppUtils.isEmpty(value)) {
            editText.setText(value);
            editText.setSelection(value.length());
        }
    }

    @Override
    public void onAction() {
        super.onAction();
        String text = editText.getText().toString().trim();
        if (AppUtils.isEmpty(text)) {
            showToast("请输入内容");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("value", text);
        setResult(RESULT_OK, intent);
        finishActivity();
    }

    public static void startTextEditActivity(Activity activity, int requestCode, String value) {
        Intent intent = new Intent(activity, SPTextFieldViewActivity_.class);
        intent.putExtra("value", value);
        activity.startActivityForResult(intent, requestCode);
    }
}
