/*
 * Tests CardLink, a chain of CardMeta cards linked both ways, each card holding CardMetaAtom
 * entries, and the CardLinkMap that keeps links by id. The helpers build cards from article ids.
 * Each test covers one change to a link: indexing across cards, appending and adding before the
 * head, reset, removal by article id, the "-1" end marker, the lookup from template number, and
 * the map. check() is expected to hold after each change.
 */
package com.dormevio.zhiyue.android.model.meta.card;

import static org.junit.Assert.*;

import com.dormevio.zhiyue.android.model.meta.article.Article;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class CardLinkTest {

	/**
	 * Each atom gets "item" plus the article id as its atom id, and the article id as given; the
	 * card's size is the number of ids.
	 */
	private static CardMeta card(String... ids) {
		CardMeta meta = new CardMeta(ids.length);
		for (String id : ids) {
			Article article = new Article(id, "item" + id, "title " + id, 0L, null, null, null, null, 0, null);
			meta.add(new CardMetaAtom("item" + id, article, null));
		}
		return meta;
	}

	/**
	 * A new link with id "clip", and the cards appended in order.
	 */
	private static CardLink link(CardMeta... cards) {
		CardLink link = new CardLink("clip");
		link.append(Arrays.asList(cards));
		return link;
	}

	/** The list screens read atoms by a flat position over all cards. */
	@Test
	public void flatPositionCrossesCards() {
		CardLink link = link(card("a", "b", "c"), card("d", "e", "f", "g"));
		assertEquals(7, link.atomSize());
		// size counts cards and atomSize counts atoms, here 2 cards and 3 + 4 atoms.
		assertEquals(2, link.size());
		assertEquals("a", link.getAtom(0).getArticleId());
		// The first card holds positions 0 to 2, so position 5 is index 2 of the second card, "f".
		assertEquals("f", link.getAtom(5).getArticleId());
		assertEquals("g", link.getAtom(6).getArticleId());
		assertTrue(link.check());
		try {
			// 7 equals atomSize, the first position past the end.
			link.getAtom(7);
			fail("position past the last atom");
		} catch (IndexOutOfBoundsException expected) {
		}
	}

	/** A "more" page goes after the last card, a liked article before the first, in order. */
	@Test
	public void appendAndAddBeforeHeadKeepOrderAndCount() {
		CardLink link = link(card("a"));
		link.append(Arrays.asList(card("b", "c")));
		link.addBeforeHead(Arrays.asList(card("x"), card("y")));
		assertEquals(Arrays.asList("x", "y", "a", "b", "c"), link.articleIds());
		assertEquals(5, link.atomSize());
		assertTrue(link.check());
		// The back link of the first card's next card points to the head again after cards are put
		// in front.
		assertSame(link.first(), link.first().getNext().getPre());
		assertEquals("itemb", link.getAtom("itemb").getAtomId());
		assertNull(link.getAtom("itemz"));
	}

	/** A reload empties the link and its count before the new first page goes in. */
	@Test
	public void resetClearsCount() {
		CardLink link = link(card("a", "b"), card("c"));
		link.reset();
		assertEquals(0, link.atomSize());
		assertNull(link.first());
		link.addBeforeHead(Arrays.asList(card("d")));
		assertEquals(1, link.atomSize());
		assertEquals(Collections.singletonList("d"), link.articleIds());
		assertTrue(link.check());
	}

	@Test
	public void removeAtomTakesOneAndUnlinksEmptyCard() {
		CardLink link = link(card("a", "b"), card("c"), card("d"));
		// removeAtom takes an article id; the card "a" came from still holds "b", so the card
		// count stays at 3.
		link.removeAtom("a");
		assertEquals(3, link.atomSize());
		assertEquals(3, link.size());
		// "c" was alone in its card, so that card is unlinked and 2 cards remain.
		link.removeAtom("c");
		assertEquals(Arrays.asList("b", "d"), link.articleIds());
		assertEquals(2, link.size());
		assertSame(link.first(), link.first().getNext().getPre());
		// An id no card holds changes nothing.
		link.removeAtom("nothing");
		assertEquals(2, link.atomSize());
		assertTrue(link.check());
	}

	/** Unliking the first two liked articles (one card each): no empty card may stay in front. */
	@Test
	public void removingHeadCardsTwiceLeavesNoEmptyCard() {
		CardLink link = link(card("a"), card("b"), card("c"));
		link.removeAtom("a");
		// The emptied head card is unlinked, so the new head has no previous card.
		assertNull(link.first().getPre());
		link.removeAtom("b");
		assertEquals(1, link.size());
		assertEquals("c", link.first().getData().get(0).getArticleId());
		assertEquals("c", link.getAtom(0).getArticleId());
	}

	@Test
	public void onlyMinusOneMeansNoMore() {
		CardLink link = new CardLink("clip");
		assertFalse(link.noMore());
		// Any value other than "-1", and the unset value before it, means more pages follow.
		link.setNext("120");
		assertFalse(link.noMore());
		link.setNext("-1");
		assertTrue(link.noMore());
	}

	@Test
	public void showTypeByTemplateNumber() {
		assertEquals(CardLink.ShowType.GRID, CardLink.ShowType.getType(4, CardLink.ShowType.CARD));
		// Template 4 gives GRID over the CARD default, and -1 gives back the default passed in.
		assertEquals(CardLink.ShowType.SPTOPIC, CardLink.ShowType.getType(-1, CardLink.ShowType.SPTOPIC));
	}

	@Test
	public void mapGrabCreatesOnceAndReuses() {
		// grab makes the link on the first call and returns the same instance after that.
		CardLinkMap map = new CardLinkMap(4);
		CardLink link = map.grab("c1");
		assertEquals("c1", link.getId());
		assertSame(link, map.grab("c1"));
		map.remove("c1");
		assertNull(map.get("c1"));
	}
}
