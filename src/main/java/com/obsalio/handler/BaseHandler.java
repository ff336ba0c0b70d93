/*
 * Base for handlers that deliver results back to an SDK activity and its fragment, with release to
 * drop those references.
 */
package com.obsalio.handler;

import android.content.Context;
import android.os.Handler;

import com.obsalio.app.BaseActivity;
import com.obsalio.app.format.BaseFragment;

public abstract class BaseHandler extends Handler
{
    protected BaseActivity activity;
    protected Context context;
    protected BaseFragment dialog;

    /**
     * The context is the same object as the activity; the constructor is package-private, so only
     * handlers in this package can extend it.
     */
    BaseHandler(BaseActivity activity, BaseFragment dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
        context = activity;
    }

    /**
     * Call only once no more messages will be handled, since subclasses read these fields while
     * handling.
     */
    public final void release()
    {
        activity = null;
        dialog = null;
        context = null;
    }
}
