/*
 * Base for plain Activity screens, without BaseActivity's socket handling. It offers a retry
 * dialog and a message dialog through DialogBuilder, a non-cancelable platform AlertDialog, and
 * two loading indicators. showLoadingScreen drives a spinner ProgressDialog. setProgressDialog
 * drives an AlertDialog holding a spinner and label built in code, kept in loadingDialog. Showing
 * either indicator again dismisses its previous instance first.
 */
package com.talroza.newhometv.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talroza.newhometv.R;
import com.talroza.newhometv.common.Common;
import com.talroza.newhometv.custom.DialogBuilder;

public class LeanBackBaseActivity extends Activity {


    public void showDialog(String message) {
        DialogBuilder dialog = new DialogBuilder();
        if (message != null) {
            dialog.setMessage(message);
        } else {
            dialog.setMessage(getString(R.string.internet_have_problem));
        }
        dialog.setCancelable(true);
        dialog.setPositiveButton(getString(R.string.button_close), new DialogBuilder.OnDialogNotifiCallback() {
            @Override
            public void onButton1(Dialog dialog) {
                Log.e("DialogBuilder", "PositiveButton");
                dialog.dismiss();
            }
        });
        // The activity is captured here because, inside the callback, this refers to the anonymous
        // listener.
        final LeanBackBaseActivity base = this;
        dialog.setNegativeButton(getString(R.string.button_try_again), new DialogBuilder.OnDialogNotifiCallback() {
            @Override
            public void onButton1(Dialog dialog) {
                Log.e("DialogBuilder", "NegativeButton");
                dialog.dismiss();
                Common.restartApp(base);
            }
        });

        dialog.show(getFragmentManager(), "");
    }

    public void showDialogNoActivate(String message, int close) {
        DialogBuilder dialog = new DialogBuilder();
        dialog.setMessage(message);
        // Unlike BaseActivity, close == 1 adds the close button as the positive button; other
        // values leave no button set here.
        if (close == 1) {
            dialog.setPositiveButton(getString(R.string.button_close), new DialogBuilder.OnDialogNotifiCallback() {
                @Override
                public void onButton1(Dialog dialog) {
                    dialog.cancel();
                }
            });
        }
        dialog.show(getFragmentManager(), "");
    }

    /**
     * Holds only the most recent ProgressDialog. Each showLoadingScreen(true) dismisses and replaces
     * it, and showLoadingScreen(false) dismisses it.
     */
    ProgressDialog dialog;

    /**
     * Latest AlertDialog built by setProgressDialog; it is kept apart from the ProgressDialog
     * field so each method dismisses only its own dialog.
     */
    AlertDialog loadingDialog;

    public void showLoadingScreen(boolean show) {
        if (show) {
            // Dismissing the old dialog first keeps it from staying on screen once the field no
            // longer points to it.
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = new ProgressDialog(this);
            dialog.setIndeterminate(true);
            dialog.setMessage("Loading ...");
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.show();
            // Sizing runs after show(), once the dialog window is set up, so the window wraps the
            // spinner and message.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

    }

    /**
     * Builds a horizontal row of an indeterminate ProgressBar and a black 20sp "Loading ..."
     * label, padded by 30 pixels, and wraps it in a cancelable AlertDialog.
     */
    public void setProgressDialog(boolean show) {

        int llPadding = 30;
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setPadding(llPadding, llPadding, llPadding, llPadding);
        ll.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        llParam.gravity = Gravity.CENTER;
        ll.setLayoutParams(llParam);

        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setIndeterminate(true);
        progressBar.setPadding(0, 0, llPadding, 0);
        // The params object already set on ll is reused for the bar; the label gets a fresh one
        // below.
        progressBar.setLayoutParams(llParam);

        llParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        llParam.gravity = Gravity.CENTER;
        TextView tvText = new TextView(this);
        tvText.setText("Loading ...");
        tvText.setTextColor(Color.parseColor("#000000"));
        tvText.setTextSize(20);
        tvText.setLayoutParams(llParam);

        ll.addView(progressBar);
        ll.addView(tvText);


        if (show) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Cancelable, so the back key can close it without a call to setProgressDialog(false).
            builder.setCancelable(true);
            builder.setView(ll);

            loadingDialog = builder.create();
            loadingDialog.show();
            // getWindow can return null, and sizing is then skipped; otherwise the current
            // attributes are copied and only width and height change to wrap content.
            if (loadingDialog.getWindow() != null) {
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(loadingDialog.getWindow().getAttributes());
                layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                loadingDialog.getWindow().setAttributes(layoutParams);
            }
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }

    }

    /**
     * A platform AlertDialog that the back key cannot dismiss; only the Ok button closes it.
     */
    public void showDialogWithMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }
}
