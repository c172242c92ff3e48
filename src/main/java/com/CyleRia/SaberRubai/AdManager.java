/*
 * Central point for ads: the app's activity lifecycle callbacks arrive here and are passed on to a
 * lifecycle tracker and a banner manager. They are also used to keep one interstitial network
 * selected and initialized for the current activity. All state is static and shared: the bound
 * activity, the chosen interstitial helper, its initialized flag and a not-ready counter.
 * Interstitial pacing is stored in the SharedPreferences file com.CyleRia.SaberRubai.interstitial,
 * where each show writes the next allowed show time and an event count. A show request selects and
 * initializes a network when none is ready, and repeated not-ready results rotate to the next
 * network.
 */
package com.CyleRia.SaberRubai;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.ViewGroup;

import java.util.Random;

/**
* Helper class for managing advertisements (ads).
*/
public final class AdManager {
    
    /**
     * Activity the interstitial helper is bound to; set on create and on the start of a different
     * activity, and cleared when that activity is destroyed. Stop and destroy reach the helper
     * only for this activity.
     */
    private static Activity activity;
    private static BannerAdManager bannerManager = new BannerAdManager();
    /**
     * True only after the selected helper's initializeInterstitial returned true; reset whenever a
     * network is selected or initialization starts.
     */
    private static boolean interstitialInitialized;
    /**
     * Currently selected network helper; null until the selector returns one, and null again if it
     * later returns null.
     */
    private static InterstitialHelperBase interstitialHelper;
    private static LifecycleTracker lifecycleTracker = new LifecycleTracker();
    /**
     * Counts not-ready results since the last network selection, not since the last show; the
     * fourth one triggers a switch.
     */
    private static int notReadyCounter;
    private static InterstitialNetworkSelector interstitialSelector = new InterstitialNetworkSelector();
    private static AdStatsTracker statsTracker = new AdStatsTracker();

    /**
     * Initialize the AdManager.
     */
    static void initialize() {
        // Only prepares the collaborators; no interstitial network is chosen until an activity is
        // created, started or asks for an ad.
        interstitialSelector.initialize();
        statsTracker.initialize();
        bannerManager.initialize();
        lifecycleTracker.initialize();
    }

    static void onActivityCreated(Activity job) {
        String s = "onActivityCreated: " + job;
        String s1 = "Setting mActivity: " + job + ", was: " + activity;
        activity = job;

        // Selecting and initializing here lets an interstitial be prepared before the first show
        // request.
        initializeInterstitial(job);
    }

    static void onActivityStarted(Activity job) {
        String s = "onActivityStarted: " + job;
        lifecycleTracker.onStart();
        bannerManager.onStart();

        new StringBuilder("activity ").append(job == activity ? "matches mActivity" : "does not match mActivity").toString();
        String s2 = "mInterstitialInitialized: " + interstitialInitialized;
        // A start from a different activity, or any start while the helper is not initialized,
        // rebinds and retries initialization, so a failed attempt is tried again when the app
        // returns.
        if (job != activity || !interstitialInitialized) {
            String s3 = "Setting mActivity: " + job + ", was: " + activity;
            activity = job;
            initializeInterstitial(job);
        }

        if (job != activity && !interstitialInitialized) {
            String s3 = "Setting mActivity: " + job + ", was: " + activity;
            activity = job;
            initializeInterstitial(job);
        }

        if (activity == job && interstitialHelper != null) {
            InterstitialHelperBase helper = interstitialHelper;
            // The helper's start hook is static and called only while
            // InterstitialHelperBase.enabled is set; the stop hook below is called without
            // checking that flag.
            if (InterstitialHelperBase.enabled) {
                InterstitialHelperBase.onStart((Context) job);
            }
        }
    }

    static void onActivityStopped(Activity activity) {
        lifecycleTracker.onStop();
        bannerManager.onStop();
        if (AdManager.activity == activity && interstitialHelper != null) {
            InterstitialHelperBase helper = interstitialHelper;
            InterstitialHelperBase.onStop((Context) activity);
        }
    }

    /**
     * Resume, pause and save-state reach only the trackers; the interstitial helper gets nothing
     * for them.
     */
    static void onActivityResumed(Activity activity) {
        lifecycleTracker.onResume(activity);
        bannerManager.onResume(activity);
        if (AdManager.activity == activity && interstitialHelper != null) {
            InterstitialHelperBase helper = interstitialHelper;
        }
    }

    static void onActivityPaused(Activity activity) {
        lifecycleTracker.onPause(activity);
        bannerManager.onPause(activity);
        if (AdManager.activity == activity && interstitialHelper != null) {
            InterstitialHelperBase helper = interstitialHelper;
        }
    }

    static void onActivitySaveInstanceState(Activity activity) {
        if (AdManager.activity == activity && interstitialHelper != null) {
            InterstitialHelperBase helper = interstitialHelper;
        }
    }

    static void onActivityDestroyed(Activity activity) {
        lifecycleTracker.onDestroy(activity);
        bannerManager.onDestroy(activity);
        // The helper hears of the destruction before the reference is dropped, so the next create
        // or start binds a fresh activity.
        if (AdManager.activity == activity) {
            if (interstitialHelper != null) {
                interstitialHelper.onDestroy(activity);
            }

            String s = "Setting mActivity: null, was: " + AdManager.activity;
            AdManager.activity = null;
        }
    }

    /**
     * Told before the screen's own back handling. No ad stands over the screen to be closed
     * first, so the back press goes on to the screen unchanged.
     */
    static void onActivityBackPressed(Activity activity) {
    }

    /**
     * Show a banner ad in the given container.
     */
    public static boolean showBanner(Activity job, ViewGroup adContainer) {
        // Updates the banner manager before fetching its helper; with no helper the call returns
        // false and nothing is shown. Banners are always requested with ScrollDirection.NONE.
        bannerManager.update();
        ScrollDirection direction = ScrollDirection.NONE;
        bannerManager.update();
        BannerAdHelper bannerHelper = bannerManager.getBannerHelper();
        AdConfig adConfig = AdConfigProvider.config;
        return bannerHelper != null ? bannerHelper.showBanner(job, adContainer, direction) : false;
    }

    /**
     * Show a full screen interstitial ad via the currently active ad network.
     * <p>
     * If the ad was not shown, run the specified runnable (this is for
     * reliable function call sequencing, so your method can keep going
     * in the ad's onDismiss() method, or proceed as usual if no ad was shown).
     *
     * @param job the parent Activity.
     * @param doAfter the post-ad runnable (runs immediately if no ad shown).
     * @return true if the ad was shown, false otherwise.
     */
    public static boolean showInterstitial(Activity job, Runnable doAfter) {
        boolean shown = false;
        // A show request with no ready network first tries to select and initialize one, which may
        // still leave nothing ready.
        if (interstitialHelper == null || !interstitialInitialized) {
            Log.w("AdManager", "showInterstitialAd called without any ad network selected, calling initializeInterstitial() to select one and initialize it...");
            initializeInterstitial(job);
        }
        if (interstitialHelper != null && interstitialInitialized) {
            // With no stored time the default is -1, so the first call always passes the time
            // check.
            long expiration = job.getSharedPreferences("com.CyleRia.SaberRubai.interstitial", 0)
                    .getLong("interstitialAdExpiration", -1L);
            // Example: a show at 1,000,000 ms stores 1,180,000, so calls before then skip the ad
            // and run doAfter at once.
            boolean enoughTime = System.currentTimeMillis() > expiration;
            String s = "hasEnoughTimePassed enoughTime: " + enoughTime;
            if (enoughTime) {
                if (interstitialHelper.isReadyToShow()) {
                    String s1 = "Ready to show, calling " + interstitialHelper.getClass().getSimpleName() + ".showInterstitial()";
                    SharedPreferences.Editor editor = job.getSharedPreferences("com.CyleRia.SaberRubai.interstitial", 0).edit();
                    // Written before the helper is asked to show, so the 180000 ms gap applies
                    // even if the show then fails.
                    long expirationTime = System.currentTimeMillis() + 180000L;
                    editor.putLong("interstitialAdExpiration", expirationTime);
                    editor.apply();
                    String s2 = "updateTimestamp expirationTime: " + expirationTime;
                    // nextInt(3) gives 0 to 2, so the stored count is 2, 3 or 4.
                    int eventCount = new Random().nextInt(3) + 2;
                    String s3 = "resetEventCount eventCount: " + eventCount;
                    SharedPreferences.Editor eventEditor = job.getSharedPreferences("com.CyleRia.SaberRubai.interstitial", 0).edit();
                    eventEditor.putInt("interstitialAdEventCount", eventCount);
                    eventEditor.apply();
                    shown = interstitialHelper.showInterstitial(job, doAfter);
                    // Nulling it stops the final check from running doAfter after it was handed to
                    // the helper, even when shown is false.
                    doAfter = null;
                } else {
                    String s1 = "Not ready to show an ad yet. mNotReadyCounter = " + notReadyCounter;
                    if (++notReadyCounter > 3) {
                        Log.w("AdManager", "Too many not readies in a row, switching to another ad network.");
                        selectNextInterstitialNetwork();
                    }
                }
            }
        }
        // Every path that does not reach the helper's show runs doAfter synchronously before
        // returning false.
        if (!shown && doAfter != null) {
            doAfter.run();
        }
        return shown;
    }

    /**
     * Select (maybe) the next interstitial ad and call its initialize() method.
     */
    private static void initializeInterstitial(Activity job) {
        boolean timeToInitialize = false;
        // Cleared first so a skipped or failed attempt leaves the flag false and the next show
        // request retries.
        interstitialInitialized = false;
        if (interstitialHelper == null) {
            Log.w("AdManager", "initializeInterstitial called without any ad network selected, calling selectNextInterstitialNetwork()...");
            selectNextInterstitialNetwork();
        }
        if (interstitialHelper != null) {
            // Initializes only when the next allowed show is less than 300000 ms away. With the
            // default -1 or a past time the difference is negative; right after a show it is
            // 180000, also below the limit.
            if (job.getSharedPreferences("com.CyleRia.SaberRubai.interstitial", 0)
                    .getLong("interstitialAdExpiration", -1L) - System.currentTimeMillis() < 300000L) {
                timeToInitialize = true;
            }
            String s = "isTimeToInitialize based on time: " + timeToInitialize;
            if (timeToInitialize) {
                InterstitialHelperBase helper = interstitialHelper;
                String s1 = "Ready to initialize, calling " + interstitialHelper.getClass().getSimpleName() + ".initializeInterstitial()";
                boolean initialized = interstitialHelper.initializeInterstitial(job);
                // One retry: on failure the next network is selected and initialized once; a
                // second failure, or no network, leaves the flag false.
                if (!initialized) {
                    Log.w("AdManager", "Initialize failed, calling selectNextInterstitialNetwork");
                    selectNextInterstitialNetwork();
                    if (interstitialHelper != null) {
                        String s2 = "Second time's the charm, calling " + interstitialHelper.getClass().getSimpleName() + ".initializeInterstitial()";
                        initialized = interstitialHelper.initializeInterstitial(job);
                    }
                }
                interstitialInitialized = initialized;
            }
        }
    }

    /**
     * Select the next interstitial network.
     */
    static void selectNextInterstitialNetwork() {
        // Switching resets the not-ready count and marks the new helper uninitialized, so it must
        // be initialized before it can show.
        notReadyCounter = 0;
        interstitialInitialized = false;

        // The selector decides the order; a null result leaves no network, and later calls try
        // selection again.
        interstitialHelper = interstitialSelector.selectNext();
        new StringBuilder("SELECTED: ").append(interstitialHelper != null ? interstitialHelper.getClass().getSimpleName() : "(null)").toString();
        if (interstitialHelper != null) {
            InterstitialHelperBase helper = interstitialHelper;
        }
    }

    static boolean isAdsEnabled() {
        return true;
    }

}
