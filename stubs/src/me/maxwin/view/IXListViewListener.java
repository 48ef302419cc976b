// Stand-in for XListView's listener (me.maxwin.view, Maxwin's pull-to-refresh ListView, usually
// copied in as source and not served by any registry): PullListView calls it when the user
// pulls to refresh or to load more.
package me.maxwin.view;

public interface IXListViewListener {
    void onRefresh();

    void onLoadMore();
}
