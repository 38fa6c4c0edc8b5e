package com.talriza.swiftback.driver;

import static com.talriza.swiftback.driver.ChatTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import android.view.View;
import com.talriza.swiftback.driver.db.DBHelper;
import com.talriza.swiftback.driver.utills.PreferenceHelper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTestCase {

    private ProfileActivity p;

    private ProfileActivity open() throws Exception {
        signIn();
        new PreferenceHelper(context).putBio("Night owl.");
        return p = start(ProfileActivity.class);
    }

    private void toast(int id) {
        waitFor(() -> p.getString(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    private void edit(Dialog d, int id, String value) {
        ((TextView) d.findViewById(id)).setText(value);
    }

    @Test
    public void profileEditedWithCroppedPictureRatingAndGoal() throws Exception {
        open();
        View root = p.getWindow().getDecorView();
        assertEquals("Gary!", text(root, R.id.tvProfileName));
        assertEquals("Night owl.", text(root, R.id.etProfileBio)); // an empty occupation keeps the bio
        waitFor(() -> ((RatingBar) p.findViewById(R.id.ratingBar)).getRating() == 4.5f);
        PreferenceHelper prefs = new PreferenceHelper(context);
        waitFor(() -> prefs.getSaving() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("$" + prefs.getSaving(), text(root, R.id.tvSaving));

        click(p, R.id.btnSetGoal);
        Dialog goal = ShadowDialog.getLatestDialog();
        goal.findViewById(R.id.btnGoalSubmit).performClick();
        toast(R.string.enter_goal);
        edit(goal, R.id.etSetGoal, "400");
        goal.findViewById(R.id.btnGoalSubmit).performClick();
        waitFor(() -> !goal.isShowing());
        assertEquals(Math.round(Double.parseDouble(prefs.getSaving()) / 4),
                ((SeekBar) p.findViewById(R.id.seekBarProfile)).getProgress());
        assertEquals("$400", text(root, R.id.tvMaxGoal));

        p.btnNotification.performClick();
        type(p, R.id.etProfileFName, "");
        p.btnNotification.performClick();
        toast(R.string.error_empty_fname);
        type(p, R.id.etProfileFName, "Garry");
        click(p, R.id.ivProfileProfile);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        File photo = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "png", photo);
        Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(1, crop.getIntExtra("aspect_x", 0) * crop.getIntExtra("aspect_y", 0));
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(p).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
        // the cropper's output, written late: Robolectric can't close the ImageView's decoder file under JDK 17
        File cropped = new File(out.getPath());
        cropped.getParentFile().mkdirs();
        Files.copy(photo.toPath(), cropped.toPath());
        p.btnNotification.performClick();
        toast(R.string.toast_update_profile_success);
        var user = new DBHelper(context).getUser();
        assertEquals("Garry", user.getFname());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), new URL(user.getPicture()).openStream().readAllBytes());
    }

    @Test
    public void resetPasswordRefusedThenSignsOut() throws Exception {
        open();
        click(p, R.id.myFontTextView_reset_password);
        Dialog d = ShadowDialog.getLatestDialog();
        edit(d, R.id.oldpassword, "wrong");
        edit(d, R.id.newpassword, "secret9");
        d.findViewById(R.id.submit).performClick();
        toast(R.string.toast_reset_failed);
        edit(d, R.id.oldpassword, DRIVER_PASSWORD);
        d.findViewById(R.id.submit).performClick();
        waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextStarted(p).getComponent().getClassName());
        assertNull(new PreferenceHelper(context).getUserId());
        assertTrue(post("/provider/login", "email=" + enc(DRIVER_EMAIL) + "&password=secret9").contains("\"success\":true"));
    }
}
