// Stand-in for SmartRefreshLayout 1.0.x's old-spelling load-more listener, written for this project from the app's calls (setOnLoadmoreListener { }).
package com.scwang.smartrefresh.layout.api;

public interface OnLoadmoreListener {
    void onLoadmore(RefreshLayout refreshLayout);
}
