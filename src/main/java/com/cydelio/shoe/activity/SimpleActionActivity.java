/*
 * Base activity that puts a title bar (ActionSimpleView) above a content container and redirects
 * setContentView, so subclass layouts are inflated into that container. Clicks on the right-hand
 * action arrive in onAction, which subclasses override. showEmpty replaces all content with an
 * image-and-text placeholder.
 */
package com.cydelio.shoe.activity;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelio.shoe.R;
import com.cydelio.shoe.view.ActionSimpleView;

public class SimpleActionActivity extends BaseActivity implements ActionSimpleView.OnActionListener {
    protected ActionSimpleView actionView = null;
    protected LinearLayout actionContent = null;

    @Override
    protected @CallSuper
    void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass version directly, because the overridden setContentView inflates
        // into actionContent, which does not exist yet.
        super.setContentView(R.layout.action_container);

        actionView = (ActionSimpleView) findViewById(R.id.action_top);
        actionContent = (LinearLayout) findViewById(R.id.action_content);
        actionView.setActionListener(this);

    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Subclasses must call this only after super.onCreate, since actionContent is null before
        // then.
        LayoutInflater.from(this).inflate(layoutResID, actionContent, true);
    }

    protected void setTitle(String title) {
        actionView.setTitle(title);
    }

    protected void setActionRight(String title) {
        actionView.setActionRight(title);
    }

    protected void setActionRight(String title, int color) {
        actionView.setActionRight(title,color);
    }

    @Override
    public void onAction() {

    }

    protected void showEmpty(int imgRes,String text) {
        if (actionContent != null) {
            // Clears the subclass content first so the placeholder is the only thing shown;
            // inflate with attach true returns actionContent, in which the image and text are
            // looked up.
            actionContent.removeAllViews();

            View emptyView=LayoutInflater.from(this).inflate(R.layout.view_empty,actionContent,true);
            ((ImageView)emptyView.findViewById(R.id.view_empty_image)).setImageResource(imgRes);
            ((TextView)emptyView.findViewById(R.id.view_empty_text)).setText(text);
        }
    }

    protected void hideEmpty() {

    }
}
