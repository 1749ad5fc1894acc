package com.alnoren.cantonewsreaderfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alnoren.cantonews.data.NewsItem;
import com.alnoren.cantonews.data.Token;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: launches the manifest's launcher activity in Robolectric, against
 * the stand-in news site, and prints what the screen shows: the new-features dialog, the news rows,
 * then the first article opened, with its words and their jyutping. Not part of the test run.
 */
public class StartApp extends AppTestBase {

	/** Prints the texts of a screen's views, depth first. */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}

	@Test
	public void start() throws Exception {
		NewsList list = launch();
		Dialog features = ShadowDialog.getShownDialogs().get(0);
		System.out.println("== Dialog: " + shadowOf(features).getTitle());
		print(features.getWindow().getDecorView(), "  ");
		features.findViewById(R.id.no_ill_test_later).performClick();

		ListView rows = (ListView) list.findViewById(R.id.news_list);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> rows.getChildCount() == rows.getAdapter().getCount());
		System.out.println("== News list: " + rows.getChildCount() + " rows");
		for (int i = 0; i < rows.getChildCount(); i++) {
			print(rows.getChildAt(i), i + 1 + ". ");
		}

		rows.getChildAt(0).performClick();
		Activity reader = start(shadowOf(list).getNextStartedActivity());
		NewsItem item = (NewsItem) reader.getIntent().getSerializableExtra("SELECTEDNEWS");
		waitFor(item::isFetched);
		System.out.println("== Reading: " + reader.getActionBar().getTabAt(0).getText() + " | "
				+ reader.getActionBar().getTabAt(1).getText());
		System.out.println(item.getHeadLine());
		StringBuilder words = new StringBuilder();
		for (Token token : item.getHeadlineTokens()) {
			words.append(token.getChineseText()).append(" (").append(token.getJyutping()).append(")  ");
		}
		words.append("\n");
		for (Token token : item.getBodyTokens()) {
			words.append(token.getChineseText());
			words.append(token.isCanBeLookedUp() ? " (" + token.getJyutping() + ")  " : "  ");
		}
		System.out.println(words);
	}

}
