/*
 * Holds int ids for drawables as public static final constants that other code reads by name;
 * nothing here runs or changes state. Each value is a compile-time constant, so Java copies it
 * into the code that uses it, and a changed value reaches that code only when it is recompiled.
 */
package c.b.a.a.a;

/**
 * Drawable resource ids, numbered consecutively except 2131034137.
 */
public final class DrawableIds {
	/**
	 * The icon and text sets each list a dark and a light group, each with focused, normal and
	 * normal_background entries, plus a disabled entry, and their ids rise in listed order.
	 */
	public static final int common_full_open_on_phone = 2131034118;
	public static final int common_google_signin_btn_icon_dark = 2131034119;
	public static final int common_google_signin_btn_icon_dark_focused = 2131034120;
	public static final int common_google_signin_btn_icon_dark_normal = 2131034121;
	public static final int common_google_signin_btn_icon_dark_normal_background = 2131034122;
	public static final int common_google_signin_btn_icon_disabled = 2131034123;
	public static final int common_google_signin_btn_icon_light = 2131034124;
	public static final int common_google_signin_btn_icon_light_focused = 2131034125;
	public static final int common_google_signin_btn_icon_light_normal = 2131034126;
	public static final int common_google_signin_btn_icon_light_normal_background = 2131034127;
	public static final int common_google_signin_btn_text_dark = 2131034128;
	public static final int common_google_signin_btn_text_dark_focused = 2131034129;
	public static final int common_google_signin_btn_text_dark_normal = 2131034130;
	public static final int common_google_signin_btn_text_dark_normal_background = 2131034131;
	public static final int common_google_signin_btn_text_disabled = 2131034132;
	public static final int common_google_signin_btn_text_light = 2131034133;
	public static final int common_google_signin_btn_text_light_focused = 2131034134;
	public static final int common_google_signin_btn_text_light_normal = 2131034135;
	public static final int common_google_signin_btn_text_light_normal_background = 2131034136;
	public static final int googleg_disabled_color_18 = 2131034138;
	public static final int googleg_standard_color_18 = 2131034139;

	/**
	 * It holds only static fields, so instances carry no state.
	 */
	public DrawableIds(){
		
	}
}
