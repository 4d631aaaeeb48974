/*
 * Asks the user to confirm leaving with a yes/no alert. Yes finishes the hosting activity, and No
 * only dismisses the alert.
 */
package com.oblevia.views.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.oblevia.R;
import com.oblevia.app.App;

public class ExitConfirmDialog extends DialogFragment {

    private android.support.v7.app.AlertDialog alertDialog;
    private Context context;

    public ExitConfirmDialog() {
        // Strings are resolved through the application context taken at construction, not through
        // the hosting activity.
        context = App.getContext();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder
                .setMessage(context.getString(R.string.exit_msg))
                .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        getActivity().finish();
                    }
                })
                .setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // alertDialog is assigned by create() below before any button can be
                        // pressed, so it is set by the time this runs.
                        alertDialog.dismiss();
                    }
                });
        alertDialog = builder.create();
        return alertDialog;
    }
}
