// Stand-in for Amplitude's client: events and user properties are dropped, nothing is uploaded.
package com.amplitude.api;

import android.app.Application;
import android.content.Context;

import org.json.JSONObject;

public class AmplitudeClient {

    AmplitudeClient() {
    }

    /**
     * Ignores context and key, unlike Amplitude, which initialises the client with them.
     */
    public AmplitudeClient initialize(Context context, String apiKey) {
        return this;
    }

    public AmplitudeClient enableForegroundTracking(Application app) {
        return this;
    }

    public AmplitudeClient enableLogging(boolean enableLogging) {
        return this;
    }

    public void logEvent(String eventType, JSONObject eventProperties, boolean outOfSession) {
    }

    public void identify(Identify identify, boolean outOfSession) {
    }
}
