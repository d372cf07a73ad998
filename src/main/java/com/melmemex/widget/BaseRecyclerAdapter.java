package com.melmemex.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melmemex.EmptyIcon;
import com.melmemex.OnItemChildClickListener;
import com.melmemex.OnItemClickListener;
import com.melmemex.OnRetryListener;
import com.melmemex.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter with a state: the whole list loading, empty, failed, or showing its content
 * (getViewType()). In the content state an optional head view comes first, and a footer row tells
 * the load of the next page: loading, failed (a click retries) or no more data. Positions handed
 * to onViewHolderBind and to the click listeners are data positions (the head view not counted).
 */
public abstract class BaseRecyclerAdapter<T, VH extends BaseViewHolder<T>> extends RecyclerView.Adapter<BaseViewHolder> {
    public static final int TYPE_NO_DATA = 2147483638;
    public static final int TYPE_ERROR = 2147483639;
    public static final int TYPE_LOADING = 2147483640;
    public static final int TYPE_CONTENT = 2147483641;
    static final int TYPE_FOOTER_LOADING = 2147483642;
    static final int TYPE_FOOTER_ERROR = 2147483643;
    static final int TYPE_FOOTER_NO_MORE = 2147483644;
    static final int TYPE_HEADER = 2147483645;

    protected List<T> mData;
    private int viewType = TYPE_CONTENT;
    private int footerType = 0;
    private EmptyIcon emptyIcon;
    private View mHeadView;
    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;
    private OnRetryListener onRetryListener;

    public BaseRecyclerAdapter() {
        this(new ArrayList<>());
    }

    public BaseRecyclerAdapter(List<T> data) {
        mData = data != null ? data : new ArrayList<>();
    }

    public abstract VH onViewHolderCreate(ViewGroup parent, int viewType);

    public void onViewHolderBind(VH holder, int position) {
        holder.bind(getItem(position), position);
    }

    /**
     * The view type of a content row.
     */
    public int getViewType(int position) {
        return 0;
    }

    /**
     * The adapter's state: TYPE_CONTENT, TYPE_LOADING, TYPE_NO_DATA or TYPE_ERROR.
     */
    public int getViewType() {
        return viewType;
    }

    public List<T> getData() {
        return mData;
    }

    public void setData(List<T> data) {
        mData = data != null ? new ArrayList<>(data) : new ArrayList<>();
    }

    public void addData(List<T> data) {
        if (data != null) mData.addAll(data);
    }

    public void addItem(T item) {
        mData.add(item);
    }

    public void removeItem(T item) {
        mData.remove(item);
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    /**
     * Shows the content (or the empty state when there is none) and refreshes every row.
     */
    public void notifyDataChanged() {
        viewType = mData.isEmpty() ? TYPE_NO_DATA : TYPE_CONTENT;
        notifyDataSetChanged();
    }

    public void setHeadView(View headView) {
        this.mHeadView = headView;
        notifyDataSetChanged();
    }

    public View getHeadView() {
        return mHeadView;
    }

    public int getHeadersCount() {
        return mHeadView != null ? 1 : 0;
    }

    public int getDataCount() {
        return mData.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener onItemChildClickListener) {
        this.onItemChildClickListener = onItemChildClickListener;
    }

    public void setOnRetryListener(OnRetryListener onRetryListener) {
        this.onRetryListener = onRetryListener;
    }

    /** The footer shows that the next page is loading. */
    public void showLoading() {
        footerType = TYPE_FOOTER_LOADING;
        notifyDataSetChanged();
    }

    public void showContentLoading() {
        viewType = TYPE_LOADING;
        footerType = 0;
        notifyDataSetChanged();
    }

    public void showContentEmpty(EmptyIcon emptyIcon) {
        this.emptyIcon = emptyIcon;
        viewType = TYPE_NO_DATA;
        footerType = 0;
        notifyDataSetChanged();
    }

    public void showContentError() {
        viewType = TYPE_ERROR;
        footerType = 0;
        notifyDataSetChanged();
    }

    public void loadMoreComplete() {
        footerType = 0;
    }

    public void loadMoreError() {
        footerType = TYPE_FOOTER_ERROR;
        notifyDataSetChanged();
    }

    public void NoMoreLoad() {
        footerType = TYPE_FOOTER_NO_MORE;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (viewType != TYPE_CONTENT) return 1;
        return getHeadersCount() + mData.size() + (footerType != 0 ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (viewType != TYPE_CONTENT) return viewType;
        if (position < getHeadersCount()) return TYPE_HEADER;
        position -= getHeadersCount();
        if (position >= mData.size()) return footerType;
        return getViewType(position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        switch (type) {
            case TYPE_NO_DATA:
                return new EmptyViewHolder(parent);
            case TYPE_LOADING:
                return new BaseViewHolder<>(R.layout.layout_simple_loading, parent);
            case TYPE_ERROR:
                return new BaseViewHolder<>(R.layout.layout_simple_error, parent);
            case TYPE_HEADER:
                if (mHeadView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) mHeadView.getParent()).removeView(mHeadView);
                }
                return new BaseViewHolder<>(mHeadView);
            case TYPE_FOOTER_LOADING:
            case TYPE_FOOTER_ERROR:
            case TYPE_FOOTER_NO_MORE:
                return new BaseViewHolder<>(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_load_more, parent, false));
            default:
                return onViewHolderCreate(parent, type);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_NO_DATA) {
            holder.bind(emptyIcon != null ? emptyIcon : new EmptyIcon(0, null, null), position);
        } else if (type == TYPE_ERROR) {
            holder.itemView.findViewById(R.id.retry).setOnClickListener(v -> {
                if (onRetryListener != null) onRetryListener.onRetry();
            });
        } else if (type == TYPE_FOOTER_LOADING || type == TYPE_FOOTER_ERROR || type == TYPE_FOOTER_NO_MORE) {
            TextView text = holder.itemView.findViewById(R.id.load_more_text);
            text.setText(type == TYPE_FOOTER_LOADING ? "加载中..." : type == TYPE_FOOTER_ERROR ? "加载失败，点击重试" : "没有更多了");
            holder.itemView.setOnClickListener(type == TYPE_FOOTER_ERROR ? v -> {
                footerType = TYPE_FOOTER_LOADING;
                notifyDataSetChanged();
                if (onRetryListener != null) onRetryListener.onRetry();
            } : null);
        } else if (type != TYPE_LOADING && type != TYPE_HEADER) {
            holder.setOnItemChildClickListener(onItemChildClickListener, getHeadersCount());
            holder.itemView.setOnClickListener(v -> {
                int pos = holder.getAdapterPosition() - getHeadersCount();
                if (onItemClickListener != null && pos >= 0) {
                    onItemClickListener.onItemClick(v.getParent() instanceof ViewGroup ? (ViewGroup) v.getParent() : null, v, pos);
                }
            });
            onViewHolderBind((VH) holder, position - getHeadersCount());
        }
    }
}
