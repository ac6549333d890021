/*
 * Checks that MetaParser turns broken, null or wrongly shaped JSON into DataParserException, and
 * parses a well-formed column array.
 */
package com.dormevio.zhiyue.android.api.model.parser;

import static org.junit.Assert.*;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import org.junit.Test;

public class MetaParserTest {

	final MetaParser parser = new MetaParser(new JsonParser());

	/**
	 * fail throws an AssertionError, which the catch does not take, so the case passes only when
	 * the parser itself throws DataParserException; array picks toAppColumns, otherwise
	 * toClipItems.
	 */
	private void assertFails(String json, boolean array) {
		try {
			if (array) {
				parser.toAppColumns(json);
			} else {
				parser.toClipItems(json);
			}
			fail("parsed: " + json);
		} catch (DataParserException expected) {
		}
	}

	/** Broken, missing or wrongly shaped answers from the portal come out as DataParserException. */
	@Test
	public void badJsonGivesDataParserException() throws DataParserException {
		assertFails("{\"clip\": {", false);
		assertFails(null, false);
		assertFails("[1, 2]", false);
		// An object where toAppColumns needs an array fails, while a column entry without "type"
		// still parses, giving 2 entries.
		assertFails("{\"itemId\": \"1\"}", true);
		assertEquals(2, parser.toAppColumns("[{\"itemId\":\"1\",\"type\":2},{\"itemId\":\"2\"}]").size());
	}
}
