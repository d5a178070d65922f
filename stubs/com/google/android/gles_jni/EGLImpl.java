package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Stands in for the phone's EGL library behind EGLContext.getEGL(), whose native half Robolectric
 * lacks (javax.* classes are not instrumented, so this class, ahead of android-all on the test class
 * path, takes the framework's place). The device renders through device.GLStandIn on its own
 * render thread, so this EGL offers no display for another context: the game's check for
 * compressed textures finds none, as on a phone without ATC.
 */
public class EGLImpl implements EGL10 {

	public EGLDisplay eglGetDisplay(Object displayId) { return EGL10.EGL_NO_DISPLAY; }
	public boolean eglInitialize(EGLDisplay display, int[] version) { return false; }
	public boolean eglTerminate(EGLDisplay display) { return true; }
	public int eglGetError() { return EGL10.EGL_NOT_INITIALIZED; }
	public String eglQueryString(EGLDisplay display, int name) { return null; }
	public boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] num) { return false; }
	public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] num) { return false; }
	public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) { return false; }
	public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs) { return EGL10.EGL_NO_CONTEXT; }
	public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return false; }
	public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { return false; }
	public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs) { return EGL10.EGL_NO_SURFACE; }
	public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) { return EGL10.EGL_NO_SURFACE; }
	public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attribs) { return EGL10.EGL_NO_SURFACE; }
	public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return false; }
	public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { return false; }
	public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) { return false; }
	public EGLContext eglGetCurrentContext() { return EGL10.EGL_NO_CONTEXT; }
	public EGLDisplay eglGetCurrentDisplay() { return EGL10.EGL_NO_DISPLAY; }
	public EGLSurface eglGetCurrentSurface(int readdraw) { return EGL10.EGL_NO_SURFACE; }
	public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) { return false; }
	public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) { return false; }
	public boolean eglWaitGL() { return false; }
	public boolean eglWaitNative(int engine, Object bindTarget) { return false; }
	public boolean eglReleaseThread() { return true; }
}
