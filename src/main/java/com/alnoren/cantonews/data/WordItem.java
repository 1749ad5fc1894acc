/*
 * Holds one word's traditional Chinese form, jyutping and English, with no logic; every field
 * starts null. Unlike Token it has no lookup flag and no constructor taking values.
 */
package com.alnoren.cantonews.data;

public class WordItem {

	private String traditionalChinese;
	private String jyutping;
	private String english;
	
	public String getEnglish() {
		return english;
	}
	public void setEnglish(String english) {
		this.english = english;
	}
	public String getJyutping() {
		return jyutping;
	}
	public void setJyutping(String jyutping) {
		this.jyutping = jyutping;
	}
	public String getTraditionalChinese() {
		return traditionalChinese;
	}
	public void setTraditionalChinese(String traditionalChinese) {
		this.traditionalChinese = traditionalChinese;
	}
	
}
