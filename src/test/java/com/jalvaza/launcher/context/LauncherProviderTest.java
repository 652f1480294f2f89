/*
 * Exercises the launcher settings content provider through the application's ContentResolver. An
 * observer registered on the favorites URI, descendants included, records each change notification
 * while rows are inserted, updated, queried and deleted. This shows that notify=false in the query
 * string silences a change, while an absent or true value lets it through. Inserted row ids come
 * back as the second path segment, and later calls address the row as favorites/<id>. A second
 * test checks that URIs naming no known table throw IllegalArgumentException.
 */
package com.jalvaza.launcher.context;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** content://com.jalvaza.launcher.settings: rows by table and id, and ?notify= deciding who hears of a change. */
@RunWith(RobolectricTestRunner.class)
public class LauncherProviderTest {

    private static final String FAVORITES = "content://com.jalvaza.launcher.settings/favorites";

    @Test
    public void changesNotifyUnlessNotifyIsFalse() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        final List<Uri> heard = new ArrayList<>();
        // Passing true for descendants lets changes on favorites/<id> reach this observer too. The
        // test reads heard.size() right after each call, so it relies on the notification arriving
        // before the call returns.
        resolver.registerContentObserver(Uri.parse(FAVORITES), true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                heard.add(uri);
            }
        });
        ContentValues values = new ContentValues();
        values.put("title", "Notes");
        values.put("container", -100);

        Uri quiet = resolver.insert(Uri.parse(FAVORITES + "?notify=false"), values);
        assertEquals(0, heard.size());
        Uri loud = resolver.insert(Uri.parse(FAVORITES), values);
        assertEquals(1, heard.size());
        // Path segments are [favorites, id], so get(1) is the id, and the second insert must take
        // the next one, for example 41 then 42.
        long id = Long.parseLong(quiet.getPathSegments().get(1));
        assertEquals(id + 1, Long.parseLong(loud.getPathSegments().get(1)));

        values.put("title", "Memo");
        // Updating by id with notify=false changes one row and adds nothing to heard.
        assertEquals(1, resolver.update(Uri.parse(FAVORITES + "/" + id + "?notify=false"), values, null, null));
        assertEquals(1, heard.size());
        assertEquals(1, resolver.update(Uri.parse(FAVORITES + "/" + id + "?notify=true"), values, "title=?",
                new String[] {"Memo"}));
        assertEquals(2, heard.size());
        // The row is titled Memo by now, so the Other selection matches nothing. No row changes
        // and no notification is heard, even without notify=false.
        assertEquals(0, resolver.update(Uri.parse(FAVORITES + "/" + id), values, "title=?",
                new String[] {"Other"})); // the row id and the caller's selection both apply
        assertEquals(2, heard.size());

        try (Cursor c = resolver.query(Uri.parse(FAVORITES + "/" + id), new String[] {"title"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Memo", c.getString(0));
            assertEquals(1, c.getCount());
        }

        // The quiet row goes without a notification. The loud row, still titled Notes, is then
        // deleted by selection on the bare table URI, which notifies.
        assertEquals(1, resolver.delete(Uri.parse(FAVORITES + "/" + id + "?notify=false"), null, null));
        assertEquals(2, heard.size());
        assertEquals(1, resolver.delete(Uri.parse(FAVORITES), "title=?", new String[] {"Notes"}));
        assertEquals(3, heard.size());
        // Neither title remains, so both inserted rows are gone.
        try (Cursor c = resolver.query(Uri.parse(FAVORITES), null, "title IN ('Notes','Memo')", null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void unknownTablesAreRefused() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The second URI has a query but no path at all, so it names no table either. fail(uri)
        // reports which URI was accepted.
        for (String uri : new String[] {"content://com.jalvaza.launcher.settings/nothing",
                "content://com.jalvaza.launcher.settings?notify=true"}) {
            try {
                resolver.query(Uri.parse(uri), null, null, null, null);
                fail(uri);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
