/*
 * Shows the merchant's catalogue as a two-column grid. It lists categories when the company
 * detail's with-category setting is "yes" and products under key "1" otherwise. On create and on
 * swipe refresh, hitApi either asks ShangAPI, whose answer comes back through onSuccess or
 * onFailure and is reposted to the UI thread, or, with no connection, reads the saved offline
 * JSON. After each load, addOrRemoveItemObjAdd puts an add tile first for a logged-in merchant and
 * removes it otherwise. The add and edit buttons open ImageStoreUpdateActivity with request code
 * 1111, and returning from it triggers a fresh load.
 */
package com.tordeza.merchantapp.shang.fragment.fragmentHome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tordeza.merchantapp.IPSstandard.R;
import com.tordeza.merchantapp.shang.ImageStoreUpdateActivity;
import com.tordeza.merchantapp.shang.ProductDetailActivity;
import com.tordeza.merchantapp.shang.StoresListingActivity;
import com.tordeza.merchantapp.shang.entity.AllCategory;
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

public class FragmentStores extends Fragment implements OnClickListener, ShangAPI.HttpPostCallback, SwipeRefreshLayout.OnRefreshListener {
    private Context context;
    private View rootView;
    private AQuery aq;
    private SwipeRefreshLayout srl;

    private RecyclerView rv;
    private RvAdapter adapter;
    /**
     * This is only the adapter's starting list: setList swaps in the list from each response, so
     * later changes go through adapter.getList(), not this field.
     */
    private List<Object> list;

    private CompanyDetail companyDetail;
    private MerchantProfile mp;

    public static FragmentStores newInstance() {
        FragmentStores fragmentMain = new FragmentStores();
        return fragmentMain;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_stores, container, false);
        context = getContext();
        aq = new AQuery(context);

        list = new ArrayList<>();

        companyDetail = new CompanyDetail(context);

        mp = new MerchantProfile(context);

        Obj_MainThread.mainThreadError();

        init();
        // The first load passes the pb_loading view to ShangAPI; swipe refreshes pass null
        // instead.
        hitApi(rootView.findViewById(R.id.pb_loading));

        return rootView;
    }

    private void init() {
        srl = (SwipeRefreshLayout) rootView.findViewById(R.id.srl);
        srl.setOnRefreshListener(this);

        rv = (RecyclerView) rootView.findViewById(R.id.rv);
        rv.setLayoutManager(new GridLayoutManager(context, 2));
        adapter = new RvAdapter(list);
        rv.setAdapter(adapter);
        // Tapping a whole tile opens details: a product goes to ProductDetailActivity with its
        // name and ProductID, and a category goes to StoresListingActivity with its name and
        // CategoryID; the add tile never reaches this listener.
        adapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, Object obj) {
                try {
                    if (obj instanceof AllProduct.AllProduct_Item) {
                        AllProduct.AllProduct_Item productDetail = (AllProduct.AllProduct_Item) obj;
                        String ProductID = productDetail.getProductID();
                        Intent intent = new Intent(context, ProductDetailActivity.class);
                        intent.putExtra("title", productDetail.getName());
                        intent.putExtra("ProductID", ProductID);
                        startActivity(intent);
                    }
                    if (obj instanceof AllCategory.AllCategory_Item) {
                        AllCategory.AllCategory_Item categoryDetail = (AllCategory.AllCategory_Item) obj;
                        String CategoryID = categoryDetail.getCategoryID();
                        Intent intent = new Intent(context, StoresListingActivity.class);
                        intent.putExtra("title", categoryDetail.getName());
                        intent.putExtra("CategoryID", CategoryID);
                        startActivity(intent);
                    }
                } catch (Exception ex) {

                }
            }
        });
    }

    /**
     * Online, the request only starts here and the grid changes later in onSuccess or onFailure.
     * Offline, the saved JSON for the same choice is decoded at once. A setting that is neither
     * "yes" nor "no" (compared ignoring case) loads nothing but still shows the toast and updates
     * the add tile.
     */
    private void hitApi(View progressBar) {
        if (Obj_InternetConnection.isConnected(context)) {
            if (companyDetail.getWithCategory().equalsIgnoreCase("yes")) {
                ShangAPI.getInstance(context).getAllCategoryAPI(progressBar, this);
            } else {
                // Uses the same "1" key that the offline branch reads back with
                // getOfflineProductListing.
                ShangAPI.getInstance(context).getAllProductAPI(progressBar, "1", this);
            }
        } else {
            if (companyDetail.getWithCategory().equalsIgnoreCase("yes")) {
                try {
                    AllCategory object = Obj_JsonDecode.getCategoryListingObject(Obj_OfflineData.getInstance(context).getOfflineCategoryListing());
                    // Replaces the adapter's list; if reading or decoding the cache throws, the
                    // catch keeps the current grid.
                    adapter.setList(object.getList());
                } catch (Exception ex) {

                }
            } else if (companyDetail.getWithCategory().equalsIgnoreCase("no")) {
                try {
                    AllProduct object = Obj_JsonDecode.getProductListingObject(Obj_OfflineData.getInstance(context).getOfflineProductListing("1"));
                    adapter.setList(object.getList());
                } catch (Exception ex) {

                }
            }
            Toast.makeText(context, "No internet connection", Toast.LENGTH_LONG).show();
            // Stops the swipe spinner here, because the offline path gets no callback that would
            // stop it.
            if (srl != null) {
                srl.setRefreshing(false);
            }
            addOrRemoveItemObjAdd();
        }
    }

    @Override
    public void onRefresh() {
        // Passes null rather than pb_loading, since the swipe layout's own spinner is already
        // showing.
        hitApi(null);
    }

    @Override
    public void onFailure(int i, Header[] headers, String responseString, final Throwable throwable) {
        Activity activity = getActivity();
        if (activity == null) return; // the answer came after the tab was left
        // The context, views and adapter are touched only inside this runnable, so whatever thread
        // delivers the callback, the UI work runs on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (srl != null) {
                    srl.setRefreshing(false);
                }

                // With no throwable, the body is read as JSON and its "result" text is shown, e.g.
                // {"result":"Not found"} shows "Not found". A missing key gives an empty message,
                // and a body that is not JSON shows the parse exception text instead.
                if (throwable == null) {
                    String result = "";
                    try {
                        JSONObject json = new JSONObject(responseString);
                        result = json.optString("result");

                        Obj_Dialog.showCustomMessageDialog(context, getString(com.mvc.imagepicker.R.string.app_name), result);
                    } catch (Exception ex) {
                        Obj_Dialog.showCustomMessageDialog(context, getString(com.mvc.imagepicker.R.string.app_name), "throwable==> " + String.valueOf(ex));
                    }
                } else {
                    Obj_Dialog.showCustomMessageDialog(context, getString(com.mvc.imagepicker.R.string.app_name), "throwable==> " + String.valueOf(throwable));
                }
            }
        });
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString, final Object object) {
        Activity activity = getActivity();
        if (activity == null) return; // the answer came after the tab was left
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (srl != null) {
                    srl.setRefreshing(false);
                }

                // Only an AllProduct or AllCategory replaces the list; any other object leaves the
                // grid as it was, though the add tile is still updated below.
                if (object != null && object instanceof AllProduct) {
                    AllProduct allProduct = (AllProduct) object;
                    adapter.setList(allProduct.getList());
                }
                if (object != null && object instanceof AllCategory) {
                    AllCategory allCategory = (AllCategory) object;
                    adapter.setList(allCategory.getList());
                }
                Log.v("vvaa", "vvaa==>>" + list.size());
                addOrRemoveItemObjAdd();
                Log.v("vvaa", "vvaa==>>" + list.size());
            }
        });

    }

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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any return from ImageStoreUpdateActivity reloads the grid, cancelled or not, because
        // resultCode is not checked.
        if (requestCode == 1111) {
            View progress_bar = rootView.findViewById(R.id.pb_loading);
            hitApi(progress_bar);
        }
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the tab, so the add tile follows the current login state; the
        // adapter exists once onCreateView has run.
        if (adapter != null) {
            addOrRemoveItemObjAdd();
        }
        setTopTitleText();

        setStatusBarColor();
    }

    /**
     * Mixes one optional add tile (an Obj_ItemAdd) with product or category tiles, and
     * getItemViewType picks the layout per position. Whole-tile clicks go through onClick, which
     * passes the tile's tag, its bound item, to the listener.
     */
    private class RvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnClickListener {
        private List<Object> list;
        private OnRecyclerViewItemClickListener mOnItemClickListener = null;
        private final int VIEW_TYPE_NORMAL = 0;
        private final int VIEW_TYPE_ADD_ITEM = 1;

        public RvAdapter(List<Object> list) {
            this.list = list;
        }

        public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
            this.mOnItemClickListener = listener;
        }

        /**
         * Keeps a reference to the given list, not a copy, so addOrRemoveItemObjAdd edits it in
         * place and then notifies.
         */
        public void setList(List<Object> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        public List<Object> getList() {
            return this.list;
        }

        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null) {
                // The tag is set on each bind, so a recycled view reports the item it currently
                // shows.
                mOnItemClickListener.onItemClick(view, view.getTag());
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            Log.v("aass", "aass=>>" + viewType);

            RecyclerView.ViewHolder viewHolder = null;
            // Only normal tiles get the adapter as click listener; the add tile reacts only
            // through its btn_add, which is wired in onBindViewHolder.
            if (viewType == VIEW_TYPE_ADD_ITEM) {
                View view = LayoutInflater.from(context).inflate(R.layout.rv_item_add_item, parent, false);
                viewHolder = new RvAddItemViewHolder(view);
            } else if (viewType == VIEW_TYPE_NORMAL) {
                View view = LayoutInflater.from(context).inflate(R.layout.rv_item_stores, parent, false);
                viewHolder = new RvViewHolder(view);
                view.setOnClickListener(this);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder h, int p) {
            Object object = list.get(p);
            // Tagging and the listeners below are redone on every bind because holders are
            // recycled across positions; each listener captures the item now bound.
            h.itemView.setTag(object);

            if (h instanceof RvAddItemViewHolder) {
                final RvAddItemViewHolder holder = (RvAddItemViewHolder) h;
                holder.btn_add.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ImageStoreUpdateActivity.class);

                        Log.v("aabb", "aabb==wc??>>" + companyDetail.getWithCategory().equalsIgnoreCase("yes"));
                        // Tells ImageStoreUpdateActivity whether the grid is showing categories
                        // (true) or products (false).
                        intent.putExtra("FromCategory", companyDetail.getWithCategory().equalsIgnoreCase("yes") ? true : false);

                        // Request code 1111 makes onActivityResult reload the grid when this
                        // screen comes back.
                        startActivityForResult(intent, 1111);
                    }
                });
            } else if (h instanceof RvViewHolder) {
                final RvViewHolder holder = (RvViewHolder) h;
                if (object instanceof AllProduct.AllProduct_Item) {
                    final AllProduct.AllProduct_Item productDetail = (AllProduct.AllProduct_Item) object;

                    Glide.with(context).load(productDetail.getImage()).apply(getRequestOption(R.mipmap.ic_launcher, R.mipmap.ic_launcher, false)).into(holder.iv);
                    holder.tv.setText(productDetail.getName());
                    // Product tiles show edit only to a logged-in merchant and always hide the
                    // view button; category tiles show both buttons when logged in.
                    holder.btn_edit.setVisibility(mp.isLogin() ? View.VISIBLE : View.GONE);
                    holder.btn_view.setVisibility(View.GONE);
                    holder.btn_edit.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ImageStoreUpdateActivity.class);

                            Bundle args = new Bundle();
                            args.putSerializable("productDetail", productDetail);
                            intent.putExtras(args);

                            startActivityForResult(intent, 1111);
                        }
                    });
                }
                if (object instanceof AllCategory.AllCategory_Item) {
                    final AllCategory.AllCategory_Item categoryDetail = (AllCategory.AllCategory_Item) object;

                    Glide.with(context).load(categoryDetail.getImage()).apply(getRequestOption(R.mipmap.icon_shang, R.mipmap.icon_shang, false)).into(holder.iv);
                    holder.tv.setText(categoryDetail.getName());
                    holder.btn_edit.setVisibility(mp.isLogin() ? View.VISIBLE : View.GONE);
                    holder.btn_view.setVisibility(mp.isLogin() ? View.VISIBLE : View.GONE);
                    holder.btn_edit.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ImageStoreUpdateActivity.class);

                            Bundle args = new Bundle();
                            args.putSerializable("categoryDetail", categoryDetail);
                            // Editing a category also sets FromCategory to true, matching the add
                            // button when categories are listed.
                            intent.putExtra("FromCategory", true);
                            intent.putExtras(args);

                            startActivityForResult(intent, 1111);
                        }
                    });
                    // Uses the same extras as tapping the tile, so this button opens the same
                    // category listing.
                    holder.btn_view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String CategoryID = categoryDetail.getCategoryID();
                            Intent intent = new Intent(context, StoresListingActivity.class);
                            intent.putExtra("title", categoryDetail.getName());
                            intent.putExtra("CategoryID", CategoryID);
                            startActivity(intent);
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public int getItemViewType(int position) {
            int viewType = VIEW_TYPE_NORMAL;
            try {
                Object object = list.get(position);
                if (object instanceof Obj_ItemAdd) {
                    viewType = VIEW_TYPE_ADD_ITEM;
                }
            } catch (Exception ex) {

            }

            return viewType;
        }

        /**
         * Every call here passes false, so images are never circle-cropped; placeholder and error
         * use one icon.
         */
        private RequestOptions getRequestOption(int placeholderRes, int errorRes, boolean roundImage) {
            RequestOptions options = new RequestOptions();
            options.placeholder(placeholderRes);
            options.error(errorRes);
            if (roundImage) {
                options.circleCrop();
            }
            return options;
        }

        public class RvViewHolder extends RecyclerView.ViewHolder {
            private ImageView iv;
            private TextView tv, btn_edit, btn_view;

            public RvViewHolder(View itemView) {
                super(itemView);
                iv = (ImageView) itemView.findViewById(R.id.iv);
                tv = (TextView) itemView.findViewById(R.id.tv);
                btn_edit = (TextView) itemView.findViewById(R.id.btn_edit);
                btn_view = (TextView) itemView.findViewById(R.id.btn_view);
            }
        }

        public class RvAddItemViewHolder extends RecyclerView.ViewHolder {
            private RelativeLayout btn_add;

            public RvAddItemViewHolder(View itemView) {
                super(itemView);
                btn_add = (RelativeLayout) itemView.findViewById(R.id.btn_add);
            }
        }
    }

    /**
     * Colours the header from the theme string through Color.parseColor, e.g. "#3F51B5", and uses
     * color_red_1 when the value is null or empty. On API 21 and up, the status bar takes the same
     * colour, read back from the ColorDrawable that setBackgroundColor leaves on the view. A
     * string parseColor rejects throws, and the catch then leaves both the header and the status
     * bar unchanged.
     */
    private void setStatusBarColor() {
        try {
            RelativeLayout rl_top = (RelativeLayout) rootView.findViewById(R.id.rl_top);
            if (companyDetail.getThemeBackground() != null && !companyDetail.getThemeBackground().isEmpty()) {
                rl_top.setBackgroundColor(Color.parseColor(companyDetail.getThemeBackground()));
            } else {
                rl_top.setBackgroundColor(ContextCompat.getColor(context, R.color.color_red_1));
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Window window = getActivity().getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(((ColorDrawable) rl_top.getBackground()).getColor());
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Keeps at most one add tile, always at index 0, and only while logged in. Example, logged in:
     * [A, B] becomes [add, A, B], and a second call leaves it as is. Logged out: [add, A, B]
     * becomes [A, B].
     */
    private void addOrRemoveItemObjAdd() {
        List<Object> list = adapter.getList();
        if (mp.isLogin()) {
            if (list.size() > 0) {
                Object object = list.get(0);
                if (!(object instanceof Obj_ItemAdd)) {
                    list.add(0, new Obj_ItemAdd());
                }
            } else if (list.size() == 0) {
                list.add(0, new Obj_ItemAdd());
            }
        } else {
            if (list.size() > 0) {
                Object object = list.get(0);
                if (object instanceof Obj_ItemAdd) {
                    list.remove(0);
                }
            }
        }
        // Notifies even when nothing changed, so the grid also redraws after setList.
        adapter.notifyDataSetChanged();
    }

    private void setTopTitleText() {
        try {
            TextView tv_title = (TextView) rootView.findViewById(R.id.tv_title);
            tv_title.setText(companyDetail.getTitle());
        } catch (Exception ex) {

        }
    }
}
