/*
 * Live wallpaper engine that draws one bitmap, cropped to the screen's height/width ratio and
 * panned horizontally by the launcher offset. Surface size or offset changes recompute srcRect,
 * then redraw. Visibility changes drive image rotation: while hidden, a BitmapLoadTask decodes a
 * random image into nextBitmap/nextRatio, and the next visible event swaps it into
 * bitmap/imageRatio. The receiver's changeAllowed flag, when false, makes one visibility event do
 * nothing but reset it to true.
 */
package net.elverio.wallpaper.stupeflip;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.Random;

class StupEngine extends WallpaperService.Engine {

    final StupWallpaper wallpaper;
    private Bitmap bitmap;
    Bitmap nextBitmap;
    private float imageRatio;
    float nextRatio;
    private float screenRatio;
    private Rect srcRect;
    private Rect dstRect;
    private float offset;
    private Random random;
    private int currentIndex;

    private ScreenOffReceiver screenOffReceiver;

    /**
     * The first image is decoded synchronously, with currentIndex set to match it. nextBitmap
     * starts equal to bitmap, so the first swap is a no-op. screenRatio 1 holds until
     * onSurfaceChanged, and offset 0.5 centres the crop.
     */
    public StupEngine(final StupWallpaper wallpaper) {
        wallpaper.super();
        this.wallpaper = wallpaper;
        bitmap = BitmapFactory.decodeResource(wallpaper.getResources(),
                R.drawable.stup1);
        currentIndex = 1;
        nextBitmap = bitmap;
        random = new Random();
        dstRect = new Rect();
        srcRect = new Rect();
        imageRatio = (float) bitmap.getHeight() / bitmap.getWidth();
        nextRatio = imageRatio;
        screenRatio = 1;
        offset = 0.5f;

        screenOffReceiver = new ScreenOffReceiver(this);
        wallpaper.registerReceiver(screenOffReceiver, new IntentFilter(
                Intent.ACTION_SCREEN_OFF));

    }

    /**
     * Calcule le source rect pour avoir la bonne vue sur l'image.
     * 
     */
    private void computeSrcRect() {
        // Ratios are height/width. If the screen is taller than the image, take the full height
        // and a width slice: screen 1920x1080 (1.78) and image 1000x800 (0.8) give perc 0.45 and
        // width 450, and offset 0.5 gives columns 275 to 725. Near-equal ratios land here too,
        // with perc about 1.
        if (screenRatio > imageRatio
                || Math.abs(screenRatio - imageRatio) < 0.001f) {
            float perc = imageRatio / screenRatio;
            int width = (int) (bitmap.getWidth() * perc);

            srcRect.top = 0;
            srcRect.bottom = bitmap.getHeight();

            srcRect.left = (int) ((1 - perc) * offset * bitmap.getWidth());
            srcRect.right = width + srcRect.left;
        } else {
            // When the image is taller than the screen, equal amounts are cut from top and bottom,
            // and offset is ignored. For screenRatio 1 and imageRatio 2, top is 0.25, keeping rows
            // 25% to 75%.
            float top = (1 - screenRatio / imageRatio) / 2f;

            srcRect.left = 0;
            srcRect.right = bitmap.getWidth();
            srcRect.top = (int) (top * bitmap.getHeight());
            srcRect.bottom = (int) ((1 - top) * bitmap.getHeight());
        }

    }

    /**
     * Dessine notre Bitmap au fond d'ecran.
     * 
     */
    void draw() {
        SurfaceHolder surfaceHolder = getSurfaceHolder();
        Canvas canvas = null;

        try {
            // lockCanvas can return null; unlocking only a locked canvas in finally still posts it
            // if drawBitmap throws.
            canvas = surfaceHolder.lockCanvas();
            if (canvas != null) {
                canvas.drawBitmap(bitmap, srcRect, dstRect, null);
            }
        } finally {
            if (canvas != null) {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    @Override
    public void onCreate(final SurfaceHolder surfaceHolder) {
        super.onCreate(surfaceHolder);
        Log.d("StupEngine", "surface crée");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        wallpaper.unregisterReceiver(screenOffReceiver);
    }

    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xStep,
            float yStep, int xPixels, int yPixels) {
        offset = xOffset;

        computeSrcRect();
        draw();
    }

    @Override
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        super.onSurfaceChanged(holder, format, width, height);

        // dstRect keeps left and top at 0 from new Rect(), so it covers the whole surface.
        dstRect.right = width;
        dstRect.bottom = height;

        screenRatio = (float) height / width;

        computeSrcRect();
        draw();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible && screenOffReceiver.changeAllowed) {
            bitmap = nextBitmap;
            imageRatio = nextRatio;
            computeSrcRect();
            draw();
        } else if (!screenOffReceiver.changeAllowed) {
            screenOffReceiver.changeAllowed = true;
        } else {
            // A pick equal to currentIndex loads nothing, leaving nextBitmap as it was.
            int num = random.nextInt(7);
            if (num != currentIndex) {
                currentIndex = num;
                int drawableId = num;
                try {
                    // On a lookup failure drawableId stays as the raw index num.
                    drawableId = StupDrawables.class
                            .getField("stup" + currentIndex).getInt(null);
                } catch (NoSuchFieldException e) {
                    Log.e("StupEngine", "Field non trouvée : " + e);
                } catch (IllegalAccessException e) {
                    Log.e("StupEngine", "Accès illégal : " + e);
                }

                Log.d("StupEngine", "drawableId : " + drawableId);
                new BitmapLoadTask(this).execute(drawableId);
            }
        }
    }
}
