/*
 * Runnable that passes one bind string to ServerApi.bindPushId, so the receiver can run the upload
 * on its own thread.
 */
package com.fenvavio.keyone.receiver;

import com.fenvavio.keyone.accounts.ServerApi;

class BindUploadTask implements Runnable {
	private final String bindInfo;

	BindUploadTask(String bindInfo) {
		this.bindInfo = bindInfo;
	}

	@Override
	public void run() {
		ServerApi.getInstance().bindPushId(bindInfo);
	}
}
