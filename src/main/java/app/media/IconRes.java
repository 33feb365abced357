package app.media;

public final class IconRes {

	/**
	 * Resource IDs must match the compiled resources; the values run consecutively.
	 */
	public static int iconA = 0x7f0800e0;
	public static int iconB = 0x7f0800e1;
	public static int iconC = 0x7f0800e2;
	public static int iconD = 0x7f0800e3;
	public static int iconE = 0x7f0800e4;
	public static int iconF = 0x7f0800e5;
	public static int iconG = 0x7f0800e6;
	public static int iconH = 0x7f0800e7;
	public static int iconI = 0x7f0800e8;
}
