/*
 * Sends the text typed in the feedback box as a user reply, then syncs the conversation, hides the
 * keyboard and confirms with a toast.
 */
package com.pritatec.touch.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pritatec.touch.R;
import com.pritatec.touch.util.ToastUtil;

class FeedbackSendListener
implements View.OnClickListener {

    FeedbackSendListener(ConversationActivity conversationActivity) {
        activity = conversationActivity;
    }

    @Override
    public void onClick(View view) {
        String reply = activity.replyInput.getEditableText().toString().trim();
        // The text is trimmed first, so whitespace-only input also counts as empty. It only shows
        // a tip and leaves the box as it was.
        if (TextUtils.isEmpty(reply)) {
            ToastUtil.makeText(activity, R.string.fb_send_emptytips).show();
            return;
        } else {
            // The reply is already copied into reply, so clearing the box first loses nothing.
            activity.replyInput.getEditableText().clear();
            activity.conversation.addUserReply(reply);
            // The reply must be added to the conversation before the sync, so that the sync
            // includes it.
            activity.syncReplies();
            // If the service is null, hiding the keyboard is skipped.
            InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(activity.replyInput.getWindowToken(), 0);
            }
            ToastUtil.makeText(activity, activity.getString(R.string.umeng_fb_send_msg)).show();
            return;
        }
    }

    final ConversationActivity activity;
}
