/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui), which no package registry serves. It keeps
 * only what this game uses.
 */
package com.nokia.mid.ui;

/**
 * Extra drawing on top of a Graphics. The game only keeps one and calls nothing on it, so no
 * operation is declared here.
 */
public interface DirectGraphics {
}
