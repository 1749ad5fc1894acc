/*
 * Told of each word lookup with Database's process-wide lookup total.
 */
package com.alnoren.cantonews.data;

public interface WordupListener {
	
	void lookedUp(String word, int countWordsInSession);
	
}
