/*
 * Service whose engine is a new StupEngine given this service.
 */
package net.elverio.wallpaper.stupeflip;

import android.service.wallpaper.WallpaperService;

public class StupWallpaper extends WallpaperService {
    
    @Override
    public Engine onCreateEngine() {
        return new StupEngine(this);
    }
    
    
}
