/*
 * Holds the draw history of one lottery style and works on it, with index 0 treated as the latest
 * record. The constructor turns the team layout in LotteryParams into per-position bounds.
 * teamIndex gives each team a half-open span of code positions, and teamRange gives its allowed
 * values. The history is loaded from or saved to a binary file that begins with a format code, and
 * records fetched through LotteryDataFactory are checked against those bounds and then prepended.
 * Frequencies are counted per team, and codes are drawn at random or picked from sorted
 * frequencies. Static helpers turn a ticket into a prize level and a prize level into an amount.
 */
package com.nornenex.lottery;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class CommonLottery {
	private int styleId;
	private List<LotteryData> mData;
	private static String formatDesc = "LotteryFormatBin3";
	/**
	 * Header value written first in every binary file and compared by loadFromBinFile and
	 * checkFormat. It is the String hash of formatDesc, so changing formatDesc makes files written
	 * under the previous text fail the check.
	 */
	private static long formatCode = formatDesc.hashCode();
	private int nCodes;
	private long updateTime;
	private LotteryParams lotInfo;
	private long hashCode;
	private String lotteryName;
	/**
	 * Inclusive lower and upper bound for each code position, filled by the constructor from the
	 * team covering that position; LotteryData.checkCodes compares records against them.
	 */
	private int[] minCodes;
	private int[] maxCodes;

	public CommonLottery(LotteryParams params) {
		this.mData = null;
		this.lotInfo = null;
		this.minCodes = null;
		this.maxCodes = null;
		this.lotteryName = "ComLottery";
		this.hashCode = lotteryName.hashCode();
		this.updateTime = 0;
		this.styleId = 0;
		this.nCodes = 1;

		lotInfo = params;
		mData = new LinkedList<LotteryData>();
		styleId = lotInfo.styleId;
		nCodes = lotInfo.nCodes;
		minCodes = new int[nCodes];
		maxCodes = new int[nCodes];
		// Spreads each team's range over its positions. A team with teamIndex {2,4} and teamRange
		// {1,12} sets positions 2 and 3 to min 1 and max 12. Positions that no team covers keep
		// the default bounds of 0 and 0.
		for (int i = 0; i < lotInfo.nTeam; i++) {
			int i0 = params.teamIndex[i][0];
			int i1 = params.teamIndex[i][1];
			for (int j = i0; j < i1; j++) {
				minCodes[j] = params.teamRange[i][0];
				maxCodes[j] = params.teamRange[i][1];
			}
		}
		hashCode = lotteryName.hashCode();
	}

	public List<LotteryData> getData() {
		return this.mData;
	}

	public int getLotCount() {
		return mData == null ? -1 : mData.size();
	}

	public LotteryParams getLotInfo() {
		return lotInfo;
	}

	/**
	 * Maps a style id to a new instance built from the matching preset LotteryParams; an id with
	 * no case returns null, so callers must check.
	 */
	public static CommonLottery generateLottery(int lotStyle) {
		CommonLottery lottery = null;
		switch (lotStyle) {
		case LotteryParams.LOTID_SSQ:
			lottery = new CommonLottery(LotteryParams.SSQ);
			break;
		case LotteryParams.LOTID_FC3D:
			lottery = new CommonLottery(LotteryParams.FC3D);
			break;
		case LotteryParams.LOTID_QLC:
			lottery = new CommonLottery(LotteryParams.QLC);
			break;
		case LotteryParams.LOTID_DLT:
			lottery = new CommonLottery(LotteryParams.DLT);
			break;
		case LotteryParams.LOTID_PL3:
			lottery = new CommonLottery(LotteryParams.PL3);
			break;
		case LotteryParams.LOTID_PL5:
			lottery = new CommonLottery(LotteryParams.PL5);
			break;
		case LotteryParams.LOTID_QXC:
			lottery = new CommonLottery(LotteryParams.QXC);
			break;
		case LotteryParams.LOTID_TC22X5:
			lottery = new CommonLottery(LotteryParams.TC22X5);
			break;
		}
		return lottery;
	}

	/**
	 * Writes a header of format code and record count. Each record is then an 8-byte date, a
	 * 4-byte term and exactly nCodes bytes, so codes past nCodes are dropped and each code is
	 * narrowed with byteValue. Any exception, such as a failed create or write, returns false, and
	 * the file may already be partly written.
	 */
	@SuppressWarnings("resource")
	public boolean saveToBinFile(String pathStr) {
		try {
			long t0 = System.currentTimeMillis();
			File f = new File(pathStr);
			if (!f.exists()) {
				f.createNewFile();
			}
			OutputStream os = new FileOutputStream(f);
			DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(os));
			dos.writeLong(CommonLottery.formatCode);
			int n = mData.size();
			dos.writeInt(n);
			for (int i = 0; i < n; ++i) {
				LotteryData dd = mData.get(i);
				dos.writeLong(dd.date);
				dos.writeInt(dd.term);
				int m = dd.codes.size();
				// every record takes nCodes bytes; missing codes are padded with -1
				for (int j = 0; j < nCodes; ++j) {
					byte cc;
					if (j < m) {
						cc = dd.codes.get(j).byteValue();
					} else {
						cc = -1;
					}
					dos.writeByte(cc);
				}

			}
			dos.close();
			long t1 = System.currentTimeMillis();
			System.out.println("save data. time used=" + (t1 - t0) + "ms");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Reads the layout that saveToBinFile writes into a fresh list and replaces mData only after
	 * every record is read, so a failure leaves the current history untouched. A header other than
	 * formatCode returns false. Each record reads exactly nCodes bytes, so -1 pad bytes come back
	 * as codes.
	 */
	public boolean loadFromBinFile(String pathStr) {
		try {
			long t0 = System.currentTimeMillis();
			File f = new File(pathStr);
			InputStream is = new FileInputStream(f);
			DataInputStream dis = new DataInputStream(new BufferedInputStream(is));
			long fc = dis.readLong();
			int n = dis.readInt();
			if (fc == CommonLottery.formatCode) {
				List<LotteryData> dt = new LinkedList<LotteryData>();
				for (int i = 0; i < n; ++i) {
					LotteryData dd = new LotteryData();
					dd.date = dis.readLong();
					dd.term = dis.readInt();
					for (int j = 0; j < nCodes; ++j) {
						byte ci = dis.readByte();
						dd.codes.add(ci);
					}
					dt.add(dd);
				}
				dis.close();
				// A file with zero records throws here, and the catch turns that into false.
				this.updateTime = dt.get(0).date;
				mData = dt;
				long t1 = System.currentTimeMillis();
				System.out.println("load data. time used=" + (t1 - t0) + "ms");
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			System.out.println("error occur in loadloadFromBinFile" + e.toString());
			return false;
		}

	}

	/**
	 * Asks the factory for records newer than the stored term at index 0, or term 0 when the
	 * history is empty. Returns the count added, or -1 when nothing came back or any fetched
	 * record fails the range check; in that case none are added.
	 */
	public int updateData() {
		int term;
		if (mData == null) {
			mData = new LinkedList<LotteryData>();
		}
		if (mData.size() == 0) {
			term = 0;
		} else {
			term = mData.get(0).term;
		}
		long t0 = System.currentTimeMillis();
		System.out.println("TERM=" + term);
		List<LotteryData> ddIntenet = LotteryDataFactory.getLattestDataFromWeb(styleId, term);
		if (ddIntenet != null) {
			System.out.println("ID=" + styleId + ",update count=" + ddIntenet.size());
			boolean right = true;
			for (LotteryData one : ddIntenet) {
				if (!one.checkCodes(minCodes, maxCodes)) {
					right = false;
					System.out.println("wrong codes.");
					break;
				}
			}
			if (right) {
				// Inserting at index 0 from the last fetched item back keeps the fetched order
				// ahead of the old data: fetched [c, b] over stored [a] becomes [c, b, a].
				for (int i = ddIntenet.size() - 1; i >= 0; --i) {
					LotteryData ddi = ddIntenet.get(i);
					mData.add(0, ddi);
				}
				long t1 = System.currentTimeMillis();
				System.out.println("update data. time used=" + (t1 - t0) + "ms");
				this.updateTime = mData.get(0).date;
				System.out.println("latest update time=" + new Date(this.updateTime));
				return ddIntenet.size();
			} else {
				return -1;
			}
		} else {
			System.out.println("no Lottery.");
			return -1;
		}
	}

	/**
	 * Reads only the 8-byte header, so a file with the right header but truncated records still
	 * passes; a missing or unreadable file gives false.
	 */
	public static boolean checkFormat(File f) {
		try {
			InputStream is = new FileInputStream(f);
			DataInputStream dis = new DataInputStream(new BufferedInputStream(is));
			long fc = dis.readLong();
			dis.close();
			return fc == CommonLottery.formatCode;
		} catch (Exception e) {
			return false;
		}
	}

	public Date getUpdateTime() {
		return new Date(this.updateTime);
	}

	public void updateTimeStamp() {
		updateTime = System.currentTimeMillis();
		System.out.println("Now = " + new Date(updateTime));
	}

	public int getTeamCount() {
		return lotInfo.nTeam;
	}

	/**
	 * False when no history or parameters are set, or when any record has the wrong code count or
	 * a code outside its position's bounds.
	 */
	public boolean check() {
		if (mData == null || lotInfo == null) {
			return false;
		}
		for (LotteryData ld : mData) {
			if (!ld.checkCodes(minCodes, maxCodes)) {
				return false;
			}
		}
		return true;
	}

	public List<List<LotteryStatData>> calculateFrequency(int term) {
		return calculateFrequency(term, lotInfo);
	}

	/**
	 * Builds one frequency list per team, in team order; a team whose counting fails contributes
	 * null instead of stopping the others.
	 */
	public List<List<LotteryStatData>> calculateFrequency(int term, LotteryParams params) {
		if (params == null) {
			return null;
		}
		int nt = params.nTeam;
		List<List<LotteryStatData>> ret = new ArrayList<List<LotteryStatData>>();
		for (int i = 0; i < nt; ++i) {
			List<LotteryStatData> stat_data = calculateCodesFreq(i, term, params);
			ret.add(stat_data);
		}
		return ret;
	}

	/**
	 * Counts each value seen in the team's positions over the first min(term, size) records. ns is
	 * indexed directly by code value, so a value above max or below 0, such as a -1 pad byte,
	 * throws, and the method returns null.
	 */
	private List<LotteryStatData> calculateCodesFreq(int team, int term, LotteryParams params) {
		try {
			int nd = mData.size();
			int n;
			if (nd < term) {
				n = nd;
			} else {
				n = term;
			}
			int j0 = params.teamIndex[team][0];
			int j1 = params.teamIndex[team][1];
			int min = params.teamRange[team][0];
			int max = params.teamRange[team][1];
			int[] ns = new int[max + 1];
			for (int i = 0; i < n; ++i) {
				for (int j = j0; j < j1; ++j) {
					int code = mData.get(i).codes.get(j).byteValue();
					ns[code]++;
				}
			}
			List<LotteryStatData> list = new LinkedList<LotteryStatData>();
			// expected frequency of a single code within this team
			float p = (float) (1.0 * (j1 - j0) / (max - min + 1));
			for (int i = min; i <= max; ++i) {
				// freq is the count divided by the records read. For a team of 2 positions over
				// values 1..10, read over 50 records, a value seen 10 times gives freq 0.2 against
				// p 0.2.
				LotteryStatData sd = new LotteryStatData(i, (float) (1.0 * ns[i] / n), p);
				list.add(sd);
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Lists the first min(term, size) records from index 0, one per line; an empty or missing
	 * history gives "Null".
	 */
	public String toString(int term) {
		if (mData == null || mData.size() == 0) {
			return "Null";
		}
		StringBuilder ret = new StringBuilder();
		if (mData.size() > 0) {
			int n = mData.size();
			int s = (term > n) ? n : term;
			for (int i = 0; i < s; ++i) {
				LotteryData dd = mData.get(i);
				ret.append(dd.toString()).append("\n");
			}
		}
		return ret.toString();
	}

	public String toString() {
		if (mData == null || mData.size() == 0) {
			return "Null";
		}
		StringBuilder ret = new StringBuilder();
		if (mData.size() > 0) {
			for (int i = 0; i < mData.size(); ++i) {
				LotteryData dd = mData.get(i);
				ret.append(dd.toString()).append("\n");
			}
		}
		return ret.toString();
	}

	/**
	 * Sorts each team's list in place by ascending freq. Collections.sort is stable, so equal
	 * frequencies keep the ascending code order from calculateCodesFreq. generateCodes(params,
	 * stat) then takes the head of each list.
	 */
	public static void sortStatResults(List<List<LotteryStatData>> dist) {
		if (dist != null) {
			for (List<LotteryStatData> dd : dist) {
				sortStatResult(dd);
			}
		}
	}

	private static void sortStatResult(List<LotteryStatData> dist_) {
		if (dist_ != null) {
			Comparator<LotteryStatData> freqCmp = new Comparator<LotteryStatData>() {
				@Override
				public int compare(LotteryStatData t, LotteryStatData t1) {
					return t.freq < t1.freq ? -1 : (t.freq > t1.freq ? 1 : 0);
				}
			};
			Collections.sort(dist_, freqCmp);
		}
	}

	/**
	 * Looks up an amount by 1-based prize level in a per-style table, e.g. LOTID_SSQ level 3 reads
	 * rewards[2] = 3000. Entries of -1 return -1. Levels outside the table and styles without a
	 * case return 0, and any positive level of LOTID_PL5 gives one fixed amount.
	 */
	public static int calculateRewards(int lotteryId, int rewardStatus) {
		int ret = 0;
		int[] rewards;
		switch (lotteryId) {
		case LotteryParams.LOTID_SSQ:
			rewards = new int[] { -1, -1, 3000, 200, 10, 5 };
			if (rewardStatus > 0 && rewardStatus <= 6) {
				ret = rewards[rewardStatus - 1];
			}
			break;
		case LotteryParams.LOTID_QXC:
			rewards = new int[] { -1, -1, 1800, 300, 20, 5 };
			if (rewardStatus > 0 && rewardStatus <= 6) {
				ret = rewards[rewardStatus - 1];
			}
			break;
		case LotteryParams.LOTID_TC22X5:
			rewards = new int[] { -1, 50, 5 };
			if (rewardStatus > 0 && rewardStatus <= 3) {
				ret = rewards[rewardStatus - 1];
			}
			break;
		case LotteryParams.LOTID_DLT:
			rewards = new int[] { -1, -1, -1, 3000, 600, 100, 10, 5 };
			if (rewardStatus > 0 && rewardStatus <= 8) {
				ret = rewards[rewardStatus - 1];
			}
			break;
		case LotteryParams.LOTID_QLC:
			rewards = new int[] { -1, -1, -1, 200, 50, 10, 5 };
			if (rewardStatus > 0 && rewardStatus <= 7) {
				ret = rewards[rewardStatus - 1];
			}
			break;
		case LotteryParams.LOTID_PL5:
			if (rewardStatus > 0) {
				ret = 100000;
			}
			break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * Delegates the List<Byte> form to Coder.calcRewardStatus; the int[] overload below holds its
	 * own rules.
	 */
	public static int calculateRewardStatus(int lotteryId, List<Byte> srcCodes, List<Byte> rightCodes) {
		return Coder.calcRewardStatus(lotteryId, srcCodes, rightCodes);
	}

	/**
	 * Returns a 1-based prize level, or -1 for a wrong array length, an unknown style or no prize.
	 * In a pooled part, each entry of codes counts once if it equals any drawn entry of that part,
	 * whatever its position.
	 */
	public static int calculateRewardStatus(int lotteryId, int[] codes, int[] codes_right) {
		int n_red = 0;
		int n_blue = 0;
		switch (lotteryId) {
		case LotteryParams.LOTID_SSQ: {
			if (codes.length != 7 || codes_right.length != 7) {
				return -1;
			}
			// The seventh code is compared only with the drawn seventh. Five pooled hits and a
			// missed seventh give n_red 5 and n_blue 0, which is level 4.
			for (int k = 0; k < 6; ++k) {
				for (int j = 0; j < 6; ++j) {
					if (codes[k] == codes_right[j]) {
						++n_red;
						break;
					}
				}
			}
			if (codes[6] == codes_right[6]) {
				++n_blue;
			}
			if (n_red == 6 && n_blue == 1) {
				return 1;
			} else if (n_red == 6 && n_blue == 0) {
				return 2;
			} else if (n_red == 5 && n_blue == 1) {
				return 3;
			} else if ((n_red == 4 && n_blue == 1) || (n_red == 5 && n_blue == 0)) {
				return 4;
			} else if ((n_red == 3 && n_blue == 1) || (n_red == 4 && n_blue == 0)) {
				return 5;
			} else if (n_blue == 1) {
				return 6;
			}
			break;
		}
		case LotteryParams.LOTID_QLC:
			// 七乐彩
			if (codes.length != 8 || codes_right.length != 8) {
				return -1;
			}
			for (int k = 0; k < 7; ++k) {
				for (int j = 0; j < 7; ++j) {
					if (codes[k] == codes_right[j]) {
						++n_red;
						break;
					}
				}
			}
			// The eighth code is compared only with the drawn eighth, not with the pooled seven.
			if (codes[7] == codes_right[7]) {
				++n_blue;
			}
			if (n_red == 7 && n_blue == 0) {
				return 1;
			} else if (n_red == 6 && n_blue == 1) {
				return 2;
			} else if (n_red == 6 && n_blue == 0) {
				return 3;
			} else if (n_red == 5 && n_blue == 1) {
				return 4;
			} else if (n_red == 5 && n_blue == 0) {
				return 5;
			} else if (n_red == 4 && n_blue == 1) {
				return 6;
			} else if (n_red == 4 && n_blue == 0) {
				return 7;
			}
			break;
		case LotteryParams.LOTID_TC22X5: {
			// 22选5
			if (codes.length != 5 || codes_right.length != 5) {
				return -1;
			}
			for (int k = 0; k < 5; ++k) {
				for (int j = 0; j < 5; ++j) {
					if (codes[k] == codes_right[j]) {
						++n_red;
						break;
					}
				}
			}
			if (n_red == 5) {
				return 1;
			} else if (n_red == 4) {
				return 2;
			} else if (n_red == 3) {
				return 3;
			}
			break;
		}
		case LotteryParams.LOTID_DLT: {
			// 大乐透
			if (codes.length != 7 || codes_right.length != 7) {
				return -1;
			}
			for (int k = 0; k < 5; ++k) {
				for (int j = 0; j < 5; ++j) {
					if (codes[k] == codes_right[j]) {
						++n_red;
						break;
					}
				}
			}
			// The last two codes form a second pool matched against the drawn last two. 3 and 1
			// hits give level 7, and 0 and 2 reach level 8 through the n_blue == 2 test.
			for (int k = 5; k < 7; ++k) {
				for (int j = 5; j < 7; ++j) {
					if (codes[k] == codes_right[j]) {
						++n_blue;
						break;
					}
				}
			}
			if (n_red == 5 && n_blue == 2) {
				return 1;
			} else if (n_red == 5 && n_blue == 1) {
				return 2;
			} else if (n_red == 5 && n_blue == 0) {
				return 3;
			} else if (n_red == 4 && n_blue == 2) {
				return 4;
			} else if (n_red == 4 && n_blue == 1) {
				return 5;
			} else if ((n_red == 4 && n_blue == 0) || (n_red == 3 && n_blue == 2)) {
				return 6;
			} else if ((n_red == 3 && n_blue == 1) || (n_red == 2 && n_blue == 2)) {
				return 7;
			} else if (n_red == 3 || (n_red == 1 && n_blue == 2) || (n_red == 2 && n_blue == 1) || n_blue == 2) {
				return 8;
			}
			break;
		}
		case LotteryParams.LOTID_PL5: {
			// 排列5
			if (codes.length != 5 || codes_right.length != 5) {
				return -1;
			}
			// Positions must match one to one, and only five hits score.
			for (int k = 0; k < 5; ++k) {
				if (codes[k] == codes_right[k]) {
					++n_red;
				}
			}
			if (n_red == 5) {
				return 1;
			}
			break;
		}
		case LotteryParams.LOTID_QXC: {
			// 七星彩
			if (codes.length != 7 || codes_right.length != 7) {
				return -1;
			}
			// Compared position by position; each missed position drops one level, down to level 6
			// at two hits.
			for (int k = 0; k < 7; ++k) {
				if (codes[k] == codes_right[k]) {
					++n_red;
				}
			}
			if (n_red == 7) {
				return 1;
			} else if (n_red == 6) {
				return 2;
			} else if (n_red == 5) {
				return 3;
			} else if (n_red == 4) {
				return 4;
			} else if (n_red == 3) {
				return 5;
			} else if (n_red == 2) {
				return 6;
			}
			break;
		}
		}
		return -1;
	}

	/**
	 * Draws random codes without repeats inside each team and returns them in team order. The
	 * retry loop ends only when a team's span is no longer than its count of allowed values.
	 */
	public List<Integer> generateCodes() {
		LotteryParams params;
		// Qilecai draws all 8 codes from a single range 1..30
		if (lotInfo.styleId == LotteryParams.LOTID_QLC) {
			params = new LotteryParams("Qilecai", LotteryParams.LOTID_QLC, 8, 1, new int[][] { { 0, 8 } }, new int[][] { { 1, 30 } });
		} else {
			params = lotInfo;
		}
		List<Integer> ret = new ArrayList<Integer>();
		for (int i = 0; i < params.nTeam; ++i) {
			List<Integer> cc = new ArrayList<Integer>();
			int n = params.teamIndex[i][1] - params.teamIndex[i][0];
			int min = params.teamRange[i][0];
			int max = params.teamRange[i][1];
			int nc = max - min + 1;
			Random rand = new Random();
			for (int j = 0; j < n; ++j) {
				int r = rand.nextInt(nc) + min;
				// draw again when the code is already taken in this team
				if (cc.contains(r)) {
					--j;
				} else {
					cc.add(r);
					ret.add(r);
				}
			}
		}
		return ret;
	}

	public int[] generateCodes(List<List<LotteryStatData>> stat) {
		return CommonLottery.generateCodes(this.lotInfo, stat);
	}

	/**
	 * For each team, takes the first n entries of its stat list, where n is the team's span
	 * length; after sortStatResults these are the lowest-frequency codes. Returns null when params
	 * or stat is missing, when stat has fewer lists than teams, when a list is too short, or when
	 * the total differs from nCodes.
	 */
	public static int[] generateCodes(LotteryParams params, List<List<LotteryStatData>> stat) {
		if (params == null || stat == null) {
			return null;
		}
		int nt = params.nTeam;
		int ns = stat.size();
		if (nt > ns) {
			return null;
		}
		List<Integer> ret = new ArrayList<Integer>();
		for (int i = 0; i < nt; ++i) {
			int n = params.teamIndex[i][1] - params.teamIndex[i][0];
			List<LotteryStatData> cands = stat.get(i);
			if (n > cands.size()) {
				return null;
			}
			for (int j = 0; j < n; ++j) {
				ret.add(cands.get(j).code);
			}
		}
		int[] codes = new int[params.nCodes];
		Object[] cc = ret.toArray();
		if (cc.length != codes.length) {
			return null;
		}
		for (int i = 0; i < cc.length; ++i) {
			// Each element is an Integer, so the cast unboxes it.
			codes[i] = (int) cc[i];
		}
		return codes;
	}
}
