/*
 * Shows one product's image, name and description, fetched through ShangAPI for the CategoryID and
 * ProductID intent extras, under a header themed from the stored company settings. The share
 * button sends the shown image through a system chooser, asking for storage write permission first
 * on API 23 and above. The other button opens a send-message link to the company's number with the
 * product name as text. The permission answer is routed through permissionCallback, which is only
 * set once product data has been displayed, so a result arriving before that is ignored.
 */
package com.tordeza.merchantapp.shang;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tordeza.merchantapp.IPSstandard.R;
import com.tordeza.merchantapp.shang.entity.AllProduct;
import com.tordeza.merchantapp.shang.entity.CompanyDetail;
import com.tordeza.merchantapp.shang.support.ShangAPI;
import com.tordeza.merchantapp.shang.util.Obj_Dialog;
import com.tordeza.merchantapp.shang.util.Obj_InternetConnection;
import com.tordeza.merchantapp.shang.util.Obj_MainThread;
import com.tordeza.merchantapp.shang.util.Obj_Share;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class ProductDetailActivity extends AppCompatActivity implements View.OnClickListener, ShangAPI.HttpPostCallback {

    private Context context;
    private CompanyDetail companyDetail;

    /**
     * Tags the storage request so onRequestPermissionsResult can pick out its own answer.
     */
    private final int REQUEST_CODE_STORAGE = 1;

    /**
     * Stays null until onSuccess has filled the views.
     */
    private OnPermissionCallback permissionCallback;

    /**
     * The two outcomes of the storage permission request: granted runs the share, denied shows a
     * message.
     */
    private interface OnPermissionCallback {
        void onPermissionSuccessCallback();
        void onPermissionFailedCallback();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);

        context = ProductDetailActivity.this;
        companyDetail = new CompanyDetail(context);
        Obj_MainThread.mainThreadError();

        // The title extra becomes the header text; the two ids select the product to load.
        String title = getIntent().getStringExtra("title");
        String CategoryID = getIntent().getStringExtra("CategoryID");
        String ProductID = getIntent().getStringExtra("ProductID");

        init(CategoryID,ProductID,title);
    }

    private void init(String CategoryID,String ProductID,String title) {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(title);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_whatsapp).setOnClickListener(this);

        hitApi(CategoryID,ProductID);

        // Null or empty theme text falls back to color_red_1; text Color.parseColor rejects throws
        // and the catch skips all theming. The status bar copies the header's ColorDrawable
        // colour, only from API 21.
        try {
            CompanyDetail companyDetail = new CompanyDetail(context);
            RelativeLayout rl_top = findViewById(R.id.rl_top);
            if (companyDetail.getThemeBackground()!=null && !companyDetail.getThemeBackground().isEmpty()) {
                rl_top.setBackgroundColor(Color.parseColor(companyDetail.getThemeBackground()));
            }else {
                rl_top.setBackgroundColor(ContextCompat.getColor(context,R.color.color_red_1));
            }
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                // enable status bar tint
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // tint the status bar with the theme colour
                window.setStatusBarColor(((ColorDrawable) rl_top.getBackground()).getColor());
            }
        }catch (Exception e) {}
    }

    /**
     * Offline, only a toast is shown and no request is made, so the image and texts stay empty.
     */
    private void hitApi(String CategoryID,String ProductID) {
        // to check internet connection is available or not.
        if (!Obj_InternetConnection.isConnected(context)) {
            Toast.makeText(context,"No internet connection",Toast.LENGTH_LONG).show();
            return;
        }

        // to hit api to get the product detail.
        CategoryID = CategoryID == null ? "1" : CategoryID;
        // A missing CategoryID is sent as "1"; ProductID is passed as received. The loading
        // indicator view goes along and the reply comes back to this activity.
        ShangAPI.getInstance(context).getProductDetailAPI(findViewById(R.id.pb_loading),CategoryID,ProductID,this);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, final String responseString, final Throwable throwable) {
        // Runs on the UI thread; a reply body shows its JSON "result" text, while a throwable or
        // unparsable body shows the exception text.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (throwable == null) {
                    try {
                        String result = new JSONObject(responseString).optString("result");

                        Obj_Dialog.showCustomMessageDialog(context,getString(R.string.app_name),result);

                    }catch (Exception e) {
                        Obj_Dialog.showCustomMessageDialog(context,getString(R.string.app_name),"throwable==> " + String.valueOf(e));
                    }

                } else {
                    Obj_Dialog.showCustomMessageDialog(context,getString(R.string.app_name),"throwable==> " + String.valueOf(throwable));
                }
            }
        });
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString, final Object object) {
        // Views are filled inside runOnUiThread so they are touched on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The reply object is expected to be a product item; a null or other object
                    // throws, and the catch leaves the screen unfilled with permissionCallback
                    // still null.
                    AllProduct.AllProduct_Item allProduct_item = (AllProduct.AllProduct_Item) object;

                    ImageView iv = findViewById(R.id.iv);

                    // Loads the product image without cropping, showing the launcher icon while
                    // loading and on failure.
                    Glide.with(context).load(allProduct_item.getImage())
                            .apply(getRequestOption(R.mipmap.ic_launcher, R.mipmap.ic_launcher, false))
                            .into(iv);

                    ((TextView)findViewById(R.id.tv_desc)).setText(allProduct_item.getDescription());
                    ((TextView)findViewById(R.id.tv_title_1)).setText(allProduct_item.getName());

                    // Set only here, after the image is shown, so a granted permission shares an
                    // image that is already in place.
                    permissionCallback = new OnPermissionCallback() {
                        @Override
                        public void onPermissionSuccessCallback() {
                            onImageClick();
                        }

                        @Override
                        public void onPermissionFailedCallback() {
                            Obj_Dialog.showCustomMessageDialog(context,getString(R.string.app_name),"Please allow permission to share image.");
                        }
                    };

                }catch (Exception e) {}
            }
        });
    }

    private RequestOptions getRequestOption(int placeHolderRes, int errorRes, boolean roundImage) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(placeHolderRes);
        requestOptions.error(errorRes);

        if (roundImage) {
            requestOptions.circleCrop();
        }
        return requestOptions;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_share:
                onShareClick();
                break;
            case R.id.btn_whatsapp:
                openWhatsappContact();
                break;
        }
    }

    /**
     * From API 23 storage access is asked at run time: if already granted the image is shared at
     * once, otherwise the request is sent and sharing waits for onRequestPermissionsResult. Below
     * 23 the permission is given at install, so sharing runs directly.
     */
    private void onShareClick() {
        if(Build.VERSION.SDK_INT>=23) {
            if (checkPermission()) {
                onImageClick();
            }
        } else {
            onImageClick();
        }
    }

    private void openWhatsappContact() {
        try {

            // The product name is URL-encoded so spaces and symbols keep the query intact ("Red
            // Tea" becomes "Red%20Tea"); the number is appended as stored.
            String url = "https://api.whatsapp.com/send?phone=" + companyDetail.getWhatsapp() + "&text=" +
                    Uri.encode(((TextView)findViewById(R.id.tv_title_1)).getText().toString());

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }catch (Exception e) {
            // Any failure, such as no app able to open the link, is shown as the exception text in
            // a dialog.
            Obj_Dialog.showCustomMessageDialog(context,getString(R.string.app_name),e.toString());
        }
    }

    /**
     * Returns true when write access is already held; otherwise it sends the request and returns
     * false, and the answer arrives later in onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkPermission() {
        boolean granted = true;
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            granted = false;
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE);
        }
        return granted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request code is handled, and only once permissionCallback exists.
        if (requestCode == REQUEST_CODE_STORAGE && permissionCallback != null) {
            // 0 is PackageManager.PERMISSION_GRANTED; an empty result array counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == 0) {
                permissionCallback.onPermissionSuccessCallback();
            } else {
                permissionCallback.onPermissionFailedCallback();
            }
        }
    }

    private void onImageClick() {
        ImageView imageView = (ImageView) findViewById(R.id.iv);
        Uri bmpUri = Obj_Share.getLocalBitmapUri(imageView);
        if (bmpUri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            shareIntent.setType("image/*");
            startActivity(Intent.createChooser(shareIntent, "Share Image"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
