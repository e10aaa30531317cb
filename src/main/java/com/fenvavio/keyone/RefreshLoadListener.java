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
		// Each pull builds a new MailLoadTask. The action tells it whether to reload or to load
		// more.
		owner.new MailLoadTask()
				.execute(new RegInfoDetailActivity.LoadAction[] { RegInfoDetailActivity.LoadAction.REFRESH });
	}

	@Override
	public void onLoadMore() {
		owner.new MailLoadTask()
				.execute(new RegInfoDetailActivity.LoadAction[] { RegInfoDetailActivity.LoadAction.LOAD_MORE });
	}
}
