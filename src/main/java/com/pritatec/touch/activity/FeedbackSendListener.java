package com.pritatec.touch.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pritatec.touch.R;
import com.pritatec.touch.util.ToastUtil;

class FeedbackSendListener
implements android.view.View.OnClickListener {

    FeedbackSendListener(ConversationActivity conversationactivity) {
        activity = conversationactivity;
    }

    @Override
    public void onClick(View view) {
        // Input is trimmed, so whitespace-only input shows the empty tip and sends nothing.
        String s = activity.replyInput.getEditableText().toString().trim();
        if (TextUtils.isEmpty(s)) {
            ToastUtil.makeText(activity, R.string.fb_send_emptytips).show();
            return;
        } else {
            // The field is cleared before the reply is added and the list is re-synced.
            activity.replyInput.getEditableText().clear();
            activity.conversation.addUserReply(s);
            activity.syncReplies();
            // "input_method" is Context.INPUT_METHOD_SERVICE. If the service is null, hiding the
            // keyboard is skipped.
            InputMethodManager inputmethodmanager = (InputMethodManager)activity.getSystemService("input_method");
            if (inputmethodmanager != null) {
                inputmethodmanager.hideSoftInputFromWindow(activity.replyInput.getWindowToken(), 0);
            }
            ToastUtil.makeText(activity, activity.getString(R.string.umeng_fb_send_msg)).show();
            return;
        }
    }

    final ConversationActivity activity;
}
