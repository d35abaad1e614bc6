/*
 * Builds alert dialogs with one positive button and, optionally, a Cancel button, all through the
 * private show method. The public overloads only choose the title, message, button text and
 * whether Cancel appears. Callbacks go through BtnOnclickListener, and a null listener leaves the
 * button to simply close the dialog.
 */
package com.tordeza.merchantapp.shang.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Obj_Dialog {

    public interface BtnOnclickListener {
        void onClick(DialogInterface dialogInterface, int i);
    }

    //message with an OK button only
    public static void showCustomMessageDialog(Context context, String title, String message) {
        showCustomMessageDialog(context, title, message, null);
    }

    //message with an OK button that calls back
    public static void showCustomMessageDialog(Context context, String title, String message, BtnOnclickListener ok) {
        show(context, title, message, "OK", ok, false, null);
    }

    //message with OK and Cancel buttons
    public static void showCustomMessageDialog(Context context, String title, String message, BtnOnclickListener ok, BtnOnclickListener cancel) {
        show(context, title, message, "OK", ok, true, cancel);
    }

    public static void showLogoutDialog(Context context, BtnOnclickListener ok, BtnOnclickListener cancel) {
        show(context, "Logout", "Are you sure you want to logout?", "Logout", ok, true, cancel);
    }

    private static void show(Context context, String title, String message, String okText,
                             final BtnOnclickListener ok, boolean withCancel, final BtnOnclickListener cancel) {
        // setCancelable(false) keeps back presses and outside touches from closing the dialog, so
        // it ends only through one of its buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The null check lets the overloads without a listener work. AlertDialog
                        // dismisses the dialog after the click either way.
                        if (ok != null) ok.onClick(dialogInterface, i);
                    }
                });
        if (withCancel) {
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (cancel != null) cancel.onClick(dialogInterface, i);
                }
            });
        }
        builder.show();
    }
}
