/*
 * Host Activity that picks the SDK screen from KEY_POSITION. An optional theme and orientation are
 * applied first. Position 0 shows nothing: it loads the saved account, reports init complete and
 * finishes. Any unknown or missing position is logged and finishes.
 */
package com.obsalio.app;

import android.os.Bundle;

import com.obsalio.api.SDK7477;
import com.obsalio.app.format.BaseFragment;
import com.obsalio.app.format.ExitFragment;
import com.obsalio.app.format.FollowUsFragment;
import com.obsalio.app.format.PayFragment;
import com.obsalio.util.Logger;

/**
 * 按 KEY_POSITION 显示 SDK 界面: 0 初始化, 2/3 支付, 4 退出, 13 关注我们
 */
public class SDKActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra("KEY_THEME", 0);
        if (theme != 0) {
            // The theme must be set before super.onCreate builds the window.
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("KEY_ORIENTATION")) {
            try {
                setRequestedOrientation(getIntent().getIntExtra("KEY_ORIENTATION", 0));
            } catch (IllegalStateException e) { // Android 8.0 refuses it for floating windows
                Logger.getInstance().warn(e.getMessage());
            }
        }
        if (savedInstanceState != null) {
            return; // the FragmentManager restores the screen
        }
        // -1 as the default sends an Intent without the extra to the default branch.
        int position = getIntent().getIntExtra("KEY_POSITION", -1);
        BaseFragment fragment;
        switch (position) {
        case 0:
            SDK7477.getUserInfo(); // 载入保存的账号
            if (SDK7477.mInitListener != null) {
                SDK7477.mInitListener.onInitComplete();
            }
            finish();
            return;
        case 2:
        case 3:
            fragment = new PayFragment();
            Bundle args = new Bundle();
            // The OrderInfo is copied into the fragment's own arguments, so it is still there when
            // the fragment is restored.
            args.putParcelable("KEY_FMT_EXTRAS", getIntent().getParcelableExtra("KEY_FMT_EXTRAS"));
            fragment.setArguments(args);
            break;
        case 4:
            fragment = new ExitFragment();
            break;
        case 13:
            fragment = new FollowUsFragment();
            break;
        default:
            Logger.getInstance().log("no screen for position " + position);
            finish();
            return;
        }
        // The tag holds the position, for example "position3".
        fragment.show(getFragmentManager(), "position" + position);
    }
}
