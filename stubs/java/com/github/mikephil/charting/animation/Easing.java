// Stand-in for MPAndroidChart's Easing: the easing options the app names.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        EaseOutQuad
    }
}
