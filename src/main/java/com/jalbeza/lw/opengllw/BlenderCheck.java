package com.jalbeza.lw.opengllw;

/** Marker for the Blender debug mode (Const.BLENDER_DEBUG_MODE); the scene only declares a field of it. */
public class BlenderCheck {
}
