/*
 * Part of the replacement for the Umeng feedback service: the conversation, kept on the device in
 * the preferences file "umeng_fb_conversation" as a JSON array of {content, time, dev, sent}.
 * sync hands the user replies not yet sent to onSendUserReply, marking them sent, and the developer
 * replies stored for the conversation to onReceiveDevReply.
 */
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Conversation {

    public interface SyncListener {
        void onReceiveDevReply(List<DevReply> list);

        void onSendUserReply(List<Reply> list);
    }

    private static final String FILE = "umeng_fb_conversation";
    private static final String KEY = "replies";

    private final SharedPreferences prefs;
    private final List<Reply> replies = new ArrayList<>();
    private final List<Reply> unsent = new ArrayList<>();

    private Conversation(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static Conversation load(Context context) {
        Conversation conversation = new Conversation(context.getSharedPreferences(FILE, Context.MODE_PRIVATE));
        try {
            JSONArray array = new JSONArray(conversation.prefs.getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Date time = new Date(o.getLong("time"));
                Reply reply = o.getBoolean("dev") ? new DevReply(o.getString("content"), time)
                        : new Reply(o.getString("content"), time);
                conversation.replies.add(reply);
                if (!o.getBoolean("sent")) {
                    conversation.unsent.add(reply);
                }
            }
        } catch (JSONException e) {
            conversation.replies.clear();
            conversation.unsent.clear();
        }
        return conversation;
    }

    public List<Reply> getReplyList() {
        return replies;
    }

    public void addUserReply(String content) {
        Reply reply = new Reply(content, new Date());
        replies.add(reply);
        unsent.add(reply);
        save();
    }

    public void sync(SyncListener listener) {
        List<Reply> sent = new ArrayList<>(unsent);
        unsent.clear();
        save();
        List<DevReply> devReplies = new ArrayList<>();
        for (Reply reply : replies) {
            if (reply instanceof DevReply) {
                devReplies.add((DevReply) reply);
            }
        }
        // Unlike the Umeng service, which passes on the developer replies newly fetched from its
        // server, this hands over every stored developer reply, so the same ones come back on each
        // sync.
        listener.onReceiveDevReply(devReplies);
        listener.onSendUserReply(sent);
    }

    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (Reply reply : replies) {
                array.put(new JSONObject().put("content", reply.content).put("time", reply.datetime.getTime())
                        .put("dev", reply instanceof DevReply).put("sent", !unsent.contains(reply)));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs.edit().putString(KEY, array.toString()).commit();
    }
}
