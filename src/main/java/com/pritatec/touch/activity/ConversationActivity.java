/*
 * Shows the feedback thread from the Umeng feedback library as a chat list. onCreate gets the
 * default Conversation from a FeedbackAgent, attaches a ReplyAdapter, syncs the replies and wires
 * the back and send buttons; any exception during this setup finishes the activity. The adapter
 * puts a fixed welcome row at position 0 and the replies after it, so a list position is the reply
 * index plus one. The welcome row's date is saved in private preferences the first time it is
 * shown and reused afterwards.
 */
package com.pritatec.touch.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatec.touch.R;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ConversationActivity extends BaseActivity {
    /**
     * Preference key under which the welcome row's date string is stored.
     */
    public static String firstIntoKey = "first_into_fb";
    private FeedbackAgent feedbackAgent;
    ReplyAdapter adapter;
    Conversation conversation;
    EditText replyInput;
    private ListView replyListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.umeng_fb_activity_conversation);
        try {
            feedbackAgent = new FeedbackAgent(this);
            // 取得当前(最新)的Conversation对象
            conversation = feedbackAgent.getDefaultConversation();

            // 设置用于显示"Conversation"的Adapter
            replyListView = (ListView) findViewById(R.id.umeng_fb_reply_list);
            adapter = new ReplyAdapter(this);
            replyListView.setAdapter(adapter);

            // 更新回复列表
            syncReplies();

            findViewById(R.id.umeng_fb_back).setOnClickListener(new FinishClickListener(this));
            replyInput = (EditText) findViewById(R.id.umeng_fb_reply_content);

            // "发送"按钮
            findViewById(R.id.umeng_fb_send).setOnClickListener(
                    new FeedbackSendListener(this)
                    );
        } catch (Exception e) {
            // 组件没有被正确初始化
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that menu_item_out replaces the default exit transition; 0
        // means no enter animation.
        overridePendingTransition(0, R.anim.menu_item_out);
    }

    /* Helpers */

    void syncReplies() {
        FeedbackSyncListener listener = new FeedbackSyncListener(this);
        conversation.sync(listener);
    }

    public void setWelcomeDate(String s) {
        putPref(firstIntoKey, s);
    }

    public String getWelcomeDate() {
        return getPref(firstIntoKey, "");
    }

    /*
     * 对SharedPreferences接口做了一层简单的封装
     */
    private SharedPreferences prefs() {
        // Every feedback preference shares one private file named "fb".
        return getSharedPreferences("fb", MODE_PRIVATE);
    }

    public boolean putPref(String k, String v) {
        // commit() writes synchronously and returns whether the write succeeded.
        return prefs().edit().putString(k, v).commit();
    }

    public String getPref(String k, String dft) {
        return prefs().getString(k, dft);
    }

    /**
     * Each row is either the welcome row or one Reply. The welcome row and developer replies use
     * the left layout, and all other replies use the right layout.
     */
    class ReplyAdapter extends BaseAdapter {

        LayoutInflater inflater;
        Context context;

        public ReplyAdapter(Context c) {
            context = c;
            inflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            // A null reply list still yields one row, the welcome row; for example, three replies
            // give four rows.
            List<Reply> replies = conversation.getReplyList();
            if (replies == null) {
                return 1;
            } else {
                return replies.size() + 1;
            }
        }

        @Override
        @SuppressLint("SimpleDateFormat")
        public View getView(int position, View view, ViewGroup parent) {
            // Position 0 has no reply; position n maps to reply n-1.
            Reply reply = position > 0 ? conversation.getReplyList().get(position - 1) : null;
            ReplyViewHolder holder;
            // A recycled view keeps the layout it was first inflated with. getItemViewType groups
            // rows by the same rule, so the list only hands back a view from the matching side.
            if (view == null) {
                if (reply instanceof DevReply || position == 0) {
                    view = inflater.inflate(R.layout.umeng_fb_list_item_left, null);
                } else {
                    view = inflater.inflate(R.layout.umeng_fb_list_item_right, null);
                }
                holder = new ReplyViewHolder();
                holder.dateView = (TextView) view.findViewById(R.id.umeng_fb_reply_date);
                holder.contentView = (TextView) view.findViewById(R.id.umeng_fb_reply_content);
                view.setTag(holder);
            } else {
                // 避免重新调用findViewById()，以提升性能
                holder = (ReplyViewHolder) view.getTag();
            }

            // 在左右双方的回复里都显示时间
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            if (position == 0) {
                String welcome = getWelcomeDate();
                // The first display saves the current time, so the welcome date stays fixed across
                // later redraws and launches.
                if (TextUtils.isEmpty(welcome)) {
                    welcome = sdf.format(new Date());
                    setWelcomeDate(welcome);
                }
                holder.dateView.setText(welcome);
                holder.contentView.setText(getString(R.string.fb_welcome));
            } else {
                holder.dateView.setText(sdf.format(reply.getDatetime()));
                holder.contentView.setText(reply.getContent());
            }
            return view;
        }

        @Override
        public Object getItem(int position) {
            // The welcome row returns Integer 0 rather than a Reply, so callers must check the
            // type before casting.
            return position > 0 ? conversation.getReplyList().get(position - 1) : Integer.valueOf(0);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Returns type 1 (left) for the welcome row and developer replies and type 0 (right)
            // for the rest. This must agree with the layout choice in getView and stay within the
            // two types from getViewTypeCount.
            if (position == 0) {
                return 1;
            }
            Reply reply = conversation.getReplyList().get(position - 1);
            if (reply instanceof DevReply) {
                return 1;
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Child views cached in the row's tag so that getView skips findViewById on reuse.
         */
        class ReplyViewHolder {
            TextView dateView;
            TextView contentView;
        }
    }
}
