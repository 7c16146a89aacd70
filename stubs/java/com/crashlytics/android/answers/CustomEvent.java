// Stand-in for Crashlytics Answers' CustomEvent: a named event whose attributes go nowhere.
package com.crashlytics.android.answers;

public class CustomEvent {

    public CustomEvent(String eventName) {
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        return this;
    }
}
