package com.talriza.swiftback.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talriza.swiftback.driver.utills.PreferenceHelper;

import github.ankushsachdeva.emojicon.EmojiconsPopup;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ChatTest extends AppTestCase {

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void passengerListPagesAndConversationSendsEmoji() throws Exception {
        signIn();
        ChatListActivity chats = start(ChatListActivity.class);
        ListView users = chats.findViewById(R.id.lvUserList);
        waitFor(() -> chats.listChatDriver.size() == 3);
        // newest first, below the list's header row
        assertEquals("Bala Kumar", text(row(users, 1), R.id.tvChatUserName));
        assertEquals("1", text(row(users, 1), R.id.tvListUnread));
        View alice = row(users, 3);
        assertEquals(View.GONE, alice.findViewById(R.id.tvListUnread).getVisibility());
        click(chats, R.id.tvLoadMore);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(server.log().stream().anyMatch(l -> l.contains("chat_users") && l.contains("page=2")));
        assertEquals(3, chats.listChatDriver.size());

        users.performItemClick(alice, 3, 0);
        var c = Robolectric.buildActivity(MessageActivity.class, nextStarted(chats)).setup();
        MessageActivity chat = c.get();
        ListView history = chat.findViewById(R.id.lvMessages);
        waitFor(() -> history.getAdapter().getCount() == 2);
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy").format(new Date(System.currentTimeMillis() - 4400 * 60000L)),
                text(row(history, 0), R.id.tvMsgSection));
        assertEquals("Great ride last time, thank you!", text(row(history, 1), R.id.txtMessage));

        click(chat, R.id.btnSend);
        assertEquals(chat.getString(R.string.enter_msg), ShadowToast.getTextOfLatestToast());
        EditText message = chat.findViewById(R.id.etMessage);
        message.setText("See you ");
        message.setSelection(8);
        click(chat, R.id.ivEmoji);
        View root = chat.findViewById(R.id.root_view);
        root.layout(0, 0, root.getWidth(), root.getHeight() / 2); // the soft keyboard opens
        Field f = MessageActivity.class.getDeclaredField("popup");
        f.setAccessible(true);
        EmojiconsPopup popup = (EmojiconsPopup) f.get(chat);
        assertTrue(popup.isShowing());
        ((GridView) ((ViewGroup) popup.getContentView()).getChildAt(0)).performItemClick(null, 0, 0);
        click(chat, R.id.btnSend);
        waitFor(() -> history.getAdapter().getCount() == 4);
        assertEquals(chat.getString(R.string.text_today), text(row(history, 2), R.id.tvMsgSection));
        assertEquals("See you \uD83D\uDE00", text(row(history, 3), R.id.txtMessage));
        c.destroy();
    }

    @Test
    public void chatPushOpensConversationWithStoredPassenger() throws Exception {
        signIn();
        String team = "{\"unique_id\":111,\"owner\":{\"first_name\":\"Diana\",\"last_name\":\"Lim\","
                + "\"email\":\"diana.lim@passenger.example\",\"picture\":\"http://p.example/4.png\"}}";
        Robolectric.buildService(MyGcmListenerService.class, new Intent(context, MyGcmListenerService.class)
                .putExtra("message", "New message").putExtra("team", team)).create().startCommand(0, 1);
        var nm = context.getSystemService(NotificationManager.class);
        Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
        var c = Robolectric.buildActivity(MessageActivity.class, open).setup();
        assertEquals("Diana Lim", c.get().tvTitle.getText().toString());
        assertEquals("http://p.example/4.png", new PreferenceHelper(context).getchatPic());
        ListView history = c.get().findViewById(R.id.lvMessages);
        waitFor(() -> history.getAdapter().getCount() > 0);
        int last = history.getAdapter().getCount() - 1;
        assertEquals("Can I bring a small bag?", text(row(history, last), R.id.txtMessage));
        c.destroy();
    }
}
