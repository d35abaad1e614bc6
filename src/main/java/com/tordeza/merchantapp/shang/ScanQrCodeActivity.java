/*
 * Turns the camera into a QR scanner and redeems each voucher code it reads. handleResult checks
 * the scanned text against the expected format. It then sends the member, percent and position,
 * with the merchant's user ID and token, through ShangAPI. Every outcome goes through showMessage:
 * dismissing a success dialog closes the screen, and any other dismissal resumes the preview for
 * another scan.
 */
package com.tordeza.merchantapp.shang;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import com.google.zxing.Result;
import com.loopj.android.http.RequestParams;
import com.tordeza.merchantapp.IPSstandard.R;
import com.tordeza.merchantapp.shang.support.MerchantProfile;
import com.tordeza.merchantapp.shang.support.ShangAPI;
import com.tordeza.merchantapp.shang.util.Obj_Dialog;
import com.tordeza.merchantapp.shang.util.Obj_MainThread;

import cz.msebera.android.httpclient.Header;

import java.util.regex.Pattern;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONObject;

/**
 * The merchant scans a member's voucher QR code (made by VoucherQrCodeActivity) and redeems it.
 */
public class ScanQrCodeActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler, ShangAPI.HttpPostCallback {
    private Context context;
    private ZXingScannerView scannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Obj_MainThread.mainThreadError();
        scannerView = new ZXingScannerView(context);
        setContentView(scannerView);
        // This only asks for the camera; onResume starts the scanner either way.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        scannerView.setResultHandler(this);
        // Started in onResume and stopped in onPause, so the camera is held only while the screen
        // is in front.
        scannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    //<app_name>:6:<member UserID>:<percent>:<position>:VOUCHER
    @Override
    public void handleResult(Result rawResult) {
        // Pattern.quote makes the colon literal for split. Example:
        // "<app_name>:6:101:10:2:VOUCHER" gives six parts: member 101, percent 10, position 2. An
        // app name containing a colon would give more parts and fail the check.
        String[] parts = rawResult.getText().split(Pattern.quote(":"));
        // All four checks must pass: six parts, this app's name, ShangAPI.APP_ID and the VOUCHER
        // marker.
        if (parts.length != 6 || !parts[0].equals(getString(R.string.app_name))
                || !parts[1].equals(ShangAPI.APP_ID) || !parts[5].equals("VOUCHER")) {
            showMessage("This is not a voucher of " + getString(R.string.app_name) + ".", false);
            return;
        }
        MerchantProfile mp = new MerchantProfile(context);
        RequestParams params = new RequestParams();
        params.put("member_id", parts[2]);
        params.put("percent", parts[3]);
        params.put("position", parts[4]);
        params.put("user_id", mp.getUserID());
        params.put("token", mp.getToken());
        // No loading view is passed; the answer arrives in onSuccess or onFailure.
        ShangAPI.getInstance(context).getRedeemVoucherAPI(null, params, this);
    }

    private void showMessage(final String message, final boolean done) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Obj_Dialog.showCustomMessageDialog(context, getString(R.string.app_name), message, new Obj_Dialog.BtnOnclickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (done) {
                            finish();
                        } else {
                            // After delivering a result the scanner stops reading, so the preview
                            // is resumed with this handler to read the next code.
                            scannerView.resumeCameraPreview(ScanQrCodeActivity.this);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString, Object object) {
        String result = "";
        try {
            result = new JSONObject(responseString).optString("result");
        } catch (Exception e) {
            // A body that is not JSON is shown raw with the parse exception; whether the screen
            // closes then depends on that text containing "success".
            result = responseString + "\nThrowable==>" + String.valueOf(e);
        }
        showMessage(result, result.contains("success"));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        showMessage(responseString + "\nThrowable==>" + String.valueOf(throwable), false);
    }
}
