package com.renlano.client.android.app.activities;

import android.content.Intent;
import android.os.Bundle;

import com.renlano.client.android.app.FcmService;

/**
 * The screen a push notification opens: it hands the push extras on to the app's launch screen,
 * when there is one, and closes.
 */
public class HandlePushActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            FcmService.copyPushExtras(getIntent(), launch);
            startActivity(launch);
        }
        finish();
    }
}
