/*
 * Tests for InterstitialHelperBase that drive a ScriptedHelper, whose timing and showAd result are
 * fields and which records "ad" and the name of each action in one list, so that the list's order
 * shows when show runs the action relative to the ad, the host's pause and its destroy. One test
 * puts a ScriptedHelper in the app's helper field to check that ActivityLauncher.launch holds a
 * screen start until the launcher pauses or is destroyed, and starts at once when the helper is
 * disabled. The last test checks the static broadcast manager and context and how the audio
 * receiver treats callbacks.
 */
package com.mivorio.dev616791.app694208;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * InterstitialHelperBase's rules for the action given to show, as the app joins the helper, and
 * its audio receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialHelperTest
{
    /**
     * A helper whose timing and ad result the test sets; it records when the ad shows.
     */
    static final class ScriptedHelper extends InterstitialHelperBase
    {
        /**
         * One shared log for the ad and the actions; ArrayList.toString gives the "[a, b]" form
         * the assertions compare against.
         */
        final List<String> events = new ArrayList<String>();
        /**
         * Returned by getState as one of the ActionTiming codes; it is not final, so a test can
         * switch the timing between launches.
         */
        int state;
        /**
         * The value showAd returns; set it to false to make the ad fail.
         */
        boolean adShown = true;

        ScriptedHelper(int state)
        {
            this.state = state;
        }

        /**
         * Each runnable adds its own name, so every action's run lands in events beside the "ad"
         * entries.
         */
        Runnable action(final String name)
        {
            return () -> events.add(name);
        }

        /**
         * These fixed hooks report the ad as available, loaded and showable, so only state and
         * adShown steer show.
         */
        @Override protected boolean isAvailable(Context context) { return true; }
        @Override protected void load() { }
        @Override protected boolean isLoaded() { return true; }
        @Override protected int getState() { return state; }
        @Override protected boolean canShow(Activity activity) { return true; }

        @Override
        protected boolean showAd(Activity activity)
        {
            // Logged before the result is returned, so a failed ad still shows in events.
            events.add("ad");
            return adShown;
        }
    }

    /**
     * JUnit makes a new instance for each test, so every test gets a new host activity.
     */
    private final Activity host = Robolectric.setupActivity(Activity.class);

    @Test
    public void theActionRunsBeforeOrAfterTheAdAsTimed()
    {
        ScriptedHelper before = new ScriptedHelper(ActionTiming.BEFORE_SHOW);
        before.show(host, before.action("action"));
        assertEquals("[action, ad]", before.events.toString());

        ScriptedHelper after = new ScriptedHelper(ActionTiming.AFTER_SHOW);
        after.show(host, after.action("action"));
        // The assertion fixes only the order, ad then action; the pause lets it hold whether the
        // action runs inside show or at the pause.
        after.onHostPaused();
        assertEquals("[ad, action]", after.events.toString());
    }

    @Test
    public void anOnPauseActionWaitsForThePauseOnlyAndRunsOnce()
    {
        ScriptedHelper helper = new ScriptedHelper(ActionTiming.ON_PAUSE);
        helper.show(host, helper.action("action"));
        // A destroy does not run an ON_PAUSE action, so only the ad is logged so far.
        helper.onHostDestroyed();
        assertEquals("[ad]", helper.events.toString());

        helper.onHostPaused();
        // The second pause adds nothing, so the pending action is dropped once it has run.
        helper.onHostPaused();
        assertEquals("[ad, action]", helper.events.toString());
    }

    @Test
    public void anOnPauseOrDestroyActionRunsOnEither()
    {
        ScriptedHelper helper = new ScriptedHelper(ActionTiming.ON_PAUSE_OR_DESTROY);
        helper.show(host, helper.action("paused"));
        helper.onHostPaused();
        // The first action has already run at the pause, so this show begins a new cycle, and the
        // destroy alone runs its action.
        helper.show(host, helper.action("destroyed"));
        helper.onHostDestroyed();
        assertEquals("[ad, paused, ad, destroyed]", helper.events.toString());
    }

    @Test
    public void aFailedAdRunsTheActionAtOnce()
    {
        ScriptedHelper helper = new ScriptedHelper(ActionTiming.ON_PAUSE);
        helper.adShown = false;
        // With a failed ad, show returns false and the action has already run, so the later pause
        // finds nothing pending.
        assertFalse(helper.show(host, helper.action("action")));
        helper.onHostPaused();
        assertEquals("[ad, action]", helper.events.toString());
    }

    @Test
    public void aSecondShowReplacesThePendingAction()
    {
        ScriptedHelper helper = new ScriptedHelper(ActionTiming.ON_PAUSE);
        helper.show(host, helper.action("first"));
        // Only one action is held at a time: "first" never runs and the second show replaces it.
        helper.show(host, helper.action("second"));
        helper.onHostPaused();
        assertEquals("[ad, ad, second]", helper.events.toString());
    }

    @Test
    public void screensHandTheirStartsPausesAndDestroysToTheAppsHelper()
    {
        // Before the swap, the app's helper is the InterstitialHelper class.
        assertTrue(MivorioApplication.getInstance().interstitialHelper instanceof InterstitialHelper);
        ScriptedHelper helper = new ScriptedHelper(ActionTiming.ON_PAUSE);
        MivorioApplication.getInstance().interstitialHelper = helper;
        ActivityController<Activity000> controller = Robolectric.buildActivity(Activity000.class).setup();
        Activity000 launcher = controller.get();

        ActivityLauncher.launch(launcher, new Intent(launcher, Gallery111575.class));
        // Under ON_PAUSE the launch waits, so no activity has started yet.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        controller.pause();
        // The launcher's pause runs the held action, which starts the screen.
        assertEquals(Gallery111575.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        helper.state = ActionTiming.ON_PAUSE_OR_DESTROY;
        ActivityLauncher.launch(launcher, new Intent(launcher, Gallery111578.class));
        // The launcher was already paused, so this start must come from the stop or the destroy.
        controller.stop().destroy();
        assertEquals(Gallery111578.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        // When the helper is disabled, launch starts the screen without showing an ad, so events
        // still holds two ads.
        helper.enabled = false;
        ActivityLauncher.launch(launcher, new Intent(launcher, Gallery111581.class));
        assertEquals("[ad, ad]", helper.events.toString());
        assertEquals(Gallery111581.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAudioReceiverListensOnTheAppsBroadcastManager()
    {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        // The base class keeps the app's LocalBroadcastManager and application context in static
        // fields, already set when the app starts.
        assertSame(manager, InterstitialHelperBase.localBroadcastManager);
        assertSame(RuntimeEnvironment.getApplication(), InterstitialHelperBase.appContext);

        // The callback name and the item travel under the same (blank) extra name, so a Paused
        // callback holds no item.
        InterstitialHelperBase.audioPaused = true;
        InterstitialHelperBase.lastAudioItem = new AudioItem();
        // sendBroadcastSync delivers on this thread, so the receiver's effects are visible on the
        // next line.
        manager.sendBroadcastSync(new Intent("").putExtra("", "Paused"));
        assertFalse(InterstitialHelperBase.audioPaused);
        assertNull(InterstitialHelperBase.lastAudioItem);

        try
        {
            // The receiver rejects a callback name it does not know with an
            // IllegalArgumentException that names it; the synchronous send lets that reach the
            // test.
            manager.sendBroadcastSync(new Intent("").putExtra("", "Stopped"));
            throw new AssertionError("an unknown callback was taken");
        }
        catch (IllegalArgumentException expected)
        {
            assertTrue(expected.getMessage().contains("Stopped"));
        }
    }
}
