/*
 * A dialog that shows an AdsBean's title and content, with a close button.
 */
package com.obsalio.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.Window;
import android.widget.TextView;

import com.obsalio.bean.AdsBean;
import com.obsalio.util.R;

/**
 * 公告: 标题, 内容与关闭按钮
 */
public class InfoDialog extends Dialog {
    public InfoDialog(Context context, AdsBean bean) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_info);
        ((TextView) findViewById(R.id.info_title)).setText(bean.title);
        TextView content = (TextView) findViewById(R.id.info_content);
        content.setText(bean.content);
        // Lets content taller than the view be scrolled inside the TextView.
        content.setMovementMethod(ScrollingMovementMethod.getInstance());
        findViewById(R.id.close_button).setOnClickListener(v -> dismiss());
    }
}
