/*
 * Inbox screen for the account selected in ServerApi. It first shows the mail list cached from the
 * last visit, then refreshes from the server in pages of 15. The mails list is the shared model:
 * MailLoadTask fills it on a background thread while holding the list's lock, and onPostExecute
 * copies it into MailAdapter's own rows on the main thread. MailCountLoader fetches the server's
 * mail count on a worker thread and posts it back, and totalCount is compared with the pages
 * already loaded to decide whether load-more is offered. The activity registers with
 * RefreshNotifier so that a refresh can be flagged for the next onStart; onDestroy unregisters it
 * and saves the current list to the cache.
 */
package com.fenvavio.keyone;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvavio.keyone.accounts.MailDatabase;
import com.fenvavio.keyone.accounts.MailListCache;
import com.fenvavio.keyone.accounts.MailQueueHolder;
import com.fenvavio.keyone.accounts.RefreshNotifier;
import com.fenvavio.keyone.accounts.ServerApi;
import com.fenvavio.keyone.model.Account;
import com.fenvavio.keyone.model.Mail;
import com.fenvavio.keyone.view.XListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class InboxActivity extends Activity implements RefreshNotifier.SyncListener {
	
	/**
	 * Picks one of the three coloured dots in initViews, so only the values 0 to 2 have a
	 * drawable.
	 */
	private int accountIndex = 0;
	private Account account;
	XListView mailList;
	List<Mail> mails = new ArrayList<Mail>();
	/**
	 * Compared with page * 15 in showMails. No method of this class assigns it, so it stays 0
	 * until another class sets it.
	 */
	int totalCount;
	MailDatabase mailManager;
	/**
	 * Number of 15-mail requests made. A LOAD_MORE request asks for offset 15 * page and then
	 * increments it, while a REFRESH with firstLoad set resets it to 1.
	 */
	private int page = 1;
	/**
	 * True until the first REFRESH replaces the list outright; later refreshes merge into it
	 * instead. onStart sets it back to true when a refresh has been flagged.
	 */
	private boolean firstLoad = true;
	
	/** 顶部的蒙版，用于首次使用时的功能提示 */
	View maskLayer;
	
	/**
	 * Static, so a flag set through onStateChanged is shared by all instances and read in onStart.
	 */
	private static boolean needRefresh = false;
	
	private Handler handler;
	private View noMailTip;
	
	MailAdapter adapter;
	
	enum LoadType {
		REFRESH, LOAD_MORE
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		setContentView(R.layout.inbox_activity);

		handler = new Handler();
		
		mailManager = MailDatabase.getInstance();
		
		// Removed again in onDestroy.
		RefreshNotifier.addListener(this);

		// initData must run first, because initViews reads account and hands the adapter, already
		// holding the cached mails, to the list view.
		initData();
		initViews();
		
		startRefresh();
	}

	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs before the refresh check, so queued favorite changes reach the rows already on
		// screen each time the screen becomes visible.
		applyMailStatusUpdates();
		if (needRefresh) {
			// firstLoad is set before the refresh starts, so the next REFRESH load replaces the
			// list rather than merging into it.
			firstLoad = true;
			needRefresh = false;
			createLoadMoreListener().onRefresh();
		}
	}
	@Override
	protected  void onDestroy() {
		super.onDestroy();
		RefreshNotifier.removeListener(this);
		// 保存当前查看的邮件
		synchronized (mails) {
			MailListCache.saveList(this, account.getId(), mails);
		}
	}

	@Override
	public void onStateChanged(boolean needRefresh) {
		InboxActivity.needRefresh = needRefresh;
	}

	@Override
	public void onSyncFinished(boolean success) {
		
	}

	private void initData() {
		// getExtras() is used directly, so the intent must carry extras; Bundle.getInt returns 0
		// when the key is missing.
		accountIndex = getIntent().getExtras().getInt("accountSignNum");
		adapter = new MailAdapter(this);
		account = ServerApi.getInstance().getSelectedAccount();
		// A null result means no cache exists for this account, and the list stays empty until the
		// first load.
		ArrayList cachedMails = MailListCache.loadList(this, account.getId());
		// 先显示上次查看的邮件
		if (cachedMails != null) {
			mails.addAll(cachedMails);
			// The adapter copies the entries into its own rows, so later changes to mails reach
			// the screen only through setItems.
			adapter.addItems(mails);
		}
	}
	
	private void initViews() {

		findViewById(R.id.inbox_back_btn).setOnClickListener(createBackListener());

		TextView accountEmailView = (TextView) findViewById(R.id.inbox_receive_mail_address);
		accountEmailView.setText(account.getEmailAddress());
		List drawables = new ArrayList();
		drawables.add(getResources().getDrawable(R.drawable.account_sign_point_blue));
		drawables.add(getResources().getDrawable(R.drawable.account_sign_point_green));
		drawables.add(getResources().getDrawable(R.drawable.account_sign_point_orange));
		((Drawable) drawables.get(accountIndex)).setBounds(0, 0, ((Drawable) drawables.get(accountIndex)).getMinimumWidth(), ((Drawable) drawables.get(accountIndex)).getMinimumHeight());
		// setCompoundDrawables draws nothing without bounds, which is why the line above sizes the
		// chosen dot to its minimum size first.
		accountEmailView.setCompoundDrawables((Drawable) drawables.get(accountIndex), null, null, null);

		mailList = (XListView) findViewById(R.id.inbox_mail_list);
		noMailTip = findViewById(R.id.inbox_no_mail_within_24_hours);
		mailList.setRefreshEnabled(true);
		// Load-more stays off until showMails finds that the server holds more mails than the
		// pages loaded.
		mailList.setLoadMoreEnabled(false);
		mailList.setOnLoadMoreListener(createLoadMoreListener());
		mailList.setOnItemClickListener(createItemClickListener());
		mailList.setAdapter(adapter);
		// At this point the tip reflects only the cached mails; each load checks it again through
		// setItems.
		updateEmptyTip();

		// 首次运行提示层的点击事件
		if (ServerApi.getInstance().checkMailFirstRun()) {
			maskLayer = findViewById(R.id.mail_layout_mask);
			maskLayer.setVisibility(View.VISIBLE);
			findViewById(R.id.mail_mask_tips3).setOnClickListener(new InboxHideListener(this));
		}
	}
	
	private View.OnClickListener createBackListener() {
        return new InboxBackListener(this);
    }

	private XListView.OnLoadMoreListener createLoadMoreListener() {
		return new InboxLoadListener(this);
	}

	
    /**
     * Drains both queues. Primary entries are [mail id, flag], and a flag of 1 means favorite.
     * Secondary entries are [sender, value], and every mail from that sender is unfavorited. Each
     * match records [position in the adapter's rows, value] for the adapter. A non-numeric flag
     * throws NumberFormatException.
     */
    private void applyMailStatusUpdates() {
        String[] favoriteState;
        String[] fromState;
        // Pairs are collected first and applied in one pass, so the adapter redraws at most once.
        ArrayList listData = new ArrayList();
        while ((favoriteState = MailQueueHolder.getPrimaryQueue().poll()) != null) {
            // There is no break, so every row with this id is updated, duplicates included.
            for (int i=0; i<adapter.items.size(); i++) {
                Mail mail = (Mail) adapter.items.get(i);
                if (mail.getId().equals(favoriteState[0])) {
                    int isFav = Integer.parseInt(favoriteState[1]);
                    mail.setFavorite(isFav == 1);
                    listData.add(new int[]{i, isFav});
                }
            }
        }
        while ((fromState = MailQueueHolder.getSecondaryQueue().poll()) != null) {
            for (int i=0; i<adapter.items.size(); i++) {
                Mail mail = (Mail) adapter.items.get(i);
                // The false set here is overwritten by updateFavoriteStates, which uses the queued
                // value: 1 ends as favorite, and any other value ends as not favorite.
                if (mail.getFrom().equals(fromState[0])) {
                    mail.setFavorite(false);
                    listData.add(new int[]{i, Integer.parseInt(fromState[1])});
                }
            }
        }

        // The positions index the adapter's own rows, which only this thread changes, so a load
        // still running on its worker thread cannot shift them.
        adapter.updateFavoriteStates(listData);
    }

	private void updateRefreshTime() {
		Calendar calendar = Calendar.getInstance();
		mailList.stopRefresh();
		mailList.stopLoadMore();
		// Minutes are padded to two digits and hours are not: 9:05 shows as "9:05" and 14:30 as
		// "14:30".
		mailList.setRefreshTime(calendar.get(Calendar.HOUR_OF_DAY) + ":" + (calendar.get(Calendar.MINUTE) > 9 ? calendar.get(Calendar.MINUTE) : "0" + calendar.get(Calendar.MINUTE)));
	}
	
	private AdapterView.OnItemClickListener createItemClickListener() {
        return new MailItemClickListener(this);
    }
	
	private void updateEmptyTip() {
		// Checks mails, the shared model, not the adapter's rows.
		if (mails.size() > 0) {
			noMailTip.setVisibility(View.GONE);
		} else {
			noMailTip.setVisibility(View.VISIBLE);
		}
	}
	
	private void startRefresh() {
		new MailCountLoader().start();
		// The count request starts at once, and the list refresh is posted to the main thread 600
		// ms later.
		handler.postDelayed(new InboxRefreshRunnable(this), 600);
	}
	
	/**
	 * A Runnable that owns its own Thread, so nothing runs until start() is called; the count is
	 * posted back through the Handler so the update happens on the main thread.
	 */
	class MailCountLoader implements Runnable {

        final InboxActivity owner = InboxActivity.this;
        private Thread thread;

        public MailCountLoader() {
            thread = new Thread(this);
        }

        public void start() {
            thread.start();
        }

        @Override
        public void run() {
            int count = ServerApi.getInstance().getMailCount();
            handler.post(new MailCountUpdater(this, count));
        }
    }
	
	/**
	 * Only params[0] is read. doInBackground changes mails while holding its lock, and
	 * onPostExecute runs on the main thread to pass the result to the adapter.
	 */
	class MailLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return loadMails((LoadType[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showMails((List) result);
        }

        protected List loadMails(LoadType... params) {
            if (params[0] == LoadType.REFRESH) {
                // First page only: offset 0, up to 15 mails.
                List list = ServerApi.getInstance().listMails(0, 15);
                try {
                    // A fixed 300 ms pause after the request; an interrupt only prints the stack
                    // trace, and loading carries on.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // A null result flows to setItems, which leaves the rows alone but still stops the
                // refresh indicator.
                if (list == null)
                    return null;
                int size;
                // Caps the count at 15 whatever the server sends: 20 returned mails give a size of
                // 15, and 7 give 7.
                if(15 > list.size()) {
                    size = list.size();
                } else {
                    size = 15;
                }
                synchronized (mails) {
                    // The first load replaces the list and resets paging, and later refreshes only
                    // prepend mails whose ids are new.
                    if(firstLoad) {
                        mails.clear();
                        page = 1;
                        for (int i=0; i<size; i++) {
                            mails.add((Mail) list.get(i));
                        }

                        firstLoad = false;
                        RefreshNotifier.notifySyncFinished();
                    } else {
						boolean hasNewMail = false;
                        // Walking backwards while inserting at index 0 keeps the server's order:
                        // for remote [A, B, C] with only A and C new, C goes in first, then A ends
                        // on top.
                        for (int i=size-1; i>=0; i--) {
                            Mail remoteMail = (Mail) list.get(i);
                            // 逐条判重
                            boolean isSame = false;
                            // Each remote mail is compared against the whole local list by id.
                            Iterator it = mails.iterator();
                            while (it.hasNext()) {
                                Mail localMail = (Mail) it.next();
                                if (remoteMail.getId().equals(localMail.getId())) {
                                    isSame = true;
                                    break;
                                }
                            }
                            // 添加没有重复的邮件
                            if (!isSame) {
                                mails.add(0, remoteMail);
								// notify only once per refresh
								if (!hasNewMail) {
                                	// Fires once per refresh, on the first new mail, and does not
                                	// fire if nothing new arrives.
                                	RefreshNotifier.notifySyncFinished();
									hasNewMail = true;
								}
                            }
                        }
                    }
                }
            } else if (params[0] == LoadType.LOAD_MORE) {
                // The offset skips the pages already held: with page 2 the request starts at 30.
                List list = ServerApi.getInstance().listMails(15 * page, 15);
                if (list == null)
                    return null;
                int size;
                if(15 > list.size()) {
                    size = list.size();
                } else {
                    size = 15;
                }
                synchronized (mails) {
                    for (int i=0; i<size; i++) {
                        mails.add((Mail) list.get(i));
                    }
                    // Incremented even when fewer than 15 arrive, so page counts requests rather
                    // than full pages.
                    page++;
                }
            }
            // Returns the shared list itself, and showMails copies it into the adapter under the
            // same lock.
            return mails;
        }

        protected void showMails(List list) {
            synchronized (mails) {
                adapter.setItems(list);
            }
            // Example: with page 2 and totalCount 40, 30 < 40 enables load-more; with totalCount
            // 30 it is turned off.
            if (page * 15 < totalCount) {
                mailList.setLoadMoreEnabled(true);
            } else {
                mailList.setLoadMoreEnabled(false);
            }
        }
    }
	
	/**
	 * Keeps a rows list separate from mails, so the list view changes only through setItems,
	 * addItems, markRead or updateFavoriteStates.
	 */
	class MailAdapter extends BaseAdapter {
		
		private LayoutInflater inflater;
		private List items = new ArrayList();
		
		public MailAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids change whenever rows shift.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MailItemHolder item = null;
			// Recycled rows reuse the holder stored in the view's tag and skip the findViewById
			// lookups.
			if (convertView == null) {
				item = new MailItemHolder();
				convertView = inflater.inflate(R.layout.inbox_mail_item, parent, false);
				
				item.unreadMark = convertView.findViewById(R.id.inbox_mail_item_unread);
				item.fromView = (TextView) convertView.findViewById(R.id.inbox_mail_item_from);
				item.subjectView = (TextView) convertView.findViewById(R.id.inbox_mail_item_subject);
				item.summaryView = (TextView) convertView.findViewById(R.id.inbox_mail_item_abstract);
				item.timeView = (TextView) convertView.findViewById(R.id.inbox_mail_item_time);
				item.favoriteIcon = (ImageView) convertView.findViewById(R.id.inbox_mail_item_favorite);
				
				convertView.setTag(item);
			} else {
				item = (MailItemHolder) convertView.getTag();
			}
			
			Mail mail = (Mail) getItem(position);
			
			item.fromView.setText(mail.getFrom());
			item.subjectView.setText(mail.getSubject());
			item.summaryView.setText(mail.getAbstract());
			item.timeView.setText(mail.getDateText());
			if (mail.isFavorite()) {
				item.favoriteIcon.setVisibility(View.VISIBLE);
			} else {
                item.favoriteIcon.setVisibility(View.GONE);
            }
			if (mail.isRead()) {
				// INVISIBLE keeps the mark's space in the layout, so read and unread rows line up.
				item.unreadMark.setVisibility(View.INVISIBLE);
			} else {
				item.unreadMark.setVisibility(View.VISIBLE);
			}
			
			return convertView;
		}
		
		public void addItems(List mails) {
		    items.addAll(mails);
		}

		/**
		 * A null list leaves the rows as they are but still stops the refresh and load-more
		 * indicators.
		 */
		public void setItems(List mails) {
			if (mails != null) {
				// Although this runs before the copy, it reads mails rather than items, so it
				// already sees the new data.
				updateEmptyTip();

				items.clear();
				items.addAll(mails);
				notifyDataSetChanged();
			}
	        updateRefreshTime();
		}
		
		/**
		 * Takes an adapter position, and a position out of range throws.
		 */
		public void markRead(int index) {
			((Mail) items.get(index)).setRead(true);
			notifyDataSetChanged();
		}

		/**
		 * Each entry is [row position, value]: a value of 1 sets favorite and any other value
		 * clears it. An empty list returns without a redraw.
		 */
		public void updateFavoriteStates(ArrayList data) {
		    if (data.size() == 0) {
		        return;
            }
		    Iterator it = data.iterator();
		    while (it.hasNext()) {
		        int[] item = (int[]) it.next();
		        boolean isFav = item[1] == 1;
		        ((Mail) items.get(item[0])).setFavorite(isFav);
            }
		    notifyDataSetChanged();
        }

		/**
		 * View holder stored as each row's tag.
		 */
		final class MailItemHolder {
			public View unreadMark;
			public TextView fromView;
			public TextView subjectView;
			public TextView summaryView;
			public TextView timeView;
			public ImageView favoriteIcon;
		}
	}
}
