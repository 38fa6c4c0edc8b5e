/*
 * Lists chat partners in a pull-to-refresh list that loads more pages. Pages are requested through
 * getChatClient, and replies come back in onTaskCompleted under service code 39. pageCount is
 * shared state: onResume and onRefresh reset it to 1, while onLoadMore and the "load more" text
 * raise it. Page 1 clears the list before parsing, and later pages parse into the same list.
 * Tapping a row opens MessageActivity with the selected ChatDriver.
 */
package com.talriza.swiftback.driver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.talriza.swiftback.driver.adapter.ChatUserAdapter;
import com.talriza.swiftback.driver.base.ActionBarBaseActivitiy;
import com.talriza.swiftback.driver.db.DBHelper;
import com.talriza.swiftback.driver.model.ChatDriver;
import com.talriza.swiftback.driver.model.User;
import com.talriza.swiftback.driver.parse.ParseContent;
import com.talriza.swiftback.driver.utills.AndyUtils;
import com.talriza.swiftback.driver.utills.AppLog;
import com.talriza.swiftback.driver.widget.MyFontTextView;
import com.costum.android.widget.PullAndLoadListView;
import com.costum.android.widget.PullToRefreshListView;

import java.util.ArrayList;

/**
 * Responsible to show user list with whom chat conversation happens
 */
public class ChatListActivity extends ActionBarBaseActivitiy implements AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener, PullAndLoadListView.OnLoadMoreListener {
    private PullAndLoadListView lvUserList;
    private DBHelper dbHelper;
    private ParseContent parseContent;
    private User user;
    private ChatDriver chatDriver;
    public ArrayList<ChatDriver> listChatDriver;
    private ChatUserAdapter chatUserAdapter;
    /**
     * Page number of the most recent request; 1 means the reply replaces the list.
     */
    private int pageCount = 1;
    private ImageView ivNoChatProvider;
    private MyFontTextView tvLoadMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userlist);
        lvUserList = (PullAndLoadListView) findViewById(R.id.lvUserList);
        parseContent = new ParseContent(this);
        btnNotification.setVisibility(View.INVISIBLE);
        btnActionMenu.setVisibility(View.INVISIBLE);
        imageView1.setVisibility(View.GONE);
        tvLoadMore = (MyFontTextView) findViewById(R.id.tvLoadMore);
        tvLoadMore.setOnClickListener(this);
        dbHelper = new DBHelper(this);
        user = dbHelper.getUser();
        setActionBarTitle(getString(R.string.chat));
        ivNoChatProvider = (ImageView) findViewById(R.id.ivNoChatProvider);
        lvUserList.setOnItemClickListener(this);
        lvUserList.setOnRefreshListener(this);
        lvUserList.setOnLoadMoreListener(this);

        // The adapter shares this list, so parsing fills it in place and notifyDataSetChanged
        // shows the change.
        listChatDriver = new ArrayList<ChatDriver>();
        chatUserAdapter = new ChatUserAdapter(this, listChatDriver);
        lvUserList.setAdapter(chatUserAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen, for example back from a chat, starts again from page 1.
        pageCount = 1;
        getChatClient(this, true, pageCount);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvLoadMore:
                // The text follows the same path as scrolling to the end, so both raise pageCount
                // the same way.
                onLoadMore();
                break;
        }
    }

    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        super.onTaskCompleted(response, serviceCode);
        switch (serviceCode) {
            case 39:
                AndyUtils.removeCustomProgressDialog();
                AppLog.Log("MAPACTIVITY", "GET_ASSOCIATE_CLIENT responce :::"
                        + response);
                if (parseContent.isSuccess(response)) {
                    // Cleared here rather than before the request, so a failed first page leaves
                    // nothing stale beside the empty-state image.
                    if (pageCount == 1)
                        listChatDriver.clear();
                    parseContent.getChatDriver(response, listChatDriver);
                    // A non-empty list shows the rows and the load-more text; an empty first page
                    // shows the no-chat image.
                    if (listChatDriver.size() > 0) {
                        lvUserList.setVisibility(View.VISIBLE);
                        ivNoChatProvider.setVisibility(View.GONE);
                        tvLoadMore.setVisibility(View.VISIBLE);
                    } else {
                        lvUserList.setVisibility(View.GONE);
                        tvLoadMore.setVisibility(View.GONE);
                        ivNoChatProvider.setVisibility(View.VISIBLE);
                    }
                } else if (pageCount > 1) {
                    // a later page that failed keeps the chats shown and is asked again next time
                    pageCount--;
                } else {
                    // Page 1 failed: the empty state is shown.
                    tvLoadMore.setVisibility(View.GONE);
                    lvUserList.setVisibility(View.GONE);
                    ivNoChatProvider.setVisibility(View.VISIBLE);
                }
                chatUserAdapter.notifyDataSetChanged();
                // Both completion calls run, so whichever spinner, refresh or load more, started
                // this request stops.
                lvUserList.onRefreshComplete();
                lvUserList.onLoadMoreComplete();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // the pull-to-refresh header occupies the first row
        chatDriver = listChatDriver.get(position - 1);
        Intent intent = new Intent(ChatListActivity.this, MessageActivity.class);
        intent.putExtra("chatDriver", chatDriver);
        startActivity(intent);
    }

    @Override
    public void onLoadMore() {
        // After page 1 this asks for page 2. The reply handler lowers it back to 1 if that page
        // fails.
        pageCount = pageCount + 1;
        getChatClient(this, true, pageCount);
    }

    @Override
    public void onRefresh() {
        // The list empties at once, so stale rows vanish while page 1 loads. The load-more
        // listener is attached again before the request.
        listChatDriver.clear();
        chatUserAdapter.notifyDataSetChanged();
        pageCount = 1;
        lvUserList.setOnLoadMoreListener(this);
        getChatClient(this, true, pageCount);
    }

}
