/*
 * Handles the submit button. A trimmed code of exactly four characters starts BindRequestRunnable
 * or GetbackRequestRunnable on a new thread, chosen by the activity's mode. Any other length only
 * shows a short captcha-error toast.
 */
package com.fenvavio.keyone;

import android.view.View;
import android.widget.Toast;

class BindGetbackSubmitListener implements View.OnClickListener {

    final BindGetbackActivity activity;

    BindGetbackSubmitListener(BindGetbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String captchaText = activity.captchaEdit.getText().toString().trim();
        // Only the length is checked, so "12ab" passes while "123" and "12345" are refused.
        if (captchaText.length() == 4) {
            // BindResultRunnable and GetbackResultRunnable re-enable checkButton once their
            // request returns.
            v.setEnabled(false);
            if (activity.mode == BindGetbackActivity.BindMode.BIND) {
                activity.progressDialog.setMessage(activity.getString(R.string.bind_getback_binding));
                activity.progressDialog.show();
                new Thread(new BindRequestRunnable(this, captchaText)).start();
            } else if (activity.mode == BindGetbackActivity.BindMode.GETBACK) {
                activity.progressDialog.setMessage(activity.getString(R.string.bind_getback_getbacking));
                activity.progressDialog.show();
                new Thread(new GetbackRequestRunnable(this, captchaText)).start();
            }
        } else {
            Toast.makeText(activity, R.string.bind_getback_captcha_error, Toast.LENGTH_SHORT).show();
        }
    }
}
