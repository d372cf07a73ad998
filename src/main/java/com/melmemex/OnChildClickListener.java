package com.melmemex;

import android.view.View;
import android.view.ViewGroup;

public interface OnChildClickListener {
    boolean onChildClick(ViewGroup parent, View v, int groupPosition, int childPosition);
}
