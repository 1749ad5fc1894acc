package com.alnoren.cantonewsreaderfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alnoren.cantonews.data.NewsItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTestBase {

	/**
	 * Reads the text of one child view in a given visible row of the list.
	 */
	private static String text(ListView rows, int row, int id) {
		return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void startShowsFeaturesOnceThenOneRowPerArticle() throws Exception {
		NewsList list = launch();
		Dialog features = ShadowDialog.getShownDialogs().get(0);
		assertEquals("New Features", shadowOf(features).getTitle());
		// Choosing to test later closes the dialog at once.
		features.findViewById(R.id.no_ill_test_later).performClick();
		assertFalse(features.isShowing());

		ListView rows = (ListView) list.findViewById(R.id.news_list);
		waitFor(() -> rows.getChildCount() == 3);
		assertEquals(3, rows.getAdapter().getCount());
		// Rows follow the site's article order, so row 2 shows the third article's headline.
		assertEquals(site.getArticles().get(2)[0], text(rows, 2, R.id.newsiteminlist_headline));
		assertEquals("Apple Daily", text(rows, 2, R.id.newsiteminlist_source));
		assertTrue(text(rows, 2, R.id.newsiteminlist_date).endsWith("GMT"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// A second launch shows only the progress dialog: the features dialog doesn't come back,
		// so after the reset one dialog has been shown.
		ShadowDialog.reset();
		launch();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void unreachableListLeavesItEmptyAndClosesTheDialog() throws Exception {
		// With the site stopped, requests still go to its port and fail, so the list stays empty
		// and the dialog still closes.
		site.stop();
		NewsList list = launch();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, ((ListView) list.findViewById(R.id.news_list)).getAdapter().getCount());
	}

	@Test
	public void refreshShowsItsProgressDialogForAboutFiveSeconds() throws Exception {
		NewsList list = launch();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		shadowOf(list).clickMenuItem(R.id.action_refresh_news);
		Dialog refresh = ShadowDialog.getLatestDialog();
		// Still showing after three seconds; waitFor then allows several more seconds for it to
		// close.
		Thread.sleep(3000);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(refresh.isShowing());
		waitFor(() -> !refresh.isShowing());
	}

	@Test
	public void fourthLongClickStartsAutoViewFromTheFirstArticle() throws Exception {
		NewsList list = launch();
		ListView rows = (ListView) list.findViewById(R.id.news_list);
		waitFor(() -> rows.getChildCount() == 3);
		shadowOf(list).clearNextStartedActivities();
		// Three long clicks start nothing, even after 200 ms of pending work has run.
		for (int click = 1; click <= 3; click++) {
			rows.getChildAt(click - 1).performLongClick();
		}
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(list).peekNextStartedActivity());

		// The fourth long click, here on the third row, starts auto view with the first article,
		// not the row clicked.
		rows.getChildAt(2).performLongClick();
		waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		Intent opened = shadowOf(list).getNextStartedActivity();
		assertEquals(site.getArticles().get(0)[0], ((NewsItem) opened.getSerializableExtra("SELECTEDNEWS")).getHeadLine());
	}

}
