/*
 * Robolectric tests of startup. WelcomeActivity finishes after the main looper runs for one second
 * and starts GuideActivity on the first launch and MainActivity on later launches. MainActivity
 * then opens with four tabs, the control tab checked, and its content frame shown.
 */
package com.solnevio.backupmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static Intent launch() {
        // Builds WelcomeActivity the same way on each call; which screen comes next depends only
        // on what earlier launches left behind.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Advances the main looper by one second so WelcomeActivity's delayed step runs before the
        // checks.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(welcome.isFinishing());
        return shadowOf(welcome).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsGuideThenMainScreen() {
        assertEquals(GuideActivity.class.getName(), launch().getComponent().getClassName());
        // The second launch in the same test must skip the guide, so the first launch's record of
        // having run survives into it.
        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RadioGroup tabs = main.findViewById(R.id.rg_main);
        assertEquals(4, tabs.getChildCount());
        assertEquals(R.id.control, tabs.getCheckedRadioButtonId());
        assertTrue(main.findViewById(R.id.fl_main).isShown());
    }
}
