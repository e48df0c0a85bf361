// Replacement for the text-input dialog of the lovely-dialog library, which no registry serves:
// a dialog under a coloured top with a text field, whose confirm button hands the text on.
package com.yarolegovich.lovelydialog;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

public class LovelyTextInputDialog {

    public interface OnTextInputConfirmListener {
        void onTextInputConfirmed(String text);
    }

    private final Context context;
    private final AlertDialog.Builder builder;
    private final TextView top;
    private final EditText input;

    public LovelyTextInputDialog(Context context, int theme) {
        this.context = context;
        builder = new AlertDialog.Builder(context, theme);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        top = new TextView(context);
        top.setPadding(padding, padding, padding, padding);
        top.setTextColor(Color.WHITE);
        top.setTextSize(20);
        input = new EditText(context);
        builder.setCustomTitle(top).setView(input);
    }

    public LovelyTextInputDialog setTopColorRes(int colorRes) {
        top.setBackgroundColor(ContextCompat.getColor(context, colorRes));
        return this;
    }

    public LovelyTextInputDialog setTitle(int titleRes) {
        top.setText(titleRes);
        return this;
    }

    public LovelyTextInputDialog setMessage(int messageRes) {
        builder.setMessage(messageRes);
        return this;
    }

    public LovelyTextInputDialog setInitialInput(String text) {
        input.setText(text);
        return this;
    }

    public LovelyTextInputDialog setConfirmButton(int textRes, final OnTextInputConfirmListener listener) {
        builder.setPositiveButton(textRes, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                listener.onTextInputConfirmed(input.getText().toString());
            }
        });
        return this;
    }

    public void show() {
        builder.show();
    }
}
