/*
 * Runs the member sign-up screen: it themes the header and status bar from the stored company
 * settings, lets the user pick a birth date, checks the form, then sends it through ShangAPI with
 * itself as the callback. A register reply with a null object makes it call the login API with the
 * same email and password. The login reply, with a non-null object, closes the login screen if one
 * is open and then this screen. Any failure delivered to this callback is shown in a message
 * dialog.
 */
package com.tordeza.merchantapp.shang;

import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MemberRegisterActivity extends AppCompatActivity implements View.OnClickListener,
        ShangAPI.HttpPostCallback {

    /**
     * Static reference to the running instance, set in onCreate and reset to null in onDestroy, so
     * it is null while no instance is alive.
     */
    public static MemberRegisterActivity activity;
    private Context context;
    private CompanyDetail companyDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_register);

        activity = this;
        context = MemberRegisterActivity.this;
        companyDetail = new CompanyDetail(context);
        Obj_MainThread.mainThreadError();

        init();
    }

    private void init() {
        ((TextView)findViewById(R.id.tv_title)).setText("MEMBER REGISTER");
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
        findViewById(R.id.et_dob).setOnClickListener(this);

        ImageView iv_logo = findViewById(R.id.iv_logo);

        // Shows the company logo cropped to a circle; icon_shang is shown while it loads and stays
        // if loading fails.
        Glide.with(context).load(companyDetail.getLogo())
                .apply(getRequestOption(R.mipmap.icon_shang, R.mipmap.icon_shang, true))
                .into(iv_logo);

        try {
            CompanyDetail companyDetail = new CompanyDetail(context);
            RelativeLayout rl_top = findViewById(R.id.rl_top);
            // Null or empty theme text falls back to color_red_1. Text that Color.parseColor
            // rejects throws, and the catch below then skips all theming, so the header keeps its
            // layout background and the status bar is left as it is.
            if (companyDetail.getThemeBackground()!=null && !companyDetail.getThemeBackground().isEmpty()) {
                rl_top.setBackgroundColor(Color.parseColor(companyDetail.getThemeBackground()));
            }else {
                rl_top.setBackgroundColor(ContextCompat.getColor(context,R.color.color_red_1));
            }
            // setStatusBarColor exists only from API 21, so older devices keep their default
            // status bar.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The bar colour is read back from the header: setBackgroundColor leaves a
                // ColorDrawable as the background, so the cast holds and header and status bar
                // match.
                Window window = getWindow();
                // enable status bar tint
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // tint the status bar with the theme colour
                window.setStatusBarColor(((ColorDrawable) rl_top.getBackground()).getColor());
            }
        }catch (Exception e) {}
    }

    /**
     * Builds the Glide options: placeHolderRes is drawn while loading, errorRes if the load fails,
     * and roundImage adds a circle crop.
     */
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
            case R.id.btn_register:
                actionHitApi();
                break;
            case R.id.et_dob:
                // to show dob chooser.
                EditText et_dob = findViewById(R.id.et_dob);

                // month is zero-based, so -1 marks "not set"
                int date=0, month=-1,year=0;

                // Reopens the picker at the date already shown, which onDateSet writes as
                // dd-MM-yyyy: "05-03-1990" splits into [05, 03, 1990], giving year 1990, month 3 -
                // 1 = 2 and date 5. Pattern.quote makes split treat the dash literally. A parse
                // failure stops at the failing field, and any field not yet set keeps its marker.
                if (!et_dob.getText().toString().isEmpty()) {
                    try {
                        year = Integer.parseInt(et_dob.getText().toString().split(Pattern.quote("-"))[2]);
                        month = (Integer.parseInt(et_dob.getText().toString().split(Pattern.quote("-"))[1])  - 1);
                        date = Integer.parseInt(et_dob.getText().toString().split(Pattern.quote("-"))[0]);
                    }catch (Exception e) {}
                }
                // Fields left at 0 or -1 by empty text or a failed parse are replaced with today's
                // values there.
                showDialogChooseDate(date,month,year);
                break;
        }
    }

    /**
     * A year or date of 0 or less, or a month below 0, is replaced with the current year, month or
     * day, so the picker opens at today when nothing was chosen.
     */
    private void showDialogChooseDate(int date,int month,int year){

        Calendar cal = Calendar.getInstance();

        if (year <= 0) {
            year = cal.get(Calendar.YEAR);
        }

        if (month < 0) {
            month = cal.get(Calendar.MONTH);
        }

        if (date <= 0) {
            date = cal.get(Calendar.DAY_OF_MONTH);
        }

        DatePickerDialog dialog = new DatePickerDialog(MemberRegisterActivity.this, android.R.style.Theme_Holo_Light_Dialog,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        EditText et_dob = findViewById(R.id.et_dob);

                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                        Calendar cal = Calendar.getInstance();
                        // monthOfYear is zero-based like Calendar's month, and MM prints it
                        // one-based: (1990, 2, 5) gives "05-03-1990", the shape that onClick
                        // parses back.
                        cal.set(year, monthOfYear, dayOfMonth);
                        String strDate = sdf.format(cal.getTime());
                        et_dob.setText("" + strDate);
                    }
                }, year, month, date);

        // Caps the picker at the current moment, so no birth date in the future can be chosen.
        dialog.getDatePicker().setMaxDate(new Date().getTime());
        dialog.setTitle("Date");

        // Clears the window background so only the Holo dialog panel is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Nothing is sent when the device is offline or the form fails checkIsComplete; the reply
     * comes back through onSuccess or onFailure.
     */
    private void actionHitApi() {
        // to check internet connection is available or not.
        if (!Obj_InternetConnection.isConnected(context)) {
            Toast.makeText(context,"No internet connection",Toast.LENGTH_LONG).show();
            return;
        }

        EditText et_email = findViewById(R.id.et_email);
        EditText et_name = findViewById(R.id.et_name);
        EditText et_mobile = findViewById(R.id.et_mobile);
        EditText et_dob = findViewById(R.id.et_dob);
        EditText et_password = findViewById(R.id.et_password);
        EditText et_confirmPassword = findViewById(R.id.et_confirmPassword);

        // check required field is filled or not.
        if (!checkIsComplete(et_email,et_name,et_mobile,et_dob,et_password,et_confirmPassword))
            return;

        // Passes the loading indicator view along with the raw field texts; the confirm password
        // is only used for the local check.
        ShangAPI.getInstance(context).getMemberRegisterAPI(findViewById(R.id.pb_loading),et_email.getText().toString(),
                et_name.getText().toString(),et_mobile.getText().toString(),et_dob.getText().toString(),
                et_password.getText().toString(),this);
    }

    /**
     * Checks the fields in form order and shows a Snackbar for the first problem only, returning
     * true just when every check passes. Emptiness is judged after trimming, so a field of only
     * spaces counts as empty, but the passwords are compared untrimmed: "abc " and "abc" do not
     * match.
     */
    private boolean checkIsComplete(EditText et_email,EditText et_name,EditText et_mobile,EditText et_dob,
                                    EditText et_password,EditText et_confirmPassword) {
        boolean valid = false;

        String email = et_email.getText().toString();
        String name = et_name.getText().toString();
        String mobile = et_mobile.getText().toString();
        String dob = et_dob.getText().toString();
        String password = et_password.getText().toString();
        String confirmPassword = et_confirmPassword.getText().toString();

        if (email.trim().isEmpty()) {
            Snackbar.make(et_email,"Please fill in Email",Snackbar.LENGTH_SHORT).show();
        }else if (name.trim().isEmpty()) {
            Snackbar.make(et_email,"Please fill in Name",Snackbar.LENGTH_SHORT).show();
        }else if (mobile.trim().isEmpty()) {
            Snackbar.make(et_email,"Please fill in Mobile",Snackbar.LENGTH_SHORT).show();
        }else if (dob.trim().isEmpty()) {
            Snackbar.make(et_email,"Please fill in Birthday",Snackbar.LENGTH_SHORT).show();
        }else if (password.trim().isEmpty()) {
            Snackbar.make(et_password,"Please fill in Password",Snackbar.LENGTH_SHORT).show();
        }else if (confirmPassword.trim().isEmpty()) {
            Snackbar.make(et_email,"Please fill in Confirm Password",Snackbar.LENGTH_SHORT).show();
        }else if (!password.equals(confirmPassword)) {
            Snackbar.make(et_email,"Password and Confirm Password not match",Snackbar.LENGTH_SHORT).show();
        }else {
            valid = true;
        }

        return valid;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, final String responseString, final Throwable throwable) {
        // The dialog is built inside runOnUiThread, so it is shown on the UI thread whatever
        // thread delivers the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (throwable == null) {
                    try {
                        // With no throwable the server replied, and its JSON "result" text is
                        // shown; optString gives "" if the key is absent, and a body that is not
                        // JSON shows the parse exception instead.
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
    public void onSuccess(int statusCode, Header[] headers, String responseString,final Object object) {
        // registration succeeded: log in; login succeeded: close the member screens.
        if (object == null) {
            // Logs in with the email and password still in the form, passing this activity again
            // so the login reply lands in the else branch below.
            EditText et_email = findViewById(R.id.et_email);
            EditText et_password = findViewById(R.id.et_password);

            // to hit api to get member data.
            ShangAPI.getInstance(context).getLoginAPI(et_email.getText().toString(),
                    et_password.getText().toString(),this);
        }else {
            // Closes the login screen only if its static reference shows it is still alive, then
            // closes this one.
            if (MemberLoginActivity.activity!=null) {
                MemberLoginActivity.activity.finish();
            }

            finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static reference so it does not point at a destroyed activity.
        activity = null;
    }
}
