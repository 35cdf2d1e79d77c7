/*
 * Bridges a Unity game to rewarded video ads, install analytics and the Play Store page, and
 * reports ad events back to the Unity object through sendMessage. Ad state lives in the isLoaded
 * and isComplete flags: the listener sets and clears them, showAd reads isLoaded, and the close
 * callback reads isComplete to choose the reward message. initAdAndLoad must run before showAd,
 * since it stores rewardId and starts the first load that creates adInstance. initLog starts
 * AppsFlyer tracking and, together with sendPushToken, uploads the push token once, whichever of
 * the two runs first.
 */
package com.pelnotra.game.adjustlibrary;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.MessagingUnityPlayerActivity;
import com.ironsource.mediationsdk.IronSource;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class AdjustActivity extends MessagingUnityPlayerActivity implements AppsFlyerConversionListener {

    private static final String TAG = "Idle fort";
    private boolean isDebug = false;

    private RewardedVideoAd adInstance;
    private String rewardId;

    /**
     * Set by onRewarded or onRewardedVideoCompleted and cleared when a video starts, so it tells
     * the close callback whether the shown video earned its reward.
     */
    private boolean isComplete = false;
    /**
     * True from a finished load until the next video starts; a failed load leaves it false.
     */
    private boolean isLoaded = false;

    /**
     * Guards the uninstall-token upload so that sendPushToken and initLog together send it at most
     * once per activity.
     */
    private boolean hasSendPush = false;
    private Toast toast;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On API 26, a translucent or floating activity that asks for a fixed orientation is
        // rejected, so the recorded orientation is reset before super.onCreate reads it.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            fixOrientation();
        }
        super.onCreate(savedInstanceState);
    }

    private void setDebug(String debug) {
        // Only "yes", in any case, turns debug on; null or any other text turns it off.
        isDebug = "yes".equalsIgnoreCase(debug);
    }

    private String token = null;

    /**
     * inner method
     *
     * @param token token
     */
    private void sendPushToken(final String token) {
        // The token is kept even when already sent, so initLog can still see it later.
        this.token = token;
        if (!hasSendPush) {
            hasSendPush = true;
            AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
        }
    }

    /**
     * 广告是否准备就绪
     *
     * @param adId 广告位id
     * @return true 准备就绪, false 否则
     */
    private boolean isReady(String adId) {
        // adId is not consulted; readiness is the single isLoaded flag shared by the one rewarded
        // ad slot.
        return isLoaded;
    }

    private void showSingleToast(final String message) {
        // One Toast is reused, so a new message replaces the one on screen instead of queueing
        // behind it.
        if (toast == null) {
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }


    /**
     * inner method
     *
     * @param appsflyerKey          appsflyer key
     * @param appLoginEventtoken    appLoginEventtoken
     * @param appRegisterEventtoken appRegisterEventtoken
     */
    private void initLog(String appsflyerKey, String appLoginEventtoken, String appRegisterEventtoken) {
        // This activity is passed as the conversion listener, so the empty attribution callbacks
        // at the end receive the results.
        AppsFlyerLib.getInstance().init(appsflyerKey, this, getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(getApplication());
        AppsFlyerLib.getInstance().setDebugLog(isDebug);
        // Covers a token that arrived through sendPushToken but was not uploaded yet.
        if (!hasSendPush && !TextUtils.isEmpty(token)) {
            hasSendPush = true;
            AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
        }
    }


    /**
     * inner method
     *
     * @param appId        applicationId
     * @param interstitial interstitial adId
     * @param rewardId     reward adId
     */
    private void initAdAndLoad(String appId, String interstitial, String rewardId) {
        // Stored for every later reload; the interstitial id is accepted but not used.
        this.rewardId = rewardId;
        MobileAds.initialize(this, appId);
        loadRewardAd();
    }

    /**
     * inner method
     */
    private void loadRewardAd() {
        // With no reward id, nothing is created or loaded, and isLoaded stays false, so showAd
        // does nothing.
        if (TextUtils.isEmpty(rewardId)) return;
        if (adInstance == null) {
            adInstance = MobileAds.getRewardedVideoAdInstance(this);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // In debug builds the request adds a test device id; both branches attach the same
                // listener.
                if (isDebug) {
                    adInstance.setRewardedVideoAdListener(videoListener);
                    adInstance.loadAd(
                            rewardId,
                            new AdRequest.Builder()
                                    .addTestDevice("218EE702152B3522CA7FDE541B2221C3")
                                    .build()
                    );
                } else {
                    adInstance.setRewardedVideoAdListener(videoListener);
                    adInstance.loadAd(rewardId, new AdRequest.Builder().build());
                }
            }
        });
    }

    /**
     * 显示激励广告
     *
     * @param adId 广告位id
     */
    private void showAd(final String adId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag is checked on the UI thread, where the listener's load callback also
                // runs.
                if (isReady(adId)) {
                    adInstance.setRewardedVideoAdListener(videoListener);
                    adInstance.show();
                }
            }
        });
    }


    private RewardedVideoAdListener videoListener = new RewardedVideoAdListener() {
        public void onRewardedVideoAdLoaded() {
            Log.d(TAG, "onRewardedVideoAdLoaded: ");
            isLoaded = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendMessage("OnRewardLoaded", null);
                }
            });
        }

        public void onRewardedVideoAdOpened() {
        }

        public void onRewardedVideoStarted() {
            Log.d(TAG, "onRewardedVideoStarted: ");
            isComplete = false;
            // Clearing isLoaded here makes isReady false while this video plays, until the next
            // load finishes.
            isLoaded = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendMessage("OnAdShow", null);
                }
            });
        }

        public void onRewardedVideoAdClosed() {
            Log.d(TAG, "onRewardedVideoAdClosed: ");
            // A new load starts on every close, so the next ad is fetched whether or not a reward
            // was earned.
            loadRewardAd();
            //播放完成，观看整段广告才给予奖励
            if (isComplete) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendMessage("OnAdClose", null);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendMessage("OnAdCloseWithOutReward", null);
                    }
                });
            }
        }

        public void onRewarded(RewardItem rewardItem) {
            isComplete = true;
        }

        public void onRewardedVideoAdLeftApplication() {
            Log.d(TAG, "onRewardedVideoAdLeftApplication: ");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendMessage("OnAdClick", null);
                }
            });
        }

        // No retry or message on failure; the game simply never receives OnRewardLoaded for this
        // attempt.
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
        }

        public void onRewardedVideoCompleted() {
            Log.d(TAG, "onRewardedVideoCompleted: ");
            isComplete = true;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (adInstance != null) {
            adInstance.resume(this);
        }
        // Any Throwable is swallowed, including Errors such as a missing IronSource class, so
        // resuming never fails on it.
        try {
            IronSource.onResume(this);
        } catch (Throwable e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adInstance != null) {
            adInstance.destroy(this);
        }
    }

    /**
     * Parses "event&key|value&key|value" into an AppsFlyer event, for example
     * "level_up&level|5&coins|20" tracks event "level_up" with {level: "5", coins: "20"}.
     */
    private void markPoint(String mark) {
        if (TextUtils.isEmpty(mark)) {
            return;
        }
        String[] parts = mark.split("&");
        final HashMap<String, Object> eventValues = new HashMap<>(2);
        if (parts.length > 0) {
            for (int i = 1; i < parts.length; i++) {
                String[] pair = parts[i].split("\\|");
                // Segments without exactly one "|", such as "a" or "a|b|c", are dropped; values
                // are sent as strings.
                if (pair.length == 2) {
                    eventValues.put(pair[0], pair[1]);
                }
            }
        }
        AppsFlyerLib.getInstance().trackEvent(this, parts[0], eventValues);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adInstance != null) {
            adInstance.pause(this);
        }
        // Mirrors onResume: the ad instance is paused and IronSource errors are ignored.
        try {
            IronSource.onPause(this);
        } catch (Throwable e) {

        }
    }

    public void gotoAppStore() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Builds the store details link from this app's own package name.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            // Restricting the intent to the Play Store package means startActivity throws when
            // that app is missing; the catch below logs it instead of opening a browser.
            intent.setPackage("com.android.vending");//打开应用市场的表现形式，可以是web，可以是应用市场，具体可以自己试一试
            startActivity(intent);
        } catch (Exception | Error e) {
            e.printStackTrace();
            Log.d("appstore", e.getLocalizedMessage());
        }
    }

    /**
     * Events go to the Unity object "PelnotraGame". A null or empty payload is sent as "", and an
     * empty name sends nothing.
     */
    private void sendMessage(String name, String data) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (TextUtils.isEmpty(data)) {
            data = "";
        }
        if (isDebug) Log.d(TAG, "sendMessage: " + name);
        UnityPlayer.UnitySendMessage("PelnotraGame", name, data);
    }

    private void showToast(final String message) {
        showSingleToast(message);
    }


    @SuppressWarnings("all")
    private boolean isTranslucentOrFloating() {
        boolean isTranslucentOrFloating = false;
        try {
            // Reads the hidden framework Window attribute array by reflection, then resolves it
            // against this activity's theme.
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            // Calls the hidden static ActivityInfo check on the theme's attributes; any reflection
            // failure falls through with false.
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    @SuppressWarnings("all")
    private boolean fixOrientation() {
        // This sets the activity's recorded orientation to SCREEN_ORIENTATION_UNSPECIFIED. It
        // returns false if the reflection fails.
        try {
            // The private field holding the activity's ActivityInfo is changed in place, so later
            // platform checks read the unspecified orientation.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) field.get(this);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @SuppressWarnings("all")
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Under the same API 26 condition as onCreate, orientation requests are dropped rather
        // than passed to the platform.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * The conversion and attribution callbacks are required by the listener interface and do
     * nothing with the data.
     */
    @Override
    public void onInstallConversionDataLoaded(Map<String, String> conversionData) {

    }

    @Override
    public void onInstallConversionFailure(String errorMessage) {

    }

    @Override
    public void onAppOpenAttribution(Map<String, String> attributionData) {

    }

    @Override
    public void onAttributionFailure(String errorMessage) {

    }
}
