/*
 * Decodes an image resource on a worker thread and hands it to a StupEngine: doInBackground calls
 * decodeBitmap, then onPostExecute runs applyBitmap on the main thread, filling nextBitmap and its
 * height/width ratio for the engine's next swap.
 */
package net.elverio.wallpaper.stupeflip;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

class BitmapLoadTask extends AsyncTask<Integer, Void, Bitmap> {
    final StupEngine engine;

    BitmapLoadTask(StupEngine engine) {
        this.engine = engine;
    }

    protected Bitmap decodeBitmap(Integer... drawableIds) {
        // Only the first id is decoded; any further arguments are ignored.
        return BitmapFactory.decodeResource(engine.wallpaper.getResources(), drawableIds[0]);
    }

    protected void applyBitmap(Bitmap bitmap) {
        engine.nextBitmap = bitmap;
        engine.nextRatio = (float) engine.nextBitmap.getHeight() / engine.nextBitmap.getWidth();
    }

    @Override
    protected Bitmap doInBackground(Integer... drawableIds) {
        return decodeBitmap(drawableIds);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        applyBitmap(bitmap);
    }

}
