/*
 * Shows the mails stored under one favorite address in a pull-to-refresh XListView, and opens
 * MailReaderActivity for a tapped mail when not in edit mode. onCreate inflates its own layout,
 * wires the back, edit and list listeners, and turns load-more off. It then starts
 * FavoriteMailLoadThread. Later, refresh and load-more run FavoriteMailRefreshTask with argument 0
 * or 1. Delete results reach handleMessage through the Handler, and mails stays index-aligned with
 * the adapter rows.
 */
package com.fenvavio.keyone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvavio.keyone.model.MailRecord;
import com.fenvavio.keyone.util.DatabaseHelper;
import com.fenvavio.keyone.view.XListView;
import com.fenvavio.keyone.view.XListViewListener;

import java.util.ArrayList;
import java.util.Calendar;

public class FavoriteMailActivity extends Activity implements Handler.Callback, View.OnClickListener, 
AdapterView.OnItemClickListener, XListViewListener {
	
	private LinearLayout rootLayout;
	private String emailAddress;
	
	XListView mailListView;
	FavoriteMailAdapter mailAdapter;
	LoadingDialog progressDialog;
	TextView emptyView;
	ImageView editButton;
	View.OnClickListener editClickListener;
	View.OnClickListener deleteClickListener;
	MessageDialog confirmDialog;
	DatabaseHelper database;
	boolean hasMore = true;
	int currentPage = 1;
	int pageCount = 0;
	ArrayList mails = new ArrayList();
	public ArrayList favoriteMails = new ArrayList();
	String favoriteId;

	boolean refreshing = false;
	boolean editMode = false;

	Handler handler;

	// Ends the list's loading state and shows the refresh time as H:mm
	static void stopListLoading(FavoriteMailActivity activity) {
		Calendar calendar = Calendar.getInstance();
		activity.mailListView.stopRefresh();
		activity.mailListView.stopLoadMore();
		// Minutes under 10 get a leading zero but hours do not, so 9:05 shows "9:05" and 14:30
		// shows "14:30".
		activity.mailListView.setRefreshTime(calendar.get(Calendar.HOUR_OF_DAY) + ":"
				+ (calendar.get(Calendar.MINUTE) > 9 ? "" + calendar.get(Calendar.MINUTE)
						: "0" + calendar.get(Calendar.MINUTE)));
	}
	
	public final void onRefresh() {
		// The single Integer chooses the action: 0 here for refresh, and 1 in onLoadMore.
		new FavoriteMailRefreshTask(this).execute(new Integer[] { 0 });
	}
	
	public final void onLoadMore() {
		new FavoriteMailRefreshTask(this).execute(new Integer[] { 1 });
	}

	public boolean handleMessage(Message msg) {
		// what 12 removes the row at arg1 from the adapter and from mails together, and what 13
		// reports a failed delete. Both dismiss the dialog.
		if (msg.what == 12) {
			progressDialog.dismiss();
			this.mailAdapter.removeItem(msg.arg1);
            this.mails.remove(msg.arg1);
		} else if (msg.what == 13) {
			progressDialog.dismiss();
			Toast toast = Toast.makeText(this,
					getString(R.string.favorite_mail_delete_fail),
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		return true;
	}
	
	public void onClick(View view) {
		if (view.getId() == R.id.favorite_mail_back) {
			this.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_left_in, R.anim.keey_static);
		
		Intent intent = getIntent();
		// Both extras are sent by FavoriteActivity.onItemClick from the tapped record's
		// emailAddress and id.
		if (intent != null) {
			this.emailAddress = intent.getStringExtra("emailAddress");
			this.favoriteId = intent.getStringExtra("favoriteId");
		}

		// The layout is inflated into rootLayout first, so its views can be found and wired before
		// setContentView installs it.
		this.rootLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.favorite_mail, null);

		this.rootLayout.findViewById(R.id.favorite_mail_back)
				.setOnClickListener(this);
		
		
		this.editButton = (ImageView) this.rootLayout.findViewById(R.id.favorite_mail_edit_btn);
        editClickListener = new FavoriteMailEditClickListener(this);
        deleteClickListener = new FavoriteMailDeleteClickListener(this);
        editButton.setOnClickListener(editClickListener);

		this.mailListView = (XListView) rootLayout.findViewById(R.id.favorite_mail_list);
		
		((TextView)rootLayout.findViewById(R.id.favorite_mail_title)).setText(
				getString(R.string.favorite_mail_title1) + emailAddress + getString(R.string.favorite_mail_title2)
				);
		
		this.emptyView = (TextView) rootLayout.findViewById(R.id.no_favorite_mail);

		this.progressDialog = new LoadingDialog(this);
		
		this.setContentView(this.rootLayout);

		this.handler = new Handler(this);
		
		database = DatabaseHelper.instance;

		this.mailListView.setXListViewListener(this);
		this.mailListView.setOnItemClickListener(this);
		// Load-more starts disabled, so onLoadMore is reached only after pull-load is turned on.
		this.mailListView.setPullLoadEnable(false);
        
		// The thread starts last, after the handler, database and listeners are set.
		new FavoriteMailLoadThread(this).start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(0, R.anim.slide_right_out);
	}
	
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Positions are shifted by one to skip the list's leading row, so a tap reported at 1
		// reads mails index 0.
		position = position - 1;
		if (!editMode) {
			// An unread mail is marked read in the adapter and, by its id, in the database before
			// the reader opens.
			if (!((MailRecord) mails.get(position)).isRead) {
				mailAdapter.setRead(position);
				database.markMailRead(((MailRecord) mails.get(position)).id);
			}
			
			Intent i = new Intent(this, MailReaderActivity.class);
			int mailCount = mails.size();
			String[] mailIds = new String[mailCount];
			// The reader gets every loaded mail id in list order plus the tapped index into that
			// array. For example, three mails and a tap on the second send three ids and index 1.
			for (int k = 0; k < mailCount; k++) {
				mailIds[k] = ((MailRecord) mails.get(k)).id;
			}
			i.putExtra("mailIds", mailIds);
			i.putExtra("currentMailIndex", position);
			i.putExtra("lastPage", "favoriteMail");
			startActivity(i);
		}
	}
}
