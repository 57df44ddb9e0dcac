/*
 * Shows a notification dialog with a message, a first button and an optional second button,
 * usually through the static showNotifi helpers. The helpers set message, type and callback before
 * show, so onCreateDialog reads them when the fragment manager creates the dialog. A non-zero type
 * reveals the second button with its label; both clicks go through one callback, the first
 * receiving the dialog and the second receiving nothing.
 */
package com.talroza.newhometv.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talroza.newhometv.R;

public class DialogNotifiApp extends DialogFragment {
    private String content ="";
    private String text_btn2 = "";
    /**
     * 0 leaves the second button at its layout visibility; any other value shows it.
     */
    private int type=0;
    TextView tvContent;
    TextView btn2,btn_Close;
    OnDialogNotifiCallback onDialogNotifiCallback;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.e("onCreadialog","true");
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_notifi_app, null);
        tvContent = view.findViewById(R.id.tvContentNotifi);
        tvContent.setText(content);
        btn_Close = view.findViewById(R.id.btn1);
        btn2 = view.findViewById(R.id.btn2);

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(view)
                .create();

        if (type !=0){
            btn2.setVisibility(View.VISIBLE);
            btn2.setText(text_btn2);
        }

        // The null check lets the dialog run without a callback, as the one-argument showNotifi
        // does; clicks then do nothing.
        btn_Close.setOnClickListener(v -> {
            if (onDialogNotifiCallback != null)
                onDialogNotifiCallback.onButton1(dialog);
        });
        btn2.setOnClickListener(v -> {
            if (onDialogNotifiCallback != null)
                onDialogNotifiCallback.onButton2();
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /**
     * Only the constructor runs, so the message is empty, type is 0 and there is no callback.
     */
    public static void showNotifi(Activity activity) {
        DialogNotifiApp dialogNotifiApp = new DialogNotifiApp();
        dialogNotifiApp.show(activity.getFragmentManager(), "NSNotifiApp");
    }

    /**
     * Setters run before show because onCreateDialog reads these fields later; e.g. type 1 with
     * btn2Name "Retry" shows a second button labelled Retry.
     */
    public static void showNotifi(FragmentManager fragmentManager, String content, int type, String btn2Name, OnDialogNotifiCallback onDialogNotifiCallback) {
        DialogNotifiApp dialogNotifiApp = new DialogNotifiApp();
        dialogNotifiApp.setMessage(content);
        dialogNotifiApp.setOnDialogNotifiCallback(onDialogNotifiCallback);
        dialogNotifiApp.setType(type,btn2Name);
        dialogNotifiApp.show(fragmentManager, "NSNotifiApp");
        Log.e("ContentNotif","ct:"+content);
    }

    public void setMessage(String content) {
        this.content = content;
    }

    public void setType(int type, String text) {
        this.type = type;
        this.text_btn2=text;
    }

    public void setOnDialogNotifiCallback(OnDialogNotifiCallback callback) {
        this.onDialogNotifiCallback = callback;
    }

    public interface OnDialogNotifiCallback {
        void onButton1(Dialog dialog);

        void onButton2();
    }
}
