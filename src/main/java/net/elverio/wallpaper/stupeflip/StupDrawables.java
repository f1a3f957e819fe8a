/*
 * Int constants; StupEngine looks up stup0 to stup6 by name through reflection, so a renamed field
 * is logged as missing there.
 */
package net.elverio.wallpaper.stupeflip;

public final class StupDrawables {
    public static final int icon = 0x7f020000;

    public static final int stup0 = 0x7f020001;

    public static final int stup1 = 0x7f020002;

    public static final int stup2 = 0x7f020003;

    public static final int stup3 = 0x7f020004;

    public static final int stup4 = 0x7f020005;

    public static final int stup5 = 0x7f020006;

    public static final int stup6 = 0x7f020007;

    public static final int thumb = 0x7f020008;
}
