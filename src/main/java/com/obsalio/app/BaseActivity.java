/*
 * Base class for the SDK's host Activities.
 */
package com.obsalio.app;

import android.app.Activity;
import android.os.Bundle;

import com.obsalio.util.R;

/** SDK 界面的宿主 Activity */
public abstract class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, where fragments from saved state are recreated.
        R.init(getApplicationContext()); // 进程被系统重建时 SDK7477.init 未运行
        super.onCreate(savedInstanceState);
    }
}
