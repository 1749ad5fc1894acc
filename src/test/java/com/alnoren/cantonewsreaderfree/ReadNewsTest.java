package com.alnoren.cantonewsreaderfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alnoren.cantonews.data.Database;
import com.alnoren.cantonews.data.NewsItem;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ReadNewsTest extends AppTestBase {

	/**
	 * Colour that the probe pixel must show once the article image has been drawn.
	 */
	private static final int IMAGE_COLOUR = 0xffe6781e;

	private Activity reader;
	private ReadView view;
	private Bitmap bitmap;

	/** Records the texts a draw writes, with where and how large. */
	static class Recorder extends Canvas {
		final List<String> texts = new ArrayList<String>();
		/**
		 * Runs parallel to texts: x, baseline y and text size for the drawing at the same index.
		 */
		final List<float[]> where = new ArrayList<float[]>();

		Recorder(Bitmap bitmap) {
			super(bitmap);
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
			where.add(new float[] { x, y, paint.getTextSize() });
			super.drawText(text, x, y, paint);
		}

		/**
		 * Takes the last drawing of a repeated text; 天文台 is drawn in the headline and again in the
		 * body, so this returns the body's one.
		 */
		float[] last(String text) {
			return where.get(texts.lastIndexOf(text));
		}
	}

	/** Taps the first row of the list and waits until the article and its image are drawn. */
	@Before
	public void openFirstArticle() throws Exception {
		NewsList list = launch();
		// The new-features dialog opens on every fresh start and is dismissed first.
		ShadowDialog.getShownDialogs().get(0).dismiss();
		ListView rows = (ListView) list.findViewById(R.id.news_list);
		waitFor(() -> rows.getChildCount() == 3);
		// Clears earlier starts so the next started activity is the one the row click opens.
		shadowOf(list).clearNextStartedActivities();
		rows.getChildAt(0).performClick();
		reader = start(shadowOf(list).getNextStartedActivity());
		view = (ReadView) ((ViewGroup) reader.findViewById(R.id.scrollview_text)).getChildAt(0);
		// Sized like the view, so a draw covers the whole article and the probe pixel lies inside
		// it.
		bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Redraws until the image is in place at half the width, 60 pixels down, so tests don't
		// see a layout that moves once the image arrives.
		waitFor(() -> {
			draw();
			return bitmap.getPixel(view.getWidth() / 2, 60) == IMAGE_COLOUR;
		});
	}

	private Recorder draw() {
		Recorder recorder = new Recorder(bitmap);
		view.draw(recorder);
		return recorder;
	}

	/**
	 * Sends only ACTION_UP at the view's screen position plus a drawn point; +3 in x and -3 in y
	 * move from a text's start and baseline into its glyph.
	 */
	private void tap(float[] at) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
				location[0] + at[0] + 3, location[1] + at[1] - 3, 0));
	}

	private String text(int id) {
		return ((TextView) reader.findViewById(id)).getText().toString();
	}

	@Test
	public void articleIsReadTokenizedAndDrawnUnderItsImage() {
		assertEquals("Read News", reader.getActionBar().getTabAt(0).getText());
		assertEquals("Wordlist", reader.getActionBar().getTabAt(1).getText());
		// Headline tokens, then body tokens, each drawn once: 17 texts, punctuation included.
		assertEquals(List.of("天文台", "發出", "暴雨", "警告", "天文台", "今日", "早上", "發出", "黃色", "暴雨",
				"警告", "，", "市民", "出入", "要", "小心", "。"), draw().texts);
		// The body's 天文台 must start below the image; with a width of 400 its baseline must lie
		// below y 240.
		assertTrue(draw().last("天文台")[1] > 240 * view.getWidth() / 400);
	}

	@Test
	public void menuOpensSettingsAndConsumesRefresh() {
		shadowOf(reader).clickMenuItem(R.id.action_settings);
		assertEquals(ReaderPreferenceActivity.class.getName(),
				shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
		// Refresh is consumed, returning true, but starts no activity here.
		assertTrue(reader.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh_news)));
		assertEquals(null, shadowOf(reader).getNextStartedActivity());
	}

	@Test
	public void tapOnAWordShowsItsDefinitionAndOnACharacterThatCharactersOwn() {
		// Tapping a word opens a definition box that draws its characters, jyutping and English
		// senses, and raises the looked-up count to 1.
		tap(draw().last("暴雨"));
		Recorder box = draw();
		assertTrue(box.texts.containsAll(List.of("暴", "雨", "bou6 jyu5", "rainstorm", "torrential rain")));
		assertEquals(" Words looked up: 1", text(R.id.number_of_words_lookedup));

		// Tapping a character inside the box shows that character's own entry, without the word's
		// senses.
		tap(box.last("雨"));
		Recorder character = draw();
		assertTrue(character.texts.containsAll(List.of("jyu5", "rain")));
		assertFalse(character.texts.contains("rainstorm"));

		// A tap near the top left, away from the box, closes it.
		tap(new float[] { 5, 10 });
		assertFalse(draw().texts.contains("jyu5"));

		// Tapping the comma opens nothing: only the 17 article texts are drawn and the count stays
		// at 1.
		tap(draw().last("，"));
		assertEquals(17, draw().texts.size());
		assertEquals(" Words looked up: 1", text(R.id.number_of_words_lookedup));
	}

	@Test
	public void wordlistTabListsEachDistinctWordHeadlineFirst() throws Exception {
		reader.getActionBar().selectTab(reader.getActionBar().getTabAt(1));
		waitFor(() -> reader.findViewById(R.id.wordlistlistview) != null);
		ListView words = (ListView) reader.findViewById(R.id.wordlistlistview);
		// 11 words: of the 17 tokens, the repeats 天文台, 發出, 暴雨 and 警告 are listed once and the two
		// punctuation marks not at all.
		assertEquals(11, words.getAdapter().getCount());
		waitFor(() -> words.getChildCount() > 0);
		ViewGroup first = (ViewGroup) words.getChildAt(0);
		assertEquals("天文台", ((TextView) first.getChildAt(0)).getText());
		assertEquals("tin1 man4 toi4", ((TextView) first.getChildAt(1)).getText());
		assertEquals("observatory/the Hong Kong Observatory", ((TextView) first.getChildAt(2)).getText());
	}

	@Test
	public void loadingDialogClosesOnAPageWithNoArticleAndWithTheReader() throws Exception {
		NewsItem noArticle = new NewsItem();
		noArticle.setUrl("http://hkm.appledaily.com/list.php");
		// A list page URL holds no article, so the scrape ends without marking the item fetched.
		start(new Intent(reader, ReadNewsMainActivity.class).putExtra("SELECTEDNEWS", noArticle));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(noArticle.isFetched());

		// A site that never answers holds the next article's scrape until the reader is gone.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyPort", "" + silent.getLocalPort());
			ActivityController<ReadNewsMainActivity> closing = Robolectric.buildActivity(ReadNewsMainActivity.class,
					new Intent(reader, ReadNewsMainActivity.class).putExtra("SELECTEDNEWS", noArticle)).setup();
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			// Destroying the activity while the scrape hangs must still close its loading dialog.
			closing.destroy();
			assertFalse(loading.isShowing());
		}
		// Gives background work time to finish and runs what it posted to the main looper before
		// the test ends.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void redrawsAddToTodaysReadingTimeButLongGapsDoNot() throws Exception {
		// 10 ms short of five minutes, so two draws 20 ms apart push the total past five minutes,
		// updating the label and showing a toast.
		Database.Instance(reader).setMillisReadToday(5 * 60 * 1000 - 10);
		draw();
		Thread.sleep(20);
		draw();
		assertEquals("Minutes read today: 5", text(R.id.time_passed_reading));
		assertEquals("You have studied 5 minutes today", ShadowToast.getTextOfLatestToast());

		long total = Database.Instance(reader).getMillisReadToday();
		// Backdating the last draw by 16 seconds makes this draw a long gap, which must not add to
		// the total.
		ReflectionHelpers.setField(view, "lastDrawTime", System.currentTimeMillis() - 16 * 1000);
		draw();
		assertEquals(total, Database.Instance(reader).getMillisReadToday());
	}

	@Test
	public void pinchScalesTheTextAndSeparateWordsSpacesThem() {
		float[] before = draw().last("今日");
		// Spans 200, then 240, 300, 360: the text size grows by 360 / 240 = 1.5, measured from the
		// first move, so a size of 20 becomes 30.
		pinch(200, 240, 300, 360);
		float[] after = draw().last("今日");
		assertEquals(before[2] * 360 / 240, after[2], 0.01f);

		PreferenceManager.getDefaultSharedPreferences(reader).edit().putBoolean("separate_words", true).commit();
		// With separate_words on, the same word is drawn further right, as spacing is added
		// between words.
		assertTrue(draw().last("今日")[0] > after[0]);
	}

	/** Two fingers down at the first span, then moved apart to the others. */
	private void pinch(float... spans) {
		MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[2];
		for (int i = 0; i < 2; i++) {
			fingers[i] = new MotionEvent.PointerProperties();
			fingers[i].id = i;
			fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
		}
		for (int step = 0; step < spans.length; step++) {
			MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
			for (int i = 0; i < 2; i++) {
				at[i] = new MotionEvent.PointerCoords();
				// Both fingers sit on one line at y 200, centred on the view and spans[step]
				// apart.
				at[i].x = view.getWidth() / 2 + (i == 0 ? -1 : 1) * spans[step] / 2;
				at[i].y = 200;
			}
			// The first event puts the second finger, pointer index 1, down; every later event
			// moves both fingers 20 ms apart.
			int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
					: MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(0, step * 20, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
		}
	}

}
