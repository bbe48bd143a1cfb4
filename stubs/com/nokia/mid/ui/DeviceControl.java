/*
 * Stand-in for DeviceControl of the phone maker's Nokia UI API, which no registry serves. There is
 * no vibra motor here: startVibra writes one line with its two values to standard output.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    public static void startVibra(int frequency, long duration) {
        System.out.println("startVibra " + frequency + " " + duration);
    }
}
