/*
 * Starts the splash screen and advances the main looper two seconds so its logo animation can end.
 * It then checks that the screen launched the active deals list and is finishing.
 */
package com.norbedex.transactionsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.norbedex.transactionsmanager.activities.ListActiveDealsActivity;
import com.norbedex.transactionsmanager.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void logoAnimationEndOpensActiveDealsAndFinishes() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The paused main looper runs no delayed work until advanced, so this step is what lets
        // the animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ListActiveDealsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
