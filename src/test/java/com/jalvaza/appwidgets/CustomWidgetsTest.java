/*
 * Checks that favorites rows of the built-in widget item type become widget views on the desktop,
 * both when the Launcher loads its rows at start and when the add menu's picker places one. Each
 * test first seeds settings and rows through WidgetHome and only then starts the Launcher.
 * WidgetHome.widget then walks the view tree until the wanted widget class has been bound. The
 * CustomWidgetInfo tag on the widget's host view is read back to check the code, screen and span
 * each widget was bound with.
 */
package com.jalvaza.appwidgets;

import android.app.Activity;
import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.speech.RecognizerIntent;
import android.view.View;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.model.CustomWidgetInfo;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J42: favorites rows of itemType 2000 become the built-in widgets on the desktop. */
@RunWith(RobolectricTestRunner.class)
public class CustomWidgetsTest {

    /**
     * Cancels the clean widget handler's static timers so they do not keep running into the next
     * test; it does nothing when no handler was made.
     */
    @After
    public void tearDown() {
        WidgetHome.stopCleanTimers();
    }

    @Test
    public void rowsOfType2000ShowTheirWidgets() {
        // Gives the settings, SIM and memory figures the widgets read when bound, with 1000 MB
        // available and no active network.
        WidgetHome.phone(1000);
        WidgetHome.addRow(2005, 0, 0, 0, 4, 1);   // a code makeWidget has no widget for
        WidgetHome.addRow(2007, 1, 0, 0, 4, 2);   // the old clock code: the 4x2 weather clock
        Launcher launcher = WidgetHome.start();

        // The row stored with code 2007 is expected back as the clock previewer with widgetId
        // 2001, while screen 1 and the 4x2 span are kept as stored.
        WeatherClockPreviewer clock = WidgetHome.widget(launcher, WeatherClockPreviewer.class);
        // The tag sits on the host view, which is the parent of the content view that widget()
        // returns.
        CustomWidgetInfo info = (CustomWidgetInfo) ((android.view.View) clock.getParent()).getTag();
        assertEquals(2001, info.widgetId);
        assertEquals(1, info.screen);
        assertEquals(4, info.spanX);
        assertEquals(2, info.spanY);
        // the unknown code is passed over without stopping the rows after it
        assertNull(CustomWidgetInfo.makeWidget(2005));
    }

    @Test
    public void theSearchBarsStartSearchAndShowVoiceSearchOnceThere() throws Exception {
        // The default screen (index 2) already holds a search bar, so with this row there are two
        // bars, and one searchables change must update both.
        WidgetHome.addRow(2002, 0, 0, 0, 4, 1); // a second search bar, on the first screen
        Launcher launcher = com.jalvaza.launcher.LauncherTest.start().get(); // default screen: the search bar
        // Both bars use the same voice button id, so each is looked up in its own screen to get
        // two distinct views.
        View voice = launcher.getWorkspace().getScreenLayout(2).findViewById(R.id.search_voice_btn);
        View second = launcher.getWorkspace().getScreenLayout(0).findViewById(R.id.search_voice_btn);
        // No installed app answers web search yet, so both voice buttons start hidden.
        assertEquals(View.GONE, voice.getVisibility());
        assertEquals(View.GONE, second.getVisibility());
        // A tap on the text field starts global search instead of taking text in place.
        launcher.getWorkspace().findViewById(R.id.search_src_text).performClick();
        assertEquals(SearchManager.INTENT_ACTION_GLOBAL_SEARCH, shadowOf(launcher).getNextStartedActivity().getAction());

        // a voice search app comes, and the system says the searchables changed
        ShadowPackageManager pm = shadowOf(launcher.getPackageManager());
        // Registers an activity whose filter matches RecognizerIntent.ACTION_WEB_SEARCH in the
        // default category, so a query for voice search apps now finds one.
        ComponentName speech = new ComponentName("com.example.voice", "com.example.voice.Search");
        pm.addActivityIfNotPresent(speech);
        IntentFilter filter = new IntentFilter(RecognizerIntent.ACTION_WEB_SEARCH);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(speech, filter);
        // The bars re-check only when this broadcast arrives; idle() runs the receiver on the main
        // looper before the visibility checks.
        WidgetHome.app().sendBroadcast(new Intent(SearchManager.INTENT_ACTION_SEARCHABLES_CHANGED));
        WidgetHome.idle();
        assertEquals(View.VISIBLE, voice.getVisibility());
        assertEquals(View.VISIBLE, second.getVisibility());
        voice.performClick();
        assertEquals(RecognizerIntent.ACTION_WEB_SEARCH, shadowOf(launcher).getNextStartedActivity().getAction());
    }

    @Test
    public void theAddMenuPlacesABuiltInWidgetFromThePicker() throws Exception {
        WidgetHome.phone(1000);
        Launcher launcher = com.jalvaza.launcher.LauncherTest.start().get(); // loaded and bound
        launcher.addItems();
        // Item 2 of the add dialog's list is the widget entry, which starts the widget picker for
        // a result.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        Intent pick = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.getAction());
        // Alongside the five built-in widget infos, the pick intent carries a parallel list of
        // bundles in EXTRA_CUSTOM_EXTRAS; returning bundle 2 as the result tells the launcher that
        // the third built-in entry was chosen.
        assertEquals(5, pick.getParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_INFO).size());

        shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtras(pick.<android.os.Bundle>getParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_EXTRAS).get(2)));
        WidgetHome.idle();
        SwitchWidgetApp strip = WidgetHome.widget(launcher, SwitchWidgetApp.class);
        CustomWidgetInfo info = (CustomWidgetInfo) ((android.view.View) strip.getParent()).getTag();
        // Entry 2 is placed as code 2004, the switch strip, on whichever screen is current.
        assertEquals(2004, info.widgetId);
        assertEquals(launcher.getWorkspace().getCurrentScreen(), info.screen);
    }
}
