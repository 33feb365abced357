package app.media;

/**
 * Holds one static, non-final int resource identifier named widgetLayout.
 */
public final class IdRes {

	public static int widgetLayout = 0x7f0b001d;
}
