/*
 * Keeps the app's single shared store: the in-memory list of news items, a dictionary database
 * opened through DataBaseHelper, and reading statistics and settings kept in the default
 * SharedPreferences. Instance creates it once and keeps the first Context passed for later
 * preference reads. Scraped headlines enter as unfetched items through addUnFetchedNewsItem;
 * tokenizeItem later splits headline and body into dictionary tokens by repeated lookUpTerm
 * queries and marks the item fetched. Static listener lists receive reading-time changes and word
 * lookup counts.
 */
package com.alnoren.cantonews.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.alnoren.cantonewsreaderfree.TimeChangedListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Database {
	
	
	/**
	 * getAllNewsItems returns this same list, so callers see later additions and
	 * clearDatabaseItems.
	 */
	private List<NewsItem> items;
	
	private DataBaseHelper myDbHelper;

	public static int charactersPerLine = 20;
	public static int currentWidth;
	
	public static void addTimeListener(TimeChangedListener listener) {
		timeListeners.add(listener);
	}

	/**
	 * Static, so listeners are shared by the whole process; adding one twice notifies it twice,
	 * and remove drops a single occurrence.
	 */
	private static List<TimeChangedListener> timeListeners = new ArrayList<TimeChangedListener>();

	public static void removeTimeListener(TimeChangedListener listener) {
		timeListeners.remove(listener);
		
	}
	
	public static void addLookupListener(WordupListener listener) {
		wordupListeners.add(listener);
	}

	private static List<WordupListener> wordupListeners = new ArrayList<WordupListener>();

	public static void removeLookupListener(WordupListener listener) {
		wordupListeners.remove(listener);
		
	}

	/**
	 * Private so only Instance builds it; a failed createDataBase becomes an Error, which a catch
	 * of Exception does not stop.
	 */
	private Database (Context ctx) {
		items = new ArrayList<NewsItem>();

		myDbHelper = new DataBaseHelper(ctx);
		this.ctx = ctx;
		
        try {
        	myDbHelper.createDataBase();
        } catch (IOException ioe) {
        	throw new Error("Unable to create database");
        }
 
        myDbHelper.openDataBase();
		
	}

	private static Database _db = null;
	public List<NewsItem> getAllNewsItems() {
		return items;
	}
	
	// singleton property, i.e only one database can exist
	public static Database Instance(Context ctx) {
		// The Context from the first call is kept; later arguments are ignored.
		if(_db == null) {
			_db = new Database(ctx);
		}
		return _db;
	}
	
	// get the number of millis user has read today.
	public long getMillisReadToday()
	{
		// Returns the last stored total even if it was stored on an earlier day; only
		// increaseReadToday checks the date.
		return getPreference(this.ctx).getLong("todaymillis", 0);
	}
	
	// increase the milliseconds-reading-today preference
	public long increaseReadToday(long additionalMillis)
	{
		// lastread holds the date as year * 1000 + day of the year; it is 0 when never set, so the
		// first call starts a new total.
		int lastRead = getPreference(this.ctx).getInt("lastread", 0);
		
		Calendar now = Calendar.getInstance();
		// A year y and day 45 give y*1000+45; since day-of-year stays below 1000, each date gets
		// its own number.
		int today = now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR);
		
		// it's a new day right away
		if(lastRead != today)
			setMillisReadToday(additionalMillis);
		else
			// not a new day, sum it up!
			setMillisReadToday(getMillisReadToday() + additionalMillis);

		
		// Read back from preferences, so it is exactly what setMillisReadToday stored.
		return getMillisReadToday();
	}
	
	// Set the milliseconds-reading-today
	public void setMillisReadToday(long millisRead)
	{
		SharedPreferences pref = getPreference(this.ctx);
		// Each set also stamps today's date and passes the new total to every time listener on
		// the caller's thread.
		pref.edit().putLong("todaymillis", millisRead).commit();
		
		Calendar now = Calendar.getInstance();
		int today = now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR);
		// This stamp makes the next increaseReadToday on the same day add to the total instead of
		// restarting it.
		getPreference(this.ctx).edit().putInt("lastread", today).commit();
		
		for (TimeChangedListener listener : timeListeners ) {
			listener.timeChanged(millisRead);
		}
		
		
		
	}

	public boolean hasReadNewFeatures(){
		PackageManager m = ctx.getPackageManager();
		try {
			PackageInfo p = m.getPackageInfo(ctx.getPackageName(), 0);
			SharedPreferences pref = getPreference(this.ctx);
			// the new variable is unique for this versionCode
			return pref.getBoolean("newfeatures"+p.versionCode, false);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// If the package info can't be read, the features count as already read.
			return true;
		}
		
		
	}
	
	/**
	 * Uses the Context argument, not the stored one, for both the package lookup and the
	 * preferences.
	 */
	public void setHasReadNewFeatures(Context ctx, boolean hasRead)
	{
		PackageManager m = ctx.getPackageManager();
		try {
			PackageInfo p = m.getPackageInfo(ctx.getPackageName(), 0);
			SharedPreferences pref = getPreference(ctx);
			// the new variable is unique for this versionCode
			pref.edit().putBoolean("newfeatures"+p.versionCode, hasRead).commit();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Matches length, first character and the full text; returns null when no row matches and the
	 * first row when several do. An empty term throws at charAt(0).
	 */
	public Token lookUpTerm(String term) {
		
		// create query and args 
		String sql = "SELECT chinese,jyutping,english";
		sql += " FROM mytable WHERE term_len = ? AND chinese_first_char = ? AND chinese = ? ";
		String[] args = { ""+term.length(), ""+term.charAt(0), term };
		
		// do the query
		Cursor c = myDbHelper.getDB().rawQuery(sql, args);
		 
		if(c.moveToNext() == false) {
			c.close();
			return null;
		}
		// Columns come in SELECT order, which matches the Token constructor's chinese, jyutping,
		// english.
		Token t = new Token(c.getString(0),c.getString(1),c.getString(2));
		c.close();
		return t;
		
	}

	private Context ctx;

	
	/**
	 * Tokenizes with Dictionary, which only splits on whitespace and gives placeholder readings,
	 * not with the database lookup used by tokenizeItem; URL and fetched flag stay as a new
	 * NewsItem has them.
	 */
	public NewsItem produceNewsItem(String headline, String body) {
		
		NewsItem item = new NewsItem();
		item.setBody(body);
		item.setHeadLine(headline);
		
		Dictionary dictionary = new Dictionary();
		List<Token> bodyTokens = dictionary.tokenize(body);
		List<Token> headlineTokens = dictionary.tokenize(headline);
		
		item.setBodyTokens(bodyTokens);
		item.setHeadlineTokens(headlineTokens);
		
		return item;
	}

	/**
	 * The item holds only headline, URL, source and creation time until tokenizeItem fills in
	 * tokens.
	 */
	public void addUnFetchedNewsItem(String source, String newsHeadline,
			String url) {
		NewsItem item = new NewsItem();
		item.setHeadLine(newsHeadline);
		item.setUrl(url);
		item.setSource(source);
		item.setFetched(false);
		item.setCreated(new Date());
		items.add(item);
	}

	public static void startFetching(NewsItem item, FetchNotifier notifier) {
		if(item.isFetched()) return;
		
	}
	
	// tokenize the headline and body of the item into sets of tokens.
	public void tokenizeItem(NewsItem item, Context ctx) {
		ArrayList<Token> headtoken = new ArrayList<Token>();
		ArrayList<Token> bodytoken = new ArrayList<Token>();
		
		
		String headline = item.getHeadLine();
		String body = item.getBody();
		

		getTokens(headtoken, headline);
		getTokens(bodytoken, body);
		
		item.setBodyTokens(bodytoken);
		item.setHeadlineTokens(headtoken);
		
		// Fetched is set only after both token lists are stored.
		item.setFetched(true);
	}

	// greedy longest match (up to 4 characters) against the dictionary; unknown single characters become non-lookup tokens
	private void getTokens(ArrayList<Token> tokens, String text) {
		// Each position tries 4, 3, 2, then 1 characters, one query per try. With text ABCD where
		// only AB and D are entries: i=0 hits AB and i+=1 plus the loop's i++ jumps to 2; at i=2
		// CD and C miss, so C becomes a non-lookup token; i=3 finds D.
		for(int i = 0; i < text.length(); i++) {
			for(int j = 4; j>0; j--) {
				if(i+j <= text.length()) {
					String tolookfor = text.substring(i, i+j);
					
					Token tok = lookUpTerm(tolookfor);
		
					if(tok != null) {
						tokens.add(tok);
						i+=j-1;
						break;
					} else if(tolookfor.length() == 1) {
						Token unknown = new Token(tolookfor, tolookfor, tolookfor);
						unknown.setCanBeLookedUp(false);
						tokens.add(unknown);
					}
				}
			}
		}
	}

	public static int getNrOfLookups() {
		return nrOfLookups;
	}

	/**
	 * Counts for the whole process, never reset in this class.
	 */
	private static int nrOfLookups = 0;
	/**
	 * Increments before notifying, so the first lookup reports 1 to each listener, on the caller's
	 * thread.
	 */
	public static void wordHasBeenLookedUp(String search) {
		nrOfLookups++;
		for(WordupListener listener : wordupListeners) {
			listener.lookedUp(search, nrOfLookups);
		}
	}

	public boolean hasRemindAboutReading() {
		return getPreference(ctx).getBoolean("study_time_target_remind", false);
	}
	
	private SharedPreferences getPreference(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	/**
	 * 0 when no reminder time was stored.
	 */
	public long getTimeToRemind(Context ctx) {
		SharedPreferences pref = getPreference(ctx);
		return pref.getLong("study_time_target_remind_when", 0);
	}

	/**
	 * Stored as minutes text, default 20: "20" gives 20*60*1000 = 1,200,000 ms. A non-numeric
	 * value throws NumberFormatException.
	 */
	public long getReadingTarget(Context context) {
		String minutes = getPreference(context).getString("study_time_target", "20");
		long millis = Long.parseLong(minutes);
		millis*=60*1000;
		return millis;
	}

	public void clearDatabaseItems() {
		this.items.clear();
		
	}

	/**
	 * Returned as stored, with no unit conversion, unlike getReadingTarget; a non-numeric value
	 * throws NumberFormatException.
	 */
	public long getHowOftenToRemind(Context ctx) {
		String time = getPreference(ctx).getString("remind_frequency", "6");
		return Long.parseLong(time);
	}

}
