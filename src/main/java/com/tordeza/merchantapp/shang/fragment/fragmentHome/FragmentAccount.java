/*
 * Shows the account tab. Company background, logo and name come from CompanyDetail, and a list of
 * service categories is fetched through ShangAPI, or read from cached offline JSON when there is
 * no connection. onCreateView builds the merchant and member profiles and wires the views in init.
 * Every onResume fetches the list again, switches the login, logout and voucher buttons according
 * to which profile is logged in, and recolours the status bar. API answers arrive through
 * onSuccess and onFailure, which move to the UI thread, stop the refresh spinner and fill
 * RvAdapter. Tapping a row opens RecyclerViewListingActivity for that service.
 */
package com.tordeza.merchantapp.shang.fragment.fragmentHome;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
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
import com.facebook.login.LoginManager;
import com.tordeza.merchantapp.IPSstandard.R;
import com.tordeza.merchantapp.shang.ChangeLanguageActivity;
import com.tordeza.merchantapp.shang.HomeFragmentActivity;
import com.tordeza.merchantapp.shang.MemberLoginActivity;
import com.tordeza.merchantapp.shang.MerchantLoginActivity;
import com.tordeza.merchantapp.shang.RecyclerViewListingActivity;
import com.tordeza.merchantapp.shang.WebviewActivity;
import com.tordeza.merchantapp.shang.entity.CompanyDetail;
import com.tordeza.merchantapp.shang.entity.ServiceListing;
import com.tordeza.merchantapp.shang.impl.OnRecyclerViewItemClickListener;
import com.tordeza.merchantapp.shang.support.MerchantProfile;
import com.tordeza.merchantapp.shang.support.Obj_JsonDecode;
import com.tordeza.merchantapp.shang.support.ShangAPI;
import com.tordeza.merchantapp.shang.support.UserProfile;
import com.tordeza.merchantapp.shang.util.Obj_Dialog;
import com.tordeza.merchantapp.shang.util.Obj_InternetConnection;
import com.tordeza.merchantapp.shang.util.Obj_MainThread;
import com.tordeza.merchantapp.shang.util.Obj_OfflineData;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONObject;

public class FragmentAccount extends Fragment implements View.OnClickListener,
        ShangAPI.HttpPostCallback, SwipeRefreshLayout.OnRefreshListener{

    /**
     * Inflated once in onCreateView; the fragment looks up every view through it afterwards.
     */
    private View rootView;
    private Context context;
    /**
     * Merchant login state and credentials; logout clears it together with up.
     */
    private MerchantProfile mp;
    private UserProfile up;
    /**
     * Supplies the header images and name, the theme colour and the login mode that picks the
     * login screen.
     */
    private CompanyDetail companyDetail;
    private SwipeRefreshLayout srl;
    private RecyclerView rv;
    private RvAdapter adapter;

    public static FragmentAccount newInstance() {
        FragmentAccount fragmentMain = new FragmentAccount();
        return fragmentMain;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {   // on create view
        // The profiles are built here rather than in onCreate because they need the context, and
        // init reads companyDetail, so they must exist before init runs.
        rootView = inflater.inflate(R.layout.fragment_account, container, false);
        context = getContext();
        mp = new MerchantProfile(context);
        up = new UserProfile(context);
        companyDetail = new CompanyDetail(context);

        // getting error in main thread
        Obj_MainThread.mainThreadError();

        init();
        return rootView;
    }

    private void init(){
        srl = (SwipeRefreshLayout) rootView.findViewById(R.id.srl);
        srl.setOnRefreshListener(this);
        
        // button click listener
        rootView.findViewById(R.id.btn_login).setOnClickListener(this);
        rootView.findViewById(R.id.btn_logout).setOnClickListener(this);
        rootView.findViewById(R.id.btn_language).setOnClickListener(this);
        rootView.findViewById(R.id.btn_emergency).setOnClickListener(this);
        rootView.findViewById(R.id.btn_firstAid).setOnClickListener(this);
        rootView.findViewById(R.id.btn_others).setOnClickListener(this);

        //----------- Voucher Redeemed List -------------
        rootView.findViewById(R.id.btn_voucherRedeemedList).setOnClickListener(this);



        // background
        ImageView iv_bg = (ImageView) rootView.findViewById(R.id.iv_bg);
        // with(this) ties the background load to this fragment's lifecycle. The launcher icon
        // shows while the image loads and if the load fails.
        Glide.with(this).load(companyDetail.getBackground())
                .apply(getRequestOption(R.mipmap.ic_launcher, R.mipmap.ic_launcher, false))
                .into(iv_bg);

        // logo
        ImageView iv_logo = (ImageView) rootView.findViewById(R.id.iv_logo);
        Glide.with(context).load(companyDetail.getLogo())
                .apply(getRequestOption(R.mipmap.icon_shang, R.mipmap.icon_shang, true))
                .into(iv_logo);

        ((TextView) rootView.findViewById(R.id.tv_name)).setText(companyDetail.getName());
        Log.v("llaa", "llaa==>>"+companyDetail.getName());
        ((TextView) rootView.findViewById(R.id.tv_id)).setText("6");

        // rv
        rv = (RecyclerView) rootView.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(context));
        // Starts with a null list, which getItemCount counts as 0, so the list stays empty until
        // hitApi gets an answer.
        adapter = new RvAdapter(null);
        rv.setAdapter(adapter);

        // divider
        rv.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
                .colorResId(R.color.color_grey_2)
                .sizeResId(R.dimen.margin_1)
                .showLastDivider()
                .build());
        // The clicked row's tag holds its bound item. A null or foreign tag throws during the cast
        // or getServiceID, and the catch turns the click into a no-op.
        adapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, Object obj) {
                try{
                    ServiceListing.ServiceListing_Item map = (ServiceListing.ServiceListing_Item) obj;
                    Intent intent = new Intent(context, RecyclerViewListingActivity.class);
                    intent.putExtra("ID", map.getServiceID());
                    intent.putExtra("title", map.getName());
                    startActivity(intent);
                }catch (Exception e){}
            }
        });
    }

    // hit api
    private void hitApi(View loadingView){
        // The loading view is handed to the API call so it can show progress; onRefresh passes
        // null because the swipe spinner already shows progress. Results come back through this
        // fragment's onSuccess or onFailure.
        if(Obj_InternetConnection.isConnected(context))
            ShangAPI.getInstance(context).getServiceDetailAPI(loadingView, "",this);
        else{
            // Offline path: the spinner stops, and the cached listing is decoded and shown. Any
            // decode failure leaves the current rows untouched.
            Toast.makeText(context, "No internet connection" , Toast.LENGTH_LONG).show();
            if(srl != null)
                srl.setRefreshing(false);
            // get offline data
            try{
                String offlineData = Obj_OfflineData.getInstance(context).getOfflineServiceListing("");
                ServiceListing serviceListing = Obj_JsonDecode.getServiceListingObject(offlineData);
                adapter.setList(serviceListing.getList());
            }catch (Exception e){}
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh fetches the list without the loading view.
        hitApi(null);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, final String responseString, final Throwable throwable) {
        Activity activity = getActivity();
        if (activity == null) return; // the answer came after the tab was left
        // The callbacks may arrive off the main thread, so every view change is posted to the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(srl != null)
                    srl.setRefreshing(false);

                // A null throwable means the server replied with an error body. Its JSON "result"
                // field is shown, or an empty message when that field is absent. A body that is
                // not JSON ends in the catch and shows the parse exception instead.
                if(throwable == null) {
                    try {
                        String result = (new JSONObject(responseString)).optString("result");
                        Obj_Dialog.showCustomMessageDialog(context, getString(com.mvc.imagepicker.R.string.app_name), result);
                    } catch (Exception e) {
                        Obj_Dialog.showCustomMessageDialog(context, getString(com.mvc.imagepicker.R.string.app_name), "throwable==> "+String.valueOf(e));
                    }
                }else
                    Obj_Dialog.showCustomMessageDialog(context, getString(com.mvc.imagepicker.R.string.app_name), "throwable==> "+String.valueOf(throwable));
            }
        });
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, final String responseString, final Object object) {
        Activity activity = getActivity();
        if (activity == null) return; // the answer came after the tab was left
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(srl != null)
                    srl.setRefreshing(false);

                try{
                    // The decoded object is expected to be a ServiceListing. A null or different
                    // object throws inside the try, and the previous rows stay.
                    ServiceListing serviceListing = (ServiceListing) object;
                    adapter.setList(serviceListing.getList());
                }catch (Exception e){}
            }
        });
    }

    //--- set glide options
    private RequestOptions getRequestOption(int placeHolderRes, int errorRes, boolean roundImage){
        // The placeholder shows while loading, the error image shows when loading fails, and
        // circleCrop rounds the image only when asked.
        RequestOptions options = new RequestOptions();
        options.placeholder(placeHolderRes);
        options.error(errorRes);
        if(roundImage)
            options.circleCrop();
        return options;
    }


    //----for RV Adapter --------------------------------------------------------------------------
    private class RvAdapter extends RecyclerView.Adapter<RvAdapter.RvViewHolder> implements View.OnClickListener{
        /**
         * Holds whatever decoded objects the caller passes and may be null; only
         * ServiceListing_Item entries are drawn.
         */
        private List<Object> list;
        private OnRecyclerViewItemClickListener mOnItemClickListener = null;

        public class RvViewHolder extends RecyclerView.ViewHolder {
            private ImageView iv;
            private TextView tv;

            public RvViewHolder(View itemView) {
                super(itemView);
                iv = (ImageView) itemView.findViewById(R.id.iv);
                tv = (TextView) itemView.findViewById(R.id.tv);


            }
        }

        //--- constructor
        public RvAdapter(List<Object> list) { this.list = list;}

        //--- set ClickListener
        public void setOnItemClickListener(OnRecyclerViewItemClickListener listener){
            this.mOnItemClickListener = listener;
        }

        // refresh list data in adapter
        public void setList(List<Object> list){
            // Replaces the list reference and redraws every row; passing null empties the list.
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public void onClick(View v) {
            //列表项被点击了的时候触发该方法
            if(mOnItemClickListener != null){
                // Nothing happens when no item listener has been set.
                mOnItemClickListener.onItemClick(v, v.getTag());
            }
        }

        @Override
        public RvViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the fragment's context field, so it depends on onCreateView having run
            // first.
            View view = LayoutInflater.from(context).inflate(R.layout.rv_item_recyclerview_listing, parent, false);

            RvViewHolder rvViewHolder = new RvViewHolder(view);
            view.setOnClickListener(this);//给view设置监听器
            return rvViewHolder;
        }

        @Override
        public void onBindViewHolder(final RvViewHolder viewHolder, int position) {
            // Only ServiceListing_Item entries are bound. A row of any other type keeps what its
            // recycled view last showed, including its old tag.
            Object map = list.get(position);
            if(map instanceof ServiceListing.ServiceListing_Item){
                ServiceListing.ServiceListing_Item item = (ServiceListing.ServiceListing_Item) map;
                viewHolder.itemView.setTag(item);//将数据保存在itemView的Tag中，以便点击时进行获取

                viewHolder.tv.setText(item.getName());

                Glide.with(context).load(item.getImage())
                        .apply(getRequestOption(R.mipmap.icon_shang, R.mipmap.icon_shang, true))
                        .into(viewHolder.iv);
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows, so the RecyclerView can draw before any data
            // arrives.
            return list == null? 0 : list.size();
        }

        //--- set glide options
        private RequestOptions getRequestOption(int placeHolderRes, int errorRes, boolean roundImage){
            RequestOptions options = new RequestOptions();
            options.placeholder(placeHolderRes);
            options.error(errorRes);
            if(roundImage)
                options.circleCrop();
            return options;
        }
    }


    //--- on click ------------------------------------------------------------------------------
    @Override
    public void onClick(View v) {
        // Dispatches clicks on the header buttons that init registered.
        switch (v.getId()){

            //--- login
            case R.id.btn_login:
                // The match is case-insensitive, so "YES" also opens member login; any other value
                // opens merchant login.
                if(companyDetail.getLogin().equalsIgnoreCase("yes")){
                    startActivity(new Intent(getContext(), MemberLoginActivity.class));
                }
                else{
                    startActivity(new Intent(getContext(), MerchantLoginActivity.class));
                }

                break;

            //--- voucher redeem list
            case R.id.btn_voucherRedeemedList:
                try {
                    Intent intent = new Intent(context, WebviewActivity.class);
                    // The URL is built from the merchant's user id and permission and opened in
                    // WebviewActivity under the extras "Name" and "url". Any failure is swallowed,
                    // and nothing opens.
                    String url = ShangAPI.getVoucherRedeemListUrl(mp.getUserID(), mp.getPermission());
                    intent.putExtra("Name", "Voucher Redeem List");
                    intent.putExtra("url", url);
                    startActivity(intent);
                }catch (Exception e){}
                break;

            //--- language
            case R.id.btn_language:
                startActivity(new Intent(getContext(), ChangeLanguageActivity.class));
                break;

            //--- logout
            case R.id.btn_logout:
                // The data is cleared only when the user confirms the logout dialog.
                Obj_Dialog.showLogoutDialog(context, new Obj_Dialog.BtnOnclickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // clear data
                        mp.clearAllMemory();
                        // Once both profiles are cleared, neither isLogin check holds, so the
                        // direct onResume call below re-fetches the list and shows the logged-out
                        // buttons.
                        up.clearAllMemory();

                        // Calls onResume directly to refresh this tab in place; this does not go
                        // through the fragment lifecycle.
                        FragmentAccount.this.onResume();
                        // refresh the first page
                        try {
                            ((HomeFragmentActivity.VpAdapter)((HomeFragmentActivity) getActivity()).getVp().getAdapter()).getItem(0).onResume();
                        }catch (Exception e){}

                        // logout facebook
                        try {
                            LoginManager.getInstance().logOut();
                        }catch (Exception e){}
                    }
                }, null);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is fetched on every resume, including the manual call after logout, with
        // pb_loading as the progress view.
        hitApi(rootView.findViewById(R.id.pb_loading));

        // The merchant is checked before the member, so when both are logged in the merchant
        // layout wins and the voucher list button shows.
        try {
            // set account fragment
            if(!mp.isLogin() && !up.isLogin()){

                rootView.findViewById(R.id.btn_login).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.btn_logout).setVisibility(View.GONE);
                rootView.findViewById(R.id.btn_voucherRedeemedList).setVisibility(View.GONE);
            }
            else if(mp.isLogin()){

                // Only a merchant login shows the voucher redeemed list button.
                rootView.findViewById(R.id.btn_login).setVisibility(View.GONE);
                rootView.findViewById(R.id.btn_logout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.btn_voucherRedeemedList).setVisibility(View.VISIBLE);
            }
            else if(up.isLogin()){

                // A member sees logout but not the voucher list.
                rootView.findViewById(R.id.btn_login).setVisibility(View.GONE);
                rootView.findViewById(R.id.btn_logout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.btn_voucherRedeemedList).setVisibility(View.GONE);
            }
            else{

                rootView.findViewById(R.id.btn_login).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.btn_logout).setVisibility(View.GONE);
                rootView.findViewById(R.id.btn_voucherRedeemedList).setVisibility(View.GONE);
            }
        }catch (Exception e){}

        // Re-run on every resume so the header and status bar match the current theme.
        setStatusBarColor();
    }

    //--- set status bar color -------------------------------------------------------------------
    private void setStatusBarColor(){
        // set status bar color
        try{
            // The theme colour is a string parsed by Color.parseColor, and a null or empty value
            // falls back to color_red_1. An unparseable string throws, so the catch leaves both
            // the header and the status bar unchanged.
            RelativeLayout rl_top = (RelativeLayout) rootView.findViewById(R.id.rl_top);
            if(companyDetail.getThemeBackground() == null || companyDetail.getThemeBackground().isEmpty()) {
                rl_top.setBackgroundColor(ContextCompat.getColor(context, R.color.color_red_1));
            }else
                rl_top.setBackgroundColor(Color.parseColor(companyDetail.getThemeBackground()));

            // Status bar colouring needs API 21+. The colour is copied from rl_top, and the
            // ColorDrawable cast holds because setBackgroundColor always leaves a ColorDrawable as
            // the background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                Window window = getActivity().getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(((ColorDrawable) rl_top.getBackground()).getColor());
            }
        }catch(Exception e){ }
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Recolours the bar each time the tab becomes visible, even without an onResume. If this
        // runs before onCreateView, rootView is null, and the resulting exception is swallowed
        // inside setStatusBarColor.
        if(isVisibleToUser){
            setStatusBarColor();
        }
    }
    
    //-------------------------------------------------------------------------------------------------
    @Override
    public void onAttach(Activity activity) {
        // This and the lifecycle overrides below only call through to the parent.
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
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
