/*
 * Drives the feedback screen under Robolectric through its content field, send button, record list
 * and toasts. The first test sends a message, then polls until the record list holds exactly one
 * row, and checks that row's text and time, the thanks toast and the emptied field. The second
 * test makes three refused sends (blank, over-long, offline) and reads the toast each one leaves.
 * Each test sets Launcher.imei to a fresh nanoTime-based value before building the activity, so
 * the record list starts with no rows of its own.
 */
package com.jalvaza.launcher.context;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.jalvaza.launcher.common.NetTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J36: the feedback screen sends feedback to the stand-in and lists the device's records. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void sentFeedbackIsListedWithTheDevicesRecords() throws Exception {
        Launcher.imei = "nettest-" + System.nanoTime();   // this device's records only
        final FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The nanoTime suffix keeps the text unique on each run. The spaces added around it when
        // it is typed are tolerated because the listed text is trimmed before it is compared.
        final String text = "The clock widget is slow " + System.nanoTime();
        ((EditText) a.findViewById(R.id.feedback_content)).setText("  " + text + "  ");
        ((EditText) a.findViewById(R.id.feedback_userinfo)).setText("me@example.org");
        a.findViewById(R.id.feedback_button_sure).performClick();

        final LinearLayout records = (LinearLayout) a.findViewById(R.id.feedback_record);
        // The send is answered asynchronously, so the list is polled with waitUntil instead of
        // being read right after the click.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return records.getChildCount() == 1;
            }
        });
        View record = records.getChildAt(0);
        assertEquals(text, ((TextView) record.findViewById(R.id.my_back)).getText().toString().trim());
        assertTrue(((TextView) record.findViewById(R.id.record_time)).getText().length() > 0);
        // A successful send leaves the thanks toast and clears the content field, while the
        // contact field is not checked.
        assertEquals(a.getString(R.string.thanks_idea), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) a.findViewById(R.id.feedback_content)).getText().toString());
    }

    @Test
    public void emptyTooLongOrOfflineFeedbackIsNotSent() throws Exception {
        Launcher.imei = "nettest-" + System.nanoTime();
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText content = (EditText) a.findViewById(R.id.feedback_content);
        View sure = a.findViewById(R.id.feedback_button_sure);

        // A field holding only spaces counts as empty and is refused with content_not_null.
        content.setText("   ");
        sure.performClick();
        assertEquals(a.getString(R.string.content_not_null), ShadowToast.getTextOfLatestToast());

        // A new char array is all '\0', so replacing it gives 201 'x' characters, enough to be
        // refused with opinion_num.
        content.setText(new String(new char[201]).replace('\0', 'x'));
        sure.performClick();
        assertEquals(a.getString(R.string.opinion_num), ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the activity sees no connection, shows link_net_please and
        // makes the tixing hint visible.
        shadowOf(cm).setActiveNetworkInfo(null);
        content.setText("offline feedback");
        sure.performClick();
        assertEquals(a.getString(R.string.link_net_please), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tixing).getVisibility());

        // The sleep and looper idle give any delayed post time to land, so the empty list and the
        // null dialog show that nothing was sent.
        Thread.sleep(1500);                       // nothing was posted: the records stay empty
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((LinearLayout) a.findViewById(R.id.feedback_record)).getChildCount());
        assertEquals(null, a.dialog);
    }
}
