/*
 * Opens RegInfoEditActivity for the record the viewer is showing. It passes prePage and the
 * record's fields as string-keyed extras and starts the editor for a result under the viewer's own
 * requestCode.
 */
package com.fenvavio.keyone;

import android.content.Intent;
import android.view.View;

class RegInfoViewerEditListener implements View.OnClickListener {

    final RegInfoViewerActivity activity;

    RegInfoViewerEditListener(RegInfoViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Each field of the shown record travels as an extra.
        Intent intent = new Intent(activity, RegInfoEditActivity.class);
        intent.putExtra("prePage", activity.prePage);
        intent.putExtra("domain", activity.regInfo.domain);
        intent.putExtra("username", activity.regInfo.username);
        intent.putExtra("userGroup", activity.regInfo.userGroup);
        intent.putExtra("phone_num", activity.regInfo.phoneNum);
        intent.putExtra("password", activity.regInfo.password);
        intent.putExtra("remarks", activity.regInfo.remarks);
        intent.putExtra("registerId", activity.regInfo.registerId);
        // startActivityForResult, not startActivity, is what lets the viewer receive the editor's
        // result under requestCode.
        activity.startActivityForResult(intent, activity.requestCode);
    }
}
