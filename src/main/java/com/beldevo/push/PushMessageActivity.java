/*
 * Shows the push messages held by PushMessageManager in a ListView, with a separate empty view
 * that replaces the list when there are none. reload() is the one path that refreshes the screen:
 * it copies the manager's messages into the local list the adapter reads, notifies the adapter and
 * swaps the two views' visibility. It runs on create, after each row tap, and on every delivery to
 * the listener, which is registered with PushListenerRegistry from onCreate until onDestroy. A
 * tapped row's id and the starting intent's id both go to PushMessageManager.removeMessage before
 * the reload.
 */
package com.beldevo.push;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beldevo.network.BaseActivity;
import com.beldevo.push.bean.PushMessageInfo;
import com.comelitgroup.tvtappandroid.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.DateUtils;
import unnamed.PushListenerRegistry;
import unnamed.PushMessageManager;

/**
 * The list of received push messages, newest first. Opened with the extra "PushMessageId" (the
 * message to show, which is then marked read); the list follows new messages while it is open.
 */
public class PushMessageActivity extends BaseActivity {
    public static final String EXTRA_MESSAGE_ID = "PushMessageId";

    /**
     * This is the local copy the adapter reads. Only reload() changes it, so it stays in step with
     * what the adapter was last told.
     */
    private final List<PushMessageInfo> messages = new ArrayList<>();
    private ListView listView;
    private TextView emptyView;
    private final MessageAdapter adapter = new MessageAdapter();

    /**
     * Ignores the line state and the delivery's arguments; any delivery just re-reads the whole
     * list.
     */
    private final PushMsgListener listListener = new PushMsgListener() {
        @Override
        public void onLineResp(PushMsgHelper.LineResp line) {
        }

        @Override
        public void onMsgDelivery(boolean[] history, PushMessageInfo message, boolean isEmpty) {
            // A delivery can arrive while the screen is closing, and reloading then would only
            // touch views that are about to go.
            if (!isFinishing()) {
                reload();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_message);
        listView = findViewById(R.id.push_message_list);
        emptyView = findViewById(R.id.push_message_empty);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes messages, which matches the rows because the adapter reads the
                // same list.
                PushMessageManager.getInstance().removeMessage(messages.get(position).MsgID);
                reload();
            }
        });
        // Registered here and unregistered in onDestroy. The anonymous listener holds this
        // activity, so the pairing keeps it from outliving the screen.
        PushListenerRegistry.register(listListener);

        String msgId = getIntent().getStringExtra(EXTRA_MESSAGE_ID);
        if (msgId != null) {
            PushMessageManager.getInstance().removeMessage(msgId);
        }
        reload();
        // Scrolls to the row whose MsgID equals the intent's id, checked against the list as
        // reloaded after removeMessage. With no id or no matching row, the list stays at its top.
        for (int i = 0; i < messages.size(); i++) {
            if (msgId != null && msgId.equals(messages.get(i).MsgID)) {
                listView.setSelection(i);
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        PushListenerRegistry.unregister(listListener);
        super.onDestroy();
    }

    private void reload() {
        messages.clear();
        messages.addAll(PushMessageManager.getInstance().getMessages());
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setVisibility(messages.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public PushMessageInfo getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when the list offers one. Every text and the alpha are set
            // again below, so nothing from the previous message remains.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.push_message_item, parent, false);
            PushMessageInfo message = getItem(position);
            TextView title = view.findViewById(R.id.push_item_title);
            title.setText(PushMsgHelper.buildTitle(PushMessageActivity.this, message));
            // Read messages are dimmed.
            title.setAlpha(message.read ? 0.6f : 1f);
            // Uses the parsed time when there is one (startTime > 0) and falls back to the raw
            // PushMsgTime text otherwise, for example when startTime is 0 because parsing failed.
            String time = message.startTime > 0
                    ? DateUtils.formatPushTime(PushMessageActivity.this, message.startTime)
                    : message.PushMsgTime;
            ((TextView) view.findViewById(R.id.push_item_time)).setText(time);
            ((TextView) view.findViewById(R.id.push_item_content)).setText(PushMsgHelper.buildContent(PushMessageActivity.this, message));
            return view;
        }
    }
}
