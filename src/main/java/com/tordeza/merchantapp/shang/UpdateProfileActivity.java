/*
 * Lets a merchant edit one profile field at a time, chosen by the KEY_UPDATE_VALUE string extra,
 * and upload the change. onCreate loads the saved values from CompanyDetail,
 * setViewToDifferentType shows and prefills only the inputs for that field, and hitApi turns those
 * inputs into RequestParams sent through ShangAPI. Every reply comes back through onSuccess or
 * onFailure: a State_Listing feeds the state picker, a BusinessTypeListing builds the service-type
 * checkboxes, and any other reply is shown as a result dialog. Image fields are picked with
 * ImagePicker and written to a JPEG before upload, and the coordinate fields can be filled from
 * one fused-location fix.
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
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Acts as its own click handler, ShangAPI callback, GoogleApiClient connection listener and
 * location listener, so all these flows share the fields below.
 */
public class UpdateProfileActivity extends AppCompatActivity implements View.OnClickListener, ShangAPI.HttpPostCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Each key is a possible value of the KEY_UPDATE_VALUE extra, chosen by the caller. The same
     * value picks the layout in setViewToDifferentType and the branch in hitApi, and it is also
     * sent as update_field.
     */
    public static final String KEY_UPDATE_LOGO = "logo";
    public static final String KEY_UPDATE_STORE_FRONT = "store_front";
    public static final String KEY_UPDATE_BACKGROUND = "background";
    public static final String KEY_UPDATE_COMPANY = "company";
    public static final String KEY_UPDATE_EMAIL = "email";
    public static final String KEY_UPDATE_SERVICE = "service";
    public static final String KEY_UPDATE_MOBILE = "mobile";
    public static final String KEY_UPDATE_DESCRIPTION = "description";
    public static final String KEY_UPDATE_SERVICE_TYPE = "service_type";
    public static final String KEY_UPDATE_TNC = "tnc";
    public static final String KEY_UPDATE_ADDRESS = "address";
    public static final String KEY_UPDATE_SSM = "ssm";
    public static final String KEY_UPDATE_SOCIAL = "social"; //whatsapp,wechat,line,facebook,telegram,instagram
    public static final String KEY_UPDATE_COORDINATE = "coordinates";//latitude,longtitude
    public static final String KEY_UPDATE_VOUCHER_ = "voucher";//voucher with index number
    public static final String KEY_UPDATE_WEBSITE = "website";
    public static final String KEY_UPDATE_GST = "gst";
    /**
     * Name of the extra holding the field key. Both setViewToDifferentType and hitApi read it
     * again from the intent instead of storing it, so the extra must be present for the whole life
     * of the activity.
     */
    public static final String KEY_UPDATE_VALUE = "KEY_UPDATE_VALUE";
    private Context context;
    /**
     * Saved profile values used to prefill the inputs and to pre-check business types; it must
     * exist before init runs.
     */
    private CompanyDetail companyDetail;
    /**
     * Stays null until a State_Listing arrives in onSuccess; while it is null, tapping the state
     * field fetches it again instead of opening the picker.
     */
    private State_Listing state_listing = null;
    /**
     * Set in onSuccess and read by initBusinessType on the UI thread to build one checkbox per
     * item.
     */
    private BusinessTypeListing businessTypeListing = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profule);
        context = this;
        // Must come before init, because setViewToDifferentType reads companyDetail to prefill the
        // views.
        companyDetail = new CompanyDetail(context);
        Obj_MainThread.mainThreadError();
        init();
        // Fetched on open so the state picker already has its items by the time the user taps the
        // state field.
        hitStateApi();
    }

    private void init() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.tv_update).setOnClickListener(this);
        findViewById(R.id.iv).setOnClickListener(this);
        findViewById(R.id.btn_currentLocation).setOnClickListener(this);
        findViewById(R.id.et_state).setOnClickListener(this);
        // Asks for storage permission up front because image uploads write a file to external
        // storage; a denial closes the screen in onRequestPermissionsResult.
        checkPermission();
        setViewToDifferentType();

        try {
            // A local instance used only for the theme colour; it shadows the field of the same
            // name.
            CompanyDetail companyDetail = new CompanyDetail(context);
            RelativeLayout rl_top = (RelativeLayout) findViewById(R.id.rl_top);
            if (companyDetail.getThemeBackground() != null &&
                    !companyDetail.getThemeBackground().isEmpty()) {
                // Color.parseColor accepts forms such as "#RRGGBB"; an unparsable value throws,
                // and the catch below then skips the rest of the styling, including the status
                // bar.
                rl_top.setBackgroundColor(Color.parseColor(companyDetail.getThemeBackground()));
            } else {
                rl_top.setBackgroundColor(ContextCompat.getColor(context, R.color.color_red_1));
            }

            // Window.setStatusBarColor exists only from API 21.
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                // let the window draw the status bar background so its color can be set
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // setBackgroundColor leaves a ColorDrawable as the view's background, so this cast
                // holds and the status bar takes the same colour as the header.
                window.setStatusBarColor(((ColorDrawable) rl_top.getBackground()).getColor());
            }
        } catch (Exception e) {

        }

    }

    /**
     * Shows one of three kinds of input for the key. Image keys show the ImageView, plain text
     * keys show the single EditText, and grouped keys (address, social, coordinates, vouchers,
     * service type) hide or retitle the single row and reveal their own group. A key with no case
     * leaves the layout as inflated.
     */
    private void setViewToDifferentType() {
        ImageView iv = (ImageView) findViewById(R.id.iv);
        TextView tv = (TextView) findViewById(R.id.tv);
        EditText et = (EditText) findViewById(R.id.et);
        String update_key = getIntent().getStringExtra(KEY_UPDATE_VALUE);
        // Switching on a String throws NullPointerException if the extra is missing. Matching here
        // is case-sensitive, while hitApi uses equalsIgnoreCase.
        switch (update_key) {
            case KEY_UPDATE_BACKGROUND:
                iv.setVisibility(View.VISIBLE);
                et.setVisibility(View.GONE);
                tv.setText("Cover Page: ");
                // Glide shows the placeholder while loading and the error image on failure. hitApi
                // later uploads whatever bitmap the ImageView is showing.
                Glide.with(this)
                        .load(companyDetail.getBackground())
                        .apply(getRequestOption(R.mipmap.ic_launcher, R.mipmap.ic_launcher, false))
                        .into(iv);
                break;
            case KEY_UPDATE_LOGO:
                iv.setVisibility(View.VISIBLE);
                et.setVisibility(View.GONE);
                tv.setText("Logo: ");

                Glide.with(this)
                        .load(companyDetail.getLogo())
                        .apply(getRequestOption(R.mipmap.icon_shang, R.mipmap.icon_shang, true))
                        .into(iv);
                break;
            case KEY_UPDATE_SERVICE:
                iv.setVisibility(View.GONE);
                et.setVisibility(View.VISIBLE);
                tv.setText("Service: ");
                et.setText(companyDetail.getService());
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
            case KEY_UPDATE_SERVICE_TYPE:
                iv.setVisibility(View.GONE);
                et.setVisibility(View.GONE);
                tv.setText("Service Type: ");
                // The checkboxes in ll_rb are not created here; initBusinessType fills them once a
                // BusinessTypeListing arrives.
                findViewById(R.id.ll_rb).setVisibility(View.VISIBLE);
                break;
            case KEY_UPDATE_ADDRESS:
                iv.setVisibility(View.GONE);
                et.setVisibility(View.GONE);
                tv.setVisibility(View.GONE);
                // The state field here is read-only in practice: tapping it opens the list from
                // shouldHitStateListing.
                findViewById(R.id.ll_address).setVisibility(View.VISIBLE);
                ((EditText) findViewById(R.id.et_address)).setText(companyDetail.getAddress());
                ((EditText) findViewById(R.id.et_postcode)).setText(companyDetail.getPostCode());
                ((EditText) findViewById(R.id.et_area)).setText(companyDetail.getArea());
                ((EditText) findViewById(R.id.et_state)).setText(companyDetail.getState());
                break;
            case KEY_UPDATE_MOBILE:
                iv.setVisibility(View.GONE);
                et.setVisibility(View.VISIBLE);
                tv.setText("Mobile: ");
                et.setText(companyDetail.getMobile());
                break;
            case KEY_UPDATE_EMAIL:
                iv.setVisibility(View.GONE);
                et.setVisibility(View.VISIBLE);
                tv.setText("Email: ");
                et.setText(companyDetail.getEmail());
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
                ((EditText) findViewById(R.id.et_whatsapp)).setText(companyDetail.getWhatsapp());
                ((EditText) findViewById(R.id.et_wechat)).setText(companyDetail.getWechat());
                ((EditText) findViewById(R.id.et_line)).setText(companyDetail.getLine());
                ((EditText) findViewById(R.id.et_facebook)).setText(companyDetail.getFacebook());
                ((EditText) findViewById(R.id.et_telegram)).setText(companyDetail.getTelegram());
                ((EditText) findViewById(R.id.et_instagram)).setText(companyDetail.getInstagram());
                break;
            case KEY_UPDATE_COORDINATE:
                iv.setVisibility(View.GONE);
                et.setVisibility(View.GONE);
                tv.setVisibility(View.GONE);
                findViewById(R.id.ll_location).setVisibility(View.VISIBLE);
                ((EditText) findViewById(R.id.et_latitude)).setText(companyDetail.getLatitude());
                ((EditText) findViewById(R.id.et_longitude)).setText(companyDetail.getLongtitude());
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
                tv.setText("Vouchers: ");
                findViewById(R.id.ll_vouchers).setVisibility(View.VISIBLE);

                try {
                    // The six fields map by position to the stored JSON array; for example,
                    // ["A","B"] fills fields 1 and 2 and leaves 3 to 6 empty. Unparsable JSON, or
                    // a seventh entry, throws into the catch, which keeps whatever was already
                    // filled.
                    EditText[] et_array = {(EditText) findViewById(R.id.et_voucher_1), (EditText) findViewById(R.id.et_voucher_2), (EditText) findViewById(R.id.et_voucher_3)
                            , (EditText) findViewById(R.id.et_voucher_4), (EditText) findViewById(R.id.et_voucher_5), (EditText) findViewById(R.id.et_voucher_6)};
                    JSONArray jsonArray = new JSONArray(companyDetail.getVoucherArray());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        et_array[i].setText(jsonArray.getString(i));
                    }
                } catch (Exception e) {

                }
                break;
            case KEY_UPDATE_STORE_FRONT:
                iv.setVisibility(View.VISIBLE);
                et.setVisibility(View.GONE);
                tv.setText("Store Front: ");
                Glide.with(this)
                        .load(companyDetail.getStoreFront())
                        .apply(getRequestOption(R.mipmap.icon_shang, R.mipmap.icon_shang, false))
                        .into(iv);
                break;
        }
    }

    /**
     * Builds Glide options with the same image as placeholder and error. For example, the logo
     * passes icon_shang twice with roundImage true, so it also gets a circle crop.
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
     * Returns true below API 23, where storage permission is granted at install, or when it is
     * already granted. Otherwise it starts request code 1 and returns false, so the caller does
     * nothing on this tap.
     */
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(UpdateProfileActivity.this, new
                        String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        return true;
    }

    /**
     * True only when both coarse and fine location are granted.
     */
    private boolean checkPermissionForCoarseLocation() {
        int coarseLocationPermissionState = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        int fineLocationPermissionState = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        return coarseLocationPermissionState == PackageManager.PERMISSION_GRANTED &&
                fineLocationPermissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Request code 2 is answered in onRequestPermissionsResult, which retries starting location
     * updates.
     */
    private void requestPermissionForLocation() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION}, 2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the storage request from checkPermission; an empty or denied result shows a
        // dialog whose button closes the activity.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.v("aacc", "Permission: " + permissions[0] + "was " + grantResults[0]);
            } else {
                Obj_Dialog.showCustomMessageDialog(context, getString(com.mvc.imagepicker.R.string.app_name), "Please allow permission", new Obj_Dialog.BtnOnclickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                });
            }
        } else if (requestCode == 2) { //ACCESS_COARSE_LOCATION , ACCESS_FINE_LOCATION
            // Code 2 is location. The button tap connects the client right after asking, so
            // onConnected may already have run without permission; this retry starts updates once
            // an answer exists. Any failure, such as a SecurityException, is swallowed.
            if (grantResults.length > 0) {
                try {
                    LocationServices.FusedLocationApi.requestLocationUpdates(
                            mGoogleApiClient, mLocationRequest, this);
                    location = LocationServices.FusedLocationApi.getLastLocation(
                            mGoogleApiClient);
                } catch (Exception e) {

                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the five views registered in init reach this switch.
        switch (view.getId()) {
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
                // The connection is started whether or not permission is granted yet; the request
                // code 2 handler covers the case where the user grants it afterwards.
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
     * Works lazily: if the listing has not arrived, this tap only starts a fetch, and the user
     * must tap again after onSuccess stores it.
     */
    private void shouldHitStateListing() {
        if (state_listing == null) {
            hitStateApi();
            return;
        }
        // toArray fills and returns the correctly sized array, so temp_array indexes line up with
        // the dialog item positions used in the click handler.
        final String[] array = new String[state_listing.getList().size()];
        final String[] temp_array = state_listing.getList().toArray(array);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("State");
//Creating dialog box
        builder.setItems(temp_array, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                ((EditText) findViewById(R.id.et_state)).setText(temp_array[item]);
            }
        });
        builder.show();
    }

    private void hitStateApi() {
        if (!Obj_InternetConnection.isConnected(context)) {
            Toast.makeText(context, "No internet connection", Toast.LENGTH_LONG).show();
            return;
        }
        // The progress view is handed to ShangAPI; onSuccess and onFailure hide it again.
        ShangAPI.getInstance(context).getCustomerUpdateNeededAPI(findViewById(R.id.pb_loading), this);
    }

    /**
     * Builds the request body for the current key and posts it. Most branches read the on-screen
     * inputs; every path that reaches the post also adds update_field with the key.
     */
    private void hitApi() {
        RequestParams params = new RequestParams();
        String update_key = getIntent().getStringExtra(KEY_UPDATE_VALUE);
        // Matching is case-insensitive here, so a key such as "LOGO" would upload an image even
        // though the case-sensitive switch in setViewToDifferentType would not have shown one.
        if (update_key.equalsIgnoreCase(KEY_UPDATE_BACKGROUND)
                || update_key.equalsIgnoreCase(KEY_UPDATE_LOGO)) {
            ImageView iv = (ImageView) findViewById(R.id.iv);
            // Reads back whatever is displayed: a bitmap chosen in onActivityResult, or the image
            // Glide loaded from the saved profile.
            Bitmap bitmap = ((BitmapDrawable) iv.getDrawable()).getBitmap();
            File file = saveBitmapToFile(bitmap);

            try {
                // RequestParams.put with a File throws FileNotFoundException when the file is
                // absent, which is how a failed write in saveBitmapToFile reaches this dialog and
                // stops the upload.
                params.put(update_key, new File(file.getAbsolutePath()), "image/jpg");
            } catch (Exception e) {
                Obj_Dialog.showCustomMessageDialog(context, getString(com.mvc.imagepicker.R.string.app_name), "throwable==> " + String.valueOf(e));
                return;
            }
        } else if (update_key.equalsIgnoreCase(KEY_UPDATE_SERVICE_TYPE)) {
            // Sends the labels of the checked boxes. For example, if "Food" and "Retail" are
            // checked, the list is ["Food","Retail"]; with none checked, an empty list is sent.
            try {
                ArrayList<String> list = new ArrayList<>();
                LinearLayout ll_rb = (LinearLayout) findViewById(R.id.ll_rb);
                for (int i = 0; i < ll_rb.getChildCount(); i++) {
                    if (ll_rb.getChildAt(i) instanceof CheckBox) {
                        CheckBox cb = (CheckBox) ll_rb.getChildAt(i);
                        if (cb.isChecked()) {
                            list.add(cb.getText().toString());
                        }
                    }
                }
                params.put(KEY_UPDATE_SERVICE_TYPE, list);
            } catch (Exception e) {

            }
        } else if (update_key.equalsIgnoreCase(KEY_UPDATE_ADDRESS)) {
            findViewById(R.id.ll_address).setVisibility(View.VISIBLE);
            EditText et_address = (EditText) findViewById(R.id.et_address);
            EditText et_postcode = (EditText) findViewById(R.id.et_postcode);
            EditText et_area = (EditText) findViewById(R.id.et_area);
            EditText et_state = (EditText) findViewById(R.id.et_state);
            // One key fans out into four server fields with their own names; the key itself still
            // goes only into update_field.
            params.put("address", et_address.getText().toString());
            params.put("postcode", et_postcode.getText().toString());
            params.put("area", et_area.getText().toString());
            params.put("state", et_state.getText().toString());
        } else if (update_key.equalsIgnoreCase(KEY_UPDATE_SOCIAL)) {
            EditText et_whatsapp = (EditText) findViewById(R.id.et_whatsapp);
            EditText et_wechat = (EditText) findViewById(R.id.et_wechat);
            EditText et_line = (EditText) findViewById(R.id.et_line);
            EditText et_facebook = (EditText) findViewById(R.id.et_facebook);
            EditText et_telegram = (EditText) findViewById(R.id.et_telegram);
            EditText et_instagram = (EditText) findViewById(R.id.et_instagram);
            params.put("whatsapp", et_whatsapp.getText().toString());
            params.put("wechat", et_wechat.getText().toString());
            params.put("line", et_line.getText().toString());
            params.put("facebook", et_facebook.getText().toString());
            params.put("telegram", et_telegram.getText().toString());
            params.put("instagram", et_instagram.getText().toString());
        } else if (update_key.equalsIgnoreCase(KEY_UPDATE_COORDINATE)) {
            EditText et_latitude = (EditText) findViewById(R.id.et_latitude);
            EditText et_longitude = (EditText) findViewById(R.id.et_longitude);
            params.put("latitude", et_latitude.getText().toString());
            params.put("longtitude", et_longitude.getText().toString());
        } else if (update_key.equalsIgnoreCase(KEY_UPDATE_VOUCHER_)) {
            EditText[] et_array = {(EditText) findViewById(R.id.et_voucher_1), (EditText) findViewById(R.id.et_voucher_2), (EditText) findViewById(R.id.et_voucher_3)
                    , (EditText) findViewById(R.id.et_voucher_4), (EditText) findViewById(R.id.et_voucher_5), (EditText) findViewById(R.id.et_voucher_6)};
            // Always sends all six, trimmed, as voucher_1 to voucher_6; empty fields go as empty
            // strings, so the server receives the full set each time.
            for (int i = 0; i < et_array.length; i++) {
                params.put("voucher_" + (i + 1), et_array[i].getText().toString().trim());
            }
        } else if (update_key.equalsIgnoreCase(KEY_UPDATE_STORE_FRONT)) {
            ImageView iv = (ImageView) findViewById(R.id.iv);
            Bitmap bitmap = ((BitmapDrawable) iv.getDrawable()).getBitmap();
            File file = saveBitmapToFile(bitmap);

            try {
                params.put(update_key, new File(file.getAbsolutePath()), "image/jpg");
            } catch (Exception e) {
                Obj_Dialog.showCustomMessageDialog(context, getString(com.mvc.imagepicker.R.string.app_name), "throwable==> " + String.valueOf(e));
                return;
            }
        } else {
            // Covers every single-text key, such as company, email, mobile, website, tnc,
            // description and service, sending the text under the key itself. For example, key
            // "email" sends email=<text> plus update_field=email.
            EditText et = (EditText) findViewById(R.id.et);
            params.put(update_key, et.getText().toString());
        }
        params.put("update_field", update_key);
        ShangAPI.getInstance(context).getCustomerUpdateAPI(findViewById(R.id.pb_loading), params, this);
    }

    /**
     * Compresses the bitmap as a JPEG at quality 100 to one fixed file, image.jpg, at the root of
     * external storage. Every upload overwrites the same path, so one upload's file is replaced by
     * the next.
     */
    private File saveBitmapToFile(Bitmap bitmap) {
        String path = Environment.getExternalStorageDirectory().toString();
        OutputStream fOut = null;
        File file = new File(path, "image.jpg");
        // Removing the old file first means an earlier upload's image cannot remain at this path
        // if the new write fails.
        if (file.exists())
            file.delete();
        try {
            fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            Log.v("ffpp", "ffpp==eee>>" + e);
            // The stream is closed on the error path too, so the file handle is released before
            // the delete below.
            try { if (fOut != null) fOut.close(); } catch (Exception ignored) {}
            file.delete(); // not written: nothing to upload, which the caller reports
        }
        return file;
    }

    /**
     * The picker opens only once storage permission is held, because the later upload writes to
     * external storage.
     */
    private void onImageClick() {
        if (checkPermission()) {
            ImagePicker.pickImage(this, "Select your image:");
        }
    }

    /**
     * ImagePicker returns null for other request codes or a cancelled pick, and the displayed
     * image is then left as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //return bitmap.
        Bitmap bitmap = ImagePicker.getImageFromResult(this, requestCode, resultCode, data);
        if (bitmap != null) {
            ImageView iv = (ImageView) findViewById(R.id.iv);
            iv.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString, final Object object) {
        runOnUiThread(new Runnable() {
            public void run() {
                findViewById(R.id.pb_loading).setVisibility(View.GONE);
            }
        });

        if (object != null && object instanceof State_Listing) {
            this.state_listing = (State_Listing) object;
            return;
        } else if (object != null && object instanceof BusinessTypeListing) {
            this.businessTypeListing = (BusinessTypeListing) object;
            // Builds the checkbox list as soon as the business types arrive, even when another
            // field is being edited, since ll_rb stays hidden then.
            initBusinessType();
            return;
        }
        if (responseString != null)
            decodeJson(responseString);
    }

    /**
     * Rebuilds ll_rb from businessTypeListing, one checkbox per item, pre-checking items whose
     * name matches an entry of the saved type JSON array, ignoring case. For example, a saved
     * value of ["food"] checks the item named "Food". removeAllViews keeps a repeated response
     * from adding duplicate boxes.
     */
    private void initBusinessType() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    LinearLayout ll_rb = (LinearLayout) findViewById(R.id.ll_rb);
                    ll_rb.removeAllViews();
                    for (int i = 0; i < businessTypeListing.getList().size(); i++) {
                        BusinessTypeListing.BusinessType_Item item = businessTypeListing.getList().get(i);
                        CheckBox cb = new CheckBox(context);
                        cb.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        cb.setText(item.getName());

                        try {
                            // The saved types are parsed again for each checkbox; a parse failure
                            // only leaves that box unchecked.
                            JSONArray jsonArray = new JSONArray(companyDetail.getType());
                            for (int j = 0; j < jsonArray.length(); j++) {
                                String s = jsonArray.getString(j);
                                Log.v("ffkk", "ffkk==3333>>" + s + "|||||||" + cb.getText().toString());
                                if (cb.getText().toString().equalsIgnoreCase(s)) {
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
     * Shows the reply's "result" text in a dialog. Pressing its button closes the screen with
     * RESULT_OK only when the text contains "success", for example "Update success"; a message
     * such as "Invalid email" leaves the form open for another try. A reply that is not JSON is
     * only logged.
     */
    private void decodeJson(String responseString) {
        try {
            JSONObject obj = new JSONObject(responseString);
            final String result = obj.optString("result");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Obj_Dialog.showCustomMessageDialog(context, getString(com.mvc.imagepicker.R.string.app_name), result, new Obj_Dialog.BtnOnclickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (result.contains("success")) {
                                setResult(RESULT_OK);
                                finish();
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
            public void run() {
                findViewById(R.id.pb_loading).setVisibility(View.GONE);
                Obj_Dialog.showCustomMessageDialog(context, getString(com.mvc.imagepicker.R.string.app_name), responseString + "\nThrowable==>" + String.valueOf(throwable));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location client when the screen goes away, so no further callbacks arrive
        // after destroy.
        if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
    }

    /**
     * Replaced on each location-button tap by initGoogleApi, and by buildGoogleApiClient after a
     * failed connection; onLocationChanged disconnects it after the first fix.
     */
    protected GoogleApiClient mGoogleApiClient;

    private LocationRequest mLocationRequest;
    /**
     * The most recent fix, written by onConnected, by the permission handler and by
     * onLocationChanged.
     */
    private Location location;

    /**
     * connect returns at once; the result arrives later through onConnected or onConnectionFailed.
     */
    private void initGoogleApi() {
        if (mGoogleApiClient != null) mGoogleApiClient.disconnect(); // an earlier tap's client is let go
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        //request for location updates

        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Asks for continuous high-accuracy updates delivered to onLocationChanged, then reads the
        // last known fix, which may be null when none is cached.
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
            location = LocationServices.FusedLocationApi.getLastLocation(
                    mGoogleApiClient);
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
        // Treats location as one-shot: the first fix disconnects the client, which ends the
        // updates, and the fields are filled once.
        this.location = location;
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        try {
            EditText et_latitude = (EditText) findViewById(R.id.et_latitude);
            EditText et_longitude = (EditText) findViewById(R.id.et_longitude);
            // Appending "" produces Double.toString of the value, for example "3.139" rather than
            // a fixed number of decimals; hitApi later sends these strings as they are.
            et_latitude.setText(location.getLatitude() + "");
            et_longitude.setText(location.getLongitude() + "");
        } catch (Exception e) {

        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Replaces the client with a freshly built one without connecting it; another
        // location-button tap goes through initGoogleApi, which connects a new client.
        buildGoogleApiClient();
    }


    /**
     * Builds a client with the same API and listeners as initGoogleApi but does not connect it. It
     * is synchronized on the activity instance.
     */
    synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }
}
