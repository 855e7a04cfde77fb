/*
 * Keeps process-wide settings in public static fields and exposes the running Application through
 * a static instance set in onCreate. It also keeps a list of activities so they can all be
 * finished together. Each activity in this document adds itself with addActivity from its own
 * onCreate.
 */
package com.quasarix.androidpeiyin;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class ZZApplication extends Application {
    private static final String PAGE_URL = "https://api.example:8099/page/";
    public static String qudao = "official";
    public static String platSign = "peiyin";
    public static String helpUrl = PAGE_URL + "help.html";
    public static String mp4useUrl = PAGE_URL + "mp4use.html";
    public static String urlgettextUrl = PAGE_URL + "urlgettext.html";
    public static String YsXieYi = PAGE_URL + "privacy.html";
    public static String YhXieYi = PAGE_URL + "agreement.html";
    public static String shareUrl = PAGE_URL + "share.html?app=";
    public static boolean isMP4 = false;
    public static boolean isShowAd = true;

    /**
     * Set in onCreate, so getInstance returns null if it is called before the platform has created
     * the Application.
     */
    private static ZZApplication instance;
    private final List<Activity> activities = new ArrayList<>();

    public static ZZApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * The contains check keeps each activity in the list at most once, however often it registers.
     */
    public void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * Finishes every listed activity that is not already finishing, then empties the list. Nothing
     * removes a single entry, so finished activities stay listed until this runs.
     */
    public void finishAll() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    // the speech engine is the platform's SpeechRecognizer (util.SpeechUtil), which needs no set-up here
    public void initSpeechUtility() {
    }
}
