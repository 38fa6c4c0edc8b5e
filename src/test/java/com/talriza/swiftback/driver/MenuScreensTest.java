/*
 * Opens each side-menu entry of the map screen for a signed-in driver and follows it through the
 * screens it leads to: chats and a conversation, a chat push, the profile, the leaderboard, bank
 * details, support, about and sharing. entry clicks a drawer position and returns the latest
 * dialog. next checks the intent the previous screen fired and starts that activity with it. The
 * remaining helpers read texts, visibility and toasts.
 */
package com.talriza.swiftback.driver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talriza.swiftback.driver.db.DBHelper;
import com.hb.views.PinnedSectionListView;
import com.talriza.swiftback.driver.fragment.ClientRequestFragment;
import com.talriza.swiftback.driver.model.User;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;
import com.zendesk.sdk.requests.RequestActivity;

import github.ankushsachdeva.emojicon.EmojiconsPopup;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MenuScreensTest extends MapTestCase {

    /**
     * The map activity from the last entry call; next and nextStarted read the intents it fired.
     */
    private MapActivity m;

    /**
     * Starts the map on the request fragment, waits until the drawer holds more than ten entries,
     * and clicks position i. An entry that opens a dialog returns it; the others leave their
     * started intent on m.
     */
    private Dialog entry(int i) {
        m = map(ClientRequestFragment.class);
        ListView menu = m.findViewById(R.id.left_drawer);
        waitFor(() -> menu.getAdapter().getCount() > 10);
        menu.performItemClick(null, i, 0);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Asserts that a fired an intent for type, then starts type with that same intent so the new
     * screen gets the real extras.
     */
    private <T extends Activity> T next(Activity a, Class<T> type) {
        Intent i = nextStarted(a);
        assertEquals(type.getName(), i.getComponent().getClassName());
        return start(type, i);
    }

    private void shown(Activity a, int id, boolean visible) {
        // Not visible means GONE here, so a view left INVISIBLE fails the check.
        assertEquals(visible ? View.VISIBLE : View.GONE, a.findViewById(id).getVisibility());
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private String at(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private void toast(Activity a, int id) {
        // Waits until the latest toast shows this string resource. An earlier toast with other
        // text does not satisfy it.
        waitFor(() -> a.getString(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void chatListPagesAndConversationSendsEmoji() throws Exception {
        // Position 4 opens the chat list.
        entry(4);
        ChatListActivity chats = next(m, ChatListActivity.class);
        ListView users = chats.findViewById(R.id.lvUserList);
        waitFor(() -> chats.listChatDriver.size() == 3);
        // newest first, below the list's header row
        assertEquals("Bala Kumar", text(row(users, 1), R.id.tvChatUserName));
        assertEquals("1", text(row(users, 1), R.id.tvListUnread));
        View alice = row(users, 3);
        assertEquals(View.GONE, alice.findViewById(R.id.tvListUnread).getVisibility());
        // Loading more must request page=2. Here it adds nobody, so the three chats stay.
        click(chats, R.id.tvLoadMore);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(server.log().stream().anyMatch(l -> l.contains("chat_users") && l.contains("page=2")));
        assertEquals(3, chats.listChatDriver.size());

        // Clicking the third user opens the conversation; setup drives it to resumed so it loads
        // its history.
        users.performItemClick(alice, 3, 0);
        var c = Robolectric.buildActivity(MessageActivity.class, nextStarted(chats)).setup();
        MessageActivity chat = c.get();
        ListView history = chat.findViewById(R.id.lvMessages);
        waitFor(() -> history.getAdapter().getCount() == 2);
        // The first row is a section header dated 4400 minutes ago, about three days, formatted as
        // day, short month and year.
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy").format(new Date(System.currentTimeMillis() - 4400 * 60000L)),
                text(row(history, 0), R.id.tvMsgSection));
        assertEquals("Great ride last time, thank you!", text(row(history, 1), R.id.txtMessage));

        // Sending with an empty field must be refused with the enter-message toast.
        click(chat, R.id.btnSend);
        toast(chat, R.string.enter_msg);
        EditText message = chat.findViewById(R.id.etMessage);
        message.setText("See you ");
        // The caret is put after the 8 characters of "See you ", so the emoji lands at the end.
        message.setSelection(8);
        click(chat, R.id.ivEmoji);
        View root = chat.findViewById(R.id.root_view);
        // Halving the root's height is what lets the emoji popup open. The popup field is private,
        // so it is read by reflection.
        root.layout(0, 0, root.getWidth(), root.getHeight() / 2); // the soft keyboard opens
        Field f = MessageActivity.class.getDeclaredField("popup");
        f.setAccessible(true);
        EmojiconsPopup popup = (EmojiconsPopup) f.get(chat);
        assertTrue(popup.isShowing());
        ((GridView) ((ViewGroup) popup.getContentView()).getChildAt(0)).performItemClick(null, 0, 0);
        click(chat, R.id.btnSend);
        waitFor(() -> { // the send's answer leaves the conversation shown; the next poll brings the message
            assertTrue(history.getAdapter().getCount() >= 2);
            return history.getAdapter().getCount() == 4;
        });
        // The new message gets its own section header for today, so rows 2 and 3 are that header
        // and the message.
        assertEquals(chat.getString(R.string.text_today), text(row(history, 2), R.id.tvMsgSection));
        assertEquals("See you \uD83D\uDE00", text(row(history, 3), R.id.txtMessage));
        // These texts contain '+' and '%'. Both must come back unchanged, and each must show a
        // time, which shows the send encodes them.
        String[] typed = {"Gate 3+4", "100% fine"};
        for (String t : typed) {
            message.setText(t);
            click(chat, R.id.btnSend);
        }
        waitFor(() -> history.getAdapter().getCount() == 6);
        for (int i = 0; i < typed.length; i++) {
            assertEquals(typed[i], text(row(history, 4 + i), R.id.txtMessage));
            assertFalse(text(row(history, 4 + i), R.id.tvMessageTime).isEmpty());
        }
        assertTrue(history instanceof PinnedSectionListView);
        // The conversation is destroyed before the server stops, so only the chat list is affected
        // by the failing page.
        c.destroy();

        // a later page that fails keeps the chats shown
        server.stop();
        click(chats, R.id.tvLoadMore);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(users.isShown());
        assertEquals(5, users.getCount()); // header + 3 + footer
    }

    @Test
    public void chatPushOpensConversationWithStoredPassenger() {
        String picture = "http://127.0.0.1:" + server.port() + "/images/passenger/4.png";
        // Delivers a chat push as the service's start intent with a JSON team extra. The service
        // must post a notification whose content intent opens the conversation.
        Robolectric.buildService(MyGcmListenerService.class, new Intent(context, MyGcmListenerService.class).putExtra("team",
                "{\"unique_id\":111,\"owner\":{\"first_name\":\"Diana\",\"last_name\":\"Lim\",\"email\":"
                + "\"diana.lim@passenger.example\",\"picture\":\"" + picture + "\"}}")).create().startCommand(0, 1);
        var nm = context.getSystemService(NotificationManager.class);
        Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
        var c = Robolectric.buildActivity(MessageActivity.class, open).setup();
        assertEquals("Diana Lim", c.get().tvTitle.getText().toString());
        // Opening from the push must store the passenger's picture URL for the chat.
        assertEquals(picture, prefs().getchatPic());
        ListView history = c.get().findViewById(R.id.lvMessages);
        waitFor(() -> history.getAdapter().getCount() > 0);
        // The pushed message must be the last row of the loaded history.
        int last = history.getAdapter().getCount() - 1;
        assertEquals("Can I bring a small bag?", text(row(history, last), R.id.txtMessage));
        c.destroy();
    }

    private ProfileActivity profile() {
        // The bio is stored before the profile opens, and position 5 opens the profile.
        prefs().putBio("Night owl.");
        entry(5);
        return next(m, ProfileActivity.class);
    }

    private void edit(Dialog d, int id, String value) {
        ((TextView) d.findViewById(id)).setText(value);
    }

    @Test
    public void profileEditedWithCroppedPictureRatingAndGoal() throws Exception {
        ProfileActivity p = profile();
        assertEquals("Gary!", at(p, R.id.tvProfileName));
        assertEquals("Night owl.", at(p, R.id.etProfileBio)); // an empty occupation keeps the bio
        // Both the rating and the saving arrive from the server, hence the waits before reading
        // them.
        waitFor(() -> ((RatingBar) p.findViewById(R.id.ratingBar)).getRating() == 4.5f);
        waitFor(() -> prefs().getSaving() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("$" + prefs().getSaving(), at(p, R.id.tvSaving));

        click(p, R.id.btnSetGoal);
        Dialog goal = ShadowDialog.getLatestDialog();
        goal.findViewById(R.id.btnGoalSubmit).performClick();
        toast(p, R.string.enter_goal);
        edit(goal, R.id.etSetGoal, "400");
        goal.findViewById(R.id.btnGoalSubmit).performClick();
        waitFor(() -> !goal.isShowing());
        // The seek bar's progress is the saving as a percentage of the 400 goal: saving / 400 *
        // 100 = saving / 4, with a tolerance of 1. For example, a saving of 120 gives 30.
        assertEquals(Double.parseDouble(prefs().getSaving()) / 4, ((SeekBar) p.findViewById(R.id.seekBarProfile)).getProgress(), 1);
        assertEquals("$400", at(p, R.id.tvMaxGoal));

        p.btnNotification.performClick();
        type(p, R.id.etProfileFName, "");
        // With the first name emptied, saving must be refused with the empty-name toast.
        p.btnNotification.performClick();
        toast(p, R.string.error_empty_fname);
        type(p, R.id.etProfileFName, "Garry");
        click(p, R.id.ivProfileProfile);
        // The chooser's first item starts a pick for result. The picked file then leads to a crop
        // request whose aspect_x times aspect_y must be 1, a square crop.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        File photo = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "png", photo);
        Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(1, crop.getIntExtra("aspect_x", 0) * crop.getIntExtra("aspect_y", 0));
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop result hands back the same output URI the crop request asked for.
        shadowOf(p).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
        // written late: Robolectric can't close the ImageView's decoded file under JDK 17
        File cropped = new File(out.getPath());
        cropped.getParentFile().mkdirs();
        Files.copy(photo.toPath(), cropped.toPath());
        p.btnNotification.performClick();
        toast(p, R.string.toast_update_profile_success);
        var user = new DBHelper(context).getUser();
        assertEquals("Garry", user.getFname());
        // The uploaded picture, fetched from the URL saved in the local user record, must match
        // the picked photo byte for byte.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), new URL(user.getPicture()).openStream().readAllBytes());
    }

    @Test
    public void profileStaysOpenWhenItsPictureFailsToLoad() throws Exception {
        DBHelper db = new DBHelper(context);
        User user = db.getUser();
        // The stored user's picture points at an upload the server lacks. Deleting and recreating
        // the user replaces the row.
        user.setPicture("http://127.0.0.1:" + server.port() + "/uploads/missing.png");
        db.deleteUser();
        db.createUser(user);
        ProfileActivity p = profile();
        settleFor(2000); // the picture's answer comes back meanwhile
        assertEquals("Gary!", at(p, R.id.tvProfileName));
    }

    @Test
    public void resetPasswordRefusedThenSignsOut() throws Exception {
        ProfileActivity p = profile();
        // A wrong old password must fail with the reset-failed toast and leave the dialog open for
        // a second try. The right one signs out, returns to the main screen and clears the user
        // id.
        click(p, R.id.myFontTextView_reset_password);
        Dialog d = ShadowDialog.getLatestDialog();
        edit(d, R.id.oldpassword, "wrong");
        edit(d, R.id.newpassword, "secret9");
        d.findViewById(R.id.submit).performClick();
        toast(p, R.string.toast_reset_failed);
        edit(d, R.id.oldpassword, DRIVER_PASSWORD);
        d.findViewById(R.id.submit).performClick();
        waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextStarted(p).getComponent().getClassName());
        assertNull(prefs().getUserId());
    }

    @Test
    public void leaderboardRanksBadgesAndInfo() {
        // Position 3 opens the leaderboard.
        entry(3);
        LeaderboardActivity l = next(m, LeaderboardActivity.class);
        ListView list = l.findViewById(R.id.lvLeaderBoard);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("#1", at(l, R.id.tvLeaderMyRank));
        assertEquals("50 pt", at(l, R.id.tvLeaderMyPoints));
        String[] names = {"1. Gary Ong", "2. Hana Yeo", "3. Ivan Teo", "4. Joy Koh"};
        // The expected badges are gold for rank 1, silver for ranks 2 and 3, and bronze for rank
        // 4. They are compared by the drawable resource each background was created from.
        int[] badges = {R.drawable.golden, R.drawable.silver, R.drawable.silver, R.drawable.bronze};
        for (int i = 0; i < 4; i++) {
            View r = row(list, i);
            assertEquals(names[i], text(r, R.id.tvLeaderName));
            assertEquals(badges[i], shadowOf(r.findViewById(R.id.ivBadge).getBackground()).getCreatedFromResId());
        }
        // Tapping the transparent overlay hides the info layer, and the header button shows it
        // again.
        click(l, R.id.tvTransperent);
        shown(l, R.id.llTransperent, false);
        l.btnNotification.performClick();
        shown(l, R.id.llTransperent, true);
    }

    @Test
    public void bankDetailsFromSettingsByStripeCode() {
        // Position 7 opens settings.
        entry(7);
        SettingActivity s = next(m, SettingActivity.class);
        click(s, R.id.tvBankDetail);
        BankDetailActivity b = next(s, BankDetailActivity.class);
        // The SSN row starts hidden for the stripe code the form opens with.
        shown(b, R.id.llssNumber, false);
        click(b, R.id.btnBankSubmit);
        toast(b, R.string.error_account_num);
        // A date of birth in the current year must be refused with the select-proper-date toast,
        // while 1990 passes with no toast. reset clears the previous toast, so null means none was
        // shown.
        for (int year : new int[] {Calendar.getInstance().get(Calendar.YEAR), 1990}) {
            ShadowToast.reset();
            click(b, R.id.tvDob);
            DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
            d.updateDate(year, 4, 17);
            d.getButton(Dialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(year == 1990 ? null : b.getString(R.string.select_proper_data), ShadowToast.getTextOfLatestToast());
        }
        // DatePicker months are zero-based, so month 4 reads as 5.
        assertEquals("5/17/1990", at(b, R.id.tvDob));
        int[] ids = {R.id.etAccountNumber, R.id.etAccountAddress, R.id.etBranchCode, R.id.etNricNum,
                R.id.etAddress, R.id.etPostalCode, R.id.etState, R.id.etCity};
        // Each of the eight fields gets a distinct value built from its id.
        for (int id : ids) type(b, id, "100" + id);
        click(b, R.id.btnBankSubmit);
        waitFor(b::isFinishing);
        // The layout follows the stored stripe code: USD shows the SSN and city rows, EUR hides
        // them, and routing shows for both.
        for (String code : new String[] {"USD", "EUR"}) {
            prefs().putStripeCode(code);
            Activity form = start(BankDetailActivity.class);
            shown(form, R.id.llssNumber, code.equals("USD"));
            shown(form, R.id.llCity, code.equals("USD"));
            shown(form, R.id.llRounting, true);
        }
        // another code: account number, address and routing make the whole form
        server.setting("stripe_code", "EUR");
        BankDetailActivity eur = start(BankDetailActivity.class);
        // reset drops toasts from the earlier forms, so toast below sees only this form's refusal.
        ShadowToast.reset();
        click(eur, R.id.btnBankSubmit);
        toast(eur, R.string.error_account_num);
        for (int id : new int[] {R.id.etAccountNumber, R.id.etAccountAddress, R.id.etAccountRouting}) type(eur, id, "200" + id);
        click(eur, R.id.btnBankSubmit);
        waitFor(eur::isFinishing);
    }

    @Test
    public void supportMailAndHelpDesk() {
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)); // as a device has
        Dialog d = entry(8);
        d.findViewById(R.id.btnemail).performClick();
        // Position 8 returns the support dialog. The mail button fires a chooser whose wrapped
        // intent carries a mailto address followed by a body naming the driver. (?s) lets .* cross
        // the body's line breaks.
        Intent mail = nextStarted(m).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getData().getSchemeSpecificPart().matches("support@driver-app.example\\?(?s).*Gary Ong.*"));
        d.findViewById(R.id.btnHelpDesk).performClick();
        MySupportActivity s = next(m, MySupportActivity.class);
        // Each help-desk button must start its Zendesk SDK activity, while rate app shows a dialog
        // instead.
        click(s, R.id.btnMyTicket);
        next(s, RequestActivity.class);
        click(s, R.id.btnContactUs);
        next(s, ContactZendeskActivity.class);
        click(s, R.id.btnRateApp);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aboutOpensWalkthroughPages() {
        // Position 9 opens About.
        entry(9);
        AboutActivity a = next(m, AboutActivity.class);
        click(a, R.id.btnWalkThrough);
        // Walkthrough closes About and starts the tutorial, whose pager has four pages. A leftward
        // drag from x 300 to 20 moves it to page 1.
        assertTrue(a.isFinishing());
        ViewPager pager = next(a, Tutorial.class).findViewById(R.id.tutorialPagger);
        assertEquals(4, pager.getAdapter().getCount());
        drag(pager, 300, 100, 20, 100);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void shareByMailWhatsappAndFacebook() {
        // Position 10 returns the share dialog. Mail sharing goes through a chooser whose wrapped
        // intent holds the share text.
        Dialog d = entry(10);
        d.findViewById(R.id.btnshareEmail).performClick();
        Intent mail = nextStarted(m).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(m.getString(R.string.share_email), mail.getStringExtra(Intent.EXTRA_TEXT));
        d.findViewById(R.id.btnShareWhatsapp).performClick();
        // Before the messaging package is installed, the button shows the not-installed toast.
        // After installPackage, it sends straight to that package with its own text.
        toast(m, R.string.whatsapp_not_installed);
        PackageInfo wa = new PackageInfo();
        wa.packageName = "com.whatsapp";
        shadowOf(m.getPackageManager()).installPackage(wa);
        d.findViewById(R.id.btnShareWhatsapp).performClick();
        Intent send = nextStarted(m);
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(m.getString(R.string.share_msg_whatsapp), send.getStringExtra(Intent.EXTRA_TEXT));
        d.findViewById(R.id.btnshareFb).performClick();
        // The social share records its last post in shared preferences, which are read back to
        // check that the app name was posted.
        assertEquals(m.getString(R.string.app_name),
                context.getSharedPreferences("stand_in_simple_facebook", 0).getString("last_post", null));
    }
}
