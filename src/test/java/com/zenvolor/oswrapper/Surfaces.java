/*
 * Swaps a Robolectric SurfaceView's fake holder for one with a real Surface and a bitmap-backed
 * canvas, carrying over the callbacks already registered. It then fires surfaceCreated and
 * surfaceChanged in that order, as Android would. Callbacks added after create get neither.
 */
package com.zenvolor.oswrapper;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Gives a SurfaceView what Android gives it and Robolectric doesn't: a surface that is created
 * and changed, with a canvas to draw on.
 */
final class Surfaces {

    static final class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
        final Surface surface = new Surface(new SurfaceTexture(false));
        Canvas canvas;

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public Canvas lockCanvas() {
            // Each lock makes a fresh 640x360 bitmap, whatever size create was given, and canvas
            // keeps only the latest one.
            canvas = new Canvas(Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888));
            return canvas;
        }
    }

    static Holder create(SurfaceView view, int width, int height) {
        ShadowSurfaceView shadow = shadowOf(view);
        Holder holder = new Holder();
        // These are copied first, since the swap below drops the old holder along with its
        // callbacks.
        shadow.getFakeSurfaceHolder().getCallbacks().forEach(holder::addCallback);
        ReflectionHelpers.setField(shadow, "fakeSurfaceHolder", holder);
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, width, height);
        return holder;
    }
}
