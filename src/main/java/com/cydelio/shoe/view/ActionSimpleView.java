/*
 * Title bar with a back button, a title and a right-hand action button, inflated from one layout.
 * The back button closes the hosting activity through BaseView.finish. The action button forwards
 * clicks to the OnActionListener given to setActionListener. The setters change the title or
 * action label and return early when AppUtils.isEmpty rejects the text, so the layout's own text
 * stays.
 */
package com.cydelio.shoe.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cydelio.shoe.R;
import com.cydelio.shoe.utils.AppUtils;

public class ActionSimpleView extends BaseView {

    private OnActionListener listener;

    public ActionSimpleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.action_simple,this,true);
        view.findViewById(R.id.action_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        view.findViewById(R.id.action_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until setActionListener is called, or after it is given null, action clicks are
                // dropped.
                if(listener != null){
                    listener.onAction();
                }
            }
        });
    }

    public void setActionListener(OnActionListener listener){
        this.listener = listener;
    }

    public void setTitle(String title){
        if(AppUtils.isEmpty(title)) return;
        ((TextView)findViewById(R.id.action_title)).setText(title);
    }

    public void setActionRight(String title){
        if(AppUtils.isEmpty(title)) return;
        ((TextView)findViewById(R.id.action_ok)).setText(title);
    }

    public void setActionRight(String title,int color){
        // An empty title also skips the colour change; color is a colour int as setTextColor
        // takes, not a resource id.
        if(AppUtils.isEmpty(title)) return;
        ((TextView)findViewById(R.id.action_ok)).setText(title);
        ((TextView)findViewById(R.id.action_ok)).setTextColor(color);
    }

    /**
     * Callback for the right-hand action button, called from its click handler.
     */
    public interface OnActionListener{
        public void onAction();
    }
}
