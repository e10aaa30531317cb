/*
 * Shows the current version, server version and update time in a three-row list, and drives the
 * upgrade flow. Launched with an "upgradeUrl" extra, it fills the rows from the intent and starts
 * a DownloadTask at once. Otherwise it shows a loading dialog and starts VersionCheckThread.
 * handleMessage expects a Message whose data Bundle holds serverVersion, currentVersion and
 * updated. It refreshes the rows, then offers an upgrade dialog, a failure toast or an up-to-date
 * toast.
 */
package com.fenvavio.keyone;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.fenvavio.keyone.util.VersionComparator;

public class CheckVersionActivity extends Activity implements Handler.Callback {
	
	private String[] versionItems;
	private ListView listView;
	private ArrayAdapter adapter;
	private LoadingDialog progressDialog;
	MessageDialog alertDialog;
	private VersionCheckThread versionCheckThread;
	boolean isChecking = true;
	
	Handler handler;
	String upgradeUrl;
	String downloadMessage;
	private String connectingMessage;
	DownloadProgressDialog downloadDialog;
	DownloadTask downloadTask;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        
        setContentView(R.layout.check_version);
        
        // This array is the adapter's backing store. Rows change by replacing elements in place
        // and calling notifyDataSetChanged; the array itself is never swapped.
        versionItems = new String[3];
        versionItems[0] = getString(R.string.current_version);
        versionItems[1] = getString(R.string.server_version);
        versionItems[2] = getString(R.string.update_time);
        
        listView = (ListView)findViewById(R.id.check_version_list);
        
        findViewById(R.id.check_version_back).setOnClickListener(new CheckVersionBackClickListener(this));
        
        adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, versionItems);
        listView.setAdapter(adapter);
        
        progressDialog = new LoadingDialog(this);
        progressDialog.setMessage(getString(R.string.checking_new_version));
        
        // The Handler is created in onCreate on the main thread, so handleMessage runs on that
        // thread.
        handler = new Handler(this);
        
        upgradeUrl = getIntent().getStringExtra("upgradeUrl");
        if(upgradeUrl != null) {
        	String serverVersion = getIntent().getStringExtra("serverVersion");
            String currentVersion = getIntent().getStringExtra("currentVersion");
            String updated = getIntent().getStringExtra("updated");
            
            versionItems[0] = getString(R.string.current_version) + currentVersion;
            // A missing server version or update time shows the debug_string resource instead of
            // the text "null".
            versionItems[1] = getString(R.string.server_version) + (serverVersion == null? getString(R.string.debug_string) : serverVersion);
            versionItems[2] = getString(R.string.update_time) + (updated == null? getString(R.string.debug_string) : updated);
            adapter.notifyDataSetChanged();
            
            // initDownloadDialog runs before execute, so downloadDialog and downloadMessage are
            // set before the task starts.
            initDownloadDialog();
            downloadTask = new DownloadTask(this);
            downloadTask.execute(upgradeUrl);
        } else {
	        progressDialog.show();
	        
			versionCheckThread = new VersionCheckThread(this);
			versionCheckThread.start();
        }
	}
	
	final void initDownloadDialog() {
		downloadMessage = getString(R.string.download_message);
		connectingMessage = getString(R.string.connecting_message);
		this.downloadDialog = new DownloadProgressDialog(this);
		downloadDialog.setMessage(connectingMessage);
		downloadDialog.setProgressText("0k/0k");
		downloadDialog.setCancelListener(new DownloadCancelListener(this));
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		
		String serverVersion = bundle.getString("serverVersion");
		String currentVersion = bundle.getString("currentVersion");
		String updated = bundle.getString("updated");
		
		versionItems[0] = getString(R.string.current_version) + currentVersion;
		versionItems[1] = getString(R.string.server_version) + (serverVersion == null? getString(R.string.debug_string) : serverVersion);
		versionItems[2] = getString(R.string.update_time) + (updated == null? getString(R.string.debug_string) : updated);
		adapter.notifyDataSetChanged();
		
		this.progressDialog.dismiss();
		
		// Null is checked first, so compare never gets a null server version. A non-null server
		// version with any result other than 1 falls through to the up-to-date toast.
		if (serverVersion != null
				&& VersionComparator.compare(serverVersion, currentVersion) == 1) {
			alertDialog = new MessageDialog(this);
			alertDialog.setTitle(R.string.new_version_hint);
			String alertMessage = getString(R.string.new_version_message1)
					+ serverVersion + getString(R.string.new_version_message2);
			alertDialog.setMessage(alertMessage);
			alertDialog.setPositiveButton(new UpdateConfirmListener(this));
			alertDialog.setNegativeButton(new UpdateCancelListener(this));
			alertDialog.show();
		} else if(serverVersion == null) {
			Toast toast = Toast.makeText(this, getString(R.string.check_version_fail), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			Toast toast = Toast.makeText(this, getString(R.string.newest), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		// Returning true marks the message as handled, so the Handler does not also call its own
		// handleMessage.
		return true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// This cancels the check thread only if one was started. After an upgradeUrl launch the
		// field stays null and the cancel is skipped.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		if(versionCheckThread != null)
			versionCheckThread.cancel();
	}
}
