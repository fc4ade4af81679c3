package com.jalbeza.app.balloons_lock_screen;

/**
 * The app's own constants, shared by the activities and services that implement it. The scene's
 * preference keys and defaults live in com.jalbeza.lw.opengllw.Const.
 */
public interface Const {
}
