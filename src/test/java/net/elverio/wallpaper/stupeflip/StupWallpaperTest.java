/*
 * Robolectric tests of the wallpaper engine. Each test starts an engine through WallpaperHost,
 * gives the fake screen a size, and then checks either the colour at the centre of the drawn frame
 * or the crop rectangle the engine uses. pick fixes which picture the engine chooses next time it
 * is hidden, and settle waits for the background decode before anything is checked.
 */
package net.elverio.wallpaper.stupeflip;

import static net.elverio.wallpaper.stupeflip.WallpaperHost.centre;
import static net.elverio.wallpaper.stupeflip.WallpaperHost.hideAndShow;
import static net.elverio.wallpaper.stupeflip.WallpaperHost.resize;
import static net.elverio.wallpaper.stupeflip.WallpaperHost.screenOff;
import static net.elverio.wallpaper.stupeflip.WallpaperHost.settle;
import static net.elverio.wallpaper.stupeflip.WallpaperHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;

import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StupWallpaperTest {
    // The placeholder colours of stup0 and stup1; stup1 is 400x200.
    static final int STUP0 = 0xFFFF0000;
    static final int STUP1 = 0xFF00FF00;

    /**
     * Reads the engine's private srcRect by reflection: the part of the picture that is drawn.
     */
    static Rect crop(StupEngine engine) {
        return ReflectionHelpers.getField(engine, "srcRect");
    }

    /**
     * Every nextInt call returns index whatever the bound, so the engine's next random choice is
     * always this picture.
     */
    static void pick(StupEngine engine, int index) {
        ReflectionHelpers.setField(engine, "random", new Random() {
            @Override public int nextInt(int bound) { return index; }
        });
    }

    @Test
    public void pickerFindsTheWallpaperAndItsThumbnail() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Asks the package manager which services answer the wallpaper service intent, with their
        // meta-data, so WallpaperInfo can read the thumbnail.
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
        assertEquals(1, found.size());
        assertEquals(StupWallpaper.class.getName(), found.get(0).serviceInfo.name);
        assertEquals(Manifest.permission.BIND_WALLPAPER, found.get(0).serviceInfo.permission);
        WallpaperInfo info = new WallpaperInfo(context, found.get(0));
        assertNotNull(info.loadThumbnail(context.getPackageManager()));
    }

    @Test
    public void startsOnStup1AndDrawsIt() {
        StupEngine engine = start();
        resize(engine, 100, 200);
        assertEquals(STUP1, centre());
    }

    @Test
    public void fitCropsThePictureToTheScreen() {
        StupEngine engine = start();
        // Taller than the picture: full height, the middle quarter of the width.
        resize(engine, 100, 200);
        // A 400x200 picture on a 100x200 screen keeps scale 1, so 100 of the 400 columns are
        // shown; (400-100)/2 = 150 gives left 150 and right 250.
        assertEquals(new Rect(150, 0, 250, 200), crop(engine));
        // Wider than the picture: full width, the middle half of the rows.
        resize(engine, 400, 100);
        // On a 400x100 screen the 400 columns fit exactly, so 100 of the 200 rows are shown;
        // (200-100)/2 = 50 gives rows 50 to 150.
        assertEquals(new Rect(0, 50, 400, 150), crop(engine));
    }

    @Test
    public void panFollowsTheHomeScreenScroll() {
        StupEngine engine = start();
        resize(engine, 100, 200);
        // An x offset of 0 pins the crop to the left edge. An offset of 1 moves it to 400-100 =
        // 300.
        engine.onOffsetsChanged(0, 0, 0.5f, 0, 0, 0);
        assertEquals(new Rect(0, 0, 100, 200), crop(engine));
        engine.onOffsetsChanged(1, 0, 0.5f, 0, 0, 0);
        assertEquals(new Rect(300, 0, 400, 200), crop(engine));
    }

    @Test
    public void drawWithoutSurfaceSkipsTheFrame() {
        // No surface holder is set, so this test passes as long as draw returns without throwing.
        StupWallpaper wallpaper = Robolectric.buildService(StupWallpaper.class).create().get();
        ((StupEngine) wallpaper.onCreateEngine()).draw();
    }

    @Test
    public void hiddenLoadsAnotherPictureThatShowsNextTime() throws Exception {
        StupEngine engine = start();
        resize(engine, 100, 200);
        pick(engine, 0);
        engine.onVisibilityChanged(false);
        settle();
        // The new picture is decoded, but nothing is redrawn while the engine is hidden.
        assertEquals(STUP1, centre());
        engine.onVisibilityChanged(true);
        assertEquals(STUP0, centre());
    }

    @Test
    public void pickOfTheShownPictureLoadsNothing() throws Exception {
        StupEngine engine = start();
        Bitmap next = engine.nextBitmap;
        pick(engine, 1);
        engine.onVisibilityChanged(false);
        settle();
        // Choosing index 1, the picture already shown, leaves nextBitmap as the same object.
        assertSame(next, engine.nextBitmap);
    }

    @Test
    public void screenOffKeepsThePictureUntilTheNextHide() throws Exception {
        StupEngine engine = start();
        resize(engine, 100, 200);
        pick(engine, 0);
        screenOff(engine);
        hideAndShow(engine);
        // The screen-off broadcast blocked the first change. The hide at the end of that first
        // hideAndShow allows changes again, so the second one switches to stup0.
        assertEquals(STUP1, centre());
        hideAndShow(engine);
        assertEquals(STUP0, centre());
        engine.onDestroy();
        // Destroying the engine must leave no broadcast receiver registered.
        assertEquals(0,
                shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
    }
}
