/*
 * Base for list screens with pull to refresh: onCreate sets a fixed layout, builds the list from
 * the subclass's adapter, optional header and empty text, and then registers this activity as the
 * refresh listener. Subclasses supply item click and refresh handling.
 */
package com.dranevex.qxh.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranevex.qxh.R;
import com.dranevex.qxh.ui.PullToRefreshListView;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;

/**
 * 带下拉刷新的列表页面基类
 */
public abstract class BaseListActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, OnRefreshListener {

    protected BaseAdapter adapter;
    public PullToRefreshListView listView;
    public PullToRefreshLayout container;

    /**
     * 获取列表的数据适配器
     * @return 数据适配器
     */
    abstract public BaseAdapter createAdapter();

    /**
     * 设置数据为空时的文本内容
     * @return 文本内容
     */
    abstract public String getEmptyText();

    public View getHeaderView() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_list);
        container = (PullToRefreshLayout) findViewById(R.id.container);

        /*init pullToRefreshList*/
        initListView();

        // 初始化listView的刷新控件、事件监听器
        ActionBarPullToRefresh.from(this).allChildrenArePullable().listener(this).setup(container);
    }

    /**
     * 初始化列表控件
     */
    private void initListView() {
        listView = (PullToRefreshListView) findViewById(R.id.list);
        // createAdapter, getHeaderView and getEmptyText run inside super.onCreate, before the rest
        // of a subclass's onCreate, so they cannot rely on state that the subclass sets up later.
        adapter = createAdapter();
        View header = getHeaderView();
        if (header != null) {
            // The header is added before setAdapter and cannot be selected; once present, it takes
            // position 0, so positions passed to onItemClick are one higher.
            listView.addHeaderView(header, null, false);
        }

        listView.setAdapter(adapter);

        TextView empty = (TextView) findViewById(R.id.tv_empty);
        empty.setText(getEmptyText());
        listView.setEmptyView(findViewById(R.id.empty_view));

        listView.setOnItemClickListener(this);
    }

}
