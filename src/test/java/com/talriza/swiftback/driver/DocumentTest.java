/*
 * Checks the profile's document line and the document upload screen. documentLine opens the
 * profile and waits for the line to show a given status text. The test uploads all three
 * documents, answering each picker through Robolectric's result shadow, and checks each toast, the
 * stored document status and the final disabled line.
 */
package com.talriza.swiftback.driver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.talriza.swiftback.driver.utills.PreferenceHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class DocumentTest extends AppTestCase {

    private TextView documentLine(int text) {
        ProfileActivity p = start(ProfileActivity.class);
        TextView line = p.findViewById(R.id.tvDocument);
        // The status text arrives with the profile's answer, so the line is read only once it
        // matches.
        waitFor(() -> line.getText().toString().equals(p.getString(text)));
        return line;
    }

    @Test
    public void profileOpensDocumentsAndUploadsMakeStatusPending() throws Exception {
        signIn();
        TextView line = documentLine(R.string.account_verify);
        line.performClick();
        assertEquals(DocumentActivity.class.getName(),
                nextStarted((Activity) line.getContext()).getComponent().getClassName());

        DocumentActivity a = start(DocumentActivity.class);
        ListView lv = a.findViewById(R.id.lvDocument);
        // The screen waits for the server's list of three required documents.
        waitFor(() -> lv.getAdapter().getCount() == 3);
        int toasts = ShadowToast.shownToastCount();
        // rows 0 and 2 from the gallery, row 1 from the camera; a cancelled pick uploads nothing
        for (int i = 0; i < 3; i++) {
            lv.getAdapter().getView(i, null, lv).findViewById(R.id.ivDocumentUpload).performClick();
            // The chooser item is i % 2: item 0 for rows 0 and 2 and item 1 for row 1, so both
            // sources are used.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i % 2);
            IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
            // The camera writes to the file the app named in EXTRA_OUTPUT, while a gallery pick is
            // given back as the URI of a cache file.
            File f = i == 1 ? new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
                    : new File(a.getCacheDir(), "doc.png");
            try (FileOutputStream o = new FileOutputStream(f)) {
                // A 4 by 4 PNG is enough for the app to load and upload.
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            // A camera result comes back with no data intent, since the image is already in the
            // output file.
            Intent data = i == 1 ? null : new Intent().setData(Uri.fromFile(f));
            if (i == 0) {
                int sent = server.log().size();
                // A cancelled result must send nothing, so the server log keeps its size.
                shadowOf(a).receiveResult(asked.intent, Activity.RESULT_CANCELED, data);
                assertEquals(sent, server.log().size());
            }
            shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, data);
            // Each upload adds one toast: after row 2 the count is three past the count read
            // before the loop.
            int n = toasts + i + 1;
            waitFor(() -> ShadowToast.shownToastCount() == n);
            assertEquals(a.getString(R.string.toast_upload_success), ShadowToast.getTextOfLatestToast());
            // The status stays "0" until the last of the three documents is up, then becomes "1".
            assertEquals(i == 2 ? "1" : "0", new PreferenceHelper(context).getDocstatus());
        }
        // With every document sent, the profile line reads verification pending and can no longer
        // be tapped.
        assertFalse(documentLine(R.string.verification_pending).isEnabled());
    }
}
