/*
 * Stand-in for the Nokia UI API's DeviceControl, the phone's vibrator, which no package registry
 * serves. A desktop has no vibrator, so startVibra does nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {
    public static void startVibra(int frequency, long duration) {
    }
}
