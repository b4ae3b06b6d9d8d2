/*
 * Action bar with a back text and a title, inflated from the action_bar layout. Clicking back
 * calls onBack, which subclasses may override; by default it closes the hosting activity.
 */
package com.cydelio.shoe.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cydelio.shoe.R;

public class BaseActionView extends BaseView {

    private TextView titleText;
    private TextView backText;

    public BaseActionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.action_bar,this,true);
        backText = (TextView) findViewById(R.id.action_text_back);
        backText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        titleText = (TextView) findViewById(R.id.action_title);
    }

    protected void onBack() {
        // Finishes only when the view's context is an Activity; a view built with any other
        // context shows a toast instead and stays open.
        if(getContext() instanceof Activity){
            ((Activity)getContext()).finish();
        }else{
            showToast("程序失败：返回失败");
        }
    }

    public void setTitle(String title){
        if(titleText == null || backText == null) return;
        titleText.setText(title);
        // Setting a title also clears the back text, so only the title text remains beside the
        // back control.
        backText.setText("");
    }

}
