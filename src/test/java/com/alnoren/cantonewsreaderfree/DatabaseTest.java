/*
 * Checks Database's tokenizer and its daily reading total, each on a fresh singleton that
 * AppTestBase resets before every test. The tokenizer cases expect the longest dictionary match to
 * win and characters with no entry to come out as tokens of their own that can't be looked up.
 */
package com.alnoren.cantonewsreaderfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.preference.PreferenceManager;

import com.alnoren.cantonews.data.Database;
import com.alnoren.cantonews.data.NewsItem;
import com.alnoren.cantonews.data.Token;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DatabaseTest extends AppTestBase {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Keeps only the Chinese text of each token, in order, so a whole tokenization compares as one
	 * list.
	 */
	private static List<String> texts(List<Token> tokens) {
		List<String> texts = new ArrayList<String>();
		for (Token token : tokens) {
			texts.add(token.getChineseText());
		}
		return texts;
	}

	@Test
	public void tokenizeTakesTheLongestWordAndMarksCharactersWithNoEntry() {
		NewsItem item = new NewsItem();
		item.setHeadLine("政府宣布增加公共房屋");
		item.setBody("未來五年，");
		Database.Instance(context).tokenizeItem(item, context);

		// 公共房屋 comes out as one token, not split into shorter words, because the longest entry
		// that matches is taken.
		assertEquals(List.of("政府", "宣布", "增加", "公共房屋"), texts(item.getHeadlineTokens()));
		assertEquals("gung1 gung6 fong4 uk1", item.getHeadlineTokens().get(3).getJyutping());
		assertEquals(List.of("未來", "五", "年", "，"), texts(item.getBodyTokens()));
		// The full-width comma has no dictionary entry, so its token is marked as not look-up-able
		// and lookUpTerm gives null for it.
		assertFalse(item.getBodyTokens().get(3).isCanBeLookedUp());
		assertNull(Database.Instance(context).lookUpTerm("，"));
	}

	@Test
	public void aNewWeekdayStartsANewTotal() {
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		Database.Instance(context).setMillisReadToday(60 * 1000);
		// today % 7 + 1 is the next weekday, so it always differs from today: Saturday 7 gives 1,
		// Sunday 1 gives 2.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("lastread", today % 7 + 1).commit();

		// Because the stored weekday differs, the 60,000 ms already read are dropped and the total
		// restarts at 1000; the second call then adds to 2000, so the new day counts as today.
		assertEquals(1000, Database.Instance(context).increaseReadToday(1000));
		assertEquals(2000, Database.Instance(context).increaseReadToday(1000));
	}

}
