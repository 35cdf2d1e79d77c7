package com.pelnotra.game.adjustlibrary;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: plays the Unity game's part. It launches AdjustActivity as Android would, calls its
 * bridge methods by name as the game's scripts do through JNI, and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class PelnotraGameExample {

    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        AdjustActivity activity = Robolectric.buildActivity(AdjustActivity.class).setup().get();
        call(activity, "setDebug", "yes");
        call(activity, "sendPushToken", "example-push-token");
        call(activity, "initLog", "exampleDevKey", "login", "register");
        call(activity, "markPoint", "level_up&lvl|5&mode|idle");
        call(activity, "initAdAndLoad", "example-app-id", "example-interstitial", "example-reward");
        System.out.println("isReady: " + call(activity, "isReady", "example-reward"));
        call(activity, "showAd", "example-reward");
        call(activity, "gotoAppStore");
        System.out.println("store intent: " + shadowOf(activity).getNextStartedActivity().toUri(0));
        call(activity, "showSingleToast", "Welcome back!");
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        // AppsFlyer logs from its own threads: give its event a few seconds to show.
        for (int i = 0; i < 50 && ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("level_up")); i++) {
            Thread.sleep(100);
        }
    }

    static Object call(AdjustActivity activity, String name, Object... args) throws Exception {
        for (Method method : AdjustActivity.class.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(activity, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
