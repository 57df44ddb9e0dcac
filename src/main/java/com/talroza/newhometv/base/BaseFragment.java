/*
 * Gives fragments the same three dialog helpers as BaseActivity, built with DialogBuilder and
 * shown through the host activity's platform fragment manager. When the fragment has no activity,
 * each helper builds the dialog and discards it without showing it.
 */
package com.talroza.newhometv.base;

import android.app.Dialog;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.talroza.newhometv.R;
import com.talroza.newhometv.common.Common;
import com.talroza.newhometv.custom.DialogBuilder;

public class BaseFragment extends Fragment {

    public void showDialog(String message) {
        DialogBuilder dialog = new DialogBuilder();
        // A null message falls back to the generic internet problem text.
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
        // Try-again closes the dialog and restarts the app through Common.restartApp; the close
        // button above only dismisses.
        dialog.setNegativeButton(getString(R.string.button_try_again), new DialogBuilder.OnDialogNotifiCallback() {
            @Override
            public void onButton1(Dialog dialog) {
                Log.e("DialogBuilder", "NegativeButton");
                dialog.dismiss();
                // The dialog's activity, which stays known after this fragment is detached.
                Common.restartApp(dialog.getOwnerActivity());
            }
        });

        // Checking getActivity avoids a NullPointerException when the fragment is detached; the
        // dialog is then simply not shown.
        if (getActivity() != null) {
            dialog.show(getActivity().getFragmentManager(), "");
        }
    }

    public void showDialogNoActivate(String message, int close) {
        DialogBuilder dialog = new DialogBuilder();
        dialog.setMessage(message);
        // Only close == 1 adds a close button; other values leave the dialog with no button set
        // here.
        if (close == 1) {
            dialog.setNegativeButton(getString(R.string.button_close), new DialogBuilder.OnDialogNotifiCallback() {
                @Override
                public void onButton1(Dialog dialog) {
                    dialog.cancel();
                }
            });
        }
        if (getActivity() != null) {
            dialog.show(getActivity().getFragmentManager(), "");
        }
    }

    public void showDialogWithMessage(String message) {
        DialogBuilder dialog = new DialogBuilder();
        dialog.setMessage(message);
        // The single close button cancels the dialog.
        dialog.setNegativeButton(getString(R.string.button_close), new DialogBuilder.OnDialogNotifiCallback() {
            @Override
            public void onButton1(Dialog dialog) {
                dialog.cancel();
            }
        });
        if (getActivity() != null) {
            dialog.show(getActivity().getFragmentManager(), "");
        }
    }
}
