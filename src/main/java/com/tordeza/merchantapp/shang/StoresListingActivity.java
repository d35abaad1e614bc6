/*
 * Shows one category's products in a two-column grid. It loads them from the network when
 * connected and from an offline cache otherwise, and pull-to-refresh reloads them. The category ID
 * and title come from the launching intent. Each load starts in onResume, and the API answers
 * through onSuccess or onFailure, whose UI work is posted with runOnUiThread. After each load the
 * list is adjusted so that a logged-in merchant sees an add entry first and an edit button on each
 * product; add and edit open ImageStoreUpdateActivity, and tapping a product opens
 * ProductDetailActivity.
 */
package com.tordeza.merchantapp.shang;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.tordeza.merchantapp.shang.entity.Obj_ItemAdd;
import com.tordeza.merchantapp.shang.impl.OnRecyclerViewItemClickListener;
import com.tordeza.merchantapp.shang.support.MerchantProfile;
import com.tordeza.merchantapp.shang.support.Obj_JsonDecode;
import com.tordeza.merchantapp.shang.support.ShangAPI;
import com.tordeza.merchantapp.shang.util.Obj_Dialog;
import com.tordeza.merchantapp.shang.util.Obj_InternetConnection;
import com.tordeza.merchantapp.shang.util.Obj_MainThread;
import com.tordeza.merchantapp.shang.util.Obj_OfflineData;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 产品列表
 */
public class StoresListingActivity extends AppCompatActivity implements View.OnClickListener, ShangAPI.HttpPostCallback {

    private Context context;
    private SwipeRefreshLayout srl;
    /**
     * Backing list handed to the adapter at creation. setList later swaps the adapter's own
     * reference, so after a load this field still points at the initial list and not at what is
     * displayed.
     */
    private List<Object> list;
    private RecyclerView rv;
    private RvAdapter adapter;
    /**
     * The login state read from this profile decides whether the add entry is present and whether
     * edit buttons are visible.
     */
    private MerchantProfile mp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stores_listing);
        context = this;
        list = new ArrayList<>();

        mp = new MerchantProfile(context);
        Obj_MainThread.mainThreadError();

        String title = getIntent().getStringExtra("title");
        String ID = getIntent().getStringExtra("CategoryID");

        // No fetch is started here; onResume, which follows onCreate, performs the first load.
        init(ID, title);
    }

    private void init(final String ID, String title) {
        srl = findViewById(R.id.srl);
        // Pull-to-refresh reloads with the category ID captured at creation.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                hitApi(ID);
            }
        });

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(title);
        findViewById(R.id.btn_back).setOnClickListener(this);


        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new GridLayoutManager(context, 2));
        adapter = new RvAdapter(list);
        rv.setAdapter(adapter);
        // The adapter passes the tapped row's tag, which onBindViewHolder sets to the row's item.
        // Only product items open the detail screen, and any exception while launching it is
        // dropped.
        adapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, Object object) {
                try {

                    if (object instanceof AllProduct.AllProduct_Item) {
                        AllProduct.AllProduct_Item productDetail = (AllProduct.AllProduct_Item) object;
                        String ProductID = productDetail.getProductID();
                        Intent in = new Intent(context, ProductDetailActivity.class);
                        in.putExtra("title", productDetail.getName());
                        in.putExtra("ProductID", ProductID);
                        in.putExtra("CategoryID",ID);
                        startActivity(in);
                    }
                } catch (Exception e) {
                }
            }
        });
        // Exceptions here are dropped, so, for example, a theme string that Color.parseColor
        // cannot read leaves the header and status bar at their layout defaults.
        try {
            CompanyDetail companyDetail = new CompanyDetail(context);
            RelativeLayout rl_top = findViewById(R.id.rl_top);
            // A missing or empty theme color falls back to color_red_1.
            if (companyDetail.getThemeBackground() != null && !companyDetail.getThemeBackground().isEmpty()) {
                rl_top.setBackgroundColor(Color.parseColor(companyDetail.getThemeBackground()));
            } else {
                rl_top.setBackgroundColor(ContextCompat.getColor(context, R.color.color_red_1));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The status bar reuses the header color just set, read back from the
                // ColorDrawable that setBackgroundColor installs.
                Window window = this.getWindow();
                // let the window draw the system bar backgrounds
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // finally change the color
                window.setStatusBarColor(((ColorDrawable) rl_top.getBackground()).getColor());
            }

        } catch (Exception e) {
        }
    }

    /**
     * Reloads the grid for one category. Offline, it stops the spinner, shows a toast and replaces
     * the list with the cached listing for that category; a failure reading or decoding the cache
     * leaves the current list as it is. Online, it hands the progress view to the API call and
     * returns at once, and the result arrives in onSuccess or onFailure.
     */
    private void hitApi(String categoryID) {
        if (!Obj_InternetConnection.isConnected(context)) {
            Toast.makeText(context, "No internet connection", Toast.LENGTH_LONG).show();
            if (srl != null) {
                srl.setRefreshing(false);
            }
            try {
                String str = Obj_OfflineData.getInstance(context).getOfflineProductListing(categoryID);
                AllProduct object = Obj_JsonDecode.getProductListingObject(str);
                adapter.setList(object.getList());
                // The cached listing is a new list, so the add entry has to be inserted again.
                addOrRemoveItemObjAdd();
            } catch (Exception e) {

            }
        } else {
            ShangAPI.getInstance(context).getAllProductAPI(findViewById(R.id.pb_loading), categoryID, StoresListingActivity.this);
        }
    }

    /**
     * The refresh spinner stops in every case. With no throwable, the server body is parsed as
     * JSON and its "result" field is shown in a dialog titled with app_name; if the body is not
     * JSON, the parse exception text is shown instead. With a throwable, its text is shown.
     */
    @Override
    public void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable throwable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (srl != null) {
                    srl.setRefreshing(false);
                }
                if (throwable == null) {
                    try {
                        JSONObject jobj = new JSONObject(responseString);
                        String result = jobj.optString("result");
                        Obj_Dialog.showCustomMessageDialog(context, getString(com.mvc.imagepicker.R.string.app_name), result);
                    } catch (Exception e) {
                        Obj_Dialog.showCustomMessageDialog(context, getString(com.mvc.imagepicker.R.string.app_name), "throwable==> " + e);
                    }
                } else {
                    Obj_Dialog.showCustomMessageDialog(context, getString(com.mvc.imagepicker.R.string.app_name), "throwable==> " + throwable);
                }
            }
        });
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString, final Object object) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (srl != null) {
                    srl.setRefreshing(false);
                }
                // A result that is not an AllProduct keeps the old list, but the add-entry check
                // below still runs.
                if (object != null && object instanceof AllProduct) {
                    AllProduct ap = (AllProduct) object;
                    adapter.setList(ap.getList());
                }
                // This logs the activity's list field, not the adapter's list after setList.
                Log.v("vvaa","vvaa==>>"+list.size());
                addOrRemoveItemObjAdd();
                Log.v("vvaa","vvaa==>>"+list.size());
            }
        });
    }

    /**
     * Returning from the add or edit screen (request 1111) needs no handling here, because
     * onResume reloads the list.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    /**
     * Each return to this screen, the first start included, reloads the category named in the
     * intent. The add-entry check that follows acts on the current list at once; for a network
     * load it runs again in onSuccess when the data arrives.
     */
    @Override
    public void onResume() {
        super.onResume();
        String ID = getIntent().getStringExtra("CategoryID");
        Log.v("ffee", "ffee==>>" + ID);
        hitApi(ID);
        if (adapter != null) {
            addOrRemoveItemObjAdd();
        }
    }

    /**
     * Keeps an "add item" entry at the top of the list while logged in, removes it otherwise.
     */
    private void addOrRemoveItemObjAdd() {
        // Edits the adapter's list in place and looks only at index 0, so repeated calls never
        // stack entries. For example, logged in with [P1, P2] gives [Add, P1, P2], and a second
        // call leaves it unchanged. Logged out with [Add, P1] gives [P1]. An empty list becomes
        // [Add] when logged in.
        List<Object> l = adapter.getList();
        if (mp.isLogin()) {
            if (l.size() > 0) {
                Object o = l.get(0);
                if (!(o instanceof Obj_ItemAdd)) {
                    l.add(0, new Obj_ItemAdd());
                }
            } else if (l.size() == 0) {
                l.add(0, new Obj_ItemAdd());
            }
        } else {
            if (l.size() > 0) {
                Object o = l.get(0);
                if (o instanceof Obj_ItemAdd) {
                    l.remove(0);
                }
            }
        }
        // Uses a full refresh because an insert or removal at position 0 shifts every row.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Two view types, products (0) and the add entry (1), chosen by the item's class in
     * getItemViewType.
     */
    private class RvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

        private final int VIEW_TYPE_NORMAL = 0;
        private final int VIEW_TYPE_ADD_ITEM = 1;
        private List<Object> list;
        private OnRecyclerViewItemClickListener mOnItemClickListener = null;

        public RvAdapter(List<Object> list) {
            this.list = list;
        }

        public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
            this.mOnItemClickListener = listener;
        }

        /**
         * Stores the given reference without copying, so the in-place edits made by
         * addOrRemoveItemObjAdd change the displayed list directly.
         */
        public void setList(List<Object> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        public List<Object> getList() {
            return this.list;
        }

        /**
         * Shared click handler for product rows; the view's tag holds the item bound to it.
         */
        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, v.getTag());
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Log.v("aass", "aass=>>" + viewType);
            RecyclerView.ViewHolder vh = null;
            // Only product rows get the row click listener; the add row reacts only through its
            // btn_add.
            if (viewType == VIEW_TYPE_ADD_ITEM) {
                View view = LayoutInflater.from(context).inflate(R.layout.rv_item_add_item, parent, false);
                vh = new RvAddItemViewHolder(view);
            } else if (viewType == VIEW_TYPE_NORMAL) {
                View view = LayoutInflater.from(context).inflate(R.layout.rv_item_stores, parent, false);
                vh = new RvViewHolder(view);
                view.setOnClickListener(this);
            }
            // getItemViewType returns only 0 or 1, so one of the branches above always creates the
            // holder.
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Object item = list.get(position);
            // The tag is set on every bind because holders are recycled and the click handler
            // reads the item from the tag.
            holder.itemView.setTag(item);

            if (holder instanceof RvAddItemViewHolder) {
                RvAddItemViewHolder rvh = (RvAddItemViewHolder) holder;
                rvh.btn_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent in = new Intent(context, ImageStoreUpdateActivity.class);
                        String CategoryID = getIntent().getStringExtra("CategoryID");
                        in.putExtra("CategoryID",CategoryID);
                        // Add and edit share request code 1111.
                        startActivityForResult(in, 1111);
                    }
                });
            } else if (holder instanceof RvViewHolder) {
                RvViewHolder rvh = (RvViewHolder) holder;
                if (item instanceof AllProduct.AllProduct_Item) {
                    final AllProduct.AllProduct_Item productDetail = (AllProduct.AllProduct_Item) item;

                    Glide.with(context).load(productDetail.getImage())
                            .apply(getRequestOption(R.mipmap.ic_launcher, R.mipmap.ic_launcher, false))
                            .into(rvh.iv);
                    rvh.tv.setText(productDetail.getName());
                    // Visibility is set again on each bind so recycled rows follow the current
                    // login state.
                    rvh.btn_edit.setVisibility((mp.isLogin()) ? View.VISIBLE : View.GONE);
                    rvh.btn_edit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent in = new Intent(context, ImageStoreUpdateActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("productDetail", productDetail);

                            // Falls back to category "1" when the intent carries no category ID.
                            String s =(getIntent().getStringExtra("CategoryID")==null)?"1":getIntent().getStringExtra("CategoryID");
                            in.putExtra("CategoryID",s);
                            Log.v("ffww","ffww==>>"+s);
                            in.putExtras(bundle);
                            startActivityForResult(in, 1111);
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return list == null ? 0 : list.size();
        }

        @Override
        public int getItemViewType(int position) {
            // A position out of range or any other failure falls back to the product type.
            int type = VIEW_TYPE_NORMAL;
            try {
                Object item = list.get(position);
                if (item instanceof Obj_ItemAdd) {
                    type = VIEW_TYPE_ADD_ITEM;
                }
            } catch (Exception e) {
            }
            return type;
        }


        /**
         * Builds Glide options: the placeholder shows while loading and the error image on
         * failure. The circle crop applies only when requested, and the one caller here passes
         * false.
         */
        private RequestOptions getRequestOption(int placeHolderRes, int errorRes, boolean isCircle) {
            RequestOptions options = new RequestOptions();
            options.placeholder(placeHolderRes);
            options.error(errorRes);
            if (isCircle) {
                options.circleCrop();
            }
            return options;
        }

        public class RvViewHolder extends RecyclerView.ViewHolder {

            private ImageView iv;
            private TextView tv;
            private TextView btn_edit;

            public RvViewHolder(View itemView) {
                super(itemView);

                iv = itemView.findViewById(R.id.iv);
                tv = itemView.findViewById(R.id.tv);
                btn_edit = itemView.findViewById(R.id.btn_edit);
            }
        }

        /**
         * Holder for the add entry. Its button sends only the category ID to
         * ImageStoreUpdateActivity, while edit also passes the product as "productDetail".
         */
        public class RvAddItemViewHolder extends RecyclerView.ViewHolder {

            private RelativeLayout btn_add;

            public RvAddItemViewHolder(View itemView) {
                super(itemView);

                btn_add = itemView.findViewById(R.id.btn_add);
            }
        }
    }
}
