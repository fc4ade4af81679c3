/*
 * getEGL hands out one shared EGL10 that reaches no driver. Each call returns a fixed answer:
 * mostly success, and no display, context or surface.
 */
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

/**
 * STAND-IN for the device's EGL driver, on the test class path only: android-all's EGLContext has a
 * static init that needs the native EGLImpl. Test classes precede android-all on the class path.
 */
public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = new FakeEgl();
    public static EGL getEGL() { return EGL_INSTANCE; }
    public abstract GL getGL();

    static final class FakeEgl implements EGL10 {
        /**
         * Reports one matching config, as a device might, but fills no entry of c.
         */
        public boolean eglChooseConfig(EGLDisplay d, int[] a, EGLConfig[] c, int s, int[] n) { if (n != null) n[0] = 1; return true; }
        public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
        public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return EGL_NO_CONTEXT; }
        public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return EGL_NO_SURFACE; }
        public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return EGL_NO_SURFACE; }
        public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return EGL_NO_SURFACE; }
        public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return true; }
        public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return true; }
        public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int a, int[] v) { return false; }
        public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int s, int[] n) { return false; }
        public EGLContext eglGetCurrentContext() { return EGL_NO_CONTEXT; }
        public EGLDisplay eglGetCurrentDisplay() { return EGL_NO_DISPLAY; }
        public EGLSurface eglGetCurrentSurface(int r) { return EGL_NO_SURFACE; }
        public EGLDisplay eglGetDisplay(Object n) { return EGL_NO_DISPLAY; }
        public int eglGetError() { return EGL_SUCCESS; }
        public boolean eglInitialize(EGLDisplay d, int[] v) { return true; }
        public boolean eglMakeCurrent(EGLDisplay d, EGLSurface dr, EGLSurface r, EGLContext c) { return true; }
        public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
        public String eglQueryString(EGLDisplay d, int n) { return ""; }
        public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
        public boolean eglReleaseThread() { return true; }
        public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return true; }
        public boolean eglTerminate(EGLDisplay d) { return true; }
        public boolean eglWaitGL() { return true; }
        public boolean eglWaitNative(int e, Object b) { return true; }
    }
}
