/*
 * Start-up screen. It applies the saved language, clears the notification badge and requests the
 * company details when online. It then hands over to HomeFragmentActivity, whatever the outcome of
 * that request.
 */
package com.tordeza.merchantapp.shang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tordeza.merchantapp.IPSstandard.R;
import com.tordeza.merchantapp.shang.support.MerchantProfile;
import com.tordeza.merchantapp.shang.support.ShangAPI;
import com.tordeza.merchantapp.shang.util.Obj_InternetConnection;
import com.tordeza.merchantapp.shang.util.Obj_MainThread;

import cz.msebera.android.httpclient.Header;
import me.leolin.shortcutbadger.ShortcutBadger;

//Launcher: loads the company profile, then opens the home screen.
public class MainActivity extends AppCompatActivity implements ShangAPI.HttpPostCallback {
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        Obj_MainThread.mainThreadError();
        ChangeLanguageActivity.applyLanguage(context);
        // The badge count is reset both in the merchant profile and on the launcher icon, so
        // opening the app clears it.
        new MerchantProfile(context).setNotificationBadge(0);
        ShortcutBadger.removeCount(context);

        // Offline, the request is skipped and home opens at once.
        if (Obj_InternetConnection.isConnected(context)) {
            ShangAPI.getInstance(context).getCompanyDetailAPI(findViewById(R.id.pb_loading), this);
        } else {
            openHome();
        }
    }

    private void openHome() {
        // Posted to the UI thread because it is also called from the API callbacks; finish removes
        // this screen from the back stack.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(context, HomeFragmentActivity.class));
                finish();
            }
        });
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString, Object object) {
        openHome();
    }

    /**
     * A failed request still opens home, so the app starts even when the details cannot be
     * fetched.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        openHome();
    }
}
