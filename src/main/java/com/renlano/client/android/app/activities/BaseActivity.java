package com.renlano.client.android.app.activities;

import android.app.Activity;

/**
 * The base of the application's screens.
 */
public class BaseActivity extends Activity {
}
