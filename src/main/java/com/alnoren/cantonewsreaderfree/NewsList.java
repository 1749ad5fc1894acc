/*
 * Shows the list of news headlines and acts as its own ListAdapter over newsitems, which is loaded
 * from Database in onCreate. onCreate then empties the database and starts a NewsMainScraper. Its
 * callbacks add each headline to the database on the UI thread and, once everything is collected,
 * redraw the list rows and close the progress dialog. Tapping a row opens ReadNewsMainActivity
 * with that row's item. Every fourth long press starts a background thread that opens each stored
 * item in turn, ten seconds apart.
 */
package com.alnoren.cantonewsreaderfree;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alnoren.cantonesenews.net.CollectorProgress;
import com.alnoren.cantonesenews.net.NewsCollector;
import com.alnoren.cantonesenews.net.NewsMainScraper;
import com.alnoren.cantonews.data.Database;
import com.alnoren.cantonews.data.NewsItem;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;

public class NewsList extends Activity implements ListAdapter {
	/**
	 * Backs getCount and getView; it is assigned only in onCreate.
	 */
	private List<NewsItem> newsitems;
	/**
	 * Both collectNews and refreshNews create a new dialog and store it here, so each dismiss acts
	 * on whichever dialog was stored last.
	 */
	private ProgressDialog pd;
	private NewsMainScraper nms;
	private Database newsdatabase;
	/**
	 * A single count shared by the long-press listeners of every row, because it is an activity
	 * field.
	 */
	protected int onLongClicks = 0;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		showFeatures();

		newsdatabase = Database.Instance(this);
		newsitems = newsdatabase.getAllNewsItems();


		setContentView(R.layout.activity_news_list);
		ListView lv = (ListView) findViewById(R.id.news_list);
		lv.setAdapter(this);

		collectNews(lv);

		super.onCreate(savedInstanceState);

	}

	/**
	 * The flag is saved before the dialog is shown, so the dialog appears only once however it is
	 * closed. The settings button opens ReaderPreferenceActivity before dismissing.
	 */
	private void showFeatures() {
		
		if(!Database.Instance(this).hasReadNewFeatures()){
			Database.Instance(this).setHasReadNewFeatures(this, true);
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.new_features);
			dialog.setTitle("New Features");
			Button dialogButton = (Button)dialog.findViewById(R.id.no_ill_test_later);
			dialogButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			Button takemetosettings = (Button)dialog.findViewById(R.id.goToSettingsButton);
			takemetosettings.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(NewsList.this, ReaderPreferenceActivity.class);
					startActivity(intent);
					dialog.dismiss();
				}
			});
			
			dialog.show();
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
	

	/**
	 * Runs on a worker thread started by a long press. It opens each item by posting viewNews to
	 * the UI thread, then sleeps ten seconds before the next one. An interrupt only skips the rest
	 * of that wait.
	 */
	protected void startAutoView() {
		// The list is read fresh from the database rather than taken from newsitems.
		List<NewsItem> items = Database.Instance(NewsList.this).getAllNewsItems();
		for(final NewsItem item : items){
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					viewNews(item);
				}
			});
			try {
				Thread.sleep(10*1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}



	private void collectNews(final ListView lv) {
		pd = new ProgressDialog(this);
		pd.setTitle("Gettings news...");
		pd.setMessage("Please wait.");
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();

		// The table is emptied first so that the scraper's addNews calls refill it from scratch.
		newsdatabase.clearDatabaseItems();

		nms = new NewsMainScraper(new NewsCollector() {

			@Override
			public void addNews(final String source, final String newsHeadline, final String url) {
				Runnable r = new Runnable() {
					@Override
					public void run() {
						newsdatabase.addUnFetchedNewsItem(source, newsHeadline, url);
					}
				};
				// Each database write is queued on the UI thread, which keeps the writes in order
				// with the redraw that allNewsCollected queues the same way.
				runOnUiThread(r);

			}
		}, new CollectorProgress() {

			@Override
			public void allNewsCollected() {
				Runnable run = new Runnable() {

					@Override
					public void run() {
						// Redraws the visible rows from newsitems before the dialog closes.
						lv.invalidateViews();
						pd.dismiss();
					}
				};
				runOnUiThread(run);

			}
		});
		nms.execute("whatever");
	}

	@Override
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
			refreshNews();
			return true;
		case R.id.action_settings:
			Intent intent = new Intent(this, ReaderPreferenceActivity.class);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Shows the progress dialog, sleeps five seconds in doInBackground so the UI thread stays
	 * free, then dismisses the dialog in onPostExecute.
	 */
	private void refreshNews() {
		new AsyncTask<Void, Void, Void>(){

			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(NewsList.this);
				pd.setTitle("Gettings news...");
				pd.setMessage("Please wait.");
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				pd.show();
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				try {
					Thread.sleep(5*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}
			
			protected void onPostExecute(Void result) {
				if(pd!=null){
					pd.dismiss();
				}
			}
			
		}.execute((Void) null);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public int getCount() {
		return newsitems.size();
	}

	@Override
	public Object getItem(int position) {
		return this;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Reuses convertView when one is given and otherwise inflates a new row. It then fills in the
	 * headline, source and date for the item at this position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View newslistItem = convertView;

		if (newslistItem == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			newslistItem = inflater.inflate(R.layout.newisteminlist, null);
		}

		TextView headline = (TextView) newslistItem.findViewById(R.id.newsiteminlist_headline);
		TextView source = (TextView) newslistItem.findViewById(R.id.newsiteminlist_source);
		TextView datecreated = (TextView) newslistItem.findViewById(R.id.newsiteminlist_date);
		NewsItem item = newsitems.get(position);
		headline.setText(item.getHeadLine());
		source.setText(item.getSource());

		// Storing the item on the row lets the click listener read whatever item the recycled row
		// currently shows, not the one it was first built for.
		newslistItem.setTag(item);
		datecreated.setText(item.getCreated().toGMTString());
		newslistItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the tapped row's pixel width in a static Database field before the reader
				// opens.
				Database.currentWidth = v.getWidth();
				NewsItem item = (NewsItem) v.getTag();
				viewNews(item);

			}
		});
		
		newslistItem.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				onLongClicks++;
				// The count runs 1, 2, 3 and then 4, which passes 3, so the fourth long press
				// starts the auto view and resets the count to 0.
				if(onLongClicks>3){
					onLongClicks = 0;



					Runnable r = new Runnable() {

						@Override 
						public void run() {
							startAutoView();
						}
					};
					// A separate thread is needed because startAutoView sleeps between items.
					Thread t = new Thread(r);
					t.start();
				}
				// Consumed, so a long press does not also open the row's item.
				return true;
			}


		});

		return newslistItem;
	}

	

	/**
	 * The item travels as a Serializable extra under "SELECTEDNEWS", which ReadNewsMainActivity
	 * reads back with getSerializableExtra.
	 */
	protected void viewNews(NewsItem item) {
		Intent intent = new Intent(NewsList.this, ReadNewsMainActivity.class);
		intent.putExtra("SELECTEDNEWS", item);
		startActivity(intent);
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

}
