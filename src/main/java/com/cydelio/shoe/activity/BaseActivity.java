/*
 * Gives every screen helpers for toasts and one loading dialog that can be called from any thread.
 * The helpers only post messages to baseHandler, whose handleMessage does the UI work, so
 * background callbacks can call them and the work runs in posting order. The dialog is created on
 * first show, hidden rather than dismissed between uses, and dismissed in onDestroy.
 */
package com.cydelio.shoe.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.cydelio.shoe.data.RepoException;
import com.cydelio.shoe.utils.AppDialog;

class BaseActivity extends AppCompatActivity {
    private static final int UI_TOAST = 1;
    private static final int UI_PROGRESS_SHOW = 2;
    private static final int UI_PROGRESS_HIDE = 3;

    /**
     * Created during construction, so it is bound to the thread that builds the activity, normally
     * the main thread; every UI_* message is handled there.
     */
    private Handler baseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UI_TOAST:
                    Toast.makeText(BaseActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case UI_PROGRESS_SHOW:
                    UIShowProgress(true);
                    break;
                case UI_PROGRESS_HIDE:
                    UIHideProgress();
                    break;
                default:
                    break;
            }
        }
    };
    Dialog progressDialog = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void showToast(String msg) {
        baseHandler.obtainMessage(UI_TOAST, msg).sendToTarget();
    }

    /**
     * A null exception shows nothing; otherwise the exception's message is toasted.
     */
    protected void showToast(Exception e) {
        if (e != null) {
            if (e instanceof RepoException) {
                baseHandler.obtainMessage(UI_TOAST, e.getMessage()).sendToTarget();
            } else {
                baseHandler.obtainMessage(UI_TOAST, e.getMessage()).sendToTarget();
            }
        }
    }

    /**
     * Always asks for a cancelable dialog, because the message path calls UIShowProgress(true).
     */
    protected void showProgress() {
        baseHandler.obtainMessage(UI_PROGRESS_SHOW).sendToTarget();
    }

    protected void hideProgress() {
        baseHandler.obtainMessage(UI_PROGRESS_HIDE).sendToTarget();
    }

    /**
     * Skips finish() when the activity is already finishing, so a second call has no effect.
     */
    protected void finishActivity() {
        if (!isFinishing()) {
            this.finish();
        }
    }

    protected void startActivity(Class clazz) {
        Intent it = new Intent(this, clazz);
        this.startActivity(it);
    }

    protected void startActivityForResult(Class clazz, int requestCode) {
        Intent it = new Intent(this, clazz);
        this.startActivityForResult(it, requestCode);
    }


    /**
     * The same dialog serves every call, and cancelable is applied after show() each time.
     */
    protected void UIShowProgress(boolean cancelable) {
        if (progressDialog == null) {
            progressDialog = AppDialog.createLoadingDialog(this, "");
        }
        progressDialog.show();
        progressDialog.setCancelable(cancelable);
    }

    private void UIHideProgress() {
        if (progressDialog != null) {
            progressDialog.hide();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

}
