/*
 * Send button of ShareContentDialog. It shares the edited text, plus the saved logo image when
 * SharePageDialog.logoPath is set, through the chosen platform. It then shows the sharing notice
 * and closes the editor. The SDK reports the result back to the editor.
 */
package com.fenvavio.keyone.ui;

import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

class ShareContentSubmitListener implements View.OnClickListener {
	final ShareContentDialog owner;

	ShareContentSubmitListener(ShareContentDialog owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		Platform plat = ShareSDK.getPlatform(owner.getActivity(), owner.platformName);
		// Results go to the editor, which forwards them to its ShareCallback.
		plat.setPlatformActionListener(owner);
		// These SinaWeibo params are used whichever platform platformName names.
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.text = owner.messageEdit
				.getText().toString();
		// Null when the logo could not be saved, in which case no image path is passed.
		sp.imagePath = SharePageDialog.logoPath;
		plat.share(sp);
		// Runs before dismiss(), while the editor is still attached to its activity, because the
		// notice reads getActivity().
		owner.showSharingNotification();
		owner.dismiss();
	}

}
