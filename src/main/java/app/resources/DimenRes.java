/*
 * Holds three static int resource identifiers in non-final fields that can be reassigned at run
 * time.
 */
package app.resources;

public final class DimenRes {

	public static int dimenA = 0x7f060057;
	public static int dimenB = 0x7f060058;
	public static int dimenC = 0x7f060059;
}
