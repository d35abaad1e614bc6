/*
 * Callback that receives the clicked view together with the item object behind it.
 */
package com.tordeza.merchantapp.shang.impl;

import android.view.View;

public interface OnRecyclerViewItemClickListener {
    void onItemClick(View view, Object obj);
}
