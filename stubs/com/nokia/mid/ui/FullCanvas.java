/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui), which no package registry serves. It keeps
 * only what this game uses.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * A canvas that covers the whole screen, soft key areas included.
 */
public abstract class FullCanvas extends Canvas {

    /**
     * Unlike Nokia's FullCanvas, this stub does not refuse addCommand with IllegalStateException.
     */
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
