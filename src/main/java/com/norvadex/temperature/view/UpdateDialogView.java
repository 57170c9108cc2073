/*
 * Builds the update prompt as an AlertDialog. Each button hands the user's choice back to the
 * DialogCreator base through chooseUpdate, chooseIgnore or chooseCancel. The dialog is only
 * created here; the caller shows it.
 */
package com.norvadex.temperature.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import org.lzh.framework.updatepluginlib.creator.DialogCreator;
import org.lzh.framework.updatepluginlib.model.Update;

/**
 * The dialog offering a newer app version: the version name as title, the update's text as
 * message, and three buttons: update, ignore this version, cancel.
 */
public class UpdateDialogView extends DialogCreator {

    public UpdateDialogView() {
    }

    /**
     * update is final so the anonymous listeners below can capture it and pass that same object to
     * the base class.
     */
    @Override
    public Dialog create(final Update update, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(update.getVersionName())
                .setMessage(update.getUpdateContent())
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        chooseUpdate(update);
                    }
                })
                .setNeutralButton("Ignore", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        chooseIgnore(update);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both the Cancel button and the cancel listener end in chooseCancel, so
                        // each way of dismissing gives the same result.
                        chooseCancel();
                    }
                })
                // Back or a touch outside counts as cancel.
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        chooseCancel();
                    }
                });
        // Builder.create returns the dialog without showing it.
        return builder.create();
    }
}
