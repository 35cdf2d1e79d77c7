/*
 * Runs AdjustActivity under Robolectric and calls its bridge methods by name through
 * PelnotraGameExample.call, as the game would. Results are read from several places:
 * AppsFlyerProperties, the "UnityPlayer" log tag where UnitySendMessage records each message,
 * shadow toasts and started intents, and the activity's own ActivityInfo. Each test first launches
 * the activity, so every bridge call runs on a created and resumed activity. The orientation test
 * builds its own controllers under a faked SDK_INT and restores the real value afterwards.
 */
package com.pelnotra.game.adjustlibrary;

import static com.pelnotra.game.adjustlibrary.PelnotraGameExample.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.widget.Toast;

import com.appsflyer.AppsFlyerProperties;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.lantario.idlegym.us.resources.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdjustActivityTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets a fresh controller and
     * activity.
     */
    private final ActivityController<AdjustActivity> controller = Robolectric.buildActivity(AdjustActivity.class);

    private AdjustActivity launch() {
        // setup() runs create, start, postCreate, resume and visible in that order, so bridge
        // calls run on a fully started activity.
        return controller.setup().get();
    }

    /** What the game received, as the Unity stand-in logs it: the method names, in order. */
    private static List<String> received() {
        List<String> names = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            // Each entry reads "UnitySendMessage(object, method, data)", so index 1 of the split
            // on ", " is the method name: "UnitySendMessage(G, OnAdShow, x)" gives "OnAdShow".
            names.add(item.msg.split(", ")[1]);
        }
        return names;
    }

    @Test
    public void launchShowsTheSplashThemeAndStops() {
        AdjustActivity activity = launch();
        assertEquals(R.style.PelnotraTheme, activity.getThemeResId());
        assertEquals(R.drawable.splash,
                shadowOf(activity.getWindow().getDecorView().getBackground()).getCreatedFromResId());
        controller.pause().stop().destroy();
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void setDebugTurnsAppsFlyerLogsOnOnlyForYes() throws Exception {
        AdjustActivity activity = launch();
        // Only the first three entries, case variants of "yes", expect logging on (i < 3). A
        // trailing space, the empty string and null all expect it off.
        String[] debugs = {"yes", "YES", "yEs", "no", "yes ", "", null};
        for (int i = 0; i < debugs.length; i++) {
            call(activity, "setDebug", debugs[i]);
            // The loop calls initLog after every setDebug and checks the flag only after that.
            call(activity, "initLog", "key", "login", "register");
            assertEquals(debugs[i], i < 3, AppsFlyerProperties.getInstance().isEnableLog());
        }
    }

    @Test
    public void initLogStartsAppsFlyerWithTheKey() throws Exception {
        // The nanoTime suffix makes a key left by an earlier test unable to pass this check.
        String key = "key-" + System.nanoTime();
        call(launch(), "initLog", key, "login", "register");
        assertEquals(key, AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.AF_KEY));
    }

    @Test
    public void sendPushTokenHandsAppsFlyerTheFirstTokenOnce() throws Exception {
        AdjustActivity activity = launch();
        String first = "first-" + System.nanoTime();
        call(activity, "sendPushToken", first);
        // AppsFlyer keeps the uninstall token as "time,token" under this name.
        String stored = AppsFlyerProperties.getInstance().getString("afUninstallToken");
        assertTrue(stored, stored.endsWith("," + first));
        // The pause gives any later rewrite of the value a different time part, so the equality
        // check below catches a rewrite even if the same token were stored again.
        Thread.sleep(2);
        call(activity, "sendPushToken", "second");
        // Starting AppsFlyer after a second token must not replace the stored first one either.
        call(activity, "initLog", "key", "login", "register");
        assertEquals(stored, AppsFlyerProperties.getInstance().getString("afUninstallToken"));
    }

    @Test
    public void markPointSendsTheEventWithWellFormedValues() throws Exception {
        AdjustActivity activity = launch();
        call(activity, "setDebug", "yes");
        call(activity, "initLog", "key", "login", "register");
        call(activity, "markPoint", "");
        // Segments are split on "&". The first is the event name and the rest are "key|value"
        // pairs. "bad" has no pipe and "x|y|z" has three parts, so only lvl and mode are expected,
        // giving 2 values.
        call(activity, "markPoint", "level_up&lvl|5&bad&x|y|z&mode|idle");
        JSONObject request = null;
        // AppsFlyer logs from its own threads, so the loop polls every 100 ms for up to 10
        // seconds.
        for (int i = 0; i < 100 && request == null; i++) {
            Thread.sleep(100);
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                assertFalse(item.msg, item.msg.contains("\"eventName\":\"\""));
                if (item.msg.startsWith("data: ") && item.msg.contains("\"eventName\":\"level_up\"")) {
                    request = new JSONObject(item.msg.substring("data: ".length()));
                }
            }
        }
        assertNotNull("AppsFlyer logged no level_up request", request);
        // eventValue holds a JSON object encoded as a string, so it is parsed a second time.
        JSONObject values = new JSONObject(request.getString("eventValue"));
        assertEquals(2, values.length());
        assertEquals("5", values.getString("lvl"));
        assertEquals("idle", values.getString("mode"));
    }

    @Test
    public void initAdAndLoadMakesTheAdReadyOnlyWithARewardId() throws Exception {
        AdjustActivity activity = launch();
        call(activity, "initAdAndLoad", "app", "interstitial", "");
        assertEquals(false, call(activity, "isReady", "reward"));
        assertTrue(received().isEmpty());
        call(activity, "initAdAndLoad", "app", "interstitial", "reward");
        assertEquals(true, call(activity, "isReady", "reward"));
        // loadAd calls onRewardedVideoAdLoaded at once, so exactly one message is expected after
        // this synchronous call.
        assertEquals(List.of("OnRewardLoaded"), received());
    }

    @Test
    public void showAdPlaysTheLoadedAdAndReportsHowItEnded() throws Exception {
        AdjustActivity activity = launch();
        call(activity, "showAd", "reward");
        // Without a loaded ad, nothing reaches the game.
        assertTrue(received().isEmpty());

        call(activity, "initAdAndLoad", "app", "interstitial", "reward");
        // Clearing drops the earlier OnRewardLoaded message, so only messages from the show are
        // counted.
        ShadowLog.clear();
        call(activity, "showAd", "reward");
        List<String> shown = received();
        assertEquals("OnAdShow", shown.get(0));
        // show() fires opened, started, completed, rewarded and closed in turn, and only the first
        // and last messages are checked.
        assertEquals("OnAdClose", shown.get(shown.size() - 1));

        // The listener is taken by its field name and driven directly to act out an ad that is
        // left before any onRewarded call.
        RewardedVideoAdListener listener = ReflectionHelpers.getField(activity, "videoListener");
        ShadowLog.clear();
        listener.onRewardedVideoStarted();
        listener.onRewardedVideoAdLeftApplication();
        listener.onRewardedVideoAdClosed();
        List<String> skipped = received();
        assertEquals(List.of("OnAdShow", "OnAdClick"), skipped.subList(0, 2));
        // With no onRewarded between start and close, the last message must be the no-reward
        // close.
        assertEquals("OnAdCloseWithOutReward", skipped.get(skipped.size() - 1));
    }

    @Test
    public void gotoAppStoreOpensThePlayStorePage() {
        AdjustActivity activity = launch();
        activity.gotoAppStore();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.lantario.idlegym.us",
                intent.getDataString());
        // Setting the package limits the intent to the Play Store app, not any handler of the URL.
        assertEquals("com.android.vending", intent.getPackage());
    }

    @Test
    public void showSingleToastReplacesTheTextInOneToast() throws Exception {
        AdjustActivity activity = launch();
        call(activity, "showSingleToast", "one");
        Toast first = ShadowToast.getLatestToast();
        call(activity, "showSingleToast", "two");
        // The same Toast object must be reused, with only its text changed.
        assertSame(first, ShadowToast.getLatestToast());
        assertEquals("two", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showToastShowsItsText() throws Exception {
        call(launch(), "showToast", "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orientationIsUnlockedOnlyForATranslucentActivityOnAndroid8() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, orientationAfterLaunchAt(Build.VERSION_CODES.O));
        // API 26 with a translucent theme expects the orientation unlocked; API 35 expects the
        // portrait value set below to remain.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, orientationAfterLaunchAt(35));
    }

    private static int orientationAfterLaunchAt(int sdk) {
        int realSdk = Build.VERSION.SDK_INT;
        // SDK_INT is set by reflection, and the finally block restores it so later tests see the
        // real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        try {
            ActivityController<AdjustActivity> launched = Robolectric.buildActivity(AdjustActivity.class);
            // get() returns the activity before onCreate, so its orientation and theme can be set
            // before setup runs.
            AdjustActivity activity = launched.get();
            ActivityInfo info = ReflectionHelpers.getField(activity, "mActivityInfo");
            // Starting from portrait gives a value that the activity must change for the result to
            // be UNSPECIFIED.
            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            activity.setTheme(android.R.style.Theme_Translucent_NoTitleBar);
            launched.setup();
            return info.screenOrientation;
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", realSdk);
        }
    }
}
