/*
 * Receives each scraped headline with its source name and article URL.
 */
package com.alnoren.cantonesenews.net;

public interface NewsCollector {

	void addNews(String source, String newsHeadline, String url);
	
}
