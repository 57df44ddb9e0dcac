/*
 * Builds a dialog with a transparent background from the view_notifi_app layout, showing a message
 * and up to two buttons. Callers set the message and button callbacks before the fragment creates
 * its dialog, and onAttach stores the Context that onCreateDialog later inflates and builds with.
 * A button is made visible only when its callback was set, and a click hands the created dialog to
 * that callback so it can dismiss it.
 */
package com.talroza.newhometv.custom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talroza.newhometv.R;

public class DialogBuilder extends DialogFragment {
    private String content ="";
    private String text_btn1 = "";
    private String text_btn2 = "";
    TextView tvContent;
    Button btn1,btn2;
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored because onCreateDialog inflates the layout and builds the AlertDialog with this
        // field, and attach happens before dialog creation in the fragment lifecycle.
        this.context=context;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.e("onCreadialog","true");
        View view = LayoutInflater.from(context).inflate(R.layout.view_notifi_app, null);
        tvContent = view.findViewById(R.id.tvContentNotifi);
        tvContent.setText(content);
        btn1 = view.findViewById(R.id.btn1);
        btn2 = view.findViewById(R.id.btn2);

        AlertDialog layoutdialog = new AlertDialog.Builder(context)
                .setView(view)
                .create();

        // Visibility is only ever switched on here, so an unused button keeps whatever visibility
        // the layout gives it.
        if (onPositiveButtonCallback!=null){
            btn1.setVisibility(View.VISIBLE);
            btn1.setText(text_btn1);
        }

        // The lambda captures layoutdialog, so the callback receives the same dialog this method
        // returns.
        btn1.setOnClickListener(v -> onPositiveButtonCallback.onButton1(layoutdialog));

        if (onNegativeButtonCallback!=null){
            btn2.setVisibility(View.VISIBLE);
            btn2.setText(text_btn2);
        }

        btn2.setOnClickListener(v -> onNegativeButtonCallback.onButton1(layoutdialog));

        // A transparent window background leaves only the inflated layout visible, without the
        // default dialog frame.
        layoutdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return layoutdialog;
    }

    public void setMessage(String content){
        this.content=content;
    }

    /**
     * Must be called before the dialog is created, since onCreateDialog reads the callback and
     * label only once.
     */
    public void setPositiveButton(String text, OnDialogNotifiCallback callback){
        this.onPositiveButtonCallback = callback;
        text_btn1 = text;
    }

    public void setNegativeButton(String text , OnDialogNotifiCallback callback){
        this.onNegativeButtonCallback = callback;
        text_btn2 = text;
    }

    public interface OnDialogNotifiCallback{
        void onButton1(Dialog dialog);
    }

    OnDialogNotifiCallback onPositiveButtonCallback;
    OnDialogNotifiCallback onNegativeButtonCallback;



}
