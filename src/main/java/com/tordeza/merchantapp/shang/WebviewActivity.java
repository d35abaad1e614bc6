/*
 * Shows either an HTML string or a URL in a WebView, under a title taken from the intent's "Name"
 * extra. The "Description" extra wins whenever it is non-null; otherwise the "url" extra is
 * loaded. The header and status bar take the company theme colour. On destroy the WebView is
 * stopped, detached from its parent and destroyed.
 */
package com.tordeza.merchantapp.shang;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordeza.merchantapp.IPSstandard.R;
import com.tordeza.merchantapp.shang.entity.CompanyDetail;

public class WebviewActivity extends AppCompatActivity implements View.OnClickListener {

    private Context context;
    /**
     * Kept as a field so that onDestroy can tear down the same WebView that init set up.
     */
    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        context = this;

        //get params
        String Description = getIntent().getStringExtra("Description");
        String Name = getIntent().getStringExtra("Name");
        String url = getIntent().getStringExtra("url");

        try{
        ((TextView) findViewById(R.id.tv_title)).setText(Name);
        }catch (Exception e){

        }

        init(Description, url);
    }

    private void init(String Description, String url){
        findViewById(R.id.btn_back).setOnClickListener(this);

        wv = findViewById(R.id.wv);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.setWebChromeClient(new WebChromeClient());

        Log.v("uurr", "uurr=des=>>"+Description);
        Log.v("uurr", "uurr=url=>>"+url);
        // Inline HTML takes precedence. With a null base URL and history URL, relative links in
        // the description have no base to resolve against.
        if(Description !=null){
            wv.loadDataWithBaseURL(null, Description, "text/html", "utf-8", null);
        }else{
            wv.loadUrl(url);
        }
        // JavaScript is switched on only after the load has been started.
        wv.getSettings().setJavaScriptEnabled(true);

        //get company detail
        try {
            CompanyDetail companyDetail = new CompanyDetail(context);

            //top
            RelativeLayout rl_top = findViewById(R.id.rl_top);
            // An unreadable theme colour throws into the catch, which skips both the header colour
            // and the status bar step.
            if(companyDetail.getThemeBackground()!=null && !companyDetail.getThemeBackground().isEmpty()) {
                rl_top.setBackgroundColor(Color.parseColor(companyDetail.getThemeBackground()));
            }else{
                rl_top.setBackgroundColor(ContextCompat.getColor(context, R.color.color_red_1));
            }

            //statusbar
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // This reads the ColorDrawable that setBackgroundColor installed, so the status
                // bar matches the header.
                window.setStatusBarColor(((ColorDrawable) rl_top.getBackground()).getColor());
            }

        }catch (Exception e){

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
        // Stops loading, detaches the view from its parent and then destroys it, in that order.
        // Any exception, such as a null wv, is only printed.
        try {
            wv.stopLoading();
            ViewGroup parent = (ViewGroup) wv.getParent();
            parent.removeView(wv);
            wv.destroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
