package com.tordeza.merchantapp.shang;

import android.view.View;
import android.widget.TextView;

import com.tordeza.merchantapp.IPSstandard.R;

//The member login screen for a merchant account: no registration.
public class MerchantLoginActivity extends MemberLoginActivity {

    @Override
    protected void init() {
        super.init();
        ((TextView) findViewById(R.id.tv_title)).setText("MERCHANT LOGIN");
        findViewById(R.id.btn_register).setVisibility(View.GONE);
    }
}
