package app.media;

/**
 * Holds one static, non-final int resource identifier named defaultArt.
 */
public final class LayoutRes {

	public static int defaultArt = 0x7f0c0000;
}
