/*
 * Search screen. Typing into the search box swaps the hot-search panel for a two-column result
 * grid, and 200 ms after the last edit it queries RepoDataSource with a shared GoodsFilter. The
 * filter's goodsId works as a paging cursor: a new search resets it to 0 and replaces goodsList,
 * while load-more sets it to the last shown item's id and appends. Hot-search labels only fill the
 * box, so they take the same text-watcher path. Every request callback ends in loadComplete.
 */
package com.cydelio.shoe.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lankton.flowlayout.FlowLayout;

import com.cydelio.shoe.R;
import com.cydelio.shoe.adapter.CommodityInfoAdapter;
import com.cydelio.shoe.data.Goods;
import com.cydelio.shoe.data.GoodsFilter;
import com.cydelio.shoe.data.RepoDataSource;
import com.cydelio.shoe.data.SimpleCallback;
import com.cydelio.shoe.utils.AppUtils;
import com.superrecycleview.superlibrary.recycleview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseHeadUiActivity implements View.OnClickListener, SuperRecyclerView.LoadingListener {

    private EditText mEdtSearchText;
    private SuperRecyclerView mRvContent;
    private LinearLayout llHotSearch;
    private LinearLayout llSearchContent;
    private TextView mTvSearchResultHint;
    private FlowLayout flowLayout;

    private final List<Goods> goodsList = new ArrayList<>();
    private CommodityInfoAdapter mAdapter;

    /**
     * One filter is reused by every request, and the keyword set by the last search stays in it,
     * so load-more pages keep querying that keyword.
     */
    private GoodsFilter filter = new GoodsFilter();

    @Override
    protected int contentView() {
        return R.layout.activity_search;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarVisible(false);

        // The defaults are set before the views exist, so the first request already carries them;
        // goodsId 0 is the value every fresh search starts from.
        filter.setGoodsType("common");
        filter.setBrandType("");
        filter.setGoodsId(0);
        filter.setPersonType("");

        initView();
        initListener();
        initHotSearch();
    }

    private void initView() {
        findViewById(R.id.tv_cancle).setOnClickListener(this);
        mEdtSearchText = (EditText) findViewById(R.id.edt_search_text);
        // Asks for the soft keyboard to be shown whenever this window gets focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        llHotSearch = (LinearLayout) findViewById(R.id.ll_hot_search);
        flowLayout = (FlowLayout) findViewById(R.id.flowLayout);
        llSearchContent = (LinearLayout) findViewById(R.id.ll_search_content);
        mTvSearchResultHint = (TextView) findViewById(R.id.tv_search_result_hint);
        initRecyclerView();
    }

    private void initListener() {
        mEdtSearchText.addTextChangedListener(mEdtSearchTextWatcher);
    }

    private void initRecyclerView(){
        mRvContent = (SuperRecyclerView) findViewById(R.id.rv_content);
        mAdapter = new CommodityInfoAdapter(this,goodsList);
        mRvContent.setLayoutManager(new GridLayoutManager(this,2));
        mRvContent.setRefreshEnabled(false);
        mRvContent.setLoadMoreEnabled(true);
        mRvContent.setRefreshProgressStyle(22);
        mRvContent.setLoadingMoreProgressStyle(2);
        mRvContent.setAdapter(mAdapter);
        mRvContent.setLoadingListener(this);
        mRvContent.setRefreshing(true);
    }

    private void initHotSearch() {
        List<String> hotSearchDatas = new ArrayList<>();
        hotSearchDatas.add("阿迪达斯");
        hotSearchDatas.add("耐克");
        hotSearchDatas.add("贵人鸟");
        hotSearchDatas.add("安踏");
        // Each label is a wrap-width chip 25 dp high with a 10 dp right margin, converted to
        // pixels for the device; at density 2.0 that is 50 px high with 20 px of spacing.
        for (int i = 0; i < hotSearchDatas.size(); i++) {
            TextView tv = (TextView) View.inflate(this, R.layout.hot_search_item, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()));
            params.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            tv.setLayoutParams(params);
            tv.setText(hotSearchDatas.get(i));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String hotText = ((TextView) v).getText().toString();
                    // Setting the text fires mEdtSearchTextWatcher, so a tap switches panels and
                    // schedules the search just as typing would.
                    mEdtSearchText.setText(hotText);
                }
            });
            flowLayout.addView(tv);
        }
    }

    /**
     * Debounces searches: any pending message 0 is dropped and a new one is posted 200 ms out, so
     * several quick keystrokes send one request for the final text.
     */
    private void requestRefresh() {
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0,200);
    }

    private void requestRefreshNoDelay() {
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 200);
    }

    private void getSearchDatasFromNetwork(final String searchText) {
        // Blank text sends nothing and leaves the previous results in goodsList, while the
        // hot-search panel is shown again.
        if (!AppUtils.isEmpty(searchText)) {
            filter.setKeyStr(searchText);
            RepoDataSource.getInstance().getGoodsList(filter, new SimpleCallback<List<Goods>>(this) {
                @Override
                public void onSuccess(List<Goods> data) {
                    // A null reply is treated as no matches, so the list is emptied instead of
                    // still showing the previous keyword's results.
                    if (data == null) {
                        data = new ArrayList<>();
                    }
                    goodsList.clear();
                    goodsList.addAll(data);
                    loadComplete();
                }

                @Override
                public void onError(Exception e) {
                    showToast(e);
                    loadComplete();
                }
            });
        }
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Delayed messages can arrive after finish(); skipping them avoids starting a request
            // for a closing screen.
            if(isFinishing())return;
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // A new keyword restarts paging from the beginning instead of continuing after
                    // the last item of the old results.
                    filter.setGoodsId(0);
                    getSearchDatasFromNetwork(mEdtSearchText.getText().toString());
                    break;
            }
        }
    };

    private TextWatcher mEdtSearchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Cancels a queued search as soon as an edit starts; afterTextChanged then posts a
            // fresh one.
            handler.removeMessages(0);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mTvSearchResultHint.setText("搜索到 \"" + s.toString() + "\" 相关内容");
            // Non-empty text shows the result area and empty text brings back the hot-search
            // labels; the hint is updated either way.
            if (s.toString().length() > 0) {
                llHotSearch.setVisibility(View.GONE);
                llSearchContent.setVisibility(View.VISIBLE);
            } else {
                llHotSearch.setVisibility(View.VISIBLE);
                llSearchContent.setVisibility(View.GONE);
            }
        }
        @Override
        public void afterTextChanged(Editable s) {
            requestRefresh();
        }
    };

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.tv_cancle:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the watcher so later text changes no longer post searches; messages already
        // queued are filtered by the isFinishing check.
        if (mEdtSearchText != null && mEdtSearchTextWatcher != null) {
            mEdtSearchText.removeTextChangedListener(mEdtSearchTextWatcher);
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // The paging cursor is the goodsId of the last shown item, or 0 if nothing is shown; for
        // example, items with ids 31, 27 and 12 make the next request use 12.
        int goodId = 0;
        if (goodsList.size() > 0) {
            goodId = goodsList.get(goodsList.size() - 1).getGoodsId();
        }
        filter.setGoodsId(goodId);
        RepoDataSource.getInstance().getGoodsList(filter, new SimpleCallback<List<Goods>>(this) {
            @Override
            public void onSuccess(List<Goods> data) {
                // An empty or null page means the end was reached; the toast tells the user and
                // nothing is appended.
                if (AppUtils.isEmpty(data)) {
                    data = new ArrayList<>();
                    showToast("已经没有了");
                }
                goodsList.addAll(data);
                loadComplete();
            }

            @Override
            public void onError(Exception e) {
                showToast(e);
                loadComplete();
            }
        });
    }

    /**
     * Both indicators are stopped because this runs after either a new search or a load-more, and
     * the adapter is then told that goodsList changed.
     */
    private void loadComplete() {
        mRvContent.completeRefresh();
        mRvContent.completeLoadMore();
        mAdapter.notifyDataSetChanged();
    }

}
