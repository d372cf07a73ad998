package com.melmemex;

import android.view.View;
import android.view.ViewGroup;

public interface OnItemChildClickListener {
    boolean onItemChildClick(ViewGroup parent, View view, int position);
}
