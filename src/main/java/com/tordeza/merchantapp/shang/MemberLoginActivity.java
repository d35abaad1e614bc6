/*
 * Login screen for members. It styles its header from the stored CompanyDetail, checks
 * connectivity and that both fields are filled, then sends the credentials through ShangAPI's
 * login call. A successful answer simply closes the screen; a failure shows the server's result
 * text or the error. MerchantLoginActivity reuses all of this and only overrides init.
 */
package com.tordeza.merchantapp.shang;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tordeza.merchantapp.IPSstandard.R;
import com.tordeza.merchantapp.shang.entity.CompanyDetail;
import com.tordeza.merchantapp.shang.support.ShangAPI;
import com.tordeza.merchantapp.shang.util.Obj_Dialog;
import com.tordeza.merchantapp.shang.util.Obj_InternetConnection;
import com.tordeza.merchantapp.shang.util.Obj_MainThread;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class MemberLoginActivity extends AppCompatActivity implements View.OnClickListener,
        ShangAPI.HttpPostCallback {

    /**
     * Holds the live instance from onCreate until onDestroy clears it, so it is null while no
     * login screen exists.
     */
    public static MemberLoginActivity activity;
    /**
     * Protected so the merchant subclass's code can use it.
     */
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_login);

        activity = this;
        context = this;
        Obj_MainThread.mainThreadError();

        init();
    }

    /**
     * Overridable: the merchant version calls this first, then retitles the screen and hides
     * registration, so everything set up here must suit both screens.
     */
    protected void init() {
        ((TextView) findViewById(R.id.tv_title)).setText("MEMBER LOGIN");
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
        findViewById(R.id.btn_forgotPassword).setOnClickListener(this);

        CompanyDetail companyDetail = new CompanyDetail(context);
        ImageView iv_logo = findViewById(R.id.iv_logo);
        // The stored logo is shown circle-cropped; icon_shang covers loading and a failed or
        // missing logo.
        Glide.with(context).load(companyDetail.getLogo())
                .apply(new RequestOptions().placeholder(R.mipmap.icon_shang).error(R.mipmap.icon_shang).circleCrop())
                .into(iv_logo);

        // An unparsable theme colour makes Color.parseColor throw, and the empty catch then leaves
        // the layout's default colours instead of crashing. Example: "#FF0000" paints the header
        // and status bar red, while "#GG0000" changes neither.
        try {
            RelativeLayout rl_top = findViewById(R.id.rl_top);
            if (companyDetail.getThemeBackground() != null && !companyDetail.getThemeBackground().isEmpty()) {
                rl_top.setBackgroundColor(Color.parseColor(companyDetail.getThemeBackground()));
            } else {
                rl_top.setBackgroundColor(ContextCompat.getColor(context, R.color.color_red_1));
            }
            // setStatusBarColor exists from API 21; the status bar takes the header's colour, read
            // back from its ColorDrawable.
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(((ColorDrawable) rl_top.getBackground()).getColor());
            }
        } catch (Exception e) {}
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_login:
                actionHitApi();
                break;
            case R.id.btn_register:
                startActivity(new Intent(context, MemberRegisterActivity.class));
                break;
            case R.id.btn_forgotPassword:
                startActivity(new Intent(context, ForgotPasswordActivity.class));
                break;
        }
    }

    private void actionHitApi() {
        // Checked before the fields, so offline the user sees this toast and no validation
        // message.
        if (!Obj_InternetConnection.isConnected(context)) {
            Toast.makeText(context, "No internet connection", Toast.LENGTH_LONG).show();
            return;
        }

        EditText et_username = findViewById(R.id.et_username);
        EditText et_password = findViewById(R.id.et_password);

        // Only the first empty field is reported; a blank password is flagged only once a username
        // is given.
        if (et_username.getText().toString().trim().isEmpty()) {
            Snackbar.make(et_username, "Please fill in Email / User Name", Snackbar.LENGTH_SHORT).show();
        } else if (et_password.getText().toString().trim().isEmpty()) {
            Snackbar.make(et_password, "Please fill in Password", Snackbar.LENGTH_SHORT).show();
        } else {
            // The untrimmed values are sent, and this activity receives the callbacks.
            ShangAPI.getInstance(context).getLoginAPI(et_username.getText().toString(),
                    et_password.getText().toString(), this);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, final String responseString, final Throwable throwable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no throwable, the body is parsed and its result field is shown; a body that
                // is not JSON shows the parse exception instead.
                if (throwable == null) {
                    try {
                        String result = new JSONObject(responseString).optString("result");
                        Obj_Dialog.showCustomMessageDialog(context, getString(R.string.app_name), result);
                    } catch (Exception e) {
                        Obj_Dialog.showCustomMessageDialog(context, getString(R.string.app_name), "throwable==> " + String.valueOf(e));
                    }
                } else {
                    Obj_Dialog.showCustomMessageDialog(context, getString(R.string.app_name), "throwable==> " + String.valueOf(throwable));
                }
            }
        });
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString, Object object) {
        // Success closes the screen without reading the response, returning to whichever screen
        // opened it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field stops the static reference from outliving the destroyed screen.
        activity = null;
    }
}
