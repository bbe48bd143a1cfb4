/*
 * Stand-in for FullCanvas of the phone maker's Nokia UI API, which no registry serves. It is a
 * plain MIDP 2.0 Canvas in full-screen mode: the canvas has the whole screen, and the two soft
 * keys reach keyPressed as -6 and -7.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
