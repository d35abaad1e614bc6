/*
 * Lists the sub-services of the service whose ID comes in the intent. They are fetched through
 * ShangAPI when online and decoded from the stored offline copy otherwise. The first load shows
 * the pb_loading view; later loads come from pull-to-refresh and use only the swipe spinner.
 * onSuccess and onFailure stop that spinner on the UI thread, and the adapter then holds the list.
 * A tapped row's item, kept as its view tag, supplies the name and description passed to
 * WebviewActivity.
 */
package com.tordeza.merchantapp.shang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tordeza.merchantapp.IPSstandard.R;
import com.tordeza.merchantapp.shang.entity.ServiceListing;
import com.tordeza.merchantapp.shang.support.Obj_JsonDecode;
import com.tordeza.merchantapp.shang.support.ShangAPI;
import com.tordeza.merchantapp.shang.util.Obj_InternetConnection;
import com.tordeza.merchantapp.shang.util.Obj_MainThread;
import com.tordeza.merchantapp.shang.util.Obj_OfflineData;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * Sub-services of one service; a tap shows its description.
 */
public class RecyclerViewListingActivity extends AppCompatActivity implements View.OnClickListener, ShangAPI.HttpPostCallback {
    private Context context;
    /**
     * Its spinner is stopped on every path: success, failure and offline.
     */
    private SwipeRefreshLayout srl;
    /**
     * Created before the first hitApi call, since the offline path fills it at once.
     */
    private RvAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stores_listing);
        context = this;
        Obj_MainThread.mainThreadError();

        // Final so the refresh listener can capture it; a missing extra gives null.
        final String ID = getIntent().getStringExtra("ID");
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.btn_back).setOnClickListener(this);

        srl = findViewById(R.id.srl);
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull passes no loading view, so only the swipe spinner shows.
                hitApi(null, ID);
            }
        });
        RecyclerView rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(context));
        adapter = new RvAdapter();
        rv.setAdapter(adapter);

        hitApi(findViewById(R.id.pb_loading), ID);
    }

    /**
     * loadingView may be null. Offline, no request is made: the toast shows, the spinner stops and
     * the list comes from the stored listing for this ID.
     */
    private void hitApi(View loadingView, String ID) {
        if (Obj_InternetConnection.isConnected(context)) {
            ShangAPI.getInstance(context).getServiceDetailAPI(loadingView, ID, this);
        } else {
            Toast.makeText(context, "No internet connection", Toast.LENGTH_LONG).show();
            srl.setRefreshing(false);
            String offlineData = Obj_OfflineData.getInstance(context).getOfflineServiceListing(ID);
            adapter.setList(Obj_JsonDecode.getServiceListingObject(offlineData).getList());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                //a listed service: show its description
                ServiceListing.ServiceListing_Item item = (ServiceListing.ServiceListing_Item) view.getTag();
                Intent intent = new Intent(context, WebviewActivity.class);
                intent.putExtra("Name", item.getName());
                intent.putExtra("Description", item.getDescription());
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString, final Object object) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                srl.setRefreshing(false);
                // object is cast to ServiceListing, and its list replaces the adapter's.
                adapter.setList(((ServiceListing) object).getList());
            }
        });
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the spinner stops; the list keeps what it showed, so a failed refresh does
                // not empty it.
                srl.setRefreshing(false);
            }
        });
    }

    private class RvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Null until the first setList; getItemCount returns 0 meanwhile.
         */
        private List<Object> list;

        public void setList(List<Object> list) {
            this.list = list;
            // The whole list is redrawn, with no diff between the old and new lists.
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.rv_item_recyclerview_listing, parent, false);
            // Every row shares the activity as its listener; onClick tells rows apart by their
            // tag.
            view.setOnClickListener(RecyclerViewListingActivity.this);
            // ViewHolder is abstract, so an empty anonymous subclass serves when no child views
            // are cached.
            return new RecyclerView.ViewHolder(view) {};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ServiceListing.ServiceListing_Item item = (ServiceListing.ServiceListing_Item) list.get(position);
            // Set on every bind because row views are recycled and would otherwise keep an earlier
            // item.
            holder.itemView.setTag(item);
            ((TextView) holder.itemView.findViewById(R.id.tv)).setText(item.getName());
            Glide.with(context).load(item.getImage())
                    .apply(new RequestOptions().placeholder(R.mipmap.icon_shang).error(R.mipmap.icon_shang).circleCrop())
                    .into((ImageView) holder.itemView.findViewById(R.id.iv));
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }
    }
}
