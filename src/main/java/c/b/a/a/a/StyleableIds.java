/*
 * Attribute id arrays for two styleable views, with constants giving each attribute's index in its
 * array.
 */
package c.b.a.a.a;

public final class StyleableIds {
	public static final int[] LoadingImageView = {
		2130837509, 2130837522, 2130837523
	};
	/**
	 * For example, LoadingImageView[LoadingImageView_imageAspectRatio] is that array's second id.
	 */
	public static final int LoadingImageView_circleCrop = 0;
	public static final int LoadingImageView_imageAspectRatio = 1;
	public static final int LoadingImageView_imageAspectRatioAdjust = 2;
	public static final int[] SignInButton = {
		2130837508, 2130837510, 2130837531
	};
	/**
	 * These indexes must match the order of SignInButton.
	 */
	public static final int SignInButton_buttonSize = 0;
	public static final int SignInButton_colorScheme = 1;
	public static final int SignInButton_scopeUris = 2;
	
	public StyleableIds(){
		
	}
}
