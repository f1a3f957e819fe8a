package net.elverio.wallpaper.stupeflip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forbids the engine's next image change when the screen turns off, so screen off and on keeps
 * the same picture. The engine allows changes again on its next hide.
 */
class ScreenOffReceiver extends BroadcastReceiver {
    final StupEngine engine;
    boolean changeAllowed = true;

    ScreenOffReceiver(StupEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        changeAllowed = false;
    }

}
