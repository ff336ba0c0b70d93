/*
 * A small host Activity that creates the _7477 plug-in with a fixed InitBean and an init listener,
 * then queues a login. It forwards its resume, pause and destroy events to that same instance, and
 * each listener only prints what it hears, tagged with "init" or "login".
 */
package com.obsalio.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.belvazo.msdk.api.InitBean;
import com.belvazo.msdk.api.SQResultListener;
import com.belvazo.msdk.api.sdk._7477;

/** One short example game: it does the channel host's part for the plug-in _7477 and logs in once init succeeds. */
public class GameActivity extends Activity {
    private _7477 platform;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id "1001" and key "example-key" are the same values RunExample gives its
        // PlatformServer, so the signed requests match on both sides.
        platform = new _7477(this, new InitBean("1001", "example-key", "1", "example"), listener("init"));
        // Posting defers login until onCreate has returned and the main looper runs its queue, so
        // it starts after the constructor call above; under RunExample that happens at the idle
        // call.
        new Handler().post(() -> platform.login(listener("login")));
    }

    /**
     * Each call builds a new listener whose only state is the tag, so init and login output can be
     * told apart.
     */
    private static SQResultListener listener(final String what) {
        return new SQResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                System.out.println("game heard: " + what + " success " + bundle);
            }

            @Override
            public void onFailture(int code, String msg) {
                System.out.println("game heard: " + what + " failure " + code + " " + msg);
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        platform.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        platform.onPause();
    }

    @Override
    protected void onDestroy() {
        // The plug-in is torn down before super.onDestroy.
        platform.onDestroy();
        super.onDestroy();
    }
}
