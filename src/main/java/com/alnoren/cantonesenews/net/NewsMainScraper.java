package com.alnoren.cantonesenews.net;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;
import org.xml.sax.SAXException;

public class NewsMainScraper extends AsyncTask<String, Void, String> {

	/**
	 * Splitting on "detail.php" puts each piece after the first right after a news link.
	 */
	private static final String NEWSSTART_XPATH = "//p";
	private static TagNode node;
	private NewsCollector newsCollector;
	private CollectorProgress progress;

	public NewsMainScraper(NewsCollector  collector, CollectorProgress progress)
	{
		newsCollector = collector;
		this.progress = progress;
	}

	/**
	 * Uses the collector passed in, not the field of the same name.
	 */
	public void getNewsListItems(NewsCollector newsCollector)
			throws XPatherException, ParserConfigurationException, SAXException,
			IOException
			{
		
		
		  // Create a URL for the desired page
	        URL url;
			try {
				url = new URL("http://hkm.appledaily.com/list.php?category_guid=10829391&category=instant");
	        // Read all the text returned by the server
	        BufferedReader in = new BufferedReader(
	        new InputStreamReader(url.openStream()));
			
	        StringBuilder builder = new StringBuilder();
	        String str;
	        try {
	        	while ((str = in.readLine()) != null) {
	        	    // str is one line of text; readLine() strips the newline character(s)
	        		builder.append(str);
	        	}
	        } finally {
	        	in.close();
	        }
			    
			    // every part after the first starts with a news link
			    String[] news = builder.toString().split("detail\\.php");
			    // The first piece is page text before any link, so it is skipped.
			    boolean firstPiece = true;
			    for(String n : news)
			    {
			    	if(!firstPiece) {
						String[] link = n.split("\\\"");
						// The piece up to the first double quote is the link's query part,
						// appended to the fixed detail.php address.
						String query = link[0];
				        int p1 = n.indexOf("<p>");
				        int p2 = n.indexOf("</p>", p1);
			
				        // p1+3 skips "<p>" and p2-3 drops three characters before "</p>";
				        // "<p>abcdef</p>" at 0 gives "abc". A piece without such a paragraph is
				        // no news link and is skipped.
				        if(p1 == -1 || p2 < p1 + 6)
				        	continue;
				        String headline = n.substring(p1+3,p2-3);
				        String newsUrl = "http://hkm.appledaily.com/detail.php" + query;
			    		newsCollector.addNews("Apple Daily", headline, newsUrl);
			    	} else {
			    		firstPiece = false;
			    	}
			    }
	        } catch (MalformedURLException e) {
	        } catch (IOException e) {
	        }
	        // Called even after a network failure.
	        progress.allNewsCollected();
		
	}

	private boolean isANewsLink(String value) {
		return value.indexOf("detail.php") != -1;
	}
	
	@Override
	protected String doInBackground(String... params) {
		try {
			getNewsListItems(this.newsCollector);
		} catch (XPatherException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		// The task result is always null; results go to the collector and progress instead.
		return null;
	}

}
