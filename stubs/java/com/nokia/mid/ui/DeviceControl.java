package com.nokia.mid.ui;

/**
 * Stand-in for the handset's backlight control (Nokia UI API), which no package serves:
 * setLights does nothing.
 */
public class DeviceControl {
    public static void setLights(int num, int level) {
    }
}
