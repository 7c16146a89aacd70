// Stand-in for MPAndroidChart's ViewPortHandler: only the type that IValueFormatter names.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
