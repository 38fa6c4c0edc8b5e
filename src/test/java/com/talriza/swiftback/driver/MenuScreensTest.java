package com.talriza.swiftback.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.talriza.swiftback.driver.fragment.ClientRequestFragment;
import com.talriza.swiftback.driver.utills.PreferenceHelper;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MenuScreensTest extends MapTestCase {

    private MapActivity m;

    /** Clicks the side menu's entry; returns the dialog the entry shows, if any. */
    private Dialog entry(int i) {
        m = map(ClientRequestFragment.class);
        ListView menu = m.findViewById(R.id.left_drawer);
        waitFor(() -> menu.getAdapter().getCount() > 10);
        menu.performItemClick(null, i, 0);
        return ShadowDialog.getLatestDialog();
    }

    private <T extends Activity> T next(Activity a, Class<T> type) {
        Intent i = nextStarted(a);
        assertEquals(type.getName(), i.getComponent().getClassName());
        return start(type, i);
    }

    private void shown(Activity a, int id, int visibility) {
        assertEquals(visibility, a.findViewById(id).getVisibility());
    }

    private String at(Activity a, int id) {
        return ChatTest.text(a.getWindow().getDecorView(), id);
    }

    private void toast(Activity a, int id) {
        waitFor(() -> a.getString(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leaderboardRanksBadgesAndInfo() {
        entry(3);
        LeaderboardActivity l = next(m, LeaderboardActivity.class);
        ListView list = l.findViewById(R.id.lvLeaderBoard);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("#1", at(l, R.id.tvLeaderMyRank));
        assertEquals("50 pt", at(l, R.id.tvLeaderMyPoints));
        String[] names = {"1. Gary Ong", "2. Hana Yeo", "3. Ivan Teo", "4. Joy Koh"}, points = {"50", "30", "20", "10"};
        int[] badges = {R.drawable.golden, R.drawable.silver, R.drawable.silver, R.drawable.bronze};
        for (int i = 0; i < 4; i++) {
            View r = ChatTest.row(list, i);
            assertEquals(names[i], ChatTest.text(r, R.id.tvLeaderName));
            assertEquals(points[i], ChatTest.text(r, R.id.tvSwiftPoints));
            assertEquals(badges[i], shadowOf(r.findViewById(R.id.ivBadge).getBackground()).getCreatedFromResId());
        }
        click(l, R.id.tvTransperent);
        shown(l, R.id.llTransperent, View.GONE);
        l.btnNotification.performClick();
        shown(l, R.id.llTransperent, View.VISIBLE);
    }

    @Test
    public void bankDetailsFromSettingsByStripeCode() {
        entry(7);
        SettingActivity s = next(m, SettingActivity.class);
        click(s, R.id.tvBankDetail);
        BankDetailActivity b = next(s, BankDetailActivity.class);
        shown(b, R.id.llBankCode, View.VISIBLE);
        shown(b, R.id.llssNumber, View.GONE);
        click(b, R.id.btnBankSubmit);
        toast(b, R.string.error_account_num);
        click(b, R.id.tvDob);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(Calendar.getInstance().get(Calendar.YEAR), 0, 1);
        d.getButton(Dialog.BUTTON_POSITIVE).performClick();
        toast(b, R.string.select_proper_data);
        click(b, R.id.tvDob);
        d.updateDate(1990, 4, 17);
        d.getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "5/17/1990".equals(at(b, R.id.tvDob)));
        int[] ids = {R.id.etAccountNumber, R.id.etAccountAddress, R.id.etBranchCode, R.id.etNricNum,
                R.id.etAddress, R.id.etPostalCode, R.id.etState, R.id.etCity};
        for (int id : ids) type(b, id, "100" + id);
        click(b, R.id.btnBankSubmit);
        waitFor(b::isFinishing);

        PreferenceHelper prefs = new PreferenceHelper(context);
        prefs.putStripeCode("USD");
        Activity usd = start(BankDetailActivity.class);
        shown(usd, R.id.llssNumber, View.VISIBLE);
        shown(usd, R.id.llBankCode, View.GONE);
        prefs.putStripeCode("EUR");
        Activity other = start(BankDetailActivity.class);
        shown(other, R.id.llCity, View.GONE);
        shown(other, R.id.llRounting, View.VISIBLE);
    }

    @Test
    public void supportMailAndHelpDesk() {
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)); // as a device has
        Dialog d = entry(8);
        d.findViewById(R.id.btnemail).performClick();
        Intent mail = nextStarted(m).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getData().getSchemeSpecificPart().matches("support@driver-app.example\\?(?s).*Gary Ong.*"));
        d.findViewById(R.id.btnHelpDesk).performClick();
        MySupportActivity s = next(m, MySupportActivity.class);
        click(s, R.id.btnMyTicket);
        assertEquals(com.zendesk.sdk.requests.RequestActivity.class.getName(), nextStarted(s).getComponent().getClassName());
        click(s, R.id.btnContactUs);
        assertEquals(ContactZendeskActivity.class.getName(), nextStarted(s).getComponent().getClassName());
        click(s, R.id.btnRateApp);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aboutOpensWalkthroughPages() {
        entry(9);
        AboutActivity a = next(m, AboutActivity.class);
        click(a, R.id.btnWalkThrough);
        assertTrue(a.isFinishing());
        ViewPager pager = next(a, Tutorial.class).findViewById(R.id.tutorialPagger);
        assertEquals(4, pager.getAdapter().getCount());
        drag(pager, 300, 100, 20, 100);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void shareByMailWhatsappAndFacebook() {
        Dialog d = entry(10);
        d.findViewById(R.id.btnshareEmail).performClick();
        Intent mail = nextStarted(m).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(m.getString(R.string.share_email), mail.getStringExtra(Intent.EXTRA_TEXT));
        d.findViewById(R.id.btnShareWhatsapp).performClick();
        toast(m, R.string.whatsapp_not_installed);
        PackageInfo wa = new PackageInfo();
        wa.packageName = "com.whatsapp";
        shadowOf(m.getPackageManager()).installPackage(wa);
        d.findViewById(R.id.btnShareWhatsapp).performClick();
        Intent send = nextStarted(m);
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(m.getString(R.string.share_msg_whatsapp), send.getStringExtra(Intent.EXTRA_TEXT));
        d.findViewById(R.id.btnshareFb).performClick();
        assertEquals(m.getString(R.string.app_name),
                context.getSharedPreferences("stand_in_simple_facebook", 0).getString("last_post", null));
    }
}
