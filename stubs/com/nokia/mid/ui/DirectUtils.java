/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui), which no package registry serves. It keeps
 * only what this game uses.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

    /**
     * Returns the DirectGraphics that draws through g.
     */
    public static DirectGraphics getDirectGraphics(Graphics g) {
        // The object returned here only holds g and declares no drawing operations, unlike Nokia's
        // DirectGraphics, whose methods draw pixels, polygons and flipped images.
        return new Direct(g);
    }

    /** The DirectGraphics of one Graphics. */
    private static class Direct implements DirectGraphics {
        final Graphics graphics;

        Direct(Graphics graphics) {
            this.graphics = graphics;
        }
    }
}
