package net.elverio.wallpaper.stupeflip;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Looper;

import com.android.internal.view.BaseSurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: does the part of Android's wallpaper system, with Robolectric standing in for the
 * device. Prints a line a step and writes each frame to target/frames/.
 * Run it with mvn test -Dtest=WallpaperHost.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperHost {
    /** The screen: the engine draws into this bitmap. */
    static Bitmap frame;

    /** A surface whose canvas draws into frame; the rest of it does nothing. */
    static final BaseSurfaceHolder SURFACE = new BaseSurfaceHolder() {
        @Override public void onUpdateSurface() { }
        @Override public void onRelayoutContainer() { }
        @Override public boolean onAllowLockCanvas() { return true; }
        @Override public boolean isCreating() { return false; }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        @Override public Canvas lockCanvas() { return new Canvas(frame); }
        @Override public void unlockCanvasAndPost(Canvas canvas) { }
    };

    private int step;

    /** Creates the service, asks it for an engine and hands that engine the screen's surface. */
    static StupEngine start() {
        StupWallpaper wallpaper = Robolectric.buildService(StupWallpaper.class).create().get();
        StupEngine engine = (StupEngine) wallpaper.onCreateEngine();
        ReflectionHelpers.setField(engine, "mSurfaceHolder", SURFACE);
        engine.onCreate(SURFACE);
        return engine;
    }

    static void resize(StupEngine engine, int width, int height) {
        frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        engine.onSurfaceChanged(SURFACE, PixelFormat.RGBA_8888, width, height);
    }

    static void screenOff(StupEngine engine) {
        engine.wallpaper.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int centre() {
        return frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2);
    }

    /** Waits for BitmapLoadTask's decoding, then runs what it posted to the main thread. */
    static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void hideAndShow(StupEngine engine) throws InterruptedException {
        engine.onVisibilityChanged(false);
        settle();
        engine.onVisibilityChanged(true);
    }

    private void report(StupEngine engine, String name) throws Exception {
        step++;
        System.out.printf("%d %s: centre #%06X, crop %s%n", step, name, centre() & 0xFFFFFF,
                ReflectionHelpers.getField(engine, "srcRect"));
        File file = new File("target/frames/" + step + "-" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void run() throws Exception {
        StupEngine engine = start();
        resize(engine, 360, 640);
        report(engine, "portrait");
        resize(engine, 640, 360);
        report(engine, "landscape");
        resize(engine, 360, 640);
        engine.onOffsetsChanged(0, 0, 0.25f, 0, 0, 0);
        report(engine, "first-home-screen");
        engine.onOffsetsChanged(1, 0, 0.25f, 0, 0, 0);
        report(engine, "last-home-screen");
        int before = centre();
        for (int tries = 0; tries < 50 && centre() == before; tries++) {
            hideAndShow(engine);
        }
        report(engine, "hidden-and-shown");
        screenOff(engine);
        hideAndShow(engine);
        report(engine, "screen-off-and-on");
    }
}
