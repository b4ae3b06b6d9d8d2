/*
 * Package-private FrameLayout base for the views here, giving short toasts and a finish that
 * closes the hosting activity. finish does nothing when the context is not an Activity.
 */
package com.cydelio.shoe.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.Toast;

class BaseView extends FrameLayout {
    public BaseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    protected void showToast(String s) {
        Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(Exception e) {
        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    public void finish(){
        if(getContext() instanceof Activity){
            ((Activity)getContext()).finish();
        }
    }
}
