/*
 * Callback type that receives a time value as a long named milli.
 */
package com.alnoren.cantonewsreaderfree;

public interface TimeChangedListener {

	public void timeChanged(long milli);
	
}
