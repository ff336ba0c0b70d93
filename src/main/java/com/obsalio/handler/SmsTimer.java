/*
 * Runs a 60-second countdown for an SMS code button, disabling the phone field and the button
 * while it runs and showing the seconds left on the button. bind must be called before
 * startCountdown, reset or the first tick, because all of them use the bound views and context.
 * When the countdown ends or is reset, the field and button are enabled again.
 */
package com.obsalio.handler;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.widget.Button;
import android.widget.EditText;

import com.obsalio.util.R;

public final class SmsTimer extends CountDownTimer {

    private final String TAG = "SmsCDTimer";
    private Button sendButton;
    private EditText phoneInput;
    private EditText codeInput;
    private Context context;

    public SmsTimer() {
        // Runs for 60000 ms in total, with a tick every 1000 ms.
        super(60000L, 1000L);

    }

    public final void bind(Context context, EditText phoneEdt, EditText codeEdt, Button sendBtn) {
        this.context = context;
        phoneInput = phoneEdt;
        codeInput = codeEdt;
        sendButton = sendBtn;
    }


    /**
     * The timer starts before the views are locked; the phone number cannot be edited while a code
     * is pending.
     */
    public final void startCountdown() {
        start();
        phoneInput.setEnabled(false);
        sendButton.setEnabled(false);
        sendButton.setTextColor(ContextCompat.getColor(context, R.color.sms_button_disabled));
    }

    /**
     * Unlike onFinish, this also cancels the running timer and clears the code field.
     */
    public final void reset() {
        cancel();
        codeInput.setText("");
        phoneInput.setEnabled(true);
        sendButton.setEnabled(true);
        sendButton.setText(context.getResources().getString(R.string.sms_get_code));
        sendButton.setTextColor(ContextCompat.getColor(context, R.color.sms_button_enabled));

    }


    @Override
    public final void onTick(long millisUntilFinished) {
        // Integer division rounds down, so 59400 ms left shows as "59s".
        sendButton.setText(millisUntilFinished / 1000L + "s");
    }


    @Override
    public final void onFinish() {
        // The entered code is kept here; only reset clears it.
        phoneInput.setEnabled(true);
        sendButton.setEnabled(true);
        sendButton.setText(context.getString(R.string.sms_get_code));
        sendButton.setTextColor(ContextCompat.getColor(context, R.color.sms_button_enabled));
    }
}
