/*
 * Reports the outcome of deleting a register2 entry on the main thread, after a background
 * DeleteRunnable posts it through the fragment's handler.
 */
package com.fenvavio.keyone;

import android.widget.Toast;

class AllDeleteResultRunnable implements Runnable {

	final RegInfoFragment.DeleteRunnable task;
	private final boolean success;

	AllDeleteResultRunnable(RegInfoFragment.DeleteRunnable deleteRunnable, boolean success) {
		task = deleteRunnable;
		this.success = success;
	}

	public void run() {
		// The dialog is dismissed first so that it closes whichever toast follows.
		task.fragment.progressDialog.dismiss();
		// A false result covers any failed server delete, so it is shown as a network error.
		if (success) {
			Toast.makeText(task.fragment.getActivity(), R.string.reg_info_delete_success, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(task.fragment.getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
		}
	}
}
