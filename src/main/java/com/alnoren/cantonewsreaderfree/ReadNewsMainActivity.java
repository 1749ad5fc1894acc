/*
 * Shows one news item, passed in by NewsList, in an action bar with two tabs: a reading fragment
 * and a word-list fragment. It registers itself with Database to receive reading-time and
 * word-lookup updates, which it writes into two counters, and it unregisters in onDestroy. If the
 * item has not been fetched yet, a NewsItemScraper runs behind a progress dialog. Its callback
 * then tells both fragments to refresh on the UI thread and closes the dialog.
 */
package com.alnoren.cantonewsreaderfree;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.alnoren.cantonesenews.net.NewsItemListener;
import com.alnoren.cantonesenews.net.NewsItemScraper;
import com.alnoren.cantonews.data.Database;
import com.alnoren.cantonews.data.NewsItem;
import com.alnoren.cantonews.data.WordupListener;
import com.google.analytics.tracking.android.EasyTracker;

public class ReadNewsMainActivity  extends Activity implements TimeChangedListener, WordupListener {
	public static Context appContext;
	private ProgressDialog pd;
	private Database database;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_news_main);
		// These static registrations are paired with the removals in onDestroy.
		Database.addTimeListener(this);
		Database.addLookupListener(this);
		
		
		Intent i = getIntent();
		// The activity must be started with a NewsItem under this key, because ni is dereferenced
		// below without a null check.
		NewsItem ni = (NewsItem) i.getSerializableExtra("SELECTEDNEWS");

		ActionBar actionbar = getActionBar();
		actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		Tab readTab = actionbar.newTab().setText("Read News");
		Tab wordlistTab = actionbar.newTab().setText("Wordlist");

		// The same fragment instances go to the tab listeners and to the scraper callback, so
		// newsFetched reaches the fragments the tabs actually show.
		final ReadNewsFragment readfragment = new ReadNewsFragment();
		final WordlistFragment wordlistFragment = new WordlistFragment();

		readTab.setTabListener(new MyTabsListener(readfragment));
		wordlistTab.setTabListener(new MyTabsListener(wordlistFragment));

		actionbar.addTab(readTab);
		actionbar.addTab(wordlistTab);

		database = Database.Instance(this);
		
		// An item that is already fetched skips the scrape, so no dialog is created and pd stays
		// null.
		if(!ni.isFetched())
			fetchNewsItem(ni, readfragment, wordlistFragment);
	}
	
	

	protected void onDestroy() {
		// A scrape still running must not leave its dialog on a closed activity.
		if(pd != null)
			pd.dismiss();
		Database.removeTimeListener(this);
		Database.removeLookupListener(this);
		super.onDestroy();
	}

	
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.news_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_refresh_news:
			return true;
		case R.id.action_settings:
			Intent intent = new Intent(this, ReaderPreferenceActivity.class);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	public void onStart() {
	    super.onStart();
	    EasyTracker.getInstance(this).activityStart(this);
	}

	public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	}
	
	private void fetchNewsItem(NewsItem ni, final ReadNewsFragment readfragment, final WordlistFragment wordlistfragment) {
		pd = new ProgressDialog(this);
		pd.setTitle("Gettings news...");
		pd.setMessage("Please wait.");
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();
		NewsItemScraper scraper = new NewsItemScraper(this, database, ni, new NewsItemListener() {

			@Override
			public void itemPopulated(NewsItem item) {
				// The callback is handed to runOnUiThread because the fragments and the dialog it
				// updates are views.
				Runnable r = new Runnable() {
					@Override
					public void run() {
						//Populate fragments
						readfragment.newsFetched();
						wordlistfragment.newsFetched();
						pd.dismiss();
					}
				};
				runOnUiThread(r);

			}
		});
		scraper.execute("whatever");
	}

	@Override
	public void timeChanged(long millis) {
		TextView txtView = (TextView)findViewById(R.id.time_passed_reading);
		txtView.setText("Minutes read today: "+(millis/1000/60));
	}
	
	@Override
	public void lookedUp(String word, int count) {
		TextView txtView = (TextView)findViewById(R.id.number_of_words_lookedup);
		txtView.setText(" Words looked up: "+count);
	}
	
	
}
