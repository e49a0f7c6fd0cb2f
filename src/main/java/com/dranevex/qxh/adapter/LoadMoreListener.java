/*
 * Callback asked for more data when the last order row is bound.
 */
package com.dranevex.qxh.adapter;

public interface LoadMoreListener
{
    void onLoadMore();
}
