/*
 * Hosts three pages (home, stores, account) in a ViewPager driven by three bottom buttons, with
 * the selection kept in sync both ways. A button click marks that button selected and moves the
 * pager. A page change, whether from swiping or from the click, runs the same helper to re-mark
 * the button. The adapter creates one fragment per page in its constructor and always returns
 * those instances. On each resume the stores label is replaced with the company title.
 */
package com.tordeza.merchantapp.shang;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tordeza.merchantapp.IPSstandard.R;
import com.tordeza.merchantapp.shang.entity.CompanyDetail;
import com.tordeza.merchantapp.shang.fragment.fragmentHome.FragmentAccount;
import com.tordeza.merchantapp.shang.fragment.fragmentHome.FragmentHome;
import com.tordeza.merchantapp.shang.fragment.fragmentHome.FragmentStores;
import com.tordeza.merchantapp.shang.util.Obj_MainThread;

import java.util.ArrayList;
import java.util.List;

public class HomeFragmentActivity extends FragmentActivity implements View.OnClickListener {
    private Context context;
    private ViewPager vp;
    /**
     * Kept as a field so onPageSelected can fetch the live fragment for a position.
     */
    private VpAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_fragment);
        context = this;
        Obj_MainThread.mainThreadError();
        init();
    }

    private void init() {
        findViewById(R.id.btn_home).setOnClickListener(this);
        findViewById(R.id.btn_stores).setOnClickListener(this);
        findViewById(R.id.btn_account).setOnClickListener(this);
        // The initial button state matches page 0, which is selected just below.
        findViewById(R.id.btn_home).setSelected(true);
        findViewById(R.id.btn_stores).setSelected(false);
        findViewById(R.id.btn_account).setSelected(false);

        vp = findViewById(R.id.vp);
        // A limit of 3 covers every page on either side of any of the three, so no page fragment
        // is torn down while swiping.
        vp.setOffscreenPageLimit(3);
        adapter = new VpAdapter(getSupportFragmentManager());
        vp.setAdapter(adapter);
        vp.setCurrentItem(0);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                //Raise the offscreen page limit once the selected page reaches it
                try {
                    int off = vp.getOffscreenPageLimit();
                    if (position >= off) {
                        vp.setOffscreenPageLimit(position);
                    }
                } catch (Exception e) {
                }

                try {
                    // getItem returns the stored instance rather than a new one, so onResume runs
                    // on the live stores fragment each time that page is selected, outside the
                    // normal lifecycle.
                    if (adapter.getItem(position) instanceof FragmentStores) {
                        Log.v("bbaa","bbaa1111");
                        FragmentStores f = (FragmentStores) adapter.getItem(position);
                        f.onResume();
                    }
                } catch (Exception e) {
                }
                // set3BottomButtonClickState also sets the pager to this position. Setting the
                // page the pager already shows does not fire onPageSelected again, so this does
                // not loop.
                switch (position) {
                    case 0:
                        set3BottomButtonClickState(findViewById(R.id.btn_home));
                        break;
                    case 1:
                        set3BottomButtonClickState(findViewById(R.id.btn_stores));
                        break;
                    case 2:
                        set3BottomButtonClickState(findViewById(R.id.btn_account));
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    //可供其他類別取用
    public ViewPager getVp() {
        // Returns null if called before onCreate has run init.
        return vp;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_home:
            case R.id.btn_stores:
            case R.id.btn_account:
                // All three bottom buttons share one handler, which selects the button and moves
                // the pager.
                set3BottomButtonClickState(view);
                break;
        }
    }

    private void set3BottomButtonClickState(View view) {
        // The array order matches the adapter's page order, so index i is page i.
        int[] array = new int[]{R.id.btn_home, R.id.btn_stores, R.id.btn_account};
        for (int i = 0; i < array.length; i++) {
            findViewById(array[i]).setSelected(view.getId() == array[i]);
        }
        // Any view other than the three buttons falls back to page 0. For example, btn_account
        // gives positionClick 2.
        int positionClick = 0;
        if (view.getId() == R.id.btn_home) {
            positionClick = 0;
        } else if (view.getId() == R.id.btn_stores) {
            positionClick = 1;
        } else if (view.getId() == R.id.btn_account) {
            positionClick = 2;
        }
        //ViewPage 換畫面
        vp.setCurrentItem(positionClick);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //置換底部字樣
        try {
            // A fresh CompanyDetail on each resume means a title changed elsewhere shows when the
            // user returns. Any exception leaves the label unchanged.
            CompanyDetail companyDetail = new CompanyDetail(context);
            ((TextView) findViewById(R.id.tv_bottom_Stores)).setText(companyDetail.getTitle());
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeActiveCenterFragments();
    }

    //Remove Fragment
    private void removeActiveCenterFragments() {
        List<Fragment> activeCenterFragments = new ArrayList<>();
        if (activeCenterFragments.size() > 0) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            for (Fragment activeFragment : activeCenterFragments) {
                fragmentTransaction.remove(activeFragment);
            }
            activeCenterFragments.clear();
            fragmentTransaction.commit();
        }
    }

    /**
     * FragmentPagerAdapter keeps each page's fragment in the FragmentManager and asks getItem only
     * when that fragment is not already there. The list order defines the page positions.
     */
    public class VpAdapter extends FragmentPagerAdapter {
        private List<Fragment> list_fragment;
        private int count = 1;

        public VpAdapter(FragmentManager fm) {
            super(fm);
            list_fragment = new ArrayList<>();
            list_fragment.add(new FragmentHome());
            list_fragment.add(new FragmentStores());
            list_fragment.add(new FragmentAccount());
        }

        public void setCount(int count) {
            this.count = count;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0–2 throw IndexOutOfBoundsException from the list.
            return list_fragment.get(position);
        }

        @Override
        public int getCount() {
            // Fixed at the three fragments added in the constructor, matching the three bottom
            // buttons.
            return 3;
        }
    }
}
