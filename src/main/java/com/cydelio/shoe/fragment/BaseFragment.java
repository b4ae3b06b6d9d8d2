/*
 * Lets fragments show toasts and a loading dialog from any thread. showToast, showProgress and
 * hideProgress only post messages to a handler on the main looper, and the handler does the UI
 * work there. The handler drops any message that arrives once the fragment has no context. The
 * progress dialog is created on the first show, reused after that, and dismissed in onDestroyView.
 * startActivity(Class) opens an activity by its class.
 */
package com.cydelio.shoe.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.cydelio.shoe.data.RepoException;
import com.cydelio.shoe.utils.AppDialog;
import com.cydelio.shoe.utils.AppUtils;

public class BaseFragment extends Fragment {
    private final int MSG_TOAST=-1;
    private static final int UI_PROGRESS_SHOW = 2;
    private static final int UI_PROGRESS_HIDE = 3;
    private Handler mUiHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A fragment that has left its activity has no context to show anything in.
            if (getContext() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_TOAST:
                    UIShowToast((String) msg.obj);
                    break;

                case UI_PROGRESS_SHOW:
                    UIShowProgress(true);
                    break;

                case UI_PROGRESS_HIDE:
                    UIHideProgress();
                    break;
            }
        }
    };

    private void UIShowToast(String msg) {
        if (!AppUtils.isEmpty(msg)) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void startActivity(Class clazz) {
        Intent intent = new Intent(getActivity(), clazz);
        startActivity(intent);
    }

    /**
     * Empty messages are filtered here as well as in UIShowToast, so nothing is queued for them.
     */
    protected void showToast(String msg){
        if(!AppUtils.isEmpty(msg)) {
            mUiHandler.obtainMessage(MSG_TOAST, msg).sendToTarget();
        }
    }

    /**
     * Only the exception's message is posted, and a null exception posts nothing.
     */
    protected void showToast(Exception e) {
        if (e != null) {
            if (e instanceof RepoException) {
                mUiHandler.obtainMessage(MSG_TOAST, e.getMessage()).sendToTarget();
            } else {
                mUiHandler.obtainMessage(MSG_TOAST, e.getMessage()).sendToTarget();
            }
        }
    }

    Dialog progressDialog=null;
    protected void showProgress() {
        mUiHandler.obtainMessage(UI_PROGRESS_SHOW).sendToTarget();
    }

    protected void hideProgress() {
        mUiHandler.obtainMessage(UI_PROGRESS_HIDE).sendToTarget();
    }

    /**
     * Keeps one dialog for each fragment. The cancelable flag is applied after each show, and the
     * handler passes true.
     */
    protected void UIShowProgress(boolean cancelable) {
        if(progressDialog == null) {
            progressDialog = AppDialog.createLoadingDialog(getContext(), "");
        }
        progressDialog.show();
        progressDialog.setCancelable(cancelable);
    }

    /**
     * Hides instead of dismissing so the same dialog can be shown again later; onDestroyView
     * dismisses it.
     */
    private void UIHideProgress() {
        if(progressDialog != null) {
            progressDialog.hide();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
