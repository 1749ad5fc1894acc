/*
 * Callback type that receives a selected term as a string.
 */
package com.alnoren.cantonewsreaderfree;

public interface TermSelectedCallback {
	
	public void TermSelected(String term);
	
}
