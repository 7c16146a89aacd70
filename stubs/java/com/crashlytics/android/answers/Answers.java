// Stand-in for Crashlytics Answers: events are dropped.
package com.crashlytics.android.answers;

public class Answers {

    private static final Answers instance = new Answers();

    private Answers() {
    }

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
    }
}
