/*
 * Binds an EmptyIcon into a list row built from the same empty layout that EmptyView uses. It
 * shows the EmptyIcon's message and icon, with fixed defaults when they are missing. An optional
 * bottom margin shifts the block. A click on the row goes to the parent ViewGroup when the parent
 * implements OnClickEmptyListener.
 */
package com.melmemex.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.melmemex.EmptyIcon;
import com.melmemex.OnClickEmptyListener;
import com.melmemex.library.R;

/**
 * 空数据显示
 */

public class EmptyViewHolder extends BaseViewHolder<EmptyIcon> {

    private LinearLayout empty_layout;
    private TextView empty_text;
    private ImageView empty_icon;

    public EmptyViewHolder(ViewGroup parent) {
        super(R.layout.layout_simple_empty,parent);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a parent that itself implements OnClickEmptyListener is notified. With any
                // other parent the click is dropped.
                if(parent instanceof OnClickEmptyListener){
                    ((OnClickEmptyListener)parent).onClickEmpty();
                }
            }
        });
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        empty_layout = itemView.findViewById(R.id.empty_layout);
        empty_text = itemView.findViewById(R.id.empty_text);
        empty_icon = itemView.findViewById(R.id.empty_icon);
    }

    @Override
    public void bind(EmptyIcon data, int position) {
        super.bind(data, position);
        String string = data.getMessage();
        // A null offset leaves the inflated margins alone. Otherwise all four margins are
        // replaced, with only the bottom one non-zero. The cast requires empty_layout to sit
        // inside a ConstraintLayout.
        if(data.getOffsetY() != null){
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)empty_layout.getLayoutParams();
            lp.setMargins(0,0,0,data.getOffsetY());
            empty_layout.setLayoutParams(lp);
        }
        // A null or empty message falls back to a fixed default text.
        empty_text.setText(TextUtils.isEmpty(string)?"没有数据":string);
        int icon = data.getIconRes();
        // Resource ids of 0 or below fall back to ic_list_empty.
        if(icon > 0){
            empty_icon.setImageDrawable(ContextCompat.getDrawable(getContext(), icon));
        }else{
            empty_icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_list_empty));
        }
    }
}
