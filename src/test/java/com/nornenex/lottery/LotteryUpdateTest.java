/*
 * Runs the update code against the local draw server that SitesStandIn starts for the whole class
 * and routes the JVM's HTTP to. It covers page parsing for two site formats, the walk over history
 * pages, the refusal of a batch with an out-of-range code, and the bin file round trip.
 */
package com.nornenex.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules under the update: the two parsers, the page walk, the bin file and the range check. */
public class LotteryUpdateTest {
	private static SitesStandIn sites;

	@BeforeClass
	public static void startSites() throws Exception {
		sites = new SitesStandIn();
	}

	@AfterClass
	public static void stopSites() {
		sites.stop();
	}

	@SuppressWarnings("deprecation")
	private static void assertDraw(String[] expected, LotteryData draw) {
		assertEquals(Integer.parseInt(expected[1]), draw.term);
		assertEquals(Date.parse(expected[0].replace("-", "/")), draw.date);
		Byte[] codes = new Byte[expected.length - 2];
		for (int i = 0; i < codes.length; i++) {
			codes[i] = Byte.valueOf(expected[i + 2]);
		}
		assertEquals(Arrays.asList(codes), draw.codes);
	}

	@Test
	public void eachParserReadsAPageOfItsSiteDownToTheTermLimit() throws Exception {
		List<LotteryData> ssq = LotteryDataFactory.parseDataFromZhcwHistory(1, 1, 0);
		assertEquals(5, ssq.size());
		assertDraw(sites.newest("ssq"), ssq.get(0));
		// A term limit cuts the page's 5 draws to 3.
		assertEquals(3, LotteryDataFactory.parseDataFromZhcwHistory(1, 1, 2013053).size());

		List<LotteryData> dlt = LotteryDataFactory.parseDataFromZhtcwHistory(4, 1, 0);
		assertEquals(5, dlt.size());
		assertDraw(sites.newest("dlt"), dlt.get(0));
		assertDraw(sites.lines("dlt").get(4).split(" "), dlt.get(4));
		// The dlt site gives terms in the shorter form, so its limit is 13054.
		assertEquals(2, LotteryDataFactory.parseDataFromZhtcwHistory(4, 1, 13054).size());
	}

	/**
	 * The timeout stops a parse that would not end.
	 */
	@Test(timeout = 10000)
	public void aTagWithAPathInItStillOpensAndAReadErrorEndsTheParse() {
		ZgtcwParser parser = new ZgtcwParser(new StringReader("<table><tr><td>x</td></tr></table>"
				+ "<table background=\"/img/bg.gif\"><tr><td><table><tr><td>y</td></tr></table><table>"
				+ "<tr><td>h</td></tr><tr><td>h</td></tr>"
				+ "<tr><td>13055</td><td>2013-05-12</td><td><b><font>01 02</font></b></td></tr>"
				+ "</table></td></tr></table>"));
		parser.startParse();
		assertEquals(1, parser.getData().size());
		assertEquals(13055, parser.getData().get(0).term);

		ZcwParser broken = new ZcwParser(new Reader() {
			@Override
			public int read(char[] buf, int off, int len) throws IOException {
				throw new IOException("connection reset");
			}

			@Override
			public void close() {
			}
		});
		try {
			// A read error comes out as a RuntimeException whose cause is the IOException.
			broken.startParse();
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof IOException);
		}
	}

	@Test
	public void theFactoryWalksPagesToAKnownTermOrAnEmptyPage() {
		// Term 0 walks pages until an empty one and collects all 7 draws. From 13049 the walk
		// stops at that term, so the oldest result is 13050.
		assertEquals(7, LotteryDataFactory.getLattestDataFromWeb(2, 0).size());
		List<LotteryData> newer = LotteryDataFactory.getLattestDataFromWeb(7, 13049);
		assertEquals(6, newer.size());
		assertEquals(13050, newer.get(5).term);
	}

	@Test
	public void aBatchWithACodeOutOfRangeAddsNothing() throws Exception {
		// The newest eexw draw gets code 23, and the whole update is refused with -1, keeping none
		// of the other draws. The added line stays in the shared folder for the rest of the class.
		sites.addNewest("eexw", "2013-05-15 13056 01 02 03 04 23");
		CommonLottery lot = CommonLottery.generateLottery(8);
		assertEquals(-1, lot.updateData());
		assertEquals(0, lot.getLotCount());
	}

	@Test
	public void aBinFileLoadsBackTheSameAndABadOneDoesNotLoad() throws Exception {
		CommonLottery lot = CommonLottery.generateLottery(5);
		// The site gives 7 draws; saving them and loading into a fresh lottery gives the same text
		// and the same update time.
		assertEquals(7, lot.updateData());
		File file = File.createTempFile("pl3", ".bin");
		assertTrue(lot.saveToBinFile(file.getPath()));
		CommonLottery loaded = CommonLottery.generateLottery(5);
		assertTrue(loaded.loadFromBinFile(file.getPath()));
		assertEquals(lot.toString(), loaded.toString());
		assertEquals(lot.getUpdateTime(), loaded.getUpdateTime());

		// An empty lottery saved over the file, and a file holding only a long and a zero int,
		// both fail to load and leave the 7 draws loaded earlier in place.
		assertTrue(CommonLottery.generateLottery(5).saveToBinFile(file.getPath()));
		assertFalse(loaded.loadFromBinFile(file.getPath()));
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			out.writeLong(1234L);
			out.writeInt(0);
		}
		assertFalse(loaded.loadFromBinFile(file.getPath()));
		assertFalse(CommonLottery.checkFormat(file));
		assertEquals(7, loaded.getLotCount());
	}
}
