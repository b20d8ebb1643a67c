/*
 * Describes the code layout of each supported lottery and gives each lottery id as an integer
 * constant. A draw has nCodes codes split into nTeam groups. teamIndex[k] holds the start and
 * exclusive end positions of group k in the code list, and teamRange[k] holds its lowest and
 * highest value. Example SSQ: seven codes, where positions 0..5 take 1..33 and position 6 takes
 * 1..16.
 */
package com.nornenex.lottery;

public class LotteryParams {
	/**
	 * These defaults describe one group of a single digit 0..9, and the only constructor
	 * overwrites all of them.
	 */
	public String lotteryName = "ComLottery";
	public int styleId = 0;
	public int nCodes = 1;
	public int nTeam = 1;
	public int[][] teamIndex = new int[][] { { 0, 1 } };
	public int[][] teamRange = new int[][] { { 0, 9 } };

	public LotteryParams(String lotteryName, int styleId, int nCodes, int nTeam,
			int[][] teamIndex, int[][] teamRange) {
		this.lotteryName = lotteryName;
		this.styleId = styleId;
		this.nCodes = nCodes;
		this.nTeam = nTeam;
		// The arrays are stored as passed, so an instance shares them with the caller.
		this.teamIndex = teamIndex;
		this.teamRange = teamRange;
	}

	public static final LotteryParams SSQ = new LotteryParams("Shuangseqiu", 1,
			7, 2, new int[][] { { 0, 6 }, { 6, 7 } }, new int[][] { { 1, 33 },
					{ 1, 16 } });

	public static final LotteryParams FC3D = new LotteryParams("Fucai3D", 2, 3,
			3, new int[][] { { 0, 1 }, { 1, 2 }, { 2, 3 } }, new int[][] {
					{ 0, 9 }, { 0, 9 }, { 0, 9 } });

	public static final LotteryParams QLC = new LotteryParams("Qilecai", 3, 8,
			2, new int[][] { { 0, 7 }, { 7, 8 } }, new int[][] { { 1, 30 },
					{ 1, 30 } });

	public static final LotteryParams TC22X5 = new LotteryParams("Ticai22xuan5",
			8, 5, 1, new int[][] { { 0, 5 } }, new int[][] { { 1, 22 } });

	public static final LotteryParams DLT = new LotteryParams("Daletou", 4, 7,
			2, new int[][] { { 0, 5 }, { 5, 7 } }, new int[][] { { 1, 35 },
					{ 1, 12 } });

	public static final LotteryParams PL3 = new LotteryParams("Paile3", 5, 3,
			3, new int[][] { { 0, 1 }, { 1, 2 }, { 2, 3 } }, new int[][] {
					{ 0, 9 }, { 0, 9 }, { 0, 9 } });

	public static final LotteryParams PL5 = new LotteryParams("Paile5", 6, 5,
			5, new int[][] { { 0, 1 }, { 1, 2 }, { 2, 3 }, { 3, 4 }, { 4, 5 } },
			new int[][] { { 0, 9 }, { 0, 9 }, { 0, 9 }, { 0, 9 }, { 0, 9 } });

	public static final LotteryParams QXC = new LotteryParams("Qixingcai", 7,
			7, 7, new int[][] { { 0, 1 }, { 1, 2 }, { 2, 3 }, { 3, 4 },
					{ 4, 5 }, { 5, 6 }, { 6, 7 } }, new int[][] { { 0, 9 },
							{ 0, 9 }, { 0, 9 }, { 0, 9 }, { 0, 9 }, { 0, 9 },
							{ 0, 9 } });

	/**
	 * Each id equals the styleId of the matching instance above; for example, LOTID_DLT and
	 * DLT.styleId are both 4.
	 */
	public static final int LOTID_SSQ = 1;
	public static final int LOTID_FC3D = 2;
	public static final int LOTID_QLC = 3;
	public static final int LOTID_DLT = 4;
	public static final int LOTID_PL3 = 5;
	public static final int LOTID_PL5 = 6;
	public static final int LOTID_QXC = 7;
	public static final int LOTID_TC22X5 = 8;
}
