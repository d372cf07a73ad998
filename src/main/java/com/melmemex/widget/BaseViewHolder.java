package com.melmemex.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.melmemex.OnItemChildClickListener;

/**
 * A row of a BaseRecyclerAdapter. init runs once, from the constructor, so that subclasses find
 * their views there; bind runs for each position.
 */
public class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    protected T item;
    private OnItemChildClickListener onItemChildClickListener;

    public BaseViewHolder(@LayoutRes int layoutRes, ViewGroup parent) {
        this(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    public BaseViewHolder(View itemView) {
        super(itemView);
        init(getContext());
    }

    protected void init(Context context) {
    }

    public void bind(T data, int position) {
        item = data;
    }

    public T getItem() {
        return item;
    }

    public Context getContext() {
        return itemView.getContext();
    }

    private int headersCount;

    void setOnItemChildClickListener(OnItemChildClickListener listener, int headersCount) {
        this.onItemChildClickListener = listener;
        this.headersCount = headersCount;
    }

    private int dataPosition() {
        return getAdapterPosition() - headersCount;
    }

    /**
     * A click on this child view reaches the adapter's OnItemChildClickListener with the row's
     * position.
     */
    public void addOnChildItemClickListener(View view) {
        view.setOnClickListener(v -> {
            if (onItemChildClickListener != null) {
                ViewGroup parent = itemView.getParent() instanceof ViewGroup ? (ViewGroup) itemView.getParent() : null;
                onItemChildClickListener.onItemChildClick(parent, v, dataPosition());
            }
        });
    }
}
