/*
 * Builds a two-button message dialog in the dialog_style theme from the dialog_common layout,
 * passing each button through one helper that sets its label, hides it when unlabeled and wires
 * its click. The left button reports index 0 and the right 1 to its own listener.
 */
package com.prisavan.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prisavan.R;

/** A message with up to two buttons; a tap on either calls its listener and closes the dialog. */
public class CommonDialog extends Dialog {

    public interface OnButtonClickListener {
        void onButtonClick(int which, View view);
    }

    public CommonDialog(Context context, String title, String message, String leftText, OnButtonClickListener leftListener,
                        String rightText, OnButtonClickListener rightListener) {
        super(context, R.style.dialog_style);
        setContentView(R.layout.dialog_common);
        TextView titleView = findViewById(R.id.dialog_title);
        titleView.setText(title);
        // TextUtils.isEmpty treats null and "" alike, so either one hides the title row.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.dialog_message)).setText(message);
        bind(findViewById(R.id.dialog_left), 0, leftText, leftListener);
        bind(findViewById(R.id.dialog_right), 1, rightText, rightListener);
    }

    private void bind(Button button, int which, String text, OnButtonClickListener listener) {
        button.setText(text);
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        button.setOnClickListener(v -> {
            // The dialog is dismissed before the listener runs; with a null listener the button
            // only closes it.
            dismiss();
            if (listener != null) {
                listener.onButtonClick(which, v);
            }
        });
    }
}
