/*
 * Static helpers that cast an object to an audio routing listener and build a video performance
 * point, holding no state.
 */
package com.google.firebase

import android.media.AudioRouting
import android.media.MediaCodecInfo

public object `Timestamp$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    public fun asOnRoutingChangedListener(obj: Any?): AudioRouting.OnRoutingChangedListener? {
        // Nullable cast: null passes through as null, but a non-null object of any other type
        // throws ClassCastException.
        return obj as AudioRouting.OnRoutingChangedListener?
    }

    @JvmStatic
    public fun createPerformancePoint(width: Int, height: Int, maxFrameRate: Int): MediaCodecInfo.VideoCapabilities.PerformancePoint {
        return MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, maxFrameRate)
    }

    // Intentionally empty.
    @JvmStatic
    public fun noOp() {
    }

    // Intentionally empty.
    @JvmStatic
    public fun noOp2() {
    }
}
