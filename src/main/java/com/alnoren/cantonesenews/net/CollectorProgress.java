/*
 * Signals the end of a news list pass, reached even after failure.
 */
package com.alnoren.cantonesenews.net;

public interface CollectorProgress {
	
	public void allNewsCollected();
	

}
