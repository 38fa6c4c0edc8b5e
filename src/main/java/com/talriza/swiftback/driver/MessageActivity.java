/*
 * Shows a chat with one passenger contact, polls the server for its history every five seconds,
 * and sends typed messages as push requests. onResume takes the contact from the intent extra or
 * from the chat name and email saved in preferences, binds MessageAdapter to listNew, and starts
 * the Timer. Each tick calls getChatHistory only while isFirst is true; that method clears the
 * flag and the history response (service code 52) sets it again, so a new poll starts only after
 * the previous reply has been handled. onTaskCompleted rebuilds listNew grouped by day, and the
 * emoji popup edits the same message field that sendMessage reads.
 */
package com.talriza.swiftback.driver;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.talriza.swiftback.driver.adapter.MessageAdapter;
import com.talriza.swiftback.driver.base.ActionBarBaseActivitiy;
import com.talriza.swiftback.driver.db.DBHelper;
import com.talriza.swiftback.driver.model.ChatDriver;
import com.talriza.swiftback.driver.model.Message;
import com.talriza.swiftback.driver.model.User;
import com.talriza.swiftback.driver.parse.HttpRequester;
import com.talriza.swiftback.driver.parse.ParseContent;
import com.talriza.swiftback.driver.utills.AndyConstants;
import com.talriza.swiftback.driver.utills.AndyUtils;
import com.talriza.swiftback.driver.utills.AppLog;
import com.talriza.swiftback.driver.utills.PreferenceHelper;

import github.ankushsachdeva.emojicon.EmojiconEditText;
import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import org.apache.commons.lang.StringEscapeUtils;

public class MessageActivity extends ActionBarBaseActivitiy {

    private final String TAG = "MessageActivity";
    private PreferenceHelper helper;
    private ParseContent parseContent;
    private EmojiconEditText etMessage;
    private EmojiconsPopup popup;
    private View root_view;
    private ImageView ivEmoji;
    private Button btnSend;
    /**
     * Flat list of messages parsed from the latest history response; cleared and refilled on every
     * response.
     */
    private List<Message> listMessage;
    /**
     * Rows the adapter displays: for each distinct day, a header Message carrying only that date,
     * followed by that day's messages.
     */
    private List<Message> listNew;
    private MessageAdapter mMessageAdapter;
    private ListView lvMessage;
    /**
     * Polling timer; created at most once by startTimer and cancelled in onDestroy.
     */
    private Timer quickTimer;
    private DBHelper dbHelper;
    private User user;
    private ChatDriver chatDriver;
    private BroadcastReceiver mReceiver;
    private int size = 0;
    /**
     * Gate for the polling task: true lets the next tick request history, false while a request is
     * waiting for its response.
     */
    private boolean isFirst = true;
    /**
     * Positions in listNew that hold day-header rows; the adapter receives this same set so it can
     * tell headers from messages.
     */
    private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
    /**
     * Distinct days, parsed at day precision, in the order they first appear in listMessage.
     */
    private ArrayList<Date> dateList = new ArrayList<Date>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messaging);
        helper = new PreferenceHelper(this);
        dbHelper = new DBHelper(this);
        user = dbHelper.getUser();
        parseContent = new ParseContent(this);
        etMessage = (EmojiconEditText) findViewById(R.id.etMessage);
        btnSend = (Button) findViewById(R.id.btnSend);
        btnSend.setOnClickListener(this);
        // Null when the screen is opened without this extra; onResume then rebuilds the contact
        // from preferences.
        chatDriver = (ChatDriver) getIntent().getSerializableExtra("chatDriver");
        btnActionMenu.setVisibility(View.INVISIBLE);
        btnNotification.setVisibility(View.INVISIBLE);
        imageView1.setVisibility(View.GONE);
        listMessage = new ArrayList<Message>();
        lvMessage = (ListView) findViewById(R.id.lvMessages);
        listNew = new ArrayList<Message>();
        ivEmoji = (ImageView) findViewById(R.id.ivEmoji);
        ivEmoji.setOnClickListener(this);

        root_view = findViewById(R.id.root_view);

        // Give the topmost view of your activity layout hierarchy. This will be used to measure soft keyboard height
        popup = new EmojiconsPopup(root_view, this);

        //Will automatically set size according to the soft keyboard size
        popup.setSizeForSoftKeyboard();

        //Backspace in the emoji popup deletes from the message field
        popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {
            @Override
            public void onEmojiconBackspaceClicked(View v) {
                // Dispatches a synthetic delete key-down, so the field removes the character
                // before the cursor or the current selection as a keyboard backspace would.
                KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
                etMessage.dispatchKeyEvent(event);
            }
        });

        //If the emoji popup is dismissed, change emojiButton to smiley icon
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                changeEmojiKeyboardIcon(ivEmoji, R.drawable.smiley);
            }
        });

        //If the text keyboard closes, also dismiss the emoji popup
        popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {

            @Override
            public void onKeyboardOpen(int keyBoardHeight) {

            }

            @Override
            public void onKeyboardClose() {
                if (popup.isShowing())
                    popup.dismiss();
            }
        });

        //On emoji clicked, add it to edittext
        popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {

            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                if (etMessage == null || emojicon == null) {
                    return;
                }

                int start = etMessage.getSelectionStart();
                int end = etMessage.getSelectionEnd();
                // A negative start means the field has no cursor, so the emoji is appended at the
                // end.
                if (start < 0) {
                    etMessage.append(emojicon.getEmoji());
                } else {
                    // min and max make a reversed selection work too: start 5 and end 2 both
                    // replace characters 2 to 5 with the emoji.
                    etMessage.getText().replace(Math.min(start, end),
                            Math.max(start, end), emojicon.getEmoji(), 0,
                            emojicon.getEmoji().length());
                }
            }
        });

    }

    // Pass in the icon you want to change and the drawable resource.
    private void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId) {
        iconToBeChanged.setImageResource(drawableResourceId);
    }

    /**
     * The null check keeps repeated onResume calls from stacking timers; the first tick runs at
     * once (delay 0), then every 5000 ms.
     */
    private void startTimer() {
        if (quickTimer == null) {
            quickTimer = new Timer();
            quickTimer.scheduleAtFixedRate(new TimerRequestStatus(), 0, 5000);
        }
    }

    private void getChatHistory() {
        // Cleared before the request so later ticks skip polling until onTaskCompleted handles
        // this response.
        isFirst = false;
        HashMap<String, String> map = new HashMap<String, String>();
        // The query carries the stored user id, session token and the contact's email; the reply
        // comes back to onTaskCompleted under service code 52.
        map.put("url", "https://203.0.113.10/provider/chat_history?id=" + new PreferenceHelper(this).getUserId() + "&token="
                + new PreferenceHelper(this).getSessionToken() + "&owner_email=" + chatDriver.getEmail());
        AppLog.Log(TAG, "get chat history request");
        new HttpRequester(this, map, 52, true, MessageActivity.this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A contact from the intent wins; otherwise the one saved by the push service is used, and
        // with neither there is no adapter and no polling.
        if (chatDriver != null) {
            setActionBarTitle(chatDriver.getFullName());
            // The adapter is rebuilt on each resume but wraps the same listNew and mSeparatorsSet,
            // so later rebuilds of those collections show after notifyDataSetChanged.
            mMessageAdapter = new MessageAdapter(this, listNew, chatDriver, mSeparatorsSet);
            lvMessage.setAdapter(mMessageAdapter);
            startTimer();
        } else {
            // Both email and name must be non-empty; the picture may be empty.
            if (!TextUtils.isEmpty(helper.getchatEmail()) && !TextUtils.isEmpty(helper.getChatName())) {
                setActionBarTitle(helper.getChatName());
                chatDriver = new ChatDriver();
                chatDriver.setFullName(helper.getChatName());
                chatDriver.setEmail(helper.getchatEmail());
                chatDriver.setPicture(helper.getchatPic());
                mMessageAdapter = new MessageAdapter(this, listNew, chatDriver, mSeparatorsSet);
                lvMessage.setAdapter(mMessageAdapter);
                startTimer();
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivEmoji:
                // The same icon toggles: it opens the emoji popup when hidden and dismisses it
                // when showing, and the dismiss listener restores the smiley icon.
                if (!popup.isShowing()) {

                    //If keyboard is visible, simply show the emoji popup
                    if (popup.isKeyBoardOpen()) {
                        popup.showAtBottom();
                        changeEmojiKeyboardIcon(ivEmoji, R.drawable.ic_action_keyboard);
                    }

                    //else, open the text keyboard first and immediately after that show the emoji popup
                    else {
                        // Focusing the field and asking for the soft keyboard lets the pending
                        // popup appear once the keyboard height is known.
                        etMessage.setFocusableInTouchMode(true);
                        etMessage.requestFocus();
                        popup.showAtBottomPending();
                        final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(etMessage, InputMethodManager.SHOW_IMPLICIT);
                        changeEmojiKeyboardIcon(ivEmoji, R.drawable.ic_action_keyboard);
                    }
                } else {
                    popup.dismiss();
                }
                break;
            case R.id.btnSend:
                if (isValidate())
                    sendMessage();
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops all further ticks; nulling lets startTimer create a fresh timer if it
        // is called again.
        if (quickTimer != null) {
            quickTimer.cancel();
            quickTimer = null;
        }
    }

    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        View v = getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from.
        if (v == null)
            return;
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


    private void sendMessage() {
        hideKeyboard();
        String textBody = etMessage.getText().toString().trim();
        // Trimming makes whitespace-only input fail here even though isValidate accepted it.
        if (textBody.length() == 0) {
            AndyUtils.showToast(getString(R.string.enter_msg), this);
            return;
        } else {
            // The untrimmed text is sent, and the field is cleared without waiting for the server;
            // the message appears in the list only when a later history poll returns it.
            sendPush(etMessage.getText().toString());
            etMessage.setText("");
        }

    }

    protected boolean isValidate() {
        String msg = null;

        // Checks only the raw text for emptiness, so "   " passes and is caught by the trim check
        // in sendMessage.
        if (TextUtils.isEmpty(etMessage.getText().toString()))
            msg = getString(R.string.enter_msg);

        if (TextUtils.isEmpty(msg)) {

            return true;
        } else {
            AndyUtils.showToast(msg, this);

            return false;
        }
    }

    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        super.onTaskCompleted(response, serviceCode);
        switch (serviceCode) {
            // Send responses are only logged; the list updates on the next history poll.
            case 40:
                AppLog.Log(TAG, "send push response" + response);
                break;
            case 52:
                AppLog.Log(TAG, "get Chat history response" + response);
                // Re-enabled before parsing, so polling continues whether the response succeeds,
                // fails or cannot be parsed.
                isFirst = true;
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                try {
                    if (parseContent.isSuccess(response)) {
                        AndyConstants.unreadMsg = 0;//read
                        // All four collections are emptied first, so each response replaces the
                        // list instead of adding to it.
                        listMessage.clear();
                        dateList.clear();
                        listNew.clear();
                        mSeparatorsSet.clear();
                        parseContent.parseChatHistory(response, listMessage);
                        // The set removes repeated days; sdf parses only the leading yyyy-MM-dd
                        // part, so messages sent at different times on one day give equal dates.
                        HashSet listToSet = new HashSet();
                        for (int i = 0; i < listMessage.size(); i++) {
                            if (listToSet.add(sdf.parse(listMessage.get(i).getSentTime()))) {
                                dateList.add(sdf.parse(listMessage.get(i).getSentTime()));
                            }
                        }
                        // Example: messages A on day 1, B on day 2 and C on day 1 give dateList
                        // [day 1, day 2], listNew [header 1, A, C, header 2, B] and separators {0,
                        // 3}.
                        for (int i = 0; i < dateList.size(); i++) {
                            cal.setTime(dateList.get(i));
                            Message item = new Message();
                            item.setSentTime(sdf.format(dateList.get(i)));
                            listNew.add(item);
                            // Records the index of the header row just added.
                            mSeparatorsSet.add(listNew.size() - 1);
                            // Scans every message for each day, so within a day messages keep
                            // their order from the response.
                            for (int j = 0; j < listMessage.size(); j++) {
                                final Calendar messageTime = Calendar.getInstance();
                                messageTime.setTime(sdf.parse(listMessage.get(j).getSentTime()));
                                // Both values are midnight of their day, so equality means the
                                // message belongs to this day.
                                if (cal.getTime().compareTo(messageTime.getTime()) == 0) {
                                    listNew.add(listMessage.get(j));
                                }
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs whether or not parsing succeeded, so the view reflects whatever listNew now
                // holds.
                mMessageAdapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }

    private void sendPush(String message) {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            // escapeJava turns newlines and non-ASCII characters such as emoji into backslash
            // escapes; the result is then URL-encoded as UTF-8 for the query string.
            map.put("url", "https://203.0.113.10/provider/send_push_to_passenger?id=" + new PreferenceHelper(this).getUserId() + "&token="
                    + new PreferenceHelper(this).getSessionToken() + "&owner_email=" + chatDriver.getEmail() + "&message="
                    + URLEncoder.encode(StringEscapeUtils.escapeJava(message), "UTF-8"));
            AppLog.Log(TAG, "Send push request");
            new HttpRequester(this, map, 40, true, MessageActivity.this);
        } catch (Exception e) {
            // If encoding fails the error is only logged and no request is sent.
            e.printStackTrace();
        }
    }

    /**
     * Runs on the Timer's own thread at each tick; it requests history only while no earlier
     * history request is pending.
     */
    private class TimerRequestStatus extends TimerTask {
        @Override
        public void run() {
            if (isFirst)
                getChatHistory();
        }
    }

}
