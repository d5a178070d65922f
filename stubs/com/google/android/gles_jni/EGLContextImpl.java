package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Stands in for the phone's EGL context handle (EGL10.EGL_NO_CONTEXT is one), whose framework
 * version loads the native GL library. The stand-in EGLImpl never makes a context, so a handle
 * carries no GL.
 */
public class EGLContextImpl extends EGLContext {

	long mEGLContext;

	public EGLContextImpl(long ctx) {
		mEGLContext = ctx;
	}

	public GL getGL() {
		return null;
	}

	public boolean equals(Object o) {
		return (o instanceof EGLContextImpl) && ((EGLContextImpl) o).mEGLContext == mEGLContext;
	}

	public int hashCode() {
		return (int) (mEGLContext ^ (mEGLContext >>> 32));
	}
}
