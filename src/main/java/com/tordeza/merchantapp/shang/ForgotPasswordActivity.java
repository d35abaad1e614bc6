/*
 * Shows a password-reset screen whose header and status bar take their colour and logo from the
 * stored company details. Pressing the reset button checks connectivity and a non-empty email,
 * then passes the email to ShangAPI with this activity as the callback. The server's reply comes
 * back through onSuccess or onFailure. Each reads the "result" field of the JSON body and shows it
 * in a dialog on the UI thread. The back button simply finishes the activity.
 */
package com.tordeza.merchantapp.shang;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener, ShangAPI.HttpPostCallback {
    private Context context;
    /**
     * Created in onCreate before init runs, because init reads the logo URL from it.
     */
    private CompanyDetail companyDetail;
    private EditText et_email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        // Must be set before CompanyDetail is built and init runs, since both use it.
        context = this;
        companyDetail = new CompanyDetail(context);
        Obj_MainThread.mainThreadError();
        init();
    }

    private void init() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_resetPassword).setOnClickListener(this);
        et_email = findViewById(R.id.et_email);

        //顯示 header 上的 logo
        ImageView iv_logo = findViewById(R.id.iv_logo);
        // The bundled icon serves as both placeholder and error image, so a missing or failing
        // logo URL still shows an icon, cropped to a circle.
        Glide.with(context).load(companyDetail.getLogo()).apply(getRequestOption(R.mipmap.icon_shang, R.mipmap.icon_shang, true)).into(iv_logo);

        //設定背景顏色
        try {
            // This local instance shadows the field and reads the company details again.
            CompanyDetail companyDetail = new CompanyDetail(context);
            RelativeLayout rl_top = this.findViewById(R.id.rl_top);
            // Color.parseColor throws on a malformed colour string; the empty catch below then
            // leaves the header and status bar at their defaults.
            if (companyDetail.getThemeBackground() != null && !companyDetail.getThemeBackground().isEmpty()) {
                rl_top.setBackgroundColor(Color.parseColor(companyDetail.getThemeBackground()));
            } else {
                rl_top.setBackgroundColor(ContextCompat.getColor(context, R.color.color_red_1));
            }
            //狀態列顏色
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // setBackgroundColor leaves a ColorDrawable as the background, so this cast holds
                // and the status bar matches the header colour.
                window.setStatusBarColor(((ColorDrawable) rl_top.getBackground()).getColor());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the Glide options shared by image loads; roundImage adds a circle crop on top of the
     * placeholder and error images.
     */
    private RequestOptions getRequestOption(int placeHolderRes, int errorRes, boolean roundImage) {
        RequestOptions options = new RequestOptions();
        options.placeholder(placeHolderRes);
        options.error(errorRes);
        if (roundImage) {
            options.circleCrop();
        }
        return options;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_resetPassword:
                hitApi();
                break;
        }
    }

    private void hitApi() {
        if (!Obj_InternetConnection.isConnected(context)) {
            Toast.makeText(context, "No internet connection", Toast.LENGTH_LONG).show();
        } else if (et_email.getText().toString().trim().isEmpty()) {
            Snackbar.make(et_email, "Please fill in Email Address", Snackbar.LENGTH_SHORT).show();
        } else {
            // The reply arrives later through onSuccess or onFailure on this activity.
            ShangAPI.getInstance(context).getForgotPasswordAPI(et_email.getText().toString(), this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, final String responseString, final Throwable throwable) {
        // Dialogs must be shown on the UI thread, so the handling is posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no throwable, the server answered with an error body. A null or non-JSON
                // body throws inside the try, and the exception text is shown instead.
                if (throwable == null) {
                    try {
                        String result = new JSONObject(responseString).optString("result");
                        Obj_Dialog.showCustomMessageDialog(context, getString(R.string.app_name), result);
                    } catch (Exception e) {
                        Obj_Dialog.showCustomMessageDialog(context, getString(R.string.app_name), "throwable==> " + e);
                    }
                } else {
                    Obj_Dialog.showCustomMessageDialog(context, getString(R.string.app_name), "throwable==> " + throwable);
                }
            }
        });
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, final String responseString, Object object) {
        try {
            // optString yields an empty string when "result" is absent. A body that fails to parse
            // is swallowed, and no dialog appears.
            final String result = new JSONObject(responseString).optString("result");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The button listener has no action of its own.
                    Obj_Dialog.showCustomMessageDialog(context, getString(R.string.app_name), result, new Obj_Dialog.BtnOnclickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }
                    );
                }
            });
        } catch (Exception e) {
        }
    }
}
