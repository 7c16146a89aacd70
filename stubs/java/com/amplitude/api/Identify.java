// Stand-in for Amplitude's Identify: user property operations that go nowhere.
package com.amplitude.api;

public class Identify {

    public Identify set(String property, boolean value) {
        return this;
    }

    public Identify set(String property, int value) {
        return this;
    }

    public Identify set(String property, String value) {
        return this;
    }

    public Identify set(String property, String[] values) {
        return this;
    }
}
