package com.alnoren.cantonesenews.net;

import android.content.Context;
import android.os.AsyncTask;

import com.alnoren.cantonews.data.Database;
import com.alnoren.cantonews.data.NewsItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.htmlcleaner.XPatherException;
import org.xml.sax.SAXException;

/**
 * Fetches one item's page and fills in headline, body, optional image URL and tokens.
 */
public class NewsItemScraper extends
		AsyncTask<String, Void, String> {

	private NewsItem item;
	private NewsItemListener listener;
	private Database database;
	private Context ctx;
	
	/**
	 * params are ignored; the page URL comes from the item, and the result is always "".
	 */
	@Override
	protected String doInBackground(String... params) {
		
		try {
			populateNewsItem();
		} catch (XPatherException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return "";
	}

	public NewsItemScraper(Context ctx, Database database, NewsItem item,
			NewsItemListener listener) {
		super();
		this.item = item;
		this.listener = listener;
		this.database = database;
		this.ctx = ctx;
	}

	/**
	 * Malformed URL and I/O errors, and a page without the expected markers, are swallowed here;
	 * the listener is then called with the item still unfetched.
	 */
	public void populateNewsItem() throws XPatherException,
			ParserConfigurationException, SAXException, IOException
			{
		
		  // Create a URL for the desired page
        URL url;
		try {
			url = new URL(item.getUrl());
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
        
		    // get the headline between the h1 tags
        // Needs at least one "h1" on the page, otherwise h1Parts[1] throws
        // ArrayIndexOutOfBoundsException, caught below.
        String[] h1Parts = builder.toString().split("h1");
        // Keeps the text between the first two "h1" occurrences, minus two characters at each end.
        String headLine = h1Parts[1].substring(2,h1Parts[1].length()-2);
        item.setHeadLine(headLine);
		
        // the body is the text after the second "text" marker, up to the first paragraph end
        String[] body = builder.toString().split("\\\"text\\\"");
        // Needs at least two quoted "text" markers and a later "</p>"; the first character after
        // the marker is dropped.
        String bodytext = body[2].replace("<br />", "");
        bodytext = bodytext.substring(1);
        bodytext = bodytext.substring(0, bodytext.indexOf("</p>"));
        item.setBody(bodytext);
		
        
        String[] imgParts = builder.toString().split("img src");
        // The image is optional; its URL is the first double-quoted value after "img src".
        if(imgParts.length > 1) {
	        String[] quoted = imgParts[1].split("\\\"");
	        item.setImageUrl(quoted[1]);
        }

        // here the headline and body are okay, lets tokenize headline and body
		database.tokenizeItem(item, ctx);
		
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        } catch (IndexOutOfBoundsException e) {
        }
		// The item is fetched only after headline, body and tokens were all set.
		listener.itemPopulated(item);
			}

}
