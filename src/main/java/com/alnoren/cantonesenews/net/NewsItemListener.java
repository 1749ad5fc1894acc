package com.alnoren.cantonesenews.net;

import com.alnoren.cantonews.data.NewsItem;

public interface NewsItemListener {

	/**
	 * Called from the background thread once headline, body and tokens are set, or after the page
	 * could not be read, with the item left unfetched.
	 */
	void itemPopulated(NewsItem item);

}
