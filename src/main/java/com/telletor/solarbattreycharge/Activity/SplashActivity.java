/*
 * A launcher screen with no layout of its own: on creation it starts MainActivity, then finishes
 * so it drops out of the back stack.
 */
package com.telletor.solarbattreycharge.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher. It opens the start screen and finishes.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
