/*
 * Shows the merchant's home screen from a locally stored company record: header colour, opening
 * hours, images, service tags, up to six vouchers, contact details, share buttons and an optional
 * branch list. Edit buttons appear only while a merchant is logged in. setValue redraws everything
 * from that record and runs when the view is created, on every resume and after certain network
 * successes. Each edit button opens an update screen with request code 4321, and returning from it
 * reloads company details from the server. Phone calls and image sharing go through runtime
 * permission requests, whose results come back to onRequestPermissionsResult, which resumes the
 * pending action using state kept in fields.
 */
package com.tordeza.merchantapp.shang.fragment.fragmentHome;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.flexbox.FlexboxLayout;
import com.tordeza.merchantapp.IPSstandard.R;
import com.tordeza.merchantapp.shang.MemberLoginActivity;
import com.tordeza.merchantapp.shang.ScanQrCodeActivity;
import com.tordeza.merchantapp.shang.UpdateBranchActivity;
import com.tordeza.merchantapp.shang.UpdateProfileActivity;
import com.tordeza.merchantapp.shang.UpdateScheduleActivity;
import com.tordeza.merchantapp.shang.VoucherQrCodeActivity;
import com.tordeza.merchantapp.shang.entity.CompanyDetail;
import com.tordeza.merchantapp.shang.support.MerchantProfile;
import com.tordeza.merchantapp.shang.support.ShangAPI;
import com.tordeza.merchantapp.shang.support.UserProfile;
import com.tordeza.merchantapp.shang.util.Obj_Animation;
import com.tordeza.merchantapp.shang.util.Obj_Dialog;
import com.tordeza.merchantapp.shang.util.Obj_EncodeQrCode;
import com.tordeza.merchantapp.shang.util.Obj_InternetConnection;
import com.tordeza.merchantapp.shang.util.Obj_MainThread;
import com.tordeza.merchantapp.shang.util.Obj_Share;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for every button wired in init, as the callback for ShangAPI
 * requests, and as the swipe-to-refresh listener, so all three kinds of event meet in this one
 * object.
 */
public class FragmentHome extends Fragment implements View.OnClickListener, ShangAPI.HttpPostCallback, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set in onCreateView from getContext; every helper below reads it and assumes the view has
     * already been created.
     */
    private Context context;
    /**
     * Inflated layout; every lookup by id in this class goes through it, including those made from
     * network callbacks.
     */
    private View rootView;
    private AQuery aq;
    /**
     * Set by shareImage just before a storage permission check, and invoked from
     * onRequestPermissionsResult so the share can carry on once the user answers.
     */
    private OnPermissionCallback permissionCallback;
    /**
     * call stores the button here before showing its dialog, and onRequestPermissionsResult passes
     * it back into call once CALL_PHONE is granted.
     */
    private View callView; // the call button last tapped, whose number a granted permission calls
    /**
     * Request code for the storage permission, kept distinct from 1234, the code call uses for
     * CALL_PHONE, so onRequestPermissionsResult can tell the two requests apart.
     */
    private final int REQUEST_CODE_STORAGE = 1;

    /**
     * Continuation for the storage permission request: success performs the pending share and
     * failure shows an explanatory dialog.
     */
    private interface OnPermissionCallback {
        void onPermissionSuccessCallback();

        void onPermissionFailedCallback();
    }

    /**
     * Pull-to-refresh container; the success and failure callbacks and the offline path all stop
     * its spinner.
     */
    private SwipeRefreshLayout srl;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public FragmentHome() {
    }

    /**
     * Takes no arguments and stores none, so it gives the same result as calling the constructor
     * directly.
     */
    public static FragmentHome newInstance() {
        FragmentHome fragmentMain = new FragmentHome();
        return fragmentMain;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * context must be captured before init and setValue run, because both read it. The values are
     * filled here once and then filled again in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_home_1, container, false);
        context = getContext();
        aq = new AQuery(context);
        Obj_MainThread.mainThreadError();

        init();
        setValue();

        return rootView;
    }

    /**
     * Registers this fragment as the click listener for the fixed buttons, tags the six voucher
     * buttons with zero-based positions, and schedules the flyer popup.
     */
    private void init() {
        // The refresh listener is this fragment, so a pull calls onRefresh.
        srl = (SwipeRefreshLayout) rootView.findViewById(R.id.srl);
        srl.setOnRefreshListener(this);

        rootView.findViewById(R.id.btn_website).setOnClickListener(this);
        rootView.findViewById(R.id.btn_email).setOnClickListener(this);
        rootView.findViewById(R.id.btn_call).setOnClickListener(this);

        rootView.findViewById(R.id.btn_whatsapp).setOnClickListener(this);
        rootView.findViewById(R.id.btn_wechat).setOnClickListener(this);
        rootView.findViewById(R.id.btn_line).setOnClickListener(this);
        rootView.findViewById(R.id.btn_facebook).setOnClickListener(this);
        rootView.findViewById(R.id.btn_telegram).setOnClickListener(this);

        rootView.findViewById(R.id.btn_edit_bg).setOnClickListener(this);
        rootView.findViewById(R.id.btn_edit_logo).setOnClickListener(this);

        rootView.findViewById(R.id.btn_edit_name).setOnClickListener(this);
        rootView.findViewById(R.id.btn_edit_company).setOnClickListener(this);
        rootView.findViewById(R.id.btn_edit_type).setOnClickListener(this);
        rootView.findViewById(R.id.btn_edit_desc).setOnClickListener(this);

        rootView.findViewById(R.id.btn_edit_address).setOnClickListener(this);
        rootView.findViewById(R.id.btn_edit_location).setOnClickListener(this);
        rootView.findViewById(R.id.btn_edit_phone).setOnClickListener(this);
        rootView.findViewById(R.id.btn_edit_email).setOnClickListener(this);

        rootView.findViewById(R.id.btn_edit_tnc).setOnClickListener(this);
        rootView.findViewById(R.id.btn_edit_website).setOnClickListener(this);
        rootView.findViewById(R.id.btn_edit_social).setOnClickListener(this);

        rootView.findViewById(R.id.btn_edit_backgroundTheme).setOnClickListener(this);

        rootView.findViewById(R.id.btn_address).setOnClickListener(this);
        rootView.findViewById(R.id.btn_location).setOnClickListener(this);

        rootView.findViewById(R.id.btn_voucher_1).setOnClickListener(this);
        rootView.findViewById(R.id.btn_voucher_2).setOnClickListener(this);
        rootView.findViewById(R.id.btn_voucher_3).setOnClickListener(this);
        rootView.findViewById(R.id.btn_voucher_4).setOnClickListener(this);
        rootView.findViewById(R.id.btn_voucher_5).setOnClickListener(this);
        rootView.findViewById(R.id.btn_voucher_6).setOnClickListener(this);

        // These tags are passed on as the position extra to the voucher screen; btn_voucher_3, for
        // example, carries "2".
        rootView.findViewById(R.id.btn_voucher_1).setTag("0");
        rootView.findViewById(R.id.btn_voucher_2).setTag("1");
        rootView.findViewById(R.id.btn_voucher_3).setTag("2");
        rootView.findViewById(R.id.btn_voucher_4).setTag("3");
        rootView.findViewById(R.id.btn_voucher_5).setTag("4");
        rootView.findViewById(R.id.btn_voucher_6).setTag("5");

        rootView.findViewById(R.id.btn_edit_voucher_1).setOnClickListener(this);
        rootView.findViewById(R.id.btn_edit_voucher_2).setOnClickListener(this);
        rootView.findViewById(R.id.btn_edit_voucher_3).setOnClickListener(this);
        rootView.findViewById(R.id.btn_edit_voucher_4).setOnClickListener(this);
        rootView.findViewById(R.id.btn_edit_voucher_5).setOnClickListener(this);
        rootView.findViewById(R.id.btn_edit_voucher_6).setOnClickListener(this);
        rootView.findViewById(R.id.btn_edit_shopImage).setOnClickListener(this);

        rootView.findViewById(R.id.btn_more).setOnClickListener(this);

        rootView.findViewById(R.id.btn_qrCamera).setOnClickListener(this);
        rootView.findViewById(R.id.btn_edit_workingHour).setOnClickListener(this);

        // Runs 500 ms after the view is created, on the looper of the thread that built the view.
        // A non-empty flyer value opens a full-screen image popup. Each new creation of the view
        // schedules this again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CompanyDetail companyDetail = new CompanyDetail(context);
                if (!companyDetail.getFlyer().isEmpty())
                    showPopupWebview(companyDetail.getFlyer());
            }
        }, 500);
    }

    /**
     * Rebuilds every view from a fresh CompanyDetail. Most sections sit in their own try block, so
     * a malformed value leaves that section as it was while later sections still render.
     * Containers are emptied before children are added because this method runs many times.
     */
    private void setValue() {
        CompanyDetail companyDetail = new CompanyDetail(context);
        try {
            RelativeLayout rl_top = (RelativeLayout) rootView.findViewById(R.id.rl_top);
            // A null or empty theme falls back to color_red_1. Otherwise the stored text must be
            // something Color.parseColor accepts, such as "#3366CC"; if it is not, the catch skips
            // the rest of this block, including the status bar.
            if (companyDetail.getThemeBackground() == null || companyDetail.getThemeBackground().isEmpty()) {
                rl_top.setBackgroundColor(ContextCompat.getColor(context, R.color.color_red_1));
            } else {
                rl_top.setBackgroundColor(Color.parseColor(companyDetail.getThemeBackground()));
            }
            // From API 21 on, the status bar takes the same colour. It is read back from the
            // header's ColorDrawable, so both branches above share one path.
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getActivity().getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(((ColorDrawable) rl_top.getBackground()).getColor());
            }
        } catch (Exception e) {
        }
        try {
            LinearLayout ll_workingHour = (LinearLayout) rootView.findViewById(R.id.ll_workingHour);
            ll_workingHour.removeAllViews();
            // The overall status line checks "close" before "always", so a schedule text
            // containing both shows Closed. Any other text hides the label.
            if (companyDetail.getSchedule().toLowerCase().contains("close")) {
                rootView.findViewById(R.id.tv_status).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.tv_status)).setText("Closed");
            } else if (companyDetail.getSchedule().toLowerCase().contains("always")) {
                rootView.findViewById(R.id.tv_status).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.tv_status)).setText("Always Open");
            } else {
                rootView.findViewById(R.id.tv_status).setVisibility(View.GONE);
            }

            // The time table is a JSON object keyed "1" to "7". The loop looks up key i+1, so with
            // seven keys i=0 reads "1" and is labelled Monday. A missing key throws and stops the
            // loop, keeping the rows already added.
            JSONObject jsonObject = new JSONObject(companyDetail.getScheduleTimeArray());

            String[] array_day = {"Monday :", "Tuesday :", "Wednesday :", "Thursday :", "Friday :", "Saturday :", "Sunday :"};
            for (int i = 0; i < jsonObject.length(); i++) {
                JSONObject jsonObject1 = jsonObject.getJSONObject(i + 1 + "");
                String Status = jsonObject1.optString("Status");

                View v = LayoutInflater.from(context).inflate(R.layout.ll_item_working_hour, null);
                ll_workingHour.addView(v);

                TextView tv_days = (TextView) v.findViewById(R.id.tv_days);
                // With more than seven keys the day-name lookup throws for the extra rows. Those
                // rows stay, but without a day name.
                try {
                    tv_days.setText(array_day[i]);
                } catch (Exception e) {
                }

                // Days whose Status contains "close" show the closed label. A missing Status reads
                // as an empty string and so counts as open. Every open day lists each string from
                // its Time array on its own line.
                if (!Status.toLowerCase().contains("close")) {
                    v.findViewById(R.id.tv_status).setVisibility(View.GONE);
                    v.findViewById(R.id.ll_hour).setVisibility(View.VISIBLE);

                    LinearLayout ll_hour = (LinearLayout) v.findViewById(R.id.ll_hour);
                    ll_hour.removeAllViews();

                    // An open day must have a Time array. Without one, getJSONArray throws and the
                    // outer catch stops listing the remaining days.
                    JSONArray jsonArray = jsonObject1.getJSONArray("Time");
                    for (int j = 0; j < jsonArray.length(); j++) {
                        TextView tv = new TextView(context);
                        // getDimension already returns pixels, so the size is applied with
                        // COMPLEX_UNIT_PX to avoid scaling it a second time.
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textSize_14));
                        tv.setTextColor(Color.BLACK);
                        tv.setText(jsonArray.optString(j));
                        ll_hour.addView(tv);
                    }
                } else {
                    v.findViewById(R.id.tv_status).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.ll_hour).setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }


        // set image value
        ImageView iv_bg = (ImageView) rootView.findViewById(R.id.iv_bg);
        // The background and store front use the plain icon as both placeholder and error image.
        // The logo below passes true to get a circular crop.
        Glide.with(this).load(companyDetail.getBackground())
                .apply(getRequestOption(R.mipmap.icon_shang, R.mipmap.icon_shang, false))
                .into(iv_bg);

        ImageView iv_logo = (ImageView) rootView.findViewById(R.id.iv_logo);
        Glide.with(context).load(companyDetail.getLogo())
                .apply(getRequestOption(R.mipmap.icon_shang, R.mipmap.icon_shang, true))
                .into(iv_logo);
        // Builds a QR bitmap from the website text. Any failure in encoding leaves the image view
        // unchanged.
        try {
            Obj_EncodeQrCode qrCode = new Obj_EncodeQrCode(context);
            Bitmap bm = qrCode.generateQRCode(companyDetail.getWebsite());
            ((ImageView) rootView.findViewById(R.id.iv_websiteQrCode)).setImageBitmap(bm);
        } catch (Exception e) {
        }

        ((TextView) rootView.findViewById(R.id.tv_name)).setText(companyDetail.getCompany());
        // The service text is rendered as HTML; if that throws, the raw string is shown instead.
        try {
            ((TextView) rootView.findViewById(R.id.tv_company)).setText(Html.fromHtml(companyDetail.getService()));
        } catch (Exception e) {
            ((TextView) rootView.findViewById(R.id.tv_company)).setText(companyDetail.getService());
        }

        // Type is a JSON array of strings, and each one becomes a chip in the wrapping flex
        // layout. The layout is cleared first because setValue runs again on every resume and
        // after each refresh.
        FlexboxLayout fbl = (FlexboxLayout) rootView.findViewById(R.id.fbl);
        fbl.removeAllViews();
        try {
            JSONArray jsonArray = new JSONArray(companyDetail.getType());
            Log.v("bbdd", "bbdd==>>" + jsonArray.length());

            for (int i = 0; i < jsonArray.length(); i++) {
                View view = LayoutInflater.from(context).inflate(R.layout.ll_item_type, null, false);
                TextView tv = (TextView) view.findViewById(R.id.tv);
                // optString gives an empty string for a null entry, so such an entry becomes an
                // empty chip.
                tv.setText(jsonArray.optString(i));

                fbl.addView(view);
            }
        } catch (Exception e) {
            Log.v("bbdd", "bbdd==ee>>" + e);
        }

        // set voucher value
        try {
            // hide show voucher linearLayout
            if (companyDetail.getVoucher().equalsIgnoreCase("yes")) {
                // Only six voucher labels exist. With an array of eight entries, index 6 throws,
                // the catch logs it, and the section is not made visible. Fewer entries leave the
                // remaining labels with whatever text they already had.
                JSONArray jsonArray = new JSONArray(companyDetail.getVoucherArray());
                Log.v("eeff", "eeff==>>" + jsonArray.length());
                TextView tv_array[] = {(TextView) rootView.findViewById(R.id.tv_voucher_1), (TextView) rootView.findViewById(R.id.tv_voucher_2)
                        , (TextView) rootView.findViewById(R.id.tv_voucher_3), (TextView) rootView.findViewById(R.id.tv_voucher_4)
                        , (TextView) rootView.findViewById(R.id.tv_voucher_5), (TextView) rootView.findViewById(R.id.tv_voucher_6)
                };
                for (int i = 0; i < jsonArray.length(); i++) {
                    tv_array[i].setText(jsonArray.optString(i));
                }
                rootView.findViewById(R.id.ll_big_voucher).setVisibility(View.VISIBLE);
            } else
                rootView.findViewById(R.id.ll_big_voucher).setVisibility(View.GONE);
        } catch (Exception e) {
            Log.v("eeff", "eeff==ee>>" + e);
        }

        // The terms text is shown as given; its section's visibility is decided in
        // setButtonEditVisibleGone.
        try {
            ((TextView) rootView.findViewById(R.id.tv_tnc)).setText(companyDetail.getTnc());
        } catch (Exception e) {
        }

        ((TextView) rootView.findViewById(R.id.tv_desc)).setText(companyDetail.getDescription());
        ((TextView) rootView.findViewById(R.id.tv_address)).setText(companyDetail.getAddress() + ", " + companyDetail.getPostCode() + ", " + companyDetail.getArea() + ", " + companyDetail.getState());
        ((TextView) rootView.findViewById(R.id.tv_location)).setText(companyDetail.getLatitude() + "," + companyDetail.getLongtitude());
        ((TextView) rootView.findViewById(R.id.tv_phone)).setText(companyDetail.getMobile());
        // The call, email and website buttons carry their target as a string tag, which call,
        // openEmail and openBrowser read back.
        rootView.findViewById(R.id.btn_call).setTag(companyDetail.getMobile());
        ((TextView) rootView.findViewById(R.id.tv_email)).setText(companyDetail.getEmail());
        rootView.findViewById(R.id.btn_email).setTag(companyDetail.getEmail());
        ((TextView) rootView.findViewById(R.id.tv_website)).setText(companyDetail.getWebsite());
        rootView.findViewById(R.id.btn_website).setTag(companyDetail.getWebsite());


        // The share buttons carry the whole record, which onBtnClick casts back to pick the
        // contact for that service and the website.
        rootView.findViewById(R.id.btn_whatsapp).setTag(companyDetail);
        rootView.findViewById(R.id.btn_wechat).setTag(companyDetail);
        rootView.findViewById(R.id.btn_line).setTag(companyDetail);
        rootView.findViewById(R.id.btn_facebook).setTag(companyDetail);
        rootView.findViewById(R.id.btn_telegram).setTag(companyDetail);

        // The map buttons carry "lat,long" text, the format openMap splits on the comma.
        rootView.findViewById(R.id.btn_address).setTag(companyDetail.getLatitude() + "," + companyDetail.getLongtitude());
        rootView.findViewById(R.id.btn_location).setTag(companyDetail.getLatitude() + "," + companyDetail.getLongtitude());

        // When GPS is "no" in any letter case, the map buttons stop responding and the address and
        // location lines lose their icons.
        if (companyDetail.getGPS().equalsIgnoreCase("no")) {
            rootView.findViewById(R.id.btn_address).setEnabled(false);
            rootView.findViewById(R.id.btn_location).setEnabled(false);
            ((TextView) rootView.findViewById(R.id.tv_address)).setCompoundDrawables(null, null, null, null);
            ((TextView) rootView.findViewById(R.id.tv_location)).setCompoundDrawables(null, null, null, null);
        }

        try {
            ImageView iv_shopImage = (ImageView) rootView.findViewById(R.id.iv_shopImage);
            Glide.with(this).load(companyDetail.getStoreFront())
                    .apply(getRequestOption(R.mipmap.icon_shang, R.mipmap.icon_shang, false))
                    .into(iv_shopImage);
        } catch (Exception e) {
        }

        // branch listing
        try {
            // Merchant login decides whether each branch's edit buttons are shown.
            MerchantProfile mp = new MerchantProfile(context);
            if (!companyDetail.getWithBranch().equalsIgnoreCase("yes")) {
                // Without branches, the arrow is disabled and grey and the main detail section is
                // shown.
                rootView.findViewById(R.id.btn_more).setEnabled(false);
                ((ImageView) rootView.findViewById(R.id.btn_more)).setImageResource(R.mipmap.icon_arrow_right_gray);
                rootView.findViewById(R.id.ll_more).setVisibility(View.VISIBLE);
            } else {

                // With branches, the arrow toggles the main detail section and each branch is
                // drawn below it.
                rootView.findViewById(R.id.btn_more).setEnabled(true);
                ((ImageView) rootView.findViewById(R.id.btn_more)).setImageResource(R.mipmap.icon_arrow_down_gray);

                LinearLayout ll_branchListing = (LinearLayout) rootView.findViewById(R.id.ll_branchListing);
                // Cleared so that repeated calls do not stack duplicate branch rows.
                ll_branchListing.removeAllViews();

                // Each branch object supplies Address, Latitude, Longtitude, Email, Mobile and
                // StoreFront. optString yields an empty string for a missing key, so a branch
                // without coordinates shows just a comma.
                JSONArray jsonArray = new JSONArray(companyDetail.getBranchArray());
                for (int i = 0; i < jsonArray.length(); i++) {
                    final View view = LayoutInflater.from(context).inflate(R.layout.ll_item_branch_listing, null);
                    // Declared final so each listener below captures its own branch; the edit
                    // screens receive this object as JSON text under "obj".
                    final JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String Address = jsonObject.optString("Address");
                    final String Latitude = jsonObject.optString("Latitude");
                    final String Longtitude = jsonObject.optString("Longtitude");
                    String Email = jsonObject.optString("Email");
                    String Mobile = jsonObject.optString("Mobile");
                    String StoreFront = jsonObject.optString("StoreFront");

                    ((TextView) view.findViewById(R.id.tv_address)).setText("" + Address);
                    ((TextView) view.findViewById(R.id.tv_location)).setText(Latitude + "," + Longtitude);
                    ((TextView) view.findViewById(R.id.tv_phone)).setText(Mobile);
                    ((TextView) view.findViewById(R.id.tv_email)).setText(Email);

                    ImageView iv_companyShop = (ImageView) view.findViewById(R.id.iv_companyShop);
                    // A failed image load request for one branch is swallowed, so the remaining
                    // branches still render.
                    try {
                        Glide.with(this).load(StoreFront)
                                .apply(getRequestOption(R.mipmap.icon_shang, R.mipmap.icon_shang, false))
                                .into(iv_companyShop);
                    } catch (Exception e) {
                    }

                    ll_branchListing.addView(view);

                    // Each branch row has its own arrow and detail section, so the toggle is bound
                    // to this row's views rather than the fragment-level ones.
                    view.findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showHideMore(v, view.findViewById(R.id.ll_more));
                        }
                    });

                    // Uses the same tag format as the top-level buttons, so openMap, call and
                    // openEmail serve both.
                    view.findViewById(R.id.btn_address).setTag(Latitude + "," + Longtitude);
                    view.findViewById(R.id.btn_address).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openMap(view);
                        }
                    });
                    view.findViewById(R.id.btn_location).setTag(Latitude + "," + Longtitude);
                    view.findViewById(R.id.btn_location).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openMap(view);
                        }
                    });
                    view.findViewById(R.id.btn_call).setTag(Mobile);
                    view.findViewById(R.id.btn_call).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            call(view);
                        }
                    });
                    view.findViewById(R.id.btn_email).setTag(Email);
                    view.findViewById(R.id.btn_email).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openEmail(view);
                        }
                    });

                    // edit
                    view.findViewById(R.id.btn_edit_address).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Branch edits go to the branch update screen with the field name in
                            // KEY_UPDATE_VALUE. Request code 4321 makes onActivityResult reload
                            // company details on return.
                            Intent intent = new Intent(context, UpdateBranchActivity.class);
                            intent.putExtra("obj", jsonObject.toString());
                            intent.putExtra("KEY_UPDATE_VALUE", "address");
                            startActivityForResult(intent, 4321);
                        }
                    });
                    view.findViewById(R.id.btn_edit_location).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, UpdateBranchActivity.class);
                            intent.putExtra("KEY_UPDATE_VALUE", "coordinates");
                            intent.putExtra("obj", jsonObject.toString());
                            startActivityForResult(intent, 4321);
                        }
                    });
                    view.findViewById(R.id.btn_edit_phone).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, UpdateBranchActivity.class);
                            intent.putExtra("obj", jsonObject.toString());
                            intent.putExtra("KEY_UPDATE_VALUE", "mobile");
                            startActivityForResult(intent, 4321);
                        }
                    });
                    view.findViewById(R.id.btn_edit_email).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, UpdateBranchActivity.class);
                            intent.putExtra("KEY_UPDATE_VALUE", "email");
                            intent.putExtra("obj", jsonObject.toString());
                            startActivityForResult(intent, 4321);
                        }
                    });
                    view.findViewById(R.id.btn_edit_shopImage).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, UpdateBranchActivity.class);
                            intent.putExtra("KEY_UPDATE_VALUE", "store_front");
                            intent.putExtra("obj", jsonObject.toString());
                            startActivityForResult(intent, 4321);
                        }
                    });

                    // hide/show
                    view.findViewById(R.id.btn_edit_address).setVisibility(mp.isLogin() ? View.VISIBLE : View.GONE);
                    view.findViewById(R.id.btn_edit_location).setVisibility(mp.isLogin() ? View.VISIBLE : View.GONE);
                    view.findViewById(R.id.btn_edit_phone).setVisibility(mp.isLogin() ? View.VISIBLE : View.GONE);
                    view.findViewById(R.id.btn_edit_email).setVisibility(mp.isLogin() ? View.VISIBLE : View.GONE);
                    view.findViewById(R.id.btn_edit_shopImage).setVisibility(mp.isLogin() ? View.VISIBLE : View.GONE);
                }
            }
        } catch (Exception e) {
        }

        // voucher colors and enabled state by login
        try {

            // Voucher highlighting follows member (user) login, while the edit buttons follow
            // merchant login.
            UserProfile userProfile = new UserProfile(context);

            TextView tv_1_array[] = {(TextView) rootView.findViewById(R.id.tv_voucher_1), (TextView) rootView.findViewById(R.id.tv_voucher_2),
                    (TextView) rootView.findViewById(R.id.tv_voucher_3), (TextView) rootView.findViewById(R.id.tv_voucher_4),
                    (TextView) rootView.findViewById(R.id.tv_voucher_5), (TextView) rootView.findViewById(R.id.tv_voucher_6)};
            TextView tv_percent_array[] = {(TextView) rootView.findViewById(R.id.tv_percent_1), (TextView) rootView.findViewById(R.id.tv_percent_2),
                    (TextView) rootView.findViewById(R.id.tv_percent_3), (TextView) rootView.findViewById(R.id.tv_percent_4),
                    (TextView) rootView.findViewById(R.id.tv_percent_5), (TextView) rootView.findViewById(R.id.tv_percent_6)};
            TextView tv_off_array[] = {(TextView) rootView.findViewById(R.id.tv_off_1), (TextView) rootView.findViewById(R.id.tv_off_2),
                    (TextView) rootView.findViewById(R.id.tv_off_3), (TextView) rootView.findViewById(R.id.tv_off_4),
                    (TextView) rootView.findViewById(R.id.tv_off_5), (TextView) rootView.findViewById(R.id.tv_off_6)};
            View btn_voucher_array[] = {rootView.findViewById(R.id.btn_voucher_1), rootView.findViewById(R.id.btn_voucher_2),
                    rootView.findViewById(R.id.btn_voucher_3), rootView.findViewById(R.id.btn_voucher_4),
                    rootView.findViewById(R.id.btn_voucher_5), rootView.findViewById(R.id.btn_voucher_6)};

            if (userProfile.isLogin()) {
                // NextRedeemable is one-based; subtracting one gives the array index, with a floor
                // of 0. For "3" the index is 2, so only the third voucher turns red and can be
                // tapped; "1" and "0" both pick the first. A non-numeric value throws, and the
                // catch leaves colours and enabled states as they were.
                int redeemableInt = (Integer.parseInt(userProfile.getNextRedeemable()) - 1) > 0 ? Integer.parseInt(userProfile.getNextRedeemable()) - 1 : 0;
                for (int i = 0; i < tv_1_array.length; i++) {
                    tv_1_array[i].setTextColor(redeemableInt == i ? ContextCompat.getColor(context, R.color.color_red_2) : Color.BLACK);
                    tv_percent_array[i].setTextColor(redeemableInt == i ? ContextCompat.getColor(context, R.color.color_red_2) : Color.BLACK);
                    tv_off_array[i].setTextColor(redeemableInt == i ? ContextCompat.getColor(context, R.color.color_red_2) : Color.BLACK);

                    // Each voucher except the one at the redeemable index is disabled.
                    btn_voucher_array[i].setEnabled(redeemableInt == i);
                }
            } else {
                // With no member login, all six vouchers are black and enabled; tapping one then
                // goes through the login check in openQrCodeActivity.
                for (int i = 0; i < tv_1_array.length; i++) {
                    tv_1_array[i].setTextColor(Color.BLACK);
                    tv_percent_array[i].setTextColor(Color.BLACK);
                    tv_off_array[i].setTextColor(Color.BLACK);

                    btn_voucher_array[i].setEnabled(true);
                }
            }
        } catch (Exception e) {
        }

        try {
            // The share image is loaded into a view so that the share helpers can read its
            // drawable and turn it into a content URI.
            ImageView iv_imageShare = (ImageView) rootView.findViewById(R.id.iv_imageShare);
            Glide.with(context).load(ShangAPI.getUrlSocialImage()).into(iv_imageShare);
        } catch (Exception e) {
        }

    }

    /**
     * Applies merchant login to every edit control and to the scan button.
     */
    private void setButtonEditVisibleGone() {
        MerchantProfile mp = new MerchantProfile(context);
        rootView.findViewById(R.id.btn_edit_bg).setVisibility(mp.isLogin() ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.btn_edit_logo).setVisibility(mp.isLogin() ? View.VISIBLE : View.GONE);

        // The name, company, type and description edit buttons become INVISIBLE rather than GONE,
        // so they keep their layout space; the other edit buttons are removed from layout.
        rootView.findViewById(R.id.btn_edit_name).setVisibility(mp.isLogin() ? View.VISIBLE : View.INVISIBLE);
        rootView.findViewById(R.id.btn_edit_company).setVisibility(mp.isLogin() ? View.VISIBLE : View.INVISIBLE);
        rootView.findViewById(R.id.btn_edit_type).setVisibility(mp.isLogin() ? View.VISIBLE : View.INVISIBLE);
        rootView.findViewById(R.id.btn_edit_desc).setVisibility(mp.isLogin() ? View.VISIBLE : View.INVISIBLE);

        rootView.findViewById(R.id.btn_edit_address).setVisibility(mp.isLogin() ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.btn_edit_location).setVisibility(mp.isLogin() ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.btn_edit_phone).setVisibility(mp.isLogin() ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.btn_edit_email).setVisibility(mp.isLogin() ? View.VISIBLE : View.GONE);

        rootView.findViewById(R.id.btn_edit_tnc).setVisibility(mp.isLogin() ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.btn_edit_website).setVisibility(mp.isLogin() ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.btn_edit_social).setVisibility(mp.isLogin() ? View.VISIBLE : View.GONE);

        // Read only for the voucher flag, which decides the scan button and terms section below.
        CompanyDetail cd = new CompanyDetail(context);

        rootView.findViewById(R.id.btn_edit_voucher_1).setVisibility(mp.isLogin() ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.btn_edit_voucher_2).setVisibility(mp.isLogin() ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.btn_edit_voucher_3).setVisibility(mp.isLogin() ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.btn_edit_voucher_4).setVisibility(mp.isLogin() ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.btn_edit_voucher_5).setVisibility(mp.isLogin() ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.btn_edit_voucher_6).setVisibility(mp.isLogin() ? View.VISIBLE : View.GONE);

        rootView.findViewById(R.id.btn_edit_backgroundTheme).setVisibility(mp.isLogin() ? View.VISIBLE : View.GONE);

        rootView.findViewById(R.id.btn_edit_workingHour).setVisibility(mp.isLogin() ? View.VISIBLE : View.GONE);

        rootView.findViewById(R.id.btn_edit_shopImage).setVisibility(mp.isLogin() ? View.VISIBLE : View.GONE);

        // The scan button needs both vouchers set to "yes" and a merchant login; the terms section
        // follows the voucher flag alone.
        if (cd.getVoucher().equalsIgnoreCase("yes")) {
            rootView.findViewById(R.id.btn_qrCamera).setVisibility(mp.isLogin() ? View.VISIBLE : View.GONE);
            rootView.findViewById(R.id.ll_tnc).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.btn_qrCamera).setVisibility(View.GONE);
            rootView.findViewById(R.id.ll_tnc).setVisibility(View.GONE);
        }
    }


    /**
     * Handles every ShangAPI success started from this fragment and acts on the type of the
     * returned object. Work is posted to the UI thread because it touches views.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, final String responseString, final Object object) {
        Activity activity = getActivity();
        if (activity == null) return; // the answer came after the tab was left
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stops the pull-to-refresh spinner whatever the result was.
                if (srl != null)
                    srl.setRefreshing(false);

                // A CompanyDetail triggers a full redraw, and so does a UserProfile while the
                // member is still logged in. The string "theme_background" repaints only the
                // header and the status bar.
                if (object != null) {
                    if (object instanceof CompanyDetail) {
                        setValue();
                    }
                    if (object instanceof UserProfile) {
                        // The profile is read again from storage; a logged-out result skips the
                        // redraw.
                        UserProfile up = new UserProfile(context);
                        if (up.isLogin()) {
                            setValue();
                        }
                    }
                    if (object instanceof String) {
                        if (object.toString().equalsIgnoreCase("theme_background")) {
                            CompanyDetail companyDetail = new CompanyDetail(context);

                            RelativeLayout rl_top = (RelativeLayout) rootView.findViewById(R.id.rl_top);
                            // hitUpdateThemeBackground saved the colour locally before the
                            // request, so it is read back from CompanyDetail rather than from the
                            // response.
                            rl_top.setBackgroundColor(Color.parseColor(companyDetail.getThemeBackground()));
                            if (Build.VERSION.SDK_INT >= 21) {
                                Window window = getActivity().getWindow();
                                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                window.setStatusBarColor(Color.parseColor(companyDetail.getThemeBackground()));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * A failure only stops the spinner; the screen keeps whatever setValue drew last.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, final Throwable throwable) {
        Activity activity = getActivity();
        if (activity == null) return; // the answer came after the tab was left
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (srl != null)
                    srl.setRefreshing(false);
            }
        });
    }

    /**
     * Sets placeholder and error images plus an optional circular crop; every image in this screen
     * that needs a fallback goes through this.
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
     * Disk caching is always turned off; noCache additionally skips the memory cache, so each load
     * fetches the image again.
     */
    private RequestOptions getRequestOption(boolean roundImage, boolean noCache) {
        RequestOptions options = new RequestOptions();
        if (roundImage)
            options.circleCrop();
        options.diskCacheStrategy(DiskCacheStrategy.NONE);
        options.skipMemoryCache(noCache);
        return options;
    }

    /**
     * Swipe refresh passes no loading view, because the swipe spinner already shows progress and
     * the callbacks stop it.
     */
    @Override
    public void onRefresh() {
        hitCompanyDetailApi(null);
    }

    /**
     * Requests company details only when connected. Offline, it shows a toast and stops the
     * spinner directly, because no callback will follow.
     */
    private void hitCompanyDetailApi(View loadingView) {
        if (Obj_InternetConnection.isConnected(context)) {
            // The reply reaches onSuccess or onFailure on this fragment.
            ShangAPI.getInstance(getActivity()).getCompanyDetailAPI(loadingView, this);
        } else {
            Toast.makeText(context, "No internet connection", Toast.LENGTH_LONG).show();
            if (srl != null)
                srl.setRefreshing(false);
        }
    }

    /**
     * Routes every button registered in init. Each profile edit button opens the update screen
     * with its field name in KEY_UPDATE_VALUE and request code 4321.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_edit_bg: {
                Intent intent = new Intent(context, UpdateProfileActivity.class);
                intent.putExtra("KEY_UPDATE_VALUE", "background");
                startActivityForResult(intent, 4321);
                break;
            }
            case R.id.btn_edit_logo: {
                Intent intent = new Intent(context, UpdateProfileActivity.class);
                intent.putExtra("KEY_UPDATE_VALUE", "logo");
                startActivityForResult(intent, 4321);
                break;
            }
            case R.id.btn_edit_name: {
                Intent intent = new Intent(context, UpdateProfileActivity.class);
                intent.putExtra("KEY_UPDATE_VALUE", "company");
                startActivityForResult(intent, 4321);
                break;
            }
            case R.id.btn_edit_company: {
                Intent intent = new Intent(context, UpdateProfileActivity.class);
                intent.putExtra("KEY_UPDATE_VALUE", "service");
                startActivityForResult(intent, 4321);
                break;
            }
            case R.id.btn_edit_type: {
                Intent intent = new Intent(context, UpdateProfileActivity.class);
                intent.putExtra("KEY_UPDATE_VALUE", "service_type");
                startActivityForResult(intent, 4321);
                break;
            }
            case R.id.btn_edit_desc: {
                Intent intent = new Intent(context, UpdateProfileActivity.class);
                intent.putExtra("KEY_UPDATE_VALUE", "description");
                startActivityForResult(intent, 4321);
                break;
            }
            // The schedule editor needs no field key but uses the same request code, so the
            // schedule is reloaded on return.
            case R.id.btn_edit_workingHour: {
                Intent intent = new Intent(context, UpdateScheduleActivity.class);
                startActivityForResult(intent, 4321);
                break;
            }
            // Both buttons carry the same coordinates, so either one opens the map at the same
            // point.
            case R.id.btn_address:
            case R.id.btn_location: {
                openMap(v);
                break;
            }
            case R.id.btn_more: {
                showHideMore(v, rootView.findViewById(R.id.ll_more));
                break;
            }
            case R.id.btn_edit_address: {
                Intent intent = new Intent(context, UpdateProfileActivity.class);
                intent.putExtra("KEY_UPDATE_VALUE", "address");
                startActivityForResult(intent, 4321);
                break;
            }
            case R.id.btn_edit_location: {
                Intent intent = new Intent(context, UpdateProfileActivity.class);
                intent.putExtra("KEY_UPDATE_VALUE", "coordinates");
                startActivityForResult(intent, 4321);
                break;
            }
            // The tag holds the company mobile number set in setValue.
            case R.id.btn_call:
                call(v);
                break;
            case R.id.btn_edit_phone: {
                Intent intent = new Intent(context, UpdateProfileActivity.class);
                intent.putExtra("KEY_UPDATE_VALUE", "mobile");
                startActivityForResult(intent, 4321);
                break;
            }
            case R.id.btn_email:
                openEmail(v);
                break;
            case R.id.btn_edit_email: {
                Intent intent = new Intent(context, UpdateProfileActivity.class);
                intent.putExtra("KEY_UPDATE_VALUE", "email");
                startActivityForResult(intent, 4321);
                break;
            }
            case R.id.btn_website:
                openBrowser(v);
                break;
            case R.id.btn_edit_website: {
                Intent intent = new Intent(context, UpdateProfileActivity.class);
                intent.putExtra("KEY_UPDATE_VALUE", "website");
                startActivityForResult(intent, 4321);
                break;
            }
            case R.id.btn_edit_shopImage:{
                Intent intent = new Intent(context, UpdateProfileActivity.class);
                intent.putExtra("KEY_UPDATE_VALUE", "store_front");
                startActivityForResult(intent, 4321);
                break;
            }
            // The scan screen is started without a request code, so returning from it does not
            // reload company details.
            case R.id.btn_qrCamera: {
                try {
                    Intent intent = new Intent(context, ScanQrCodeActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                }

            }
            break;
            // Passes the voucher's displayed text and the position tag set in init, "0" for this
            // one.
            case R.id.btn_voucher_1: {
                openQrCodeActivity(((TextView) rootView.findViewById(R.id.tv_voucher_1)).getText().toString(), v.getTag().toString());
                break;
            }
            // All six voucher edit buttons open the same "voucher" editor; the update screen is
            // not told which voucher was tapped.
            case R.id.btn_edit_voucher_1:
            case R.id.btn_edit_voucher_2:
            case R.id.btn_edit_voucher_3:
            case R.id.btn_edit_voucher_4:
            case R.id.btn_edit_voucher_5:
            case R.id.btn_edit_voucher_6: {
                Intent intent = new Intent(context, UpdateProfileActivity.class);
                intent.putExtra("KEY_UPDATE_VALUE", "voucher");
                startActivityForResult(intent, 4321);
                break;
            }

            case R.id.btn_voucher_2: {
                openQrCodeActivity(((TextView) rootView.findViewById(R.id.tv_voucher_2)).getText().toString(), v.getTag().toString());
                break;
            }
            case R.id.btn_voucher_3: {
                openQrCodeActivity(((TextView) rootView.findViewById(R.id.tv_voucher_3)).getText().toString(), v.getTag().toString());
                break;
            }
            case R.id.btn_voucher_4: {
                openQrCodeActivity(((TextView) rootView.findViewById(R.id.tv_voucher_4)).getText().toString(), v.getTag().toString());
                break;
            }
            case R.id.btn_voucher_5: {
                openQrCodeActivity(((TextView) rootView.findViewById(R.id.tv_voucher_5)).getText().toString(), v.getTag().toString());
                break;
            }
            case R.id.btn_voucher_6: {
                openQrCodeActivity(((TextView) rootView.findViewById(R.id.tv_voucher_6)).getText().toString(), v.getTag().toString());
                break;
            }
            case R.id.btn_edit_tnc: {
                Intent intent = new Intent(context, UpdateProfileActivity.class);
                intent.putExtra("KEY_UPDATE_VALUE", "tnc");
                startActivityForResult(intent, 4321);
                break;
            }
            case R.id.btn_edit_social: {
                Intent intent = new Intent(context, UpdateProfileActivity.class);
                intent.putExtra("KEY_UPDATE_VALUE", "social");
                startActivityForResult(intent, 4321);
                break;
            }
            // Opens a colour picker; the chosen colour is saved and sent by
            // hitUpdateThemeBackground.
            case R.id.btn_edit_backgroundTheme: {
                changeStatusColor();
                break;
            }

            // All five share buttons go through onBtnClick, which reads the CompanyDetail stored
            // in the tag.
            case R.id.btn_whatsapp:
            case R.id.btn_wechat:
            case R.id.btn_line:
            case R.id.btn_facebook:
            case R.id.btn_telegram: {
                onBtnClick(v);
                break;
            }
        }
    }

    /**
     * Splits the tag on the comma, quoted so it is matched literally. For "3.1,101.6" the URI
     * becomes geo:3.1,101.6?q=3.1,101.6, whose query places a marker at that point. Empty or
     * non-numeric coordinates throw, and the tap does nothing.
     */
    private void openMap(View view) {
        try {
            String coordinate = view.getTag().toString();
            String latlong[] = coordinate.split(Pattern.quote(","));
            double lat = Double.parseDouble(latlong[0]);
            double lng = Double.parseDouble(latlong[1]);

            String uri = "geo:" + lat + "," + lng + "?q=" + lat + "," + lng;
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
            // A chooser lets the user pick among the installed map apps.
            Intent createChooser = Intent.createChooser(intent, "Choose to open");
            context.startActivity(createChooser);
        } catch (Exception e) {
        }
    }

    /**
     * Picks the contact field that matches the tapped service and passes it to shareImage, with
     * the website as share text.
     */
    private void onBtnClick(View v) {
        CompanyDetail companyDetail = (CompanyDetail) v.getTag();

        if (v.getId() == R.id.btn_whatsapp) {
            shareImage(v, companyDetail.getWhatsapp(), companyDetail.getWebsite());
        } else if (v.getId() == R.id.btn_wechat) {
            shareImage(v, companyDetail.getWechat(), companyDetail.getWebsite());
        } else if (v.getId() == R.id.btn_line) {
            shareImage(v, companyDetail.getLine(), companyDetail.getWebsite());
        } else if (v.getId() == R.id.btn_facebook) {
            shareImage(v, companyDetail.getFacebook(), companyDetail.getWebsite());
        } else if (v.getId() == R.id.btn_telegram) {
            shareImage(v, companyDetail.getTelegram(), companyDetail.getWebsite());
        }
    }

    /**
     * Sends the contact text, plus the share image when a URI could be made, to one chat app fixed
     * by package name. If that app is missing, startActivity throws and the exception text is
     * shown in a dialog.
     */
    private void openWhatsappContact(String number, String shareText) {
        Log.v("ooss", "ooss==>>" + number);
        Log.v("ffww", "ffww=whatsapp=>>");
        try {

            ImageView iv_imageShare = (ImageView) rootView.findViewById(R.id.iv_imageShare);
            // Obj_Share turns the view's current drawable into a URI; a null result means only
            // text is sent.
            Uri bmpUri = Obj_Share.getLocalBitmapUri(iv_imageShare);

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, number);
            if (bmpUri != null)
                sendIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            // A wildcard MIME type lets one intent carry text with or without the image.
            sendIntent.setType("*/*");
            sendIntent.setPackage("com.whatsapp");
            startActivity(sendIntent);
        } catch (Exception e) {

            Log.v("ooss", "ooss==ee>>" + e);
            Obj_Dialog.showCustomMessageDialog(context, getString(com.mvc.imagepicker.R.string.app_name), e.toString());
        }
    }

    /**
     * Same share flow aimed at a different package; failures are shown in a dialog with the
     * exception text.
     */
    private void openWeChat(String wechat, String shareText) {
        Log.v("ffww", "ffww=wechat=>>");
        try {

            ImageView iv_imageShare = (ImageView) rootView.findViewById(R.id.iv_imageShare);
            Uri bmpUri = Obj_Share.getLocalBitmapUri(iv_imageShare);

            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("*/*");
            if (bmpUri != null)
                intent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            intent.putExtra(Intent.EXTRA_TEXT, wechat);
            intent.setPackage("com.tencent.mm");
            startActivity(intent);

        } catch (Exception e) {
            Obj_Dialog.showCustomMessageDialog(context, getString(com.mvc.imagepicker.R.string.app_name), e.toString());
        }
    }

    /**
     * Same share intent aimed at another package; here a failure is only logged, so a missing app
     * makes the tap do nothing visible.
     */
    public void getOpenFacebookIntent(String fb, String shareText) {
        Log.v("ffww", "ffww=facebook=>>");
        try {
            ImageView iv_imageShare = (ImageView) rootView.findViewById(R.id.iv_imageShare);
            Uri bmpUri = Obj_Share.getLocalBitmapUri(iv_imageShare);

            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, fb);
            intent.setType("*/*");
            if (bmpUri != null)
                intent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            intent.setPackage("com.facebook.katana");
            startActivity(intent);

        } catch (Exception e) {
            Log.v("aahh", "aahh==>>" + e);
        }
    }

    /**
     * Same share flow for one more package; a missing app shows up as a dialog with the exception
     * text.
     */
    private void openLineApp(String line, String shareText) {
        Log.v("ffww", "ffww=line=>>");
        try {

            ImageView iv_imageShare = (ImageView) rootView.findViewById(R.id.iv_imageShare);
            Uri bmpUri = Obj_Share.getLocalBitmapUri(iv_imageShare);

            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("*/*");
            if (bmpUri != null)
                intent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            intent.putExtra(Intent.EXTRA_TEXT, line);

            intent.setPackage("jp.naver.line.android");
            startActivity(intent);
        } catch (Exception e) {
            Obj_Dialog.showCustomMessageDialog(context, getString(com.mvc.imagepicker.R.string.app_name), e.toString());
        }
    }

    /**
     * Checks that the app is installed before building the intent, instead of relying on a caught
     * exception, and wraps the intent in a chooser titled "Share with". A missing app gives a
     * short toast.
     */
    private void openTelegram(String telegram) {
        Log.v("ffww", "ffww=telegram=>>");
        boolean isAppInstalled = isAppAvailable(context, "org.telegram.messenger");

        if (isAppInstalled) {
            ImageView iv_imageShare = (ImageView) rootView.findViewById(R.id.iv_imageShare);
            Uri bmpUri = Obj_Share.getLocalBitmapUri(iv_imageShare);

            Intent myIntent = new Intent(Intent.ACTION_SEND);
            myIntent.setType("*/*");
            if (bmpUri != null)
                myIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            myIntent.setPackage("org.telegram.messenger");
            myIntent.putExtra(Intent.EXTRA_TEXT, telegram);
            startActivity(Intent.createChooser(myIntent, "Share with"));
        } else {
            Toast.makeText(context, "Telegram not Installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that is
     * turned into false.
     */
    private boolean isAppAvailable(Context context, String appName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(appName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Stores a continuation that performs the share, then, from API 23 on, checks the
     * write-storage permission. If it is already granted, the share runs at once. Otherwise
     * checkPermission has started a request, and the share waits for onRequestPermissionsResult to
     * run the continuation.
     */
    private void shareImage(final View view, final String number, final String shareText) {
        Log.v("ooss", "ooss000");
        permissionCallback = new OnPermissionCallback() {
            @Override
            public void onPermissionSuccessCallback() {
                onImageClick(view, number, shareText);
            }

            @Override
            public void onPermissionFailedCallback() {
                Obj_Dialog.showCustomMessageDialog(context, getString(com.mvc.imagepicker.R.string.app_name), "Please allow permission to share image.");
            }
        };
        // Below API 23 the permission is granted at install time, so the share runs directly.
        if (Build.VERSION.SDK_INT >= 23) {
            Log.v("ooss", "ooss111");
            if (checkPermission()) {
                Log.v("ooss", "ooss222");
                Log.v("ddpp", "ddpp==whatsapp>>" + (view.getId() == R.id.btn_whatsapp));
                Log.v("ddpp", "ddpp==wechat>>" + (view.getId() == R.id.btn_wechat));
                Log.v("ddpp", "ddpp==face>>" + (view.getId() == R.id.btn_facebook));
                Log.v("ddpp", "ddpp==line>>" + (view.getId() == R.id.btn_line));
                onImageClick(view, number, shareText);
            }
        } else {
            onImageClick(view, number, shareText);
        }
    }

    /**
     * Calls the helper matching the tapped button's id, whether or not the share image has loaded;
     * each helper sends text alone when Obj_Share gives no URI.
     */
    private void onImageClick(View btn_view, String number, String shareText) {
        ImageView iv_imageShare = (ImageView) rootView.findViewById(R.id.iv_imageShare);
        Log.v("sspp", "sspp==>>" + iv_imageShare.getDrawable());
        if (iv_imageShare.getDrawable() != null) {
            switch (btn_view.getId()) {
                case R.id.btn_whatsapp:
                    openWhatsappContact(number, shareText);
                    break;
                case R.id.btn_wechat:
                    openWeChat(number, shareText);
                    break;
                case R.id.btn_line:
                    openLineApp(number, shareText);
                    break;
                case R.id.btn_facebook:
                    getOpenFacebookIntent(number, shareText);
                    break;
                case R.id.btn_telegram:
                    openTelegram(number);
                    break;
            }
        } else {

            switch (btn_view.getId()) {
                case R.id.btn_whatsapp:
                    openWhatsappContact(number, shareText);
                    break;
                case R.id.btn_wechat:
                    openWeChat(number, shareText);
                    break;
                case R.id.btn_line:
                    openLineApp(number, shareText);
                    break;
                case R.id.btn_facebook:
                    getOpenFacebookIntent(number, shareText);
                    break;
                case R.id.btn_telegram:
                    openTelegram(number);
                    break;
            }
        }
    }

    /**
     * Returns a BitmapDrawable's own bitmap directly, so the caller shares it rather than getting
     * a copy. Any other drawable is drawn into a new ARGB_8888 bitmap at its intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        // Drawables without an intrinsic size, such as a plain ColorDrawable, which reports -1,
        // get a 1x1 bitmap.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the canvas, or draw would use whatever bounds the drawable had
        // before.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Reached only on API 23 and above. Returns true when write-storage is granted. Otherwise it
     * starts a request under REQUEST_CODE_STORAGE and returns false, leaving the answer to
     * onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkPermission() {
        boolean isGranted = true;
        if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE);
            isGranted = false;
        } else {
            isGranted = true;
        }
        return isGranted;
    }

    private void openBrowser(View v) {
        try {
            String url = v.getTag().toString();
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } catch (Exception e) {
            Log.v("aavv", "aavv==e3>>" + e);
        }
    }

    /**
     * Builds a mailto URI from the tag and offers it through ACTION_SENDTO inside a chooser, so
     * only apps that handle sending to an address are listed.
     */
    private void openEmail(View v) {
        try {
            String email = v.getTag().toString();
            Uri uri = Uri.parse("mailto:" + email)
                    .buildUpon()
                    .build();

            startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, uri), "Send email..."));
        } catch (Exception e) {
        }
    }

    /**
     * Records the tapped button, then asks for confirmation. On confirm, from API 23 on without
     * CALL_PHONE, it requests the permission under code 1234 instead of calling.
     */
    @TargetApi(23)
    private void call(View v) {
        // Saved before the dialog so that a later permission grant can repeat the call; after a
        // grant the confirmation dialog appears a second time before the call starts.
        callView = v;
        try {
            final String phone = v.getTag().toString();
            Obj_Dialog.showCustomMessageDialog(context, getString(com.mvc.imagepicker.R.string.app_name), "Call this number?", new Obj_Dialog.BtnOnclickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));

                    // ACTION_CALL dials at once without opening the dialer screen, which is why
                    // CALL_PHONE must be granted first.
                    if (Build.VERSION.SDK_INT >= 23) {
                        Log.v("llee", "llee==>>" + ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE));
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1234);
                        } else {
                            context.startActivity(intent);
                        }
                    } else {
                        context.startActivity(intent);
                    }
                }
            }, null);
        } catch (Exception e) {
        }
    }

    /**
     * A member login or a merchant login is enough to open the voucher code screen, which receives
     * the voucher text as "percent" and the zero-based position.
     */
    private void openQrCodeActivity(String percent, String position) {
        UserProfile up = new UserProfile(context);
        MerchantProfile mp = new MerchantProfile(context);
        // With neither login, the dialog's positive button leads to the member login screen, and
        // nothing else happens.
        if (!up.isLogin() && !mp.isLogin()) {
            Obj_Dialog.showCustomMessageDialog(context, getString(com.mvc.imagepicker.R.string.app_name), "Please login", new Obj_Dialog.BtnOnclickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    startActivity(new Intent(context, MemberLoginActivity.class));
                }
            }, null);
        } else {
            Intent intent = new Intent(context, VoucherQrCodeActivity.class);
            intent.putExtra("percent", percent);
            intent.putExtra("position", position);
            startActivity(intent);
        }
    }

    /**
     * The toggle state lives in the arrow's tag. Expanding rotates the arrow to 180 degrees, and
     * collapsing turns it back to 0.
     */
    private void showHideMore(View view, View viewToShowHide) {
        // Boolean.parseBoolean reads any text other than "true", in any letter case, as false, so
        // the first tap expands unless the tag already reads "true".
        boolean isShow = Boolean.parseBoolean(view.getTag().toString());
        if (isShow) {
            Obj_Animation.collapse(viewToShowHide);
            view.animate().rotation(0).start();
        } else {
            Obj_Animation.expand(viewToShowHide);
            view.animate().rotation(180).start();
        }
        // From here on the tag holds a Boolean, whose text flips between "true" and "false" on
        // each tap.
        view.setTag(!isShow);
    }

    /**
     * Two request codes arrive here: 1234 for the call permission and REQUEST_CODE_STORAGE for
     * sharing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The call results are checked per returned permission, and only CALL_PHONE is acted on.
        if (requestCode == 1234) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];

                if (permission.equals(Manifest.permission.CALL_PHONE)) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        //Do the stuff that requires permission...
                        try {
                            // Calling call again shows the confirmation dialog once more; after
                            // this grant, confirming places the call.
                            call(callView);
                        } catch (Exception e) {

                        }
                    } else {
                        Toast.makeText(context, "Permission Required", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else {
            // The storage result looks only at the first entry. An empty result array counts as a
            // denial.
            if (REQUEST_CODE_STORAGE == requestCode) {
                Log.v("ooss", "ooss==>>" + (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED));
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permissionCallback was set by shareImage before the request, so it holds the
                    // pending share.
                    permissionCallback.onPermissionSuccessCallback();
                } else {
                    permissionCallback.onPermissionFailedCallback();
                }
            }

        }
    }

    /**
     * Refreshes edit-button visibility and redraws from stored data each time the screen comes
     * back. For a logged-in member it then asks the server for the member's current status.
     */
    @Override
    public void onResume() {
        super.onResume();
        setButtonEditVisibleGone();
        setValue();
        // A success carrying a UserProfile redraws again once the member status request returns.
        UserProfile up = new UserProfile(context);
        if (up.isLogin()) {
            checkMemberCurrentStatus();
        }
        Log.v("llff", "llff==>>" + up.isLogin());
    }

    /**
     * Sends the stored member identity and token, with the progress view shown. The response
     * reaches onSuccess, which redraws if the returned object is a UserProfile and the member is
     * still logged in.
     */
    private void checkMemberCurrentStatus() {
        RequestParams params = new RequestParams();
        UserProfile up = new UserProfile(context);
        params.put("customer_id", up.getCustomerID());
        params.put("user_id", up.getUserID());
        params.put("user_name", up.getUserName());
        params.put("permission", up.getPermission());
        params.put("token", up.getToken());
        ShangAPI.getInstance(context).getCheckCurrentStatusAPI(rootView.findViewById(R.id.pb_loading), params, this);
    }

    /**
     * Every edit screen in this class uses 4321, so returning from any of them reloads company
     * details with the progress view shown. This happens for any result code, including cancel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4321) {
            hitCompanyDetailApi(rootView.findViewById(R.id.pb_loading));
        }
    }

    /**
     * Shows a full-screen dialog with a transparent background and the image at url loaded into
     * it; the close button dismisses it.
     */
    private void showPopupWebview(String url) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_webview);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // The window is sized to the display's pixel width and height after setContentView, so the
        // dialog fills the screen.
        dialog.getWindow().setLayout(width, height);

        dialog.show();
        ImageView iv = (ImageView) dialog.findViewById(R.id.iv);
        Glide.with(context).load(url)
                .apply(getRequestOption(R.mipmap.icon_shang, R.mipmap.icon_shang, false))
                .into(iv);

        dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Starts the picker from the saved theme colour. It falls back to color_red_1 when the stored
     * value is missing or cannot be parsed.
     */
    private void changeStatusColor() {
        int currentBackgroundColor = ContextCompat.getColor(context, R.color.color_red_1);

        try {
            CompanyDetail companyDetail = new CompanyDetail(context);
            currentBackgroundColor = Color.parseColor(companyDetail.getThemeBackground());
        } catch (Exception e) {
        }


        // Only the OK button acts, passing the picked colour on; cancel closes the picker and
        // changes nothing.
        ColorPickerDialogBuilder
                .with(context)
                .setTitle("Choose color")
                .initialColor(currentBackgroundColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {
                    }
                })
                .setPositiveButton("ok", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {

                        hitUpdateThemeBackground(selectedColor);
                    }
                })
                .setNegativeButton("cancel", null)
                .build()
                .show();
    }

    /**
     * Sends the picked colour as a six-digit hex string, together with the name of the field being
     * updated.
     */
    private void hitUpdateThemeBackground(int selectedColor) {
        RequestParams params = new RequestParams();
        // Masking with 0xFFFFFF drops the alpha byte, and %06X pads to six hex digits. So
        // 0xFF3366CC becomes "#3366CC", and 0xFF0000FF becomes "#0000FF".
        String hexColor = String.format("#%06X", (0xFFFFFF & selectedColor));
        params.put("theme_background", hexColor);
        params.put("update_field", "theme_background");

        CompanyDetail companyDetail = new CompanyDetail(context);
        // Saved locally before the request, so onSuccess can repaint the header from the stored
        // value.
        companyDetail.setThemeBackground(hexColor);

        // The result comes back to onSuccess or onFailure on this fragment.
        ShangAPI.getInstance(context).updateThemeBackground(rootView.findViewById(R.id.pb_loading), params, this);
    }

    /**
     * This override and the lifecycle overrides after it only call the superclass, adding no
     * behaviour.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle saved) {
        super.onActivityCreated(saved);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
