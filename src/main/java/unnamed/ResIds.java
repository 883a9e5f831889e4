/*
 * Integer id constants; srl_tag, assigned in a static block, is not a compile-time constant or
 * switch label.
 */
package unnamed;

public final class ResIds {

	public static final int srl_tag;
	public static final int MatchLayout = 0x7f090009;
	public static final int Translate = 0x7f090014;
	public static final int Scale = 0x7f090011;
	public static final int FixedBehind = 0x7f090006;
	public static final int FixedFront = 0x7f090007;

	static {
		srl_tag = 0x7f09038d;
	}
}
