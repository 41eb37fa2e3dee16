/*
 * Robolectric tests that drive MainActivity through taps, back presses and lifecycle steps, then
 * check its views, window flags, siren players and the ad log lines. Every test begins from a
 * fully set-up activity, with each siren reporting one second of sound. The tap, play and idle
 * helpers run the main looper after each action, so posted callbacks and delayed steps take effect
 * before the asserts. Sirens are read from the activity's private list by reflection. Interstitial
 * shows are counted from "shown" log lines, which accumulate over a whole test.
 */
package com.callavan.lightsirenpolice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Spinner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String MARKET = "market://search?q=pub:SampleStudio";
    private static final String WEB = "http://play.google.com/store/search?q=pub:OtherStudio";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // Each data source reports a 1000 ms duration and zero preparation delay, so all fifteen
        // siren players can be set up.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // setup() runs create, start, resume and makes the window visible, as on a phone.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Runs the main looper's tasks that fall due within ms, one at a time. */
    private static void idle(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + ms;
        // A zero next-task time means the queue is empty. runOneTask moves the clock to that task,
        // and tasks queued on the way are run too if they fall due by end. For example, idle(100)
        // at uptime 0 runs tasks due at 50 and 100 but not one due at 101.
        while (!looper.getNextScheduledTaskTime().isZero() && looper.getNextScheduledTaskTime().toMillis() <= end) {
            looper.runOneTask();
        }
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private int res(String name, String type) {
        // Returns 0 if no resource of that name and type exists, so a renamed id or mipmap fails
        // the lookup instead of the compile.
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    private void tap(int id) {
        view(id).performClick();
        // Lets callbacks posted by the click run before the caller asserts.
        idle(10);
    }

    @SuppressWarnings("unchecked")
    private List<MediaPlayer> sirens() throws Exception {
        // Reads the private field named "siren", so renaming it in MainActivity makes every siren
        // check throw NoSuchFieldException.
        Field field = MainActivity.class.getDeclaredField("siren");
        field.setAccessible(true);
        return (List<MediaPlayer>) field.get(activity);
    }

    private static int count(String tag, String start) {
        int n = 0;
        // Logs accumulate across the whole test, so counts are running totals, not counts since
        // the last action.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) n++;
        }
        return n;
    }

    private void play(int pattern, int siren) {
        tap(R.id.button1_start);
        tap(res("choose" + pattern, "id"));
        ((Spinner) view(R.id.sound)).setSelection(siren);
        // Spinner selection callbacks are posted, so the looper must run before the play button
        // reflects the choice.
        idle(10);
        tap(R.id.button_play);
    }

    private void assertPattern(int picked) {
        for (int i = 1; i <= 3; i++) {
            ImageView tile = (ImageView) view(res("choose" + i, "id"));
            assertEquals(i == picked ? 1f : 0.3f, tile.getAlpha(), 0f);
            // Example for picked 3: tiles 1 and 2 must show choose1_1 and choose2_1 at alpha 0.3,
            // and tile 3 must show choose3_2 at alpha 1.
            assertEquals(res("choose" + i + (i == picked ? "_2" : "_1"), "mipmap"), shadowOf(tile.getDrawable()).getCreatedFromResId());
        }
    }

    /** The numbers of the sirens that play. */
    private List<Integer> playing() throws Exception {
        List<Integer> playing = new ArrayList<Integer>();
        for (int i = 0; i < 15; i++) {
            // Reports 1-based numbers, so spinner position 7 maps to list index 6 and is reported
            // as 7.
            if (sirens().get(i).isPlaying()) playing.add(i + 1);
        }
        return playing;
    }

    @Test
    public void launchShowsTheMenuFullScreen() throws Exception {
        Window window = activity.getWindow();
        assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
        int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // Masking with the two flags checks that both are set, whatever other flags the window
        // carries.
        assertEquals(flags, window.getAttributes().flags & flags);
        assertEquals(View.VISIBLE, view(R.id.menu).getVisibility());

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Both buttons are 0.3 of the screen height wide and keep their image ratios. For example,
        // with a height of 480 the width is 144, the start button is (int) 57.6 = 57 tall, and the
        // more button is 48 tall.
        int width = (int) (metrics.heightPixels * 0.3);
        assertEquals(width, view(R.id.button1_start).getWidth());
        assertEquals((int) (metrics.heightPixels * 0.3 * (80f / 200f)), view(R.id.button1_start).getHeight());
        assertEquals(width, view(R.id.button2_more).getWidth());
        assertEquals((int) (metrics.heightPixels * 0.3 * (80f / 240f)), view(R.id.button2_more).getHeight());

        assertEquals(15, sirens().size());
        for (MediaPlayer siren : sirens()) assertTrue(siren.isLooping());

        Spinner sound = (Spinner) view(R.id.sound);
        // Sixteen entries: the placeholder at position 0 plus one per siren.
        assertEquals(16, sound.getCount());
        assertEquals(activity.getResources().getStringArray(R.array.sound)[0], sound.getSelectedItem());
        assertEquals(0.3f, view(R.id.button_play).getAlpha(), 0f);
    }

    @Test
    public void startHidesTheMenuAndShowsTheInterstitialLater() {
        tap(R.id.button1_start);
        assertEquals(View.INVISIBLE, view(R.id.menu).getVisibility());
        // The interstitial must not show at the tap itself, only within the next 100 ms.
        assertEquals(0, count("InterstitialAd", "shown"));
        idle(100);
        assertEquals(1, count("InterstitialAd", "shown"));
    }

    @Test
    public void moreGamesOpensTheMarketOrElseTheWeb() {
        // With activity checking on, starting an intent that no activity resolves fails. While
        // only the web URI resolves, the app must fall back to it. Once the market URI resolves,
        // it must be chosen first.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "store";
        handler.activityInfo.name = "store.Search";

        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB)), handler);
        tap(R.id.button2_more);
        assertEquals(Uri.parse(WEB), shadowOf(activity).getNextStartedActivity().getData());

        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET)), handler);
        tap(R.id.button2_more);
        assertEquals(Uri.parse(MARKET), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void pickingAPatternHighlightsItsTileOnly() {
        tap(R.id.button1_start);
        tap(R.id.choose3);
        assertPattern(3);
    }

    @Test
    public void playIsEnabledOnlyForASiren() throws Exception {
        tap(R.id.button1_start);
        tap(R.id.button_play);
        assertEquals(View.VISIBLE, view(R.id.inner_layout).getVisibility());
        // With no siren picked, play keeps the chooser visible and starts nothing.
        assertTrue(playing().isEmpty());

        Spinner sound = (Spinner) view(R.id.sound);
        sound.setSelection(4);
        idle(10);
        assertEquals(1f, view(R.id.button_play).getAlpha(), 0f);
        sound.setSelection(0);
        idle(10);
        assertEquals(0.3f, view(R.id.button_play).getAlpha(), 0f);
    }

    @Test
    public void playFlashesBothLightsAndLoopsTheSiren() throws Exception {
        play(1, 7);
        assertEquals(View.INVISIBLE, view(R.id.inner_layout).getVisibility());
        assertEquals(activity.getResources().getColor(R.color.red_color), ((ColorDrawable) view(R.id.light1).getBackground()).getColor());
        assertEquals(activity.getResources().getColor(R.color.blue_color), ((ColorDrawable) view(R.id.light2).getBackground()).getColor());
        assertTrue(view(R.id.light1).getAnimation().hasStarted());
        assertNull(view(R.id.light2).getAnimation());
        // light2 starts its animation after a delay of at most 300 ms for pattern 1, and at most
        // 500 ms for pattern 2.
        idle(300);
        assertTrue(view(R.id.light2).getAnimation().hasStarted());
        assertEquals(Arrays.asList(7), playing());
        assertTrue(sirens().get(6).isLooping());
    }

    @Test
    public void patternsTwoAndThreeHandTheFlashOver() {
        play(2, 1);
        int red = activity.getResources().getColor(R.color.red_color);
        assertEquals(red, ((ColorDrawable) view(R.id.light1).getBackground()).getColor());
        assertEquals(red, ((ColorDrawable) view(R.id.light2).getBackground()).getColor());
        assertNull(view(R.id.light2).getAnimation());
        idle(500);
        assertTrue(view(R.id.light2).getAnimation().hasStarted());

        // Back returns to the menu, so play() can run start and pick a pattern again.
        activity.onBackPressed();
        play(3, 1);
        int blue = activity.getResources().getColor(R.color.blue_color);
        assertEquals(blue, ((ColorDrawable) view(R.id.light1).getBackground()).getColor());
        assertEquals(blue, ((ColorDrawable) view(R.id.light2).getBackground()).getColor());
    }

    @Test
    public void backOnTheLightScreenResetsEverything() throws Exception {
        play(2, 3);
        idle(100);
        activity.onBackPressed();
        assertEquals(View.VISIBLE, view(R.id.menu).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.inner_layout).getVisibility());
        assertTrue(playing().isEmpty());
        assertPattern(1);
        assertEquals(0, ((Spinner) view(R.id.sound)).getSelectedItemPosition());
        assertEquals(0.3f, view(R.id.button_play).getAlpha(), 0f);
        assertNull(view(R.id.light1).getAnimation());
        assertNull(view(R.id.light2).getAnimation());
        idle(100);
        // The tap on start showed the first interstitial, so 2 means going back also showed one.
        assertEquals(2, count("InterstitialAd", "shown"));

        // A back press from the menu finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingTheAppSilencesTheSiren() throws Exception {
        play(1, 5);
        // Pausing alone must stop every siren.
        controller.pause();
        assertTrue(playing().isEmpty());
        controller.stop().destroy();
        // END is the state a released player enters, so destroy must release all fifteen players.
        for (MediaPlayer siren : sirens()) assertEquals(ShadowMediaPlayer.State.END, shadowOf(siren).getState());
    }

    @Test
    public void adsUseTheTestDevicesAndReloadAClosedInterstitial() {
        // Builds the same text that a loadAd log line prints from its list of test devices, e.g.
        // "[a, b]".
        String devices = "loadAd, test devices [" + String.join(", ", activity.getResources().getStringArray(R.array.devices_id)) + "]";
        assertEquals(1, count("AdView", devices));
        assertEquals(1, count("InterstitialAd", devices));
        tap(R.id.button1_start);
        idle(100);
        assertEquals(1, count("InterstitialAd", "shown"));
        // The second load comes from reloading after the shown interstitial reported itself
        // closed.
        assertEquals(2, count("InterstitialAd", devices));
    }
}
