/*
 * Starts a new MailLoadTask on the inbox for each pull-to-refresh or load-more request, passing
 * the kind of load.
 */
package com.fenvavio.keyone;

import com.fenvavio.keyone.view.XListView;

class InboxLoadListener implements XListView.OnLoadMoreListener {

    final InboxActivity activity;

    InboxLoadListener(InboxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        // activity.new is needed because MailLoadTask is an inner class of InboxActivity.
        activity.new MailLoadTask().execute(new InboxActivity.LoadType[] {InboxActivity.LoadType.REFRESH});
    }

    @Override
    public void onLoadMore() {
        activity.new MailLoadTask().execute(new InboxActivity.LoadType[] {InboxActivity.LoadType.LOAD_MORE});
    }
}
