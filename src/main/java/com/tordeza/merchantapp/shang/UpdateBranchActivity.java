/*
 * Edits one field of a branch record and posts it to the server. The KEY_UPDATE_VALUE intent extra
 * picks the field. setViewToDifferentType shows the matching widgets and fills them from
 * CompanyDetail or from the branch JSON in the "obj" extra. hitApi reads the same widgets back
 * into RequestParams, adds the branch id and sends them through ShangAPI. Replies come back to
 * onSuccess or onFailure, which store a state list, build service-type checkboxes or show the
 * result message. Picked images arrive through onActivityResult and are written to a JPEG before
 * upload, and the current-location button connects a GoogleApiClient whose first fix fills the
 * coordinate fields.
 */
package com.tordeza.merchantapp.shang;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.tordeza.merchantapp.IPSstandard.R;
import com.tordeza.merchantapp.shang.entity.BusinessTypeListing;
import com.tordeza.merchantapp.shang.entity.CompanyDetail;
import com.tordeza.merchantapp.shang.entity.State_Listing;
import com.tordeza.merchantapp.shang.support.ShangAPI;
import com.tordeza.merchantapp.shang.util.Obj_Dialog;
import com.tordeza.merchantapp.shang.util.Obj_InternetConnection;
import com.tordeza.merchantapp.shang.util.Obj_MainThread;
import com.loopj.android.http.RequestParams;
import com.mvc.imagepicker.ImagePicker;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateBranchActivity extends AppCompatActivity implements View.OnClickListener , ShangAPI.HttpPostCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Intent extra name whose value chooses the field to edit; the constants that follow are its
     * values, and several double as request parameter names, since hitApi's image cases and last
     * branch send data under the key itself.
     */
    public final static String KEY_UPDATE_VALUE = "KEY_UPDATE_VALUE";
    public final static String KEY_UPDATE_NAME = "name";
    public final static String KEY_UPDATE_COMPANY = "company";
    public final static String KEY_UPDATE_DESCRIPTION = "description";
    public final static String KEY_UPDATE_LOGO = "logo";
    public final static String KEY_UPDATE_BACKGROUND = "background";
    public final static String KEY_UPDATE_STORE_FRONT = "store_front";
    public final static String KEY_UPDATE_SERVICE_TYPE = "service_type";
    public final static String KEY_UPDATE_ADDRESS = "address";
    public final static String KEY_UPDATE_MOBILE = "mobile";
    public final static String KEY_UPDATE_EMAIL = "email";
    public final static String KEY_UPDATE_WEBSITE = "website";
    public final static String KEY_UPDATE_SOCIAL = "social";
    public final static String KEY_UPDATE_COORDINATE = "coordinates";
    public final static String KEY_UPDATE_TNC = "tnc";
    public final static String KEY_UPDATE_VOUCHER_ = "voucher";

    /**
     * setViewToDifferentType has no case for these two, so the layout stays as inflated, and
     * hitApi sends them through its last branch as the text of the shared edit box.
     */
    public final static String KEY_UPDATE_GST = "gst";
    public final static String KEY_UPDATE_SSM = "ssm";

    private Context context;
    /**
     * Branch record parsed from the "obj" extra; when parsing fails, the empty object made in
     * onCreate stays, and optString reads on it fall back to the library default.
     */
    private JSONObject jsonObject = null;
    /**
     * Cached after the first state request, so later taps on the state field open the picker
     * without a new request.
     */
    private State_Listing state_listing = null;
    /**
     * Set when a BusinessTypeListing reply arrives; initBusinessType builds the service-type
     * checkboxes from it.
     */
    private BusinessTypeListing businessTypeListing = null;
    private CompanyDetail companyDetail;

    /**
     * Replaced on every current-location tap by initGoogleApi and disconnected after the first
     * location fix or in onDestroy.
     */
    protected GoogleApiClient mGoogleApiClient;
    /**
     * Built in onConnected and reused by the location-permission handler, so it is null until a
     * client has connected once.
     */
    private LocationRequest mLocationRequest;
    private Location location;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_branch);

        context = this;
        companyDetail = new CompanyDetail(context);
        Obj_MainThread.mainThreadError();
        // The empty object is the fallback kept when the extra is missing or is not valid JSON,
        // because the exception below is swallowed.
        jsonObject = new JSONObject();

        final String obj = getIntent().getStringExtra("obj");
        try {
            jsonObject = new JSONObject(obj);
        } catch (Exception e) {
        }
        // init must run after jsonObject is set, because setViewToDifferentType reads the branch
        // values from it.
        init();
    }

    /**
     * Wires the clicks, asks for storage access, lays out the chosen field, then tints the header
     * and status bar.
     */
    private void init() {

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.tv_update).setOnClickListener(this);
        findViewById(R.id.iv).setOnClickListener(this);
        findViewById(R.id.btn_currentLocation).setOnClickListener(this);
        findViewById(R.id.et_state).setOnClickListener(this);
        // Storage permission is requested up front because both image upload and picking write to
        // external storage; a refusal closes the screen through onRequestPermissionsResult case 1.
        checkPermission();
        setViewToDifferentType();

        // theme color
        try {
            // A fresh local CompanyDetail that shadows the field; it is used only to read the
            // theme colour.
            CompanyDetail companyDetail = new CompanyDetail(context);
            RelativeLayout rl_top = findViewById(R.id.rl_top);
            if (companyDetail.getThemeBackground() == null || companyDetail.getThemeBackground().isEmpty()) {
                rl_top.setBackgroundColor(ContextCompat.getColor(context, R.color.color_red_1));
            } else {
                // Color.parseColor throws on text it cannot parse, and the catch below then leaves
                // the default header and status bar colours.
                rl_top.setBackgroundColor(Color.parseColor(companyDetail.getThemeBackground()));
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // setBackgroundColor leaves a ColorDrawable behind, so this cast holds and the
                // status bar takes exactly the header colour.
                window.setStatusBarColor(((ColorDrawable) rl_top.getBackground()).getColor());
            }
        } catch (Exception e) {
        }
        // end theme color
    }

    /**
     * Shows the shared image, label and edit box or a field-specific group, and fills it with the
     * current value.
     */
    private void setViewToDifferentType() {
        final ImageView iv = findViewById(R.id.iv);
        final TextView tv = findViewById(R.id.tv);
        final EditText et = findViewById(R.id.et);

        final String update_key = getIntent().getStringExtra(KEY_UPDATE_VALUE);
        // A switch on a String throws when the extra is absent, so callers must always pass
        // KEY_UPDATE_VALUE; values with no case leave the layout untouched.
        switch (update_key) {
            case KEY_UPDATE_NAME:
                iv.setVisibility(View.GONE);
                et.setVisibility(View.VISIBLE);
                tv.setText("Name: ");
                // Name, company, description, website and terms come from CompanyDetail, while
                // mobile, email, address, store front and coordinates come from the branch JSON.
                et.setText(companyDetail.getName());
                break;

            case KEY_UPDATE_COMPANY:
                iv.setVisibility(View.GONE);
                et.setVisibility(View.VISIBLE);
                tv.setText("Company: ");
                et.setText(companyDetail.getCompany());
                break;

            case KEY_UPDATE_DESCRIPTION:
                iv.setVisibility(View.GONE);
                et.setVisibility(View.VISIBLE);
                tv.setText("Description: ");
                et.setText(companyDetail.getDescription());
                break;

            case KEY_UPDATE_LOGO:
                iv.setVisibility(View.VISIBLE);
                et.setVisibility(View.GONE);
                tv.setText("Logo: ");

                // The logo is cropped to a circle; the same icon serves as placeholder and as
                // error image.
                Glide.with(UpdateBranchActivity.this).load(companyDetail.getLogo()).apply(getRequestOption(R.mipmap.icon_shang, R.mipmap.icon_shang, true)).into(iv);
                break;

            case KEY_UPDATE_BACKGROUND:
                iv.setVisibility(View.VISIBLE);
                et.setVisibility(View.GONE);
                tv.setText("Cover Page: ");

                Glide.with(UpdateBranchActivity.this).load(companyDetail.getBackground()).apply(getRequestOption(R.mipmap.ic_launcher, R.mipmap.ic_launcher, false)).into(iv);
                break;
            case KEY_UPDATE_STORE_FRONT:
                iv.setVisibility(View.VISIBLE);
                et.setVisibility(View.GONE);
                tv.setText("Store Front: ");

                // The store front image URL is read from the branch JSON key "StoreFront" rather
                // than from CompanyDetail.
                Glide.with(UpdateBranchActivity.this).load(jsonObject.optString("StoreFront")).apply(getRequestOption(R.mipmap.icon_shang, R.mipmap.icon_shang, false)).into(iv);
                break;
            case KEY_UPDATE_SERVICE_TYPE:
                iv.setVisibility(View.GONE);
                et.setVisibility(View.GONE);
                tv.setText("Service Type: ");

                // Only the container is shown here; the checkboxes inside it are created by
                // initBusinessType when a business-type reply arrives.
                findViewById(R.id.ll_rb).setVisibility(View.VISIBLE);
                break;
            case KEY_UPDATE_ADDRESS:
                iv.setVisibility(View.GONE);
                et.setVisibility(View.GONE);
                // Address, social and coordinate groups hide the shared label as well, unlike the
                // voucher group, which keeps it.
                tv.setVisibility(View.GONE);
                findViewById(R.id.ll_address).setVisibility(View.VISIBLE);

                ((EditText)findViewById(R.id.et_address)).setText(jsonObject.optString("Address"));
                break;
            case KEY_UPDATE_MOBILE:
                iv.setVisibility(View.GONE);
                et.setVisibility(View.VISIBLE);
                tv.setText("Mobile: ");
                et.setText(jsonObject.optString("Mobile"));
                break;
            case KEY_UPDATE_EMAIL:
                iv.setVisibility(View.GONE);
                et.setVisibility(View.VISIBLE);
                tv.setText("Email: ");
                et.setText(jsonObject.optString("Email"));
                break;
            case KEY_UPDATE_WEBSITE:
                iv.setVisibility(View.GONE);
                et.setVisibility(View.VISIBLE);
                tv.setText("Website: ");
                et.setText(companyDetail.getWebsite());
                break;
            case KEY_UPDATE_SOCIAL:
                iv.setVisibility(View.GONE);
                et.setVisibility(View.GONE);
                tv.setVisibility(View.GONE);
                findViewById(R.id.ll_social).setVisibility(View.VISIBLE);

                ((EditText)findViewById(R.id.et_whatsapp)).setText(companyDetail.getWhatsapp());
                ((EditText)findViewById(R.id.et_wechat)).setText(companyDetail.getWechat());
                ((EditText)findViewById(R.id.et_line)).setText(companyDetail.getLine());
                ((EditText)findViewById(R.id.et_facebook)).setText(companyDetail.getFacebook());
                ((EditText)findViewById(R.id.et_telegram)).setText(companyDetail.getTelegram());
                ((EditText)findViewById(R.id.et_instagram)).setText(companyDetail.getInstagram());
                break;
            case KEY_UPDATE_COORDINATE:
                iv.setVisibility(View.GONE);
                et.setVisibility(View.GONE);
                tv.setVisibility(View.GONE);
                findViewById(R.id.ll_location).setVisibility(View.VISIBLE);

                try {
                    ((EditText) findViewById(R.id.et_latitude)).setText(jsonObject.optString("Latitude"));
                    ((EditText) findViewById(R.id.et_longitude)).setText(jsonObject.optString("Longtitude"));
                } catch (Exception e) {}
                break;
            case KEY_UPDATE_TNC:
                iv.setVisibility(View.GONE);
                et.setVisibility(View.VISIBLE);
                tv.setText("Terms & Conditions: ");
                et.setText(companyDetail.getTnc());
                break;
            case KEY_UPDATE_VOUCHER_:
                iv.setVisibility(View.GONE);
                et.setVisibility(View.GONE);
                // The shared label stays visible above the six voucher boxes.
                tv.setText("Vouchers: ");
                findViewById(R.id.ll_vouchers).setVisibility(View.VISIBLE);

                try {
                    EditText[] et_array = new EditText[]{
                            ((EditText) findViewById(R.id.et_voucher_1)),
                            ((EditText) findViewById(R.id.et_voucher_2)),
                            ((EditText) findViewById(R.id.et_voucher_3)),
                            ((EditText) findViewById(R.id.et_voucher_4)),
                            ((EditText) findViewById(R.id.et_voucher_5)),
                            ((EditText) findViewById(R.id.et_voucher_6))};
                    // Vouchers are stored as a JSON array string. For example, ["A","B"] fills
                    // boxes 1 and 2, a seventh entry indexes past et_array and throws after the
                    // first six are set, and text that is not JSON leaves every box empty.
                    JSONArray jsonArray = new JSONArray(companyDetail.getVoucherArray());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        et_array[i].setText(jsonArray.getString(i));
                    }
                } catch (Exception e) {

                }
                break;
        }

    }

    /**
     * Placeholder shows while Glide loads, the error drawable replaces it on failure, and
     * circleCrop is added only for round images.
     */
    private RequestOptions getRequestOption(int placeHolderRes, int errorRes, boolean roundImage) {
        RequestOptions options = new RequestOptions();
        options.placeholder(placeHolderRes);
        options.error(errorRes);

        if (roundImage)
            options.circleCrop();

        return options;
    }

    /**
     * Returns true when storage writing is allowed, which includes every device below API 23.
     * Otherwise it fires request code 1 and returns false, so the caller's action is skipped and
     * must be tapped again after the grant.
     */
    private boolean checkPermission() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            result = false;

        }
        return result;
    }

    /**
     * Both coarse and fine location must be granted for this to return true.
     */
    private boolean checkPermissionForCoarseLocation() {
        int coarseLocationPermissionState = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        int fineLocationPermissionState = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);

        return coarseLocationPermissionState == PackageManager.PERMISSION_GRANTED && fineLocationPermissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Request code 2 is answered in onRequestPermissionsResult, which restarts location updates.
     */
    private void requestPermissionForLocation() {
        String[] permission = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION
                , Manifest.permission.ACCESS_FINE_LOCATION};
        ActivityCompat.requestPermissions(this, permission, 2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // A result of 0 is PERMISSION_GRANTED; any other answer shows a dialog whose
                // button ends the screen, so it cannot be used without storage access.
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    Log.v("aacc", "Permission: " + permissions[0] + "was " + grantResults[0]);
                } else {
                    Obj_Dialog.showCustomMessageDialog(context, getString(R.string.app_name), "Please allow permission", new Obj_Dialog.BtnOnclickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UpdateBranchActivity.this.finish();
                        }
                    });
                }
                break;
            case 2:
                // Any non-empty answer retries the location request with the client from
                // initGoogleApi and the request from onConnected; an exception from either being
                // unset, or from refused access, is caught and dropped.
                if (grantResults.length > 0) {
                    try {
                        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                        location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                    } catch (Exception e) {
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.iv:
                onImageClick();
                break;
            case R.id.et_state:
                shouldHitStateListing();
                break;
            case R.id.btn_currentLocation:
                // The permission request is asynchronous, so initGoogleApi runs at once either
                // way, and a later grant restarts updates in the case 2 handler.
                if (!checkPermissionForCoarseLocation()) {
                    requestPermissionForLocation();
                }
                try {
                    initGoogleApi();
                } catch (Exception e) {
                }
                break;
            case R.id.tv_update:
                hitApi();
                break;
        }
    }

    /**
     * The first tap only fetches; onSuccess caches the list, and a later tap opens the picker. For
     * example, tap one sends the request, and tap two shows the dialog.
     */
    private void shouldHitStateListing() {
        if (state_listing == null) {
            hitStateApi();
        } else {

            // toArray fills and returns the exact-size array, so the dialog index maps straight to
            // a state name.
            final String[] array = new String[state_listing.getList().size()];
            final String[] temp_array = state_listing.getList().toArray(array);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("State");
            builder.setItems(temp_array, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((EditText) findViewById(R.id.et_state)).setText(temp_array[which]);
                }
            });
            builder.show();
        }
    }

    private void hitStateApi() {
        if (!Obj_InternetConnection.isConnected(context)) {
            Toast.makeText(context, "No internet connection", Toast.LENGTH_LONG).show();
        } else {
            // The loading view is handed to the API helper, and onSuccess or onFailure hide it
            // again when the reply comes.
            ShangAPI.getInstance(context).getCustomerUpdateNeededAPI(findViewById(R.id.pb_loading), this);
        }
    }

    /**
     * Builds the request from the chosen field, always appends the branch id, and sends it. The
     * branch checks use equalsIgnoreCase, while setViewToDifferentType matches keys exactly.
     */
    private void hitApi() {
        RequestParams params = new RequestParams();

        final String update_key = getIntent().getStringExtra(KEY_UPDATE_VALUE);
        // Logo and background upload whatever bitmap the image view holds, either the Glide-loaded
        // one or a newly picked image.
        if (update_key.equalsIgnoreCase(KEY_UPDATE_BACKGROUND) || update_key.equalsIgnoreCase(KEY_UPDATE_LOGO)) {
            ImageView iv = findViewById(R.id.iv);
            Bitmap weddingImg = ((BitmapDrawable) iv.getDrawable()).getBitmap();
            File file = saveBitmapToFile(weddingImg);
            try {
                // RequestParams throws FileNotFoundException when the file is absent, for example
                // after a failed write was deleted; the dialog shows the exception and no request
                // is sent.
                params.put(update_key, new File(file.getAbsolutePath()), "image/jpg");
            } catch (Exception e) {
                Obj_Dialog.showCustomMessageDialog(context, getString(R.string.app_name), "throwable==> " + String.valueOf(e));
                return;
            }
        } else if (update_key.equalsIgnoreCase(KEY_UPDATE_SERVICE_TYPE)) {
            try {
                ArrayList<String> list = new ArrayList<>();
                CheckBox cb;
                LinearLayout ll_rb = findViewById(R.id.ll_rb);
                // Only CheckBox children count; with "Food" and "Retail" ticked, the list holds
                // those two labels and goes out under service_type.
                for (int i = 0; i < ll_rb.getChildCount(); i++) {
                    if (ll_rb.getChildAt(i) instanceof CheckBox) {
                        cb = (CheckBox) ll_rb.getChildAt(i);
                        if (cb.isChecked()) {
                            list.add(cb.getText().toString());
                        }
                    }
                }
                params.put(KEY_UPDATE_SERVICE_TYPE, list);
            } catch (Exception e) {

            }
        } else if (update_key.equalsIgnoreCase(KEY_UPDATE_ADDRESS)) {
            // The stored latitude, longitude, email and mobile are sent with the edited address,
            // so the request carries the full contact set with one value changed.
            findViewById(R.id.ll_address).setVisibility(View.VISIBLE);
            params.put("address", ((EditText)findViewById(R.id.et_address)).getText().toString());
            params.put("latitude", jsonObject.optString("Latitude"));
            params.put("longtitude",  jsonObject.optString("Longtitude"));
            params.put("email", jsonObject.optString("Email"));
            params.put("mobile", jsonObject.optString("Mobile"));
        } else if (update_key.equalsIgnoreCase(KEY_UPDATE_SOCIAL)) {
            final EditText et_whatsapp = findViewById(R.id.et_whatsapp);
            final EditText et_wechat = findViewById(R.id.et_wechat);
            final EditText et_line = findViewById(R.id.et_line);
            final EditText et_facebook = findViewById(R.id.et_facebook);
            final EditText et_telegram = findViewById(R.id.et_telegram);
            final EditText et_instagram = findViewById(R.id.et_instagram);

            params.put("whatsapp", et_whatsapp.getText().toString());
            params.put("wechat", et_wechat.getText().toString());
            params.put("line", et_line.getText().toString());
            params.put("facebook", et_facebook.getText().toString());
            params.put("telegram", et_telegram.getText().toString());
            params.put("instagram", et_instagram.getText().toString());
        } else if (update_key.equalsIgnoreCase(KEY_UPDATE_COORDINATE)) {
            final EditText et_latitude = findViewById(R.id.et_latitude);
            final EditText et_longitude = findViewById(R.id.et_longitude);

            // Coordinates come from the edit boxes, which the current-location button may have
            // filled, and the stored address, email and mobile are sent alongside them.
            params.put("latitude", et_latitude.getText().toString());
            params.put("longtitude", et_longitude.getText().toString());
            params.put("address", jsonObject.optString("Address"));
            params.put("email", jsonObject.optString("Email"));
            params.put("mobile", jsonObject.optString("Mobile"));
        } else if (update_key.equalsIgnoreCase(KEY_UPDATE_VOUCHER_)) {
            final EditText[] et_array = new EditText[]{
                    ((EditText) findViewById(R.id.et_voucher_1)),
                    ((EditText) findViewById(R.id.et_voucher_2)),
                    ((EditText) findViewById(R.id.et_voucher_3)),
                    ((EditText) findViewById(R.id.et_voucher_4)),
                    ((EditText) findViewById(R.id.et_voucher_5)),
                    ((EditText) findViewById(R.id.et_voucher_6))};

            // Sent as voucher_1 to voucher_6 with whitespace trimmed; empty boxes are sent as
            // empty strings, so all six parameters are always present.
            for (int i = 0; i < et_array.length; i++) {
                params.put("voucher_" + (i + 1), et_array[i].getText().toString().trim());
            }
        } else if(update_key.equalsIgnoreCase(KEY_UPDATE_MOBILE)) {
            // Like the address case, the edited mobile is sent together with the stored
            // coordinates, address and email.
            params.put(KEY_UPDATE_MOBILE, ((EditText)findViewById(R.id.et)).getText().toString());
            params.put("latitude", jsonObject.optString("Latitude"));
            params.put("longtitude", jsonObject.optString("Longtitude"));
            params.put("address", jsonObject.optString("Address"));
            params.put("email", jsonObject.optString("Email"));
        } else if(update_key.equalsIgnoreCase(KEY_UPDATE_STORE_FRONT)){
            final EditText et = findViewById(R.id.et);

            // Store front sends the stored contact fields plus the image, uploaded under the key
            // "store_front".
            params.put("mobile", jsonObject.optString("Mobile"));
            params.put("latitude", jsonObject.optString("Latitude"));
            params.put("longtitude",  jsonObject.optString("Longtitude"));
            params.put("address",jsonObject.optString("Address"));
            params.put("email", jsonObject.optString("Email"));
            ImageView iv = findViewById(R.id.iv);
            Bitmap weddingImg = ((BitmapDrawable) iv.getDrawable()).getBitmap();
            File file = saveBitmapToFile(weddingImg);
            try {
                params.put(update_key, new File(file.getAbsolutePath()), "image/jpg");
            } catch (Exception e) {
                Obj_Dialog.showCustomMessageDialog(context, getString(R.string.app_name), "throwable==> " + String.valueOf(e));
                return;
            }
        } else {
            // Plain text fields send the edit box under the key itself; for example, the name key
            // sends name=<text>.
            final EditText et = findViewById(R.id.et);
            params.put(update_key, et.getText().toString());
        }

        params.put("id", jsonObject.optString("BranchID"));
        // The reply reaches onSuccess, and since it carries no State_Listing or
        // BusinessTypeListing, its text goes to decodeJson.
        ShangAPI.getInstance(context).getUpdateBranchAPI(findViewById(R.id.pb_loading), params, this);
    }

    /**
     * Writes the bitmap as a full-quality JPEG named image.jpg at the external storage root,
     * reusing the same path for every upload.
     */
    private File saveBitmapToFile(Bitmap b) {
        // Writing here needs WRITE_EXTERNAL_STORAGE, which init requests through checkPermission.
        String root = Environment.getExternalStorageDirectory().toString();
        File f = new File(root, "image.jpg");
        // The old file is removed first, so an image from an earlier upload never stands in for
        // this one.
        if (f.exists()) f.delete();

        OutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
            b.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            Log.v("ffpp", "ffpp==eee>>" + e);
            try { if (fOut != null) fOut.close(); } catch (Exception ignored) {}
            f.delete(); // not written: nothing to upload, which the caller reports
        }

        return f;
    }

    /**
     * When permission is still pending, the tap only triggers the request, and the user taps the
     * image again to pick.
     */
    private void onImageClick() {
        if (checkPermission()) {
            ImagePicker.pickImage(UpdateBranchActivity.this, "Select your image:");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ImagePicker turns the returned intent into a bitmap; a null result leaves the current
        // image in place.
        Bitmap bitmap = ImagePicker.getImageFromResult(UpdateBranchActivity.this, requestCode, resultCode, data);
        if (bitmap != null) {
            ImageView iv = findViewById(R.id.iv);
            iv.setImageBitmap(bitmap);
        }
    }

    /**
     * Hides the spinner through runOnUiThread, which works from any thread, then routes the reply
     * by type.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString, Object object) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.pb_loading).setVisibility(View.GONE);
            }
        });
        // Typed replies are checked before the raw string, so a state or business-type reply never
        // reaches decodeJson.
        if (object != null && object instanceof State_Listing) {
            state_listing = ((State_Listing) object);
        } else if (object != null && object instanceof BusinessTypeListing) {
            businessTypeListing = ((BusinessTypeListing) object);
            initBusinessType();
        } else if (responseString != null) {
            decodeJson(responseString);
        }
    }

    /**
     * Rebuilds the service-type checkboxes on the UI thread, ticking those that match the saved
     * types.
     */
    private void initBusinessType() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    LinearLayout ll_rb = findViewById(R.id.ll_rb);
                    // Existing children are cleared first, so a repeated reply does not duplicate
                    // the boxes.
                    ll_rb.removeAllViews();
                    for (int i = 0; i < businessTypeListing.getList().size(); i++) {
                        final BusinessTypeListing.BusinessType_Item item = businessTypeListing.getList().get(i);
                        final CheckBox cb = new CheckBox(context);
                        cb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        cb.setText(item.getName());

                        try {
                            JSONArray jsonArray = new JSONArray(companyDetail.getType());
                            String tt;
                            for (int j = 0; j < jsonArray.length(); j++) {
                                tt = jsonArray.getString(j);
                                Log.v("ffkk", "ffkk==3333>>" + tt + "|||||||" + cb.getText().toString());
                                // The match ignores case, so a saved type "food" ticks a box
                                // labelled "Food"; unparsable saved types leave the box unticked
                                // but still add it.
                                if (cb.getText().toString().equalsIgnoreCase(tt)) {
                                    cb.setChecked(true);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                        }
                        ll_rb.addView(cb);
                    }
                } catch (Exception e) {
                    Log.v("ffkk", "ffkk==ee>>" + e);
                }
            }
        });
    }

    /**
     * Shows the server's "result" text, and once its button is pressed, returns RESULT_OK and
     * closes only on success.
     */
    private void decodeJson(final String data) {
        try {
            // This local object shadows the field holding the branch record.
            JSONObject jsonObject = new JSONObject(data);
            final String result = jsonObject.optString("result");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Obj_Dialog.showCustomMessageDialog(context, UpdateBranchActivity.this.getString(R.string.app_name), result, new Obj_Dialog.BtnOnclickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // contains is case-sensitive: "update success" closes the screen but
                            // "Success" does not, and any other text keeps the screen open for
                            // another try.
                            if (result.contains("success")) {
                                setResult(RESULT_OK);
                                UpdateBranchActivity.this.finish();
                            }
                        }
                    });

                }
            });

        } catch (Exception e) {
            Log.v("aabb", "aabb==wwee>>" + e);
        }
    }


    @Override
    public void onFailure(int statusCode, Header[] headers, final String responseString, final Throwable throwable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.pb_loading).setVisibility(View.GONE);
                // String concatenation prints a null response or throwable as the word "null"
                // instead of throwing.
                Obj_Dialog.showCustomMessageDialog(context, getString(R.string.app_name), responseString + "\nThrowable==>" + String.valueOf(throwable));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
    }

    private void initGoogleApi() {
        if (mGoogleApiClient != null) mGoogleApiClient.disconnect(); // an earlier tap's client is let go
        // A client is built per tap; connect is asynchronous, and onConnected runs once the
        // connection succeeds.
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        try {
            LocationServices
                    .FusedLocationApi
                    .requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            // The last known fix is only stored; the text fields are filled solely by
            // onLocationChanged.
            location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        } catch (Exception e) {
        }
        if (location != null) {
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Disconnecting on the first fix means one reading fills the fields, and the next tap
        // builds a new client.
        this.location = location;

        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }

        try {
            final EditText et_latitude = findViewById(R.id.et_latitude);
            final EditText et_longitude = findViewById(R.id.et_longitude);
            // Concatenating with "" gives the plain decimal text of the double; for example, 3.139
            // becomes "3.139".
            et_latitude.setText(location.getLatitude() + "");
            et_longitude.setText(location.getLongitude() + "");
        } catch (Exception e) {
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // The replacement client is built without connect(), and the next current-location tap
        // replaces it again through initGoogleApi.
        buildGoogleApiClient();
    }

    /**
     * Synchronized on the activity; it only builds a client and stores it in mGoogleApiClient.
     */
    synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }
}
