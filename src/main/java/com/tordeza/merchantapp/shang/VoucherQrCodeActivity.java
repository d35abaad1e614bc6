/*
 * Shows a QR code for a discount voucher, together with a line of text naming the discount
 * percent. The percent and position come from the launching intent, and the signed-in user's ID
 * comes from UserProfile. The header and status bar are themed from the company's saved colour,
 * falling back to a default red. The back button closes the screen.
 */
package com.tordeza.merchantapp.shang;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordeza.merchantapp.IPSstandard.R;
import com.tordeza.merchantapp.shang.entity.CompanyDetail;
import com.tordeza.merchantapp.shang.support.UserProfile;
import com.tordeza.merchantapp.shang.util.Obj_EncodeQrCode;
import com.tordeza.merchantapp.shang.util.Obj_MainThread;

public class VoucherQrCodeActivity extends AppCompatActivity implements View.OnClickListener {

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_qr_code);
        context = this;
        Obj_MainThread.mainThreadError();
        init();
    }

    private void init(){
        findViewById(R.id.btn_back).setOnClickListener(this);

        //get param
        String percent = getIntent().getStringExtra("percent");
        String position = getIntent().getStringExtra("position");

        //generate qrcode
        Obj_EncodeQrCode qrCode = new Obj_EncodeQrCode(context);
        UserProfile up = new UserProfile(context);
        // The payload is colon-joined: app name, the fixed "6", user ID, percent, position, then
        // "VOUCHER". A missing extra appears as the text "null" here and in the description.
        String qrString = getString(com.mvc.imagepicker.R.string.app_name)+":6:"+up.getUserID()+":"+percent+":"+position+":VOUCHER";
        Bitmap bm = qrCode.generateQRCode(qrString);
        ((ImageView)findViewById(R.id.iv_qrcode)).setImageBitmap(bm);

        //set description
        try {
            // Any failure setting the description is ignored, so the QR code still shows.
            TextView tv_ = findViewById(R.id.tv_);
            tv_.setText("Please scan the voucher to get "+percent+"% discount.");
        }catch (Exception e){

        }

        //get company detail
        try {
            CompanyDetail companyDetail = new CompanyDetail(context);

            //top
            RelativeLayout rl_top = findViewById(R.id.rl_top);
            // Color.parseColor throws on an unreadable theme string. The catch below then leaves
            // the layout colours, and the status bar step is skipped.
            if (companyDetail.getThemeBackground() != null && !companyDetail.getThemeBackground().isEmpty()) {
                rl_top.setBackgroundColor(Color.parseColor(companyDetail.getThemeBackground()));
            } else {
                rl_top.setBackgroundColor(ContextCompat.getColor(context, R.color.color_red_1));
            }

            //statusbar
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // The background is a ColorDrawable after setBackgroundColor, so the status bar
                // matches the header.
                window.setStatusBarColor(((ColorDrawable) rl_top.getBackground()).getColor());
            }

        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
