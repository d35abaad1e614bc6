/*
 * Holds back a tab's loading until the tab is both visible and created, then calls lazyLoadData.
 * setTabDataId names the data wanted, and the last loaded id is kept so onActivityCreated skips an
 * id already loaded. Becoming visible always reloads. onStop clears the created flag and the
 * loaded id.
 */
package com.tordeza.merchantapp.shang.fragment.fragmentHome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

public abstract class LazyFetchTabFragment extends Fragment {
    private String TabDataId = "";
    private String ActiveTabDataId;
    private boolean IsActive = false;
    private boolean IsCreated = false;

    public abstract void lazyOnActivityCreated() throws Exception;

    public abstract void lazyLoadData() throws Exception;

    public void setTabDataId(String tabDataId) {
        TabDataId = tabDataId;
    }

    @Override
    public void onStart() {
        super.onStart();
        // back from onStop with its view kept, as onActivityCreated is not run again
        IsCreated = IsCreated || getView() != null;
    }

    @Override
    public void onStop() {
        super.onStop();
        IsCreated = false;
        ActiveTabDataId = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            lazyOnActivityCreated();
            // Set only after lazyOnActivityCreated succeeds, so if it throws, loading waits until
            // onStart finds a view.
            IsCreated = true;
            loadData(false);
        } catch (Exception ex) {
            Log.e(this.getClass().getCanonicalName() + " - " + Thread.currentThread().getStackTrace()[2].getMethodName(), ex.toString());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        IsActive = isVisibleToUser;
        loadData(isVisibleToUser);
    }

    private void loadData(boolean forceFetch) {
        // Example: created, with "a" both set and already loaded; onActivityCreated skips the
        // load, while setUserVisibleHint(true) forces one. A null TabDataId never loads.
        if (IsActive && IsCreated && TabDataId != null && (forceFetch || ActiveTabDataId == null || !ActiveTabDataId.equals(TabDataId))) {
            try {
                lazyLoadData();
                // Recorded only after lazyLoadData returns, so a failed load is tried again on the
                // next call.
                ActiveTabDataId = TabDataId;
            } catch (Exception ex) {
                Log.e(this.getClass().getCanonicalName() + " - " + Thread.currentThread().getStackTrace()[2].getMethodName(), ex.toString());
            }
        }
    }
}
