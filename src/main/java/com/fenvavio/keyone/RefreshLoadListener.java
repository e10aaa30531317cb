package com.fenvavio.keyone;

import com.fenvavio.keyone.view.XListView;

class RefreshLoadListener implements XListView.OnLoadMoreListener {
	final RegInfoDetailActivity owner;

	RefreshLoadListener(RegInfoDetailActivity activity) {
		super();
		this.owner = activity;
	}

	@Override
	public void onRefresh() {
		// Each pull builds a new MailListLoadTask. The action tells it whether to reload or to load
		// more.
		owner.new MailListLoadTask()
				.execute(new RegInfoDetailActivity.LoadAction[] { RegInfoDetailActivity.LoadAction.REFRESH });
	}

	@Override
	public void onLoadMore() {
		owner.new MailListLoadTask()
				.execute(new RegInfoDetailActivity.LoadAction[] { RegInfoDetailActivity.LoadAction.LOAD_MORE });
	}
}
