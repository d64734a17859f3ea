/*
 * Cuts a 30-byte text into 20-byte pages, where every page but the first starts with "<" and every
 * page but the last ends with ">". With the index, each page also begins with 7 bytes such as
 * "(01/03)". The pages then hold 7+12+1, 7+1+11+1 and 7+1+7 bytes, so the 30 letters split as 12,
 * 11 and 7.
 */
package VelnoRo;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import org.junit.Test;

/** Pages of 20 bytes, prefix "<" and suffix ">". */
public class LongMsgCutTest {

	private static final byte[] TEXT = "abcdefghijklmnopqrstuvwxyz0123".getBytes();

	private static LongMsgCut cut(String withPageIndex, String maxPage, byte[] text) throws Exception {
		TestIni.init("WithPrevPage=<", "WithNextPage=>", "PageSpaceAscii=20", "WithPageIndex=" + withPageIndex,
				"MaxPage=" + maxPage);
		LongMsgCut cut = new LongMsgCut(text.length, text);
		assertEquals(0, withPageIndex.equals("1") ? cut.CutWithPageIndex() : cut.CutWithoutPageIndex());
		return cut;
	}

	private static void assertPages(LongMsgCut cut, String... pages) {
		assertEquals(pages.length, cut.GetNewMsgCount());
		for (int i = 0; i < pages.length; i++) {
			// ISO-8859-1 maps each byte to one char, so the string's length equals the page's byte
			// count.
			assertEquals(pages[i], new String(cut.GetNewMsgContent(i), StandardCharsets.ISO_8859_1));
			assertEquals(pages[i].length(), cut.GetNewMsgLen(i));
		}
	}

	@Test
	public void cutsWithThePageIndex() throws Exception {
		assertPages(cut("1", "9", TEXT), "(01/03)abcdefghijkl>", "(02/03)<mnopqrstuvw>", "(03/03)<xyz0123");
	}

	@Test
	public void cutsWithoutThePageIndex() throws Exception {
		// Without the index, the 30 bytes split as 19 and 11.
		assertPages(cut("0", "9", TEXT), "abcdefghijklmnopqrs>", "<tuvwxyz0123");
	}

	@Test
	public void leavesAHalfCharacterForTheNextPage() throws Exception {
		// The pair 0xB0 0xA1 would straddle the end of the first page, so it moves whole to the
		// second. The first page therefore carries 11 letters in 19 bytes, and only the page
		// holding the pair gets format 15.
		byte[] text = "abcdefghijk\u00b0\u00a1lmnopqrstu".getBytes(StandardCharsets.ISO_8859_1);
		LongMsgCut cut = cut("1", "9", text);
		assertPages(cut, "(01/02)abcdefghijk>", "(02/02)<\u00b0\u00a1lmnopqrstu");
		assertEquals(0, cut.GetNewMsgFormat(0));
		assertEquals(15, cut.GetNewMsgFormat(1));
	}

	@Test
	public void maxPageCapsThePages() throws Exception {
		// MaxPage 2 drops the third page, and the index counts only the pages that are kept.
		assertPages(cut("1", "2", TEXT), "(01/02)abcdefghijkl>", "(02/02)<mnopqrstuvw>");
	}

	@Test
	public void refusesALengthThatIsNotTheContents() {
		assertEquals(-1, new LongMsgCut(5, TEXT).CutWithPageIndex());
		assertEquals(-1, new LongMsgCut(5, TEXT).CutWithoutPageIndex());
	}
}
