/*
 * The fragment behind the "Read News" tab. It keeps the inflated root so that newsFetched can find
 * the nested ReadView and redraw it once the article has loaded.
 */
package com.alnoren.cantonewsreaderfree;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class ReadNewsFragment extends Fragment {
	private LinearLayout fragmentView;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentView =  (LinearLayout) inflater.inflate(R.layout.readnewsfragment, container, false);
		return fragmentView;
	}

	/**
	 * Needs onCreateView to have run first, because fragmentView is null until then.
	 */
	public void newsFetched() {
		fragmentView.invalidate();

		// Depends on the layout nesting root, then LinearLayout, then ScrollView, then ReadView,
		// each as the first child. Reordering the layout breaks these casts.
		LinearLayout contentLayout = (LinearLayout)fragmentView.getChildAt(0);
		ScrollView scrollView = (ScrollView)contentLayout.getChildAt(0);
		ReadView readView = (ReadView)scrollView.getChildAt(0);
		readView.invalidate();
	}
	
	
	
	
	
}
