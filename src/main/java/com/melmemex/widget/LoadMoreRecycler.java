/*
 * Drives paged loading through a BaseRecyclerAdapter. The caller sets a LoadMoreListener, calls
 * getFirstPage to request page 1, then reports each result through handleSuccess or handleError.
 * The page field decides whether a result replaces or appends data. While load-more is on, a
 * scroll listener requests the next page once the last item is fully visible during a downward
 * scroll. As an OnRetryListener, onRetry reloads from page 1.
 */
package com.melmemex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melmemex.EmptyIcon;
import com.melmemex.LoadMoreListener;
import com.melmemex.OnItemClickListener;
import com.melmemex.OnRetryListener;
import com.melmemex.library.R;

import java.util.List;

public class LoadMoreRecycler extends RecyclerView implements OnRetryListener{

    private LoadMoreListener loadMoreListener;//加载更多功能，这里主要是递加page

    private OnScrollListener onScrollListener;//滑动监听器
    /**
     * The page is reset by getFirstPage, incremented before each next-page request and decremented
     * when a next-page load fails.
     */
    private int page = 1; //当前页

    public LoadMoreRecycler(Context context) {
        this(context,null);
    }

    public LoadMoreRecycler(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public LoadMoreRecycler(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Load-more counts as enabled exactly while the scroll listener is registered.
     */
    public boolean getCanLoadMore(){
        return onScrollListener != null;
    }

    /**
     * The null checks keep at most one listener registered, so repeated calls with the same value
     * change nothing.
     */
    public void setCanLoadMore(boolean canLoadMore){
        if(canLoadMore){
            if(onScrollListener == null){
                onScrollListener = new OnScrollListener(canLoadMore);
                addOnScrollListener(onScrollListener);
            }
        }else{
            if(onScrollListener != null){
                removeOnScrollListener(onScrollListener);
                onScrollListener = null;
            }
        }
    }

    /**
     * 设置点击事件
     * @param onItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        // The adapter is read now, so this must be called after setAdapter, or no listener is
        // installed. The wrapper reports this recycler as the parent.
        BaseRecyclerAdapter adapter = getBaseRecyclerAdapter();
        if(adapter != null){
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(ViewGroup parent, View view, int position) {
                    if(onItemClickListener != null){
                        onItemClickListener.onItemClick(LoadMoreRecycler.this,view,position);
                    }
                }
            });
        }
    }

    private BaseRecyclerAdapter getBaseRecyclerAdapter(){
        Adapter adapter = getAdapter();
        if(adapter != null && adapter instanceof BaseRecyclerAdapter){
            return (BaseRecyclerAdapter)adapter;
        }
        return null;
    }

    public LoadMoreListener getLoadMoreListener() {
        return loadMoreListener;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void getFirstPage(boolean clearData){
        // The page resets even when clearData is false. In that case the old items stay until
        // handleSuccess replaces them.
        page = 1;
        if(clearData && getBaseRecyclerAdapter() != null){
            getBaseRecyclerAdapter().getData().clear();
            getBaseRecyclerAdapter().showContentLoading();
        }
        if(loadMoreListener != null){
            loadMoreListener.onLoadMore(page);
        }
    }

    public void getFirstPage(){
        getFirstPage(true);
    }

    /**
     * Page 1 replaces the data and shows the empty state for a null or empty list, otherwise it
     * scrolls to the top. Later pages append and end the load-more state, or on an empty list mark
     * that no more data exists, leaving page unchanged. Without a BaseRecyclerAdapter nothing
     * happens.
     */
    public void handleSuccess(List list,EmptyIcon everySetting) {
        final BaseRecyclerAdapter baseRecyclerAdapter = getBaseRecyclerAdapter();
        if(baseRecyclerAdapter != null) {
            if (page == 1) {
                baseRecyclerAdapter.setData(list);
                baseRecyclerAdapter.notifyDataChanged();
                if (list == null || list.isEmpty()) {
                    getBaseRecyclerAdapter().showContentEmpty(everySetting);//展示没有数据
                } else {
                    scrollToPosition(0);
                }
            } else {
                if (list != null && !list.isEmpty()) {
                    baseRecyclerAdapter.addData(list);
                    baseRecyclerAdapter.loadMoreComplete();
                    baseRecyclerAdapter.notifyDataChanged();
                } else {
                    baseRecyclerAdapter.NoMoreLoad();
                }
            }
        }
    }

    public void handleSuccess (List list) {
        // This uses a default icon and text for the empty state.
        handleSuccess(list,new EmptyIcon(R.drawable.ic_list_empty, "暂无数据",null));
    }

    /**
     * A failed first page shows the full error state. A failed later page shows the load-more
     * error and steps back, so page 3 failing leaves page 2, and the retry's increment asks for
     * page 3 again.
     */
    public void handleError() {
        BaseRecyclerAdapter baseRecyclerAdapter = getBaseRecyclerAdapter();
        if(baseRecyclerAdapter != null) {
            if (page == 1) {
                if(getBaseRecyclerAdapter() != null){
                    getBaseRecyclerAdapter().showContentError();
                }
            } else {
                baseRecyclerAdapter.loadMoreError();
                page--;
            }
        }
    }

    /**
     * 滚动监听器
     */
    private class OnScrollListener extends RecyclerView.OnScrollListener {

        private boolean canLoadMore; // 是否支持自动加载更多数据

        public OnScrollListener(boolean canLoadMore) {
            this.canLoadMore = canLoadMore;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(final RecyclerView mRecyclerView, int dx, int dy) {
            super.onScrolled(mRecyclerView, dx, dy);
            Adapter adapter = mRecyclerView.getAdapter();
            if(adapter != null && adapter instanceof BaseRecyclerAdapter){
                final BaseRecyclerAdapter baseRecyclerAdapter = (BaseRecyclerAdapter) adapter;
                // Every scroll event re-installs the adapter's retry hook, which increments page
                // and requests it, pairing with the decrement in handleError.
                baseRecyclerAdapter.setOnRetryListener(new OnRetryListener() {
                    @Override
                    public void onRetry() {
                        if(loadMoreListener != null){
                            page++;
                            loadMoreListener.onLoadMore(page);
                        }
                    }
                });
                if (baseRecyclerAdapter.getViewType() == 2147483641 && dy > 0) {
                    // The cast requires a LinearLayoutManager or a subclass of it.
                    LinearLayoutManager linearLayout = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                    // Adding 1 turns the index into a count. If the last fully visible index is 19
                    // of 20 items, 20 >= 20 triggers the request.
                    int visibleItemCount = linearLayout.findLastCompletelyVisibleItemPosition() + 1;
                    // 是否支持自动加载更多功能
                    if (canLoadMore) {
                        if (visibleItemCount >= linearLayout.getItemCount()) {
                            if (loadMoreListener != null) {
                                // The footer shows loading before the request, and page advances
                                // before it is passed on.
                                baseRecyclerAdapter.showLoading();
                                page++;
                                loadMoreListener.onLoadMore(page);
                            }
                        }
                    }
                }
            }else{
                // Any scroll while load-more is on throws if the adapter is null or is not a
                // BaseRecyclerAdapter.
                throw new IllegalStateException("adapter不能为空,且必须为BaseRecyclerAdapter");
            }
        }
    }

    @Override
    public void onRetry() {
        // The retry restarts from page 1 and clears the current data.
        getFirstPage();
    }
}
