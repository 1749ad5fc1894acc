/*
 * Shows the words of the news item from the activity's SELECTEDNEWS extra as a list, acting as its
 * own ListAdapter. Tokens from the headline and then the body go into one list. The list skips
 * empty tokens, tokens whose Chinese text equals their Jyutping, and any Chinese text already
 * listed. Each row shows the Chinese in blue, the Jyutping in red and the English. The list is
 * built in onCreateView if the item is already fetched, or later through newsFetched.
 */
package com.alnoren.cantonewsreaderfree;

import android.app.Fragment;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alnoren.cantonews.data.NewsItem;
import com.alnoren.cantonews.data.Token;

import java.util.ArrayList;
import java.util.List;

public class WordlistFragment extends Fragment implements ListAdapter {
	
	private NewsItem item;
	
	private ListView wordlist;

	/**
	 * Distinct tokens in first-seen order; getCount and getView read it by position.
	 */
	private ArrayList<Token> tokens = new ArrayList<Token>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		this.item = (NewsItem) this.getActivity().getIntent().getSerializableExtra("SELECTEDNEWS");
		
		if (this.item.isFetched() == true) {
			this.buildTokenList();
		}
		
		View rootView = inflater.inflate(R.layout.wordlistlayout, container, false);

		this.wordlist = (ListView) rootView.findViewById(R.id.wordlistlistview);
		this.wordlist.setAdapter(this);
		
		// Building again here adds nothing new, since addToken rejects Chinese text already in the
		// list; invalidateViews then redraws the rows.
		if (this.wordlist != null && this.item.isFetched() == true) {
			this.buildTokenList();
			this.wordlist.invalidateViews();
		}

		return rootView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public int getCount() {
		return this.tokens.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	/**
	 * Reuses the recycled row when one is given and fills its three text views from the token at
	 * this position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View wordCell = convertView;

		if (wordCell == null) {
			LayoutInflater inflater = (LayoutInflater) this.getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			wordCell = inflater.inflate(R.layout.wordlistcelllayout, null);
		}

		Token t = this.tokens.get(position);

		TextView chineseTextView = (TextView) wordCell.findViewById(R.id.chineseTextWordList);

		chineseTextView.setTextColor(Color.BLUE);
		
		chineseTextView.setText(t.getChineseText());

		TextView jyutpingTextView = (TextView) wordCell.findViewById(R.id.jyutpingWorstList);

		jyutpingTextView.setTextColor(Color.RED);
		jyutpingTextView.setText(t.getJyutping());

		TextView engTextView = (TextView) wordCell.findViewById(R.id.englishWordList);
		engTextView.setText(t.getEnglish());

		return wordCell;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	/**
	 * Observers are not kept, so changes to tokens are shown through invalidateViews rather than
	 * data-set notifications.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	/**
	 * Rows are for reading only. Because areAllItemsEnabled is false, ListView asks this for each
	 * row, and false makes none clickable.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	
	
	/**
	 * Does nothing until onCreateView has set the list view.
	 */
	public void newsFetched() {
		if (this.wordlist != null) {
			this.buildTokenList();

			this.wordlist.invalidateViews();
		}
	}
	
	private void addTokenList(List<Token> list) {

		for (Token tok : list) {
			this.addToken(tok);
		}
	}
	
	private void addToken(Token tok) {

		String chineseText = tok.getChineseText();
		String jyutping = tok.getJyutping();

		// The duplicate check scans the whole list, so building takes time quadratic in the number
		// of distinct words.
		if (chineseText.equals(jyutping) == false && chineseText.length() != 0) {
			for (Token t : this.tokens) {
				if (t.getChineseText().equals(chineseText)) {
					return;
				}
			}

			this.tokens.add(tok);
		}
	}
	
	private void buildTokenList() {

		this.addTokenList(this.item.getHeadlineTokens());
		this.addTokenList(this.item.getBodyTokens());
	}

}
