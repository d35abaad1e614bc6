/*
 * Edits one catalogue entry, either a category or a product, and sends it to the server through
 * ShangAPI. onCreate reads the intent extras into fields once. init fills the form from those
 * fields, and the same fields later decide which add, update or delete call hitSaveApi and
 * hitDeleteApi make. A picked image stays a Bitmap until save, when it is written to a JPEG file
 * and attached to the request. Server answers come back to onSuccess or onFailure, which show a
 * dialog; only a result containing "success" closes the screen with RESULT_OK.
 */
package com.tordeza.merchantapp.shang;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.RequestParams;
import com.mvc.imagepicker.ImagePicker;
import com.tordeza.merchantapp.IPSstandard.R;
import com.tordeza.merchantapp.shang.entity.AllCategory;
import com.tordeza.merchantapp.shang.entity.AllProduct;
import com.tordeza.merchantapp.shang.support.ShangAPI;
import com.tordeza.merchantapp.shang.util.Obj_Dialog;
import com.tordeza.merchantapp.shang.util.Obj_MainThread;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * Adds, edits or deletes a category or a product of the catalogue.
 */
public class ImageStoreUpdateActivity extends AppCompatActivity implements View.OnClickListener, ShangAPI.HttpPostCallback {
    private Context context;
    /**
     * Set only when an existing product arrives as the productDetail extra; null means a new
     * product is being created.
     */
    private AllProduct.AllProduct_Item productDetail;
    private AllCategory.AllCategory_Item categoryDetail;
    /**
     * True for a category screen, either from the FromCategory extra or because a category was
     * passed; it picks the category or product branch in init, hitSaveApi and hitDeleteApi.
     */
    private boolean fromCategory;
    /**
     * The category a product is saved or deleted under; it defaults to "1" when the extra is
     * absent.
     */
    private String categoryID;
    /**
     * Null until the picker returns a bitmap; only then does a save send an image part.
     */
    private Bitmap pickedImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_store_update);
        context = this;
        // Sets a permitAll StrictMode thread policy and a default VM policy, so the file write in
        // saveBitmapToFile and other blocking work may run on the main thread.
        Obj_MainThread.mainThreadError();

        productDetail = (AllProduct.AllProduct_Item) getIntent().getSerializableExtra("productDetail");
        categoryDetail = (AllCategory.AllCategory_Item) getIntent().getSerializableExtra("categoryDetail");
        // Example: opened with a categoryDetail and no FromCategory flag, this is still true;
        // opened with FromCategory true and no detail, the screen creates a new category.
        fromCategory = getIntent().getBooleanExtra("FromCategory", false) || categoryDetail != null;
        categoryID = getIntent().getStringExtra("CategoryID") == null ? "1" : getIntent().getStringExtra("CategoryID");

        init();
    }

    private void init() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.tv_update).setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
        findViewById(R.id.iv).setOnClickListener(this);

        EditText et_name = findViewById(R.id.et_name);
        EditText et_desc = findViewById(R.id.et_desc);
        // Categories have no description, so the field is hidden and hitSaveApi never reads it for
        // them.
        et_desc.setVisibility(fromCategory ? View.GONE : View.VISIBLE);
        // Delete applies only to an existing item, so it is hidden when neither detail was passed.
        findViewById(R.id.btn_delete).setVisibility(productDetail == null && categoryDetail == null ? View.GONE : View.VISIBLE);

        String image = null;
        if (fromCategory) {
            ((TextView) findViewById(R.id.tv_title)).setText(categoryDetail == null ? "New Category" : "Edit Category");
            if (categoryDetail != null) {
                et_name.setText(categoryDetail.getName());
                image = categoryDetail.getImage();
            }
        } else {
            ((TextView) findViewById(R.id.tv_title)).setText(productDetail == null ? "New Product" : "Edit Product");
            if (productDetail != null) {
                et_name.setText(productDetail.getName());
                et_desc.setText(productDetail.getDescription());
                image = productDetail.getImage();
            }
        }
        // For a new item image stays null and the view shows icon_shang, which is both the
        // placeholder and the error drawable.
        Glide.with(this).load(image)
                .apply(new RequestOptions().placeholder(R.mipmap.icon_shang).error(R.mipmap.icon_shang))
                .into((ImageView) findViewById(R.id.iv));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.iv:
                // When permission still has to be asked, this tap opens nothing; once it is
                // granted, a later tap opens the picker, whose result arrives in onActivityResult.
                if (checkPermission()) {
                    ImagePicker.pickImage(this, "Select your image:");
                }
                break;
            case R.id.tv_update:
                hitSaveApi();
                break;
            case R.id.btn_delete:
                // hitDeleteApi runs only from the dialog's listener, so nothing is sent until the
                // user answers.
                Obj_Dialog.showCustomMessageDialog(context, getString(R.string.app_name), "Delete this item?", new Obj_Dialog.BtnOnclickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        hitDeleteApi();
                    }
                }, null);
                break;
        }
    }

    private boolean checkPermission() {
        // Below API 23 storage permission is granted at install, so only newer systems need the
        // runtime check.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(ImageStoreUpdateActivity.this, new
                        String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        return true;
    }

    private void hitSaveApi() {
        EditText et_name = findViewById(R.id.et_name);
        // The check trims, but the untrimmed text is sent: "  " is rejected, while " Cake " goes
        // out with its spaces.
        if (et_name.getText().toString().trim().isEmpty()) {
            Snackbar.make(et_name, "Please fill in Name", Snackbar.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("name", et_name.getText().toString());
        if (pickedImage != null) {
            try {
                // A failure writing the JPEG shows the exception and abandons the whole save,
                // rather than saving without the image.
                params.put("image", saveBitmapToFile(pickedImage), "image/jpg");
            } catch (Exception e) {
                Obj_Dialog.showCustomMessageDialog(context, getString(R.string.app_name), "throwable==> " + String.valueOf(e));
                return;
            }
        }

        View pb_loading = findViewById(R.id.pb_loading);
        // There are four requests. A new category sends only the name and image, and an edited
        // category adds category_id. Every product adds description and categoryID, and an edited
        // product also adds product_id.
        if (fromCategory) {
            if (categoryDetail == null) {
                ShangAPI.getInstance(context).getAddNewCategoryAPI(pb_loading, params, this);
            } else {
                params.put("category_id", categoryDetail.getCategoryID());
                ShangAPI.getInstance(context).getUpdateCategoryAPI(pb_loading, params, this);
            }
        } else {
            params.put("description", ((EditText) findViewById(R.id.et_desc)).getText().toString());
            params.put("category_id", categoryID);
            if (productDetail == null) {
                ShangAPI.getInstance(context).getAddNewProductAPI(pb_loading, params, this);
            } else {
                params.put("product_id", productDetail.getProductID());
                ShangAPI.getInstance(context).getUpdateProductAPI(pb_loading, params, this);
            }
        }
    }

    /**
     * Reachable only through the delete button, which init shows only when a detail was passed.
     * Category removal gets the ID both as an argument and in params; product removal is sent with
     * no loading view.
     */
    private void hitDeleteApi() {
        RequestParams params = new RequestParams();
        if (fromCategory) {
            params.put("category_id", categoryDetail.getCategoryID());
            ShangAPI.getInstance(context).getRemoveCategoryAPI(categoryDetail.getCategoryID(), findViewById(R.id.pb_loading), params, this);
        } else {
            params.put("category_id", categoryID);
            params.put("product_id", productDetail.getProductID());
            ShangAPI.getInstance(context).getRemoveProductAPI(params, this);
        }
    }

    /**
     * Writes to one fixed image.jpg at the external storage root, replacing the previous file on
     * each save; quality 100 means the least JPEG compression. It needs the storage permission
     * that checkPermission requests.
     */
    private File saveBitmapToFile(Bitmap bitmap) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "image.jpg");
        FileOutputStream fOut = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        fOut.close();
        return file;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null bitmap, as from a cancelled pick, leaves any earlier pick and the shown image
        // unchanged.
        Bitmap bitmap = ImagePicker.getImageFromResult(this, requestCode, resultCode, data);
        if (bitmap != null) {
            pickedImage = bitmap;
            ((ImageView) findViewById(R.id.iv)).setImageBitmap(bitmap);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString, Object object) {
        try {
            // optString gives an empty string when there is no result field, so such an answer
            // shows an empty message and does not close the screen.
            final String result = new JSONObject(responseString).optString("result");
            // Posted with runOnUiThread so the dialog is built on the UI thread, whichever thread
            // the callback runs on.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Obj_Dialog.showCustomMessageDialog(context, getString(R.string.app_name), result, new Obj_Dialog.BtnOnclickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Only a result containing "success" ends the screen with RESULT_OK;
                            // any other answer leaves the form open for another try.
                            if (result.contains("success")) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            // A body that is not JSON is reported like a failed request, with the parse exception
            // as the throwable.
            onFailure(statusCode, headers, responseString, e);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, final String responseString, final Throwable throwable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the raw response and the throwable text; a null in either is printed as
                // "null".
                Obj_Dialog.showCustomMessageDialog(context, getString(R.string.app_name), responseString + "\nThrowable==>" + String.valueOf(throwable));
            }
        });
    }
}
