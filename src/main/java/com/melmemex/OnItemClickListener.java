package com.melmemex;

import android.view.View;
import android.view.ViewGroup;

public interface OnItemClickListener {
    void onItemClick(ViewGroup parent, View view, int position);
}
