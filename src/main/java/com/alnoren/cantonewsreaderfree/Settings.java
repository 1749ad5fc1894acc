/*
 * Supplies the fixed font factor that ReadView multiplies by screen dpi.
 */
package com.alnoren.cantonewsreaderfree;

public class Settings {
	
	public static float getFontSize() {
		return 0.149f;
	}
	
}
