package com.alnoren.cantonewsreaderfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTestBase {

	@Test
	public void startShowsFeaturesOnceThenOneRowPerArticle() throws Exception {
		NewsList list = launch();
		Dialog features = ShadowDialog.getShownDialogs().get(0);
		assertTrue(features.isShowing());
		features.findViewById(R.id.no_ill_test_later).performClick();
		assertFalse(features.isShowing());

		ListView rows = (ListView) list.findViewById(R.id.news_list);
		waitFor(() -> rows.getChildCount() == 3);
		TextView headline = (TextView) rows.getChildAt(0).findViewById(R.id.newsiteminlist_headline);
		assertEquals(site.getArticles().get(0)[0], headline.getText().toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

}
