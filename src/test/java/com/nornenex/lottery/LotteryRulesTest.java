/*
 * Checks CommonLottery's prize levels, prize table, random picks, frequency statistics and the
 * picks made from them, as well as range checks and LotJsonUtil's JSON, using hand-made tickets
 * and draws; level 0 means no prize.
 */
package com.nornenex.lottery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nornenex.lottery.X.LotJsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

/** The lottery library's prize levels, picks, statistics and JSON. */
public class LotteryRulesTest {

	private static List<Byte> codes(int... values) {
		List<Byte> list = new ArrayList<Byte>();
		for (int v : values) {
			list.add((byte) v);
		}
		return list;
	}

	private static int level(int lotteryId, int[] ticket, int[] draw) {
		return CommonLottery.calculateRewardStatus(lotteryId, codes(ticket), codes(draw));
	}

	private static int[] c(int... values) {
		return values;
	}

	@Test
	public void ssqAndQlcCountMainCodesInAnyOrderAndTheirLastBallByPlace() {
		int[] ssq = c(1, 2, 3, 4, 5, 6, 7);
		// Main codes are compared as a set, so the reversed order still gives level 1.
		assertEquals(1, level(1, c(6, 5, 4, 3, 2, 1, 7), ssq));
		assertEquals(2, level(1, c(1, 2, 3, 4, 5, 6, 8), ssq));
		assertEquals(3, level(1, c(1, 2, 3, 4, 5, 9, 7), ssq));
		assertEquals(6, level(1, c(20, 21, 22, 23, 24, 25, 7), ssq));
		// Only 1 and 2 count, because the last ball is compared only with the draw's last ball:
		// the 7 among the main codes and the last 8 both miss.
		assertEquals(0, level(1, c(1, 2, 20, 21, 22, 7, 8), ssq));

		int[] qlc = c(1, 2, 3, 4, 5, 6, 7, 8);
		assertEquals(1, level(3, c(7, 6, 5, 4, 3, 2, 1, 9), qlc));
		assertEquals(2, level(3, c(1, 2, 3, 4, 5, 6, 20, 8), qlc));
		// Four main codes alone give level 7. Three give nothing, since 8 is the draw's last ball
		// and not one of its main codes.
		assertEquals(7, level(3, c(1, 2, 3, 4, 20, 21, 22, 9), qlc));
		assertEquals(0, level(3, c(1, 2, 3, 8, 20, 21, 22, 9), qlc));
	}

	@Test
	public void dltCountsFrontAndBackAsSetsDownToTheEighthLevel() {
		int[] dlt = c(1, 2, 3, 4, 5, 11, 12);
		// Front and back are each compared as sets: 5+2 gives 1, 5+0 gives 3, 3+2 gives 6, 3+0 and
		// 0+2 both give 8, and 1+0 gives nothing.
		assertEquals(1, level(4, c(5, 4, 3, 2, 1, 12, 11), dlt));
		assertEquals(3, level(4, c(1, 2, 3, 4, 5, 6, 7), dlt));
		assertEquals(6, level(4, c(1, 2, 3, 20, 21, 11, 12), dlt));
		assertEquals(8, level(4, c(1, 2, 3, 20, 21, 6, 7), dlt));
		assertEquals(8, level(4, c(20, 21, 22, 23, 24, 11, 12), dlt));
		assertEquals(0, level(4, c(1, 20, 21, 22, 23, 6, 7), dlt));
	}

	@Test
	public void digitGamesCountPlacesGroupsAndRuns() {
		// With three digits, in place gives 1, a pair in another order gives 2 and three different
		// digits in another order give 3; other digit counts, such as 1,1,2 against 1,2,2, give 0.
		assertEquals(1, level(2, c(1, 2, 3), c(1, 2, 3)));
		assertEquals(3, level(5, c(3, 1, 2), c(1, 2, 3)));
		assertEquals(2, level(2, c(2, 1, 1), c(1, 1, 2)));
		assertEquals(0, level(2, c(1, 1, 2), c(1, 2, 2)));
		assertEquals(0, level(2, c(1, 2, 4), c(1, 2, 3)));

		assertEquals(1, level(6, c(1, 2, 3, 4, 5), c(1, 2, 3, 4, 5)));
		assertEquals(0, level(6, c(1, 2, 3, 4, 6), c(1, 2, 3, 4, 5)));

		// Lottery 7 rates the longest run of matching places: 7 gives 1, 6 gives 2, 5 gives 3, 2
		// (the 5 and the 6) gives 6, and four lone matches give 0.
		int[] qxc = c(1, 2, 3, 4, 5, 6, 7);
		assertEquals(1, level(7, c(1, 2, 3, 4, 5, 6, 7), qxc));
		assertEquals(2, level(7, c(0, 2, 3, 4, 5, 6, 7), qxc));
		assertEquals(3, level(7, c(1, 2, 3, 4, 5, 0, 7), qxc));
		assertEquals(6, level(7, c(1, 0, 3, 0, 5, 6, 0), qxc));
		assertEquals(0, level(7, c(1, 0, 3, 0, 5, 0, 7), qxc));

		// Lottery 8 counts shared codes in any order: 4 give 2, 3 give 3 and 2 give nothing.
		assertEquals(2, level(8, c(5, 4, 3, 2, 22), c(1, 2, 3, 4, 5)));
		assertEquals(3, level(8, c(1, 2, 3, 21, 22), c(1, 2, 3, 4, 5)));
		assertEquals(0, level(8, c(1, 2, 20, 21, 22), c(1, 2, 3, 4, 5)));
		assertEquals(0, level(9, c(1), c(1)));
	}

	@Test
	public void theIntArrayFormAndThePrizeAmounts() {
		assertEquals(1, CommonLottery.calculateRewardStatus(1, c(6, 5, 4, 3, 2, 1, 7), c(1, 2, 3, 4, 5, 6, 7)));
		assertEquals(2, CommonLottery.calculateRewardStatus(1, c(1, 2, 3, 4, 5, 6, 8), c(1, 2, 3, 4, 5, 6, 7)));
		// -1 for a ticket too short for the lottery, and for lottery 2 even on an exact match.
		assertEquals(-1, CommonLottery.calculateRewardStatus(1, c(1, 2, 3), c(1, 2, 3)));
		assertEquals(1, CommonLottery.calculateRewardStatus(4, c(1, 2, 3, 4, 5, 12, 11), c(1, 2, 3, 4, 5, 11, 12)));
		assertEquals(8, CommonLottery.calculateRewardStatus(4, c(1, 2, 3, 20, 21, 6, 7), c(1, 2, 3, 4, 5, 11, 12)));
		assertEquals(2, CommonLottery.calculateRewardStatus(7, c(1, 2, 3, 4, 5, 6, 0), c(1, 2, 3, 4, 5, 6, 7)));
		assertEquals(-1, CommonLottery.calculateRewardStatus(2, c(1, 2, 3), c(1, 2, 3)));

		// Level 1 of lottery 1 pays -1, and a level past its table pays 0.
		assertEquals(3000, CommonLottery.calculateRewards(1, 3));
		assertEquals(-1, CommonLottery.calculateRewards(1, 1));
		assertEquals(0, CommonLottery.calculateRewards(1, 7));
		assertEquals(5, CommonLottery.calculateRewards(4, 8));
		assertEquals(100000, CommonLottery.calculateRewards(6, 1));
		assertEquals(0, CommonLottery.calculateRewards(2, 1));
	}

	@Test
	public void randomPicksAreDistinctInsideEachTeamsRange() {
		for (int id = 1; id <= 8; id++) {
			CommonLottery lot = CommonLottery.generateLottery(id);
			LotteryParams p = lot.getLotInfo();
			List<Integer> picks = lot.generateCodes();
			assertEquals(p.nCodes, picks.size());
			// Lottery 3 is checked as one team of all eight codes against the first team's range.
			int[][] index = id == 3 ? new int[][] { { 0, 8 } } : p.teamIndex;
			for (int t = 0; t < index.length; t++) {
				List<Integer> team = picks.subList(index[t][0], index[t][1]);
				assertEquals(team.size(), new HashSet<Integer>(team).size());
				for (int code : team) {
					assertTrue(code >= p.teamRange[t][0] && code <= p.teamRange[t][1]);
				}
			}
		}
	}

	private static CommonLottery ssqWith(int[]... draws) {
		CommonLottery lot = CommonLottery.generateLottery(1);
		for (int i = 0; i < draws.length; i++) {
			lot.getData().add(new LotteryData(i, 100 - i, codes(draws[i])));
		}
		return lot;
	}

	@Test
	public void frequenciesCoverTheLatestDrawsAndPicksTakeTheLeastFrequent() {
		CommonLottery lot = ssqWith(c(1, 2, 3, 4, 5, 6, 1), c(1, 2, 3, 4, 5, 7, 2), c(1, 8, 9, 10, 11, 12, 2));
		// The latest 2 draws are the first two added. Code 1 is in both (1.0), code 6 in one (0.5)
		// and code 8 in neither. prob is the even chance: 6 of 33, and 1 of 16.
		List<List<LotteryStatData>> stat = lot.calculateFrequency(2);
		assertEquals(2, stat.size());
		assertEquals(1.0f, stat.get(0).get(0).freq, 1e-6);
		assertEquals(0.5f, stat.get(0).get(5).freq, 1e-6);
		assertEquals(0.0f, stat.get(0).get(7).freq, 1e-6);
		assertEquals(6f / 33, stat.get(0).get(0).prob, 1e-6);
		assertEquals(1f / 16, stat.get(1).get(0).prob, 1e-6);
		// A window of 10 over three draws uses all of them: last ball 2 appears twice, giving 2/3.
		assertEquals(2f / 3, lot.calculateFrequency(10).get(1).get(1).freq, 1e-6);

		CommonLottery.sortStatResults(stat);
		int[] picks = lot.generateCodes(stat);
		// Sorted least frequent first, with ties by code. Codes 8 to 33 are unseen in the latest
		// two draws, giving 8 to 13, and the last ball 3 is the lowest unseen after 1 and 2.
		assertArrayEquals(c(8, 9, 10, 11, 12, 13, 3), picks);
		// Null when a team is missing, or when a team has 5 entries for 6 codes.
		assertNull(lot.generateCodes(stat.subList(0, 1)));
		List<List<LotteryStatData>> shortTeam = new ArrayList<List<LotteryStatData>>(stat);
		shortTeam.set(0, stat.get(0).subList(0, 5));
		assertNull(lot.generateCodes(shortTeam));
	}

	@Test
	public void checksRejectCodesOutOfRangeOrOfTheWrongCount() {
		assertTrue(ssqWith(c(1, 2, 3, 4, 5, 33, 16)).check());
		assertFalse(ssqWith(c(1, 2, 3, 4, 5, 6, 17)).check());
		LotteryData draw = new LotteryData(0, 1, codes(0, 9, -1));
		// Bounds are inclusive and checked per place: -1 fails a minimum of 0 but passes a minimum
		// of -1, and bounds of another length, or null, fail.
		assertFalse(draw.checkCodes(new int[] { 0, 0, 0 }, new int[] { 9, 9, 9 }));
		assertTrue(draw.checkCodes(new int[] { 0, 0, -1 }, new int[] { 9, 9, 9 }));
		assertFalse(draw.checkCodes(new int[] { 0, 0 }, new int[] { 9, 9 }));
		assertFalse(draw.checkCodes(null, new int[] { 9, 9, 9 }));
	}

	@Test
	public void drawsAndStatisticsBecomeJson() {
		// Keys come in the order date, term, codes; a null list gives [].
		List<LotteryData> draws = Arrays.asList(new LotteryData(1368316800000L, 2013055, codes(1, 2, 3)));
		assertEquals("[{\"date\":1368316800000,\"term\":2013055,\"codes\":[1,2,3]}]", new LotJsonUtil().toJson(draws));
		assertEquals("[]", new LotJsonUtil().toJson(null));
		List<LotteryStatData> stat = Arrays.asList(new LotteryStatData(7, 0.5f, 0.25f));
		assertEquals("[{\"code\":7,\"freq\":0.5,\"prob\":0.25}]", LotJsonUtil.toStatDataJson(stat));
		assertEquals("[]", LotJsonUtil.toStatDataJson(null));
	}
}
