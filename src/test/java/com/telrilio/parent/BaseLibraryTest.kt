package com.telrilio.parent

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melmemex.http.HttpResult
import com.melmemex.widget.BaseRecyclerAdapter
import com.melmemex.widget.BaseViewHolder
import com.melmemex.widget.LoadMoreRecycler
import com.telrilio.parent.http.BaseSubscriber
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import retrofit2.HttpException
import retrofit2.Response
import java.net.UnknownHostException

/** The base library's rules that the list screens and every request rest on. */
@RunWith(RobolectricTestRunner::class)
class BaseLibraryTest {

    private class Rows : BaseRecyclerAdapter<String, BaseViewHolder<String>>() {
        override fun onViewHolderCreate(parent: ViewGroup, viewType: Int) =
            BaseViewHolder<String>(TextView(parent.context).apply { layoutParams = ViewGroup.LayoutParams(-1, 100) })
    }

    private fun layOut(list: LoadMoreRecycler) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1000)
    }

    private fun footerText(list: LoadMoreRecycler): String? {
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        layOut(list)
        val last = list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1)
        return last?.itemView?.findViewById<TextView>(R.id.load_more_text)?.text?.toString()
    }

    @Test
    fun loadMorePagesStepBackOnErrorAndStopWhenEmpty() {
        val pages = mutableListOf<Int>()
        val adapter = Rows()
        val list = LoadMoreRecycler(AppDriver.app).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
            setCanLoadMore(true)
            setLoadMoreListener { pages.add(it) }
        }
        list.getFirstPage()
        assertEquals(BaseRecyclerAdapter.TYPE_LOADING, adapter.getViewType())
        list.handleSuccess(List(20) { "row $it" })
        assertEquals(BaseRecyclerAdapter.TYPE_CONTENT, adapter.getViewType())

        // Scrolled to the last row: page 2 is asked for; its failure shows the retry footer.
        layOut(list)
        list.scrollBy(0, 4000)
        assertEquals(listOf(1, 2), pages)
        list.handleError()
        assertEquals("加载失败，点击重试", footerText(list))
        list.findViewHolderForAdapterPosition(adapter.itemCount - 1)!!.itemView.performClick()
        assertEquals(listOf(1, 2, 2), pages)
        list.handleSuccess(List(5) { "more $it" })
        assertEquals(25, adapter.getData().size)

        layOut(list)
        list.scrollBy(0, 4000)
        list.handleSuccess(emptyList<String>())
        assertEquals("没有更多了", footerText(list))
        assertEquals(listOf(1, 2, 2, 3), pages)

        // A first page without rows shows the empty state; a failing one the error state.
        list.getFirstPage()
        list.handleSuccess(emptyList<String>())
        assertEquals(BaseRecyclerAdapter.TYPE_NO_DATA, adapter.getViewType())
        list.getFirstPage()
        list.handleError()
        assertEquals(BaseRecyclerAdapter.TYPE_ERROR, adapter.getViewType())
    }

    private fun outcome(source: Observable<HttpResult<String>>): String? {
        ShadowToast.reset()
        var result: String? = null
        source.subscribe(object : BaseSubscriber<String>() {
            override fun onSuccess(t: String?) {
                result = "success:$t"
            }
        })
        AppDriver.idle()
        return result ?: ShadowToast.getTextOfLatestToast()?.toString()
    }

    @Test
    fun baseSubscriberTellsSuccessFromTheServersAndTheNetworksErrors() {
        fun envelope(json: String): HttpResult<String> =
            Gson().fromJson(json, object : TypeToken<HttpResult<String>>() {}.type)
        val app = AppDriver.app
        assertEquals("success:ok", outcome(Observable.just(envelope("""{"code":200,"message":"","data":"ok"}"""))))
        assertEquals("余额不足", outcome(Observable.just(envelope("""{"code":1005,"message":"余额不足"}"""))))
        val notFound = HttpException(Response.error<Any>(404, ResponseBody.create(MediaType.get("text/plain"), "")))
        assertEquals(app.getString(R.string.server_exception), outcome(Observable.error(notFound)))
        assertEquals(app.getString(R.string.check_network), outcome(Observable.error(UnknownHostException("x"))))
        assertEquals(app.getString(R.string.jsonParseException),
            outcome(Observable.error(com.google.gson.JsonParseException("x"))))
    }
}
