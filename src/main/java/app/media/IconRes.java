/*
 * Static int resource identifiers, one per named item, kept in non-final fields that can be
 * reassigned at run time.
 */
package app.media;

public final class IconRes {

	public static int artImage = 0x7f0800e0;
	public static int artistText = 0x7f0800e1;
	public static int lineText = 0x7f0800e2;
	public static int nextButton = 0x7f0800e3;
	public static int nextText = 0x7f0800e4;
	public static int playPauseButton = 0x7f0800e5;
	public static int prevButton = 0x7f0800e6;
	public static int titleText = 0x7f0800e7;
	public static int widgetRoot = 0x7f0800e8;
}
