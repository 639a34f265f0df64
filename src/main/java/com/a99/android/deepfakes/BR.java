/*
 * Holds the data binding id constant, where zero stands for all properties.
 */
package com.a99.android.deepfakes;

public class BR {
    public static final int _all = 0;
}
