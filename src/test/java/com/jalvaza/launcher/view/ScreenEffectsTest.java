/*
 * Checks that the effect chosen in the settings decides which animation objects a ScrollLayout
 * holds for the pages it turns, and that AnimationFactory maps each effect number to one class.
 * Two tests pick an effect on the real MenuEffectSetting screen through SettingsScreensTest.pick.
 * They then bring two pages half way through a turn and draw them, so the layout builds its
 * per-page animations. Then they read the private mScrollLayout by reflection and inspect mDemo,
 * which is indexed by page number. The third test calls the factory directly for every number from
 * 0 to 15.
 */
package com.jalvaza.launcher.view;

import android.graphics.Bitmap;
import android.content.ComponentName;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.LauncherTest;
import com.jalvaza.launcher.animation.AnimationFactory;
import com.jalvaza.launcher.animation.BalllAnimation;
import com.jalvaza.launcher.animation.BaseAnimation;
import com.jalvaza.launcher.animation.CubeAnimation;
import com.jalvaza.launcher.animation.CylinderAnimation;
import com.jalvaza.launcher.animation.DefaultAnimation;
import com.jalvaza.launcher.animation.FlipAnimation;
import com.jalvaza.launcher.animation.FoldingAnimation;
import com.jalvaza.launcher.animation.FrontFlipAnimation;
import com.jalvaza.launcher.animation.GuluAnimation;
import com.jalvaza.launcher.animation.NearToAnimation;
import com.jalvaza.launcher.animation.PropellerAnimation;
import com.jalvaza.launcher.animation.PushAnimation;
import com.jalvaza.launcher.animation.TornadoAnimation;
import com.jalvaza.launcher.animation.WindmillsAnimation;
import com.jalvaza.launcher.animation.ZoomAnimation;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screen-transition effects (J26): the chosen setting drives how the Workspace draws a page turn. */
@RunWith(RobolectricTestRunner.class)
public class ScreenEffectsTest {

    @Test
    public void effectChosenInTheEffectScreenDrawsTheWorkspacePageTurn() throws Exception {
        // Built before the effect is picked, so the assertions show that the new choice takes hold
        // in a Workspace that is already running.
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        MenuEffectSetting screen = Robolectric.buildActivity(MenuEffectSetting.class).setup().get();
        // Entry index 2 of the effect list; the factory test below maps number 2 to CubeAnimation.
        SettingsScreensTest.pick(screen, "mainScreen_effects", 2); // Cube

        Workspace workspace = launcher.getWorkspace();
        int current = workspace.getCurrentScreen();
        // Uses the previous page when the current one is the last, e.g. 3 screens with current 2
        // gives next 1.
        int next = current + 1 < workspace.getChildCount() ? current + 1 : current - 1;
        int width = workspace.getWidth();
        workspace.snapToScreen(next);
        // Holds the scroll midway between the two pages: current 2, next 1, width 480 gives 1*480
        // + 240 = 720, so both pages are in view.
        workspace.scrollTo(Math.min(current, next) * width + width / 2, 0); // half way
        Bitmap bitmap = Bitmap.createBitmap(width, workspace.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing into an offscreen bitmap is what makes the layout fill mDemo for the pages it
        // draws.
        workspace.draw(new Canvas(bitmap));

        // The field is private, so reflection is the only way to read which animation each page
        // got.
        Field field = Workspace.class.getDeclaredField("mScrollLayout");
        field.setAccessible(true);
        ScrollLayout layout = (ScrollLayout) field.get(workspace);
        assertTrue(layout.mDemo[current] instanceof CubeAnimation);
        assertTrue(layout.mDemo[next] instanceof CubeAnimation);
    }

    @Test
    public void effectChosenForTheDrawerDrawsThePagedDrawersPageTurn() throws Exception {
        // Value "1" selects the paged drawer, which the cast to AllAppsSlidingView below depends
        // on.
        SettingsScreensTest.settingsPrefs().edit().putString("drawer_style", "1").commit(); // pages
        // Twenty apps fill more than one drawer page, so a page 1 exists to turn to.
        for (int i = 0; i < 20; i++) {
            LauncherTest.install(new ComponentName("com.example.app" + i, "com.example.app" + i + ".Main"), "App" + i);
        }
        Launcher launcher = LauncherTest.start().get();
        MenuEffectSetting screen = Robolectric.buildActivity(MenuEffectSetting.class).setup().get();
        // Only app_effects changes, so a Flip in the drawer shows that it reads its own key and
        // not the desktop's.
        SettingsScreensTest.pick(screen, "app_effects", 3); // Flip; the desktop keeps Zoom
        launcher.openAllApps(false);
        shadowOf(Looper.getMainLooper()).idle();

        AllAppsSlidingView drawer = (AllAppsSlidingView) launcher.getAllAppsLayout().getAllApps().getAppsLayout().getDrawer();
        float[] p = UserFolderTest.middle(drawer); // a finger drags the first page half way left
        long t = SystemClock.uptimeMillis();
        // Down, a short 20 px move, then a further half-width move, all with the same down time so
        // they form one gesture; with width 480 the finger ends 260 px left of the middle.
        UserFolderTest.touch(launcher, MotionEvent.ACTION_DOWN, t, t, p[0], p[1]);
        UserFolderTest.touch(launcher, MotionEvent.ACTION_MOVE, t, t + 20, p[0] - 20, p[1]);
        UserFolderTest.touch(launcher, MotionEvent.ACTION_MOVE, t, t + 40, p[0] - 20 - drawer.getWidth() / 2f, p[1]);
        // Drawn while the finger is still down, so pages 0 and 1 are caught mid-turn.
        drawer.draw(new Canvas(Bitmap.createBitmap(drawer.getWidth(), drawer.getHeight(), Bitmap.Config.ARGB_8888)));

        Field field = AllAppsSlidingView.class.getDeclaredField("mScrollLayout");
        field.setAccessible(true);
        ScrollLayout layout = (ScrollLayout) field.get(drawer);
        assertTrue(layout.mDemo[0] instanceof FlipAnimation);
        assertTrue(layout.mDemo[1] instanceof FlipAnimation);
    }

    @Test
    public void eachEffectNumberGivesItsAnimationAndUnknownOnesSlide() {
        // A bare view serves as the page; only the class the factory returns is checked.
        View page = new View(RuntimeEnvironment.getApplication());
        // The array index is the effect number: 0, 1 and the out-of-range 15 all expect
        // DefaultAnimation.
        Class<?>[] expected = { DefaultAnimation.class, DefaultAnimation.class, CubeAnimation.class,
                FlipAnimation.class, FrontFlipAnimation.class, PropellerAnimation.class,
                WindmillsAnimation.class, PushAnimation.class, FoldingAnimation.class,
                NearToAnimation.class, GuluAnimation.class, ZoomAnimation.class,
                CylinderAnimation.class, BalllAnimation.class, TornadoAnimation.class,
                DefaultAnimation.class };
        for (int flag = 0; flag < expected.length; flag++) {
            BaseAnimation animation = AnimationFactory.getAnimation(flag, page, 4, 4);
            // The message names the failing number, since one loop covers every effect.
            assertEquals("effect " + flag, expected[flag], animation.getClass());
        }
    }
}
