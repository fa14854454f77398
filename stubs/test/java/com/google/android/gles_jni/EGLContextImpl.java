// Stand-in for the device's EGL context under Robolectric: EGL10 makes one as its EGL_NO_CONTEXT,
// and the real class creates a GL whose class initialiser needs the native renderer.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        // Gives null, unlike the device's class.
        return null;
    }
}
