/*
 * Covers the resource detail page: what it shows, posting a comment, and buying a paid resource.
 * Each test reaches the page through open, which sets the static resource id, builds the activity
 * and waits for the resource name to appear. Login is simulated by setting the static Constant
 * fields, and markPaid records a purchase through a stub endpoint. After each test, logOut nulls
 * the login fields and stops and clears every registered download, so static state does not pass
 * from one test to the next.
 */
package com.jalvaza.store.context;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import com.jalvaza.launcher.R;
import com.jalvaza.store.downloadutill.CacheHoder;
import com.jalvaza.store.downloadutill.Constant;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import static com.jalvaza.store.StoreTests.count;
import static com.jalvaza.store.StoreTests.texts;
import static com.jalvaza.launcher.common.NetTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S5, S8, S9, S13: the detail page, its comments, and buying a paid resource. */
@RunWith(RobolectricTestRunner.class)
public class ResourceDetailTest {

    @After
    public void logOut() {
        // Chained assignment: all three fields become null, the logged-out state the paid test
        // starts from.
        Constant.UID = Constant.uid = Constant.session = null;
        // Each registered download is asked to stop before the map is cleared, not just forgotten.
        for (Integer id : CacheHoder.downloadId.keySet()) CacheHoder.downloadId.get(id).setStop(true);
        CacheHoder.downloadId.clear();
    }

    /**
     * name must be text the page shows once the resource has loaded, because the call waits for
     * it.
     */
    private static ResourceDetail open(int resourceId, String name) throws Exception {
        CacheHoder.cacheResourceId = resourceId;
        ResourceDetail detail = Robolectric.buildActivity(ResourceDetail.class).setup().get();
        waitUntil(() -> texts(detail.getWindow().getDecorView()).contains(name));
        return detail;
    }

    /** The detail shows the resource, its first comments (newest first) and "free download". */
    @Test
    public void showsResourceAndComments() throws Exception {
        ResourceDetail detail = open(1001, "Blue Lake");
        // Row text is joined with "|", so "lin|" matches a comment row whose first field is lin.
        waitUntil(() -> texts(detail.findViewById(R.id.suggest_list)).contains("lin|"));
        String shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Studio North"));
        // Newest first is checked through the positions of the two comment texts in the joined
        // page text.
        assertTrue(shown, shown.indexOf("My favourite free theme.") < shown.indexOf("Clean and easy to read."));
        assertEquals(detail.getString(R.string.free_download),
                ((Button) detail.findViewById(R.id.download)).getText().toString());
    }

    /** S9 then S8: a comment posted from the detail comes back at the top, and in "all comments". */
    @Test
    public void postedCommentComesBack() throws Exception {
        ResourceDetail detail = open(1003, "Night Harbour");
        detail.findViewById(R.id.suggest_theme).performClick();
        Dialog reply = ShadowDialog.getLatestDialog();
        ((EditText) reply.findViewById(R.id.reply_txt)).setText("   ");
        reply.findViewById(R.id.btn_okreply).performClick();
        assertEquals(detail.getString(R.string.comment_input_please), ShadowToast.getTextOfLatestToast());

        // nanoTime makes the text unique, so a comment from an earlier run cannot satisfy the
        // checks below.
        String text = "Harbour lights " + System.nanoTime();
        ((EditText) reply.findViewById(R.id.reply_txt)).setText(text);
        ((RatingBar) reply.findViewById(R.id.rating_bar)).setRating(4);
        reply.findViewById(R.id.btn_okreply).performClick();
        // Posted while logged out, the comment is expected at the top with "guest" as its first
        // field.
        waitUntil(() -> texts(detail.findViewById(R.id.suggest_list)).startsWith("guest|"));
        assertTrue(texts(detail.findViewById(R.id.suggest_list)).contains(text));
        assertEquals(detail.getString(R.string.comment_success), ShadowToast.getTextOfLatestToast());

        // Built without an intent, after open set the resource id.
        AllCommentsActivity all = Robolectric.buildActivity(AllCommentsActivity.class).setup().get();
        waitUntil(() -> count(all.getWindow().getDecorView()) > 0);
        assertTrue(texts(all.getWindow().getDecorView()).contains(text));
    }

    /** S13: a paid resource is refused when not logged in, and when logged in but not bought. */
    @Test
    public void paidResourceNeedsAPurchase() throws Exception {
        ResourceDetail detail = open(1002, "Autumn Road");
        Button buy = (Button) detail.findViewById(R.id.download);
        assertEquals("\uffe5 2.00", buy.getText().toString());
        buy.performClick();
        // Logged out, the click finishes the page with result code 110 and registers no download.
        assertTrue(detail.isFinishing());
        assertEquals(110, shadowOf(detail).getResultCode());
        assertFalse(CacheHoder.downloadId.containsKey(1002));

        // Any non-null uid and session count as logged in; the nanoTime suffix gives a fresh user
        // with no purchases.
        Constant.UID = Constant.uid = "storetest" + System.nanoTime();
        Constant.session = "s";
        ResourceDetail again = open(1002, "Autumn Road");
        Button buy2 = (Button) again.findViewById(R.id.download);
        buy2.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With no purchase yet, confirming ends in the fail_pay toast and no download.
        waitUntil(() -> again.getString(R.string.fail_pay).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(CacheHoder.downloadId.containsKey(1002));

        markPaid(Constant.uid, 1002);     // bought elsewhere: "ispay" now says T
        // Same page and button: after markPaid, confirming again must register the download.
        buy2.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> CacheHoder.downloadId.containsKey(1002));
    }

    /**
     * POSTs a small JSON body naming user and resource and requires HTTP 200; uid is inserted
     * unescaped, so it must hold no quotes or backslashes.
     */
    private static void markPaid(String uid, int resourceId) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost/stubs/paid").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"uid\":\"" + uid + "\",\"resourceId\":" + resourceId + "}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }
}
