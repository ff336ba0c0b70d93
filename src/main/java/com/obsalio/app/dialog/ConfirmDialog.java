/*
 * A dialog with a title, a message and two buttons. The cancel button stays hidden until a
 * listener is set, so it can only be pressed when one exists.
 */
package com.obsalio.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obsalio.util.R;

/**
 * 确认框: 标题, 内容, 确定与取消 (未设取消监听时不显示取消按钮)
 */
public class ConfirmDialog extends Dialog {
    private final TextView titleText, messageText;
    private final View positiveButton, negativeButton;
    private DialogInterface.OnClickListener positiveListener, negativeListener;

    public ConfirmDialog(Context context) {
        super(context);
        // Must come before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        titleText = (TextView) findViewById(R.id.dialog_title);
        messageText = (TextView) findViewById(R.id.dialog_message);
        positiveButton = findViewById(R.id.dialog_positive);
        negativeButton = findViewById(R.id.dialog_negative);
        // With no listener the button just closes the dialog; a listener set here has to dismiss
        // it itself.
        positiveButton.setOnClickListener(v -> {
            if (positiveListener != null) positiveListener.onClick(this, BUTTON_POSITIVE);
            else dismiss();
        });
        // No null check is needed while setNegativeListener keeps the button hidden for a null
        // listener.
        negativeButton.setOnClickListener(v -> negativeListener.onClick(this, BUTTON_NEGATIVE));
        negativeButton.setVisibility(View.GONE);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setMessageText(String message) {
        messageText.setText(message);
    }

    public void setPositiveListener(DialogInterface.OnClickListener listener) {
        positiveListener = listener;
    }

    public void setNegativeListener(DialogInterface.OnClickListener listener) {
        negativeListener = listener;
        negativeButton.setVisibility(listener == null ? View.GONE : View.VISIBLE);
    }
}
