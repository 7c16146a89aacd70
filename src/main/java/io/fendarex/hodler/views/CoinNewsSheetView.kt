/*
 * Builds a bottom-sheet page listing news for one coin, with a title, a close icon and a header
 * shadow that appears once the list is scrolled. Its listener both handles taps on stories,
 * through the adapter, and hides the sheet. setNews and setReadNews hand the stories and the ids
 * already read to the adapter.
 */
package io.fendarex.hodler.views

import android.content.Context
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import io.fendarex.hodler.R
import io.fendarex.hodler.data.models.news.NewsItem
import io.fendarex.hodler.view.news.NewsAdapter
import io.realm.RealmResults

class CoinNewsSheetView : RelativeLayout {

    /**
     * One object serves both roles, so the same listener is given to the adapter and called by the
     * close icon.
     */
    interface ICoinNewsSheetListener : NewsAdapter.INewsListener, BottomSheetView.IBottomSheetView

    var listener: ICoinNewsSheetListener? = null
        set(value) {
            // The setter forwards each new listener to the adapter, so the adapter must already
            // exist whenever it runs.
            field = value
            newsAdapter?.setListener(value)
        }

    private lateinit var newsAdapter: NewsAdapter

    constructor(context: Context, listener: ICoinNewsSheetListener) : super(context) {
        RelativeLayout.inflate(context, R.layout.layout_coin_news, this)
        id = R.id.sheetCoinNews
        findViewById<ImageView>(R.id.ivCloseCoinNews).setOnClickListener { this.listener?.hideBottomSheet() }
        initRecyclerView()
        // This comes after initRecyclerView: the adapter was built while the property was still
        // null, and the setter now hands it the real listener.
        this.listener = listener
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerViewCoinNews)
                .layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerViewCoinNews).itemAnimator = object : DefaultItemAnimator() {
            override fun canReuseUpdatedViewHolder(viewHolder: RecyclerView.ViewHolder): Boolean = true
        }
        findViewById<RecyclerView>(R.id.recyclerViewCoinNews).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Show the header shadow only while the list is scrolled away from the top
                findViewById<View>(R.id.viewCoinNewsShadow).visibility =
                        if (recyclerView.computeVerticalScrollOffset() > 0) VISIBLE else INVISIBLE
                super.onScrolled(recyclerView, dx, dy)
            }
        })
        newsAdapter = NewsAdapter(context!!, listener)
        findViewById<RecyclerView>(R.id.recyclerViewCoinNews).adapter = newsAdapter
    }

    fun setCoinName(coinName: String?) {
        findViewById<TextView>(R.id.tvCoinNewsTitle).text =
                resources.getString(R.string.coin_news_title, coinName ?: "")
    }

    fun setNews(newsList: RealmResults<NewsItem>?) {
        newsAdapter.setNews(newsList)
    }

    fun setReadNews(readNews: Set<String>) {
        newsAdapter.setReadIds(readNews)
    }

}
