/*
 * Listens to feedback conversation syncs on behalf of the conversation screen, refreshing its
 * reply list after user replies go out.
 */
package com.pritatec.touch.activity;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.util.List;

class FeedbackSyncListener
implements Conversation.SyncListener {

    FeedbackSyncListener(ConversationActivity conversationActivity) {
        activity = conversationActivity;
    }

    @Override
    public void onReceiveDevReply(List<DevReply> list) {
    }

    @Override
    public void onSendUserReply(List<Reply> list) {
        activity.adapter.notifyDataSetChanged();
    }

    final ConversationActivity activity;
}
