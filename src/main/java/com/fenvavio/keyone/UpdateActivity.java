/*
 * Shows the current and server app versions and downloads an update package. When started with an
 * "upgradeUrl" extra, it fills the three labels from the intent and starts the download at once.
 * Otherwise it shows a loading dialog and runs CheckVersionThread, which fetches version info off
 * the main thread and posts it through handler to handleMessage. handleMessage refreshes the
 * labels and offers a new-version dialog when the server version is newer. DownloadTask writes the
 * package into the Download folder, reports progress to progressDialog, and opens the installer
 * only when the full declared length arrived.
 */
package com.fenvavio.keyone;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.fenvavio.keyone.accounts.AppUtils;
import com.fenvavio.keyone.accounts.DebugLog;
import com.fenvavio.keyone.accounts.ServerApi;
import com.fenvavio.keyone.ui.ConfirmDialog;
import com.fenvavio.keyone.ui.LoadingDialog;
import com.fenvavio.keyone.ui.UpdateProgressDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public class UpdateActivity extends Activity implements Handler.Callback {

    /**
     * Backing array of the list adapter. ArrayAdapter wraps an array as a list view of it, so
     * writing an entry and then calling notifyDataSetChanged updates the shown row.
     */
    private String[] labels;
    private ListView listView;
    private ArrayAdapter adapter;
    private LoadingDialog loadingDialog;
    private ConfirmDialog newVersionDialog;

    private CheckVersionThread checkThread;
    private Handler handler;
    /**
     * Package address, read from the intent or, after a version check, written by
     * CheckVersionThread from the server map.
     */
    String upgradeUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        setContentView(R.layout.update_activity);
        initViews();

        // Created on the main thread, so messages sent from CheckVersionThread reach handleMessage
        // on the main thread, where the views may be changed.
        handler = new Handler(this);
        upgradeUrl = getIntent().getStringExtra("upgradeUrl");
        if (upgradeUrl != null) {
            String serverVer = getIntent().getStringExtra("serverVersion");
            String currentVer = getIntent().getStringExtra("currentVersion");
            String updated = getIntent().getStringExtra("updated");
            // A missing server version or update time shows the debug_string resource. currentVer
            // is appended as it is, so a null shows as "null".
            labels[0] = getString(R.string.update_current_version) + currentVer;
            labels[1] = getString(R.string.update_server_version) +
                    (serverVer != null ? serverVer : getString(R.string.debug_string));
            labels[2] = getString(R.string.update_time) + (updated!=null?updated:getString(R.string.debug_string));
            adapter.notifyDataSetChanged();
            // The progress dialog must exist before execute, because onPreExecute shows it.
            initDownloadDialog();
            downloadTask = new DownloadTask();
            downloadTask.execute(upgradeUrl);
        } else {
            loadingDialog.show();
            checkThread = new CheckVersionThread();
            checkThread.start();
        }
    }

    private void initViews() {
        labels  = new String[3];
        labels[0] = getString(R.string.update_current_version);
        labels[1] = getString(R.string.update_server_version);
        labels[2] = getString(R.string.update_time);
        listView = (ListView)findViewById(R.id.update_list);
        findViewById(R.id.update_back_btn).setOnClickListener(new UpdateCloseListener(this));
        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1,
                labels);
        listView.setAdapter(adapter);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.update_checking_new_version));
        newVersionDialog = new ConfirmDialog(this);
        newVersionDialog.setTitleText(getString(R.string.update_new_version_hint));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping only sets a flag. If the flag is set before getVersionInfo returns, the result
        // is dropped instead of posted.
        if (checkThread != null) {
            checkThread.requestStop();
        }
    }

    class CheckVersionThread extends Thread {
        private boolean stopped = false;

        public void requestStop() {
            stopped = true;
        }

        @Override
        public void run() {
            // Blocking server call, kept on this worker thread.
            HashMap<String, String> map = ServerApi.getInstance().getVersionInfo();
            // The stop flag is checked once, after the call. upgradeUrl goes straight into the
            // activity field, while the labels travel in the message bundle.
            if (!stopped) {
                Bundle data = new Bundle();
                data.putString("currentVersion", map.get("currentVersion"));
                data.putString("serverVersion", map.get("serverVersion"));
                data.putString("updated", map.get("updated"));
                upgradeUrl = map.get("upgradeUrl");

                Message message = new Message();
                message.setData(data);
                handler.sendMessage(message);
            }
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        Bundle data = message.getData();
        String serverVer = data.getString("serverVersion");
        String currentVer = data.getString("currentVersion");
        String updated = data.getString("updated");
        labels[0] = getString(R.string.update_current_version) + currentVer;
        labels[1] = getString(R.string.update_server_version) +
                (serverVer != null ? serverVer : getString(R.string.debug_string));
        labels[2] = getString(R.string.update_time) + (updated!= null?updated:getString(R.string.debug_string));
        adapter.notifyDataSetChanged();
        loadingDialog.dismiss();

        // Only a result of 1 from compareVersions offers the update. A null server version means
        // the check failed, and any other result counts as already up to date.
        if (serverVer != null && AppUtils.compareVersions(serverVer, currentVer) == 1) {
            String tip = getString(R.string.update_new_version_message1) + serverVer +
                    getString(R.string.update_new_version_message2);
            newVersionDialog.setContentText(tip);
            newVersionDialog.setListener(new UpdateDownloadCallback(this));
            newVersionDialog.show();
        } else if (serverVer == null) {
            Toast.makeText(this, getString(R.string.update_check_version_fail), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getString(R.string.update_newest), Toast.LENGTH_LONG).show();
        }

        return true;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    DownloadTask downloadTask;
    UpdateProgressDialog progressDialog;
    private String downloadMessage;
    private String connectingMessage;
    /**
     * Lets onProgressUpdate switch the dialog title from the connecting text to the downloading
     * text once, on the first chunk received.
     */
    private boolean firstProgress = true;
    class DownloadTask extends AsyncTask<String, Integer, String> {

        /**
         * Length the server declared, set in doInBackground. getContentLength returns -1 when the
         * length is unknown, and that can never match the file size.
         */
        int totalSize;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String filePath) {
            super.onPostExecute(filePath);
            progressDialog.dismiss();
            File file = new File(filePath);
            long size = file.length();
            // a download that never started leaves no file, which is no package to install
            if (size > 0 && totalSize == size) {
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
                startActivity(it);
            } else {
                Toast.makeText(UpdateActivity.this, getString(R.string.update_fail), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (firstProgress) {
                firstProgress = false;
                progressDialog.setDialogTitle(downloadMessage);
            }
            // Sizes are shown in thousands of bytes. For example, 512000 of 2048000 bytes reads
            // "512k/2048k" and sets the progress to 25.
            String tip = values[0]/1000 + "k/" + totalSize/1000 + "k";
            progressDialog.setDialogMessage(tip);
            // The long multiply keeps values[0] * 100 from overflowing int for packages larger
            // than about 21 MB.
            progressDialog.setProgress((int) (values[0] * 100L / totalSize));
        }

        @Override
        protected String doInBackground(String... params) {
            // The target path is fixed, and any old file is deleted first, so the size check later
            // only ever sees bytes from this run.
            String dstFilePath = Environment.getExternalStorageDirectory() +
                    File.separator + "Download" +File.separator + "regmail.apk";
            File file = new File(dstFilePath);
            if (file.exists()) {
                file.delete();
            }
            InputStream in = null;
            FileOutputStream out = null;
            try {
                URL url = new URL(params[0]);
                DebugLog.log("onUpdate", params[0]);
                int countSize = 0;
                URLConnection conn = url.openConnection();
                totalSize = conn.getContentLength();

                in = new BufferedInputStream(conn.getInputStream(), 8192);
                out = new FileOutputStream(dstFilePath);
                byte data[] = new byte[1024];
                int bytes;
                // The loop stops at end of stream or once the task is cancelled. Cancellation is
                // noticed only after a read returns.
                while ((bytes = in.read(data)) != -1 && !isCancelled()) {
                    countSize += bytes;
                    out.write(data, 0, bytes);
                    // Publishes the running total, not the size of this chunk.
                    publishProgress(countSize);
                }

            } catch (IOException e) {
                // A failed download still returns the path, and onPostExecute then rejects the
                // partial file by its size.
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        // Output is flushed and closed before the path is returned, so
                        // onPostExecute measures the finished file.
                        out.flush();
                        out.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return dstFilePath;
        }
    }

    /**
     * Must run before DownloadTask executes, because the task's callbacks use progressDialog and
     * downloadMessage.
     */
    final void initDownloadDialog() {
        downloadMessage = getString(R.string.update_download_message);
        connectingMessage = getString(R.string.update_connecting_message);
        progressDialog = new UpdateProgressDialog(this);
        progressDialog.setDialogTitle(connectingMessage);
        progressDialog.setDialogMessage("0k/0k");
        progressDialog.setCancelListener(new UpdateCancelListener(this));
    }
}
