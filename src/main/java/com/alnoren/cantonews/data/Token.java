/*
 * Holds one dictionary entry or text fragment: Chinese text with its jyutping and English.
 * canBeLookedUp starts true in both constructors; Database.getTokens sets it false for single
 * characters missing from the dictionary, which then carry that character in all three fields.
 * Serializable with a fixed serialVersionUID.
 */
package com.alnoren.cantonews.data;

import java.io.Serializable;

public class Token implements Serializable {
	private boolean canBeLookedUp;



	public boolean isCanBeLookedUp() {
		return canBeLookedUp;
	}


	public void setCanBeLookedUp(boolean canBeLookedUp) {
		this.canBeLookedUp = canBeLookedUp;
	}


	// this variable is needed for serializing tokens
	private static final long serialVersionUID = -8617338521649755922L;

	private String chineseText;
	private String jyutping;
	private String english;
	
	public Token(String chinese, String jyutping, String english) {
		chineseText = chinese;
		this.jyutping = jyutping;
		this.english = english;
		canBeLookedUp = true;
	}

	/**
	 * Leaves all three texts null.
	 */
	public Token() {
		canBeLookedUp = true;
	}

	public String getChineseText() {
		return chineseText;
	}


	public void setChineseText(String chineseText) {
		this.chineseText = chineseText;
	}


	public String getJyutping() {
		return jyutping;
	}


	public void setJyutping(String jyutping) {
		this.jyutping = jyutping;
	}


	public String getEnglish() {
		return english;
	}


	public void setEnglish(String english) {
		this.english = english;
	}
	
	
	
}
