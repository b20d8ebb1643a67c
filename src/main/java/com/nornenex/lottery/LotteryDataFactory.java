/*
 * Downloads lottery draw history page by page from one of two web sources, chosen by lottery id,
 * and collects the draws newer than a known term. getLattestDataFromWeb drives the paging. Each
 * parse method builds the page address, opens an HTTP connection and hands the body to an HTML
 * tokenizer subclass, which fills a list of LotteryData and stops at rows below the term bound.
 * The parse methods print and swallow their own failures and return null instead of throwing.
 */
package com.nornenex.lottery;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class LotteryDataFactory {

	/**
	 * Pages start at 1 and continue until a row at or below termLast appears; a null or empty page
	 * returns what was gathered so far. Example: with termLast 1050, take a page listing 1060 down
	 * to 1041. The parser stops at 1049 and returns 1060..1050. This loop then adds 1060..1051,
	 * and 1050 ends paging.
	 */
	public static List<LotteryData> getLattestDataFromWeb(int lotteryId,
			int termLast) {
		List<LotteryData> ret = new ArrayList<LotteryData>();

		boolean loop = true;
		int page = 0;

		while (loop) {

			page++;
			List<LotteryData> list = null;

			// An id outside both groups leaves list null, which ends the loop below with what has
			// been gathered.
			switch (lotteryId) {
			case LotteryParams.LOTID_SSQ:
			case LotteryParams.LOTID_FC3D:
			case LotteryParams.LOTID_QLC:
				try {
					list = parseDataFromZhcwHistory(lotteryId, page, termLast);
				} catch (Exception e) {
					// A throw skips straight to the next page number without looking at any
					// result.
					continue;
				}
				break;
			case LotteryParams.LOTID_DLT:
			case LotteryParams.LOTID_PL3:
			case LotteryParams.LOTID_PL5:
			case LotteryParams.LOTID_QXC:
			case LotteryParams.LOTID_TC22X5:
				try {
					list = parseDataFromZhtcwHistory(lotteryId, page, termLast);
				} catch (Exception e) {
					continue;
				}
				break;
			}

			try {
				if (list != null && list.size() > 0) {
					System.out.println("list count: " + list.size());
					for (LotteryData one : list) {
						if (one.term > termLast) {
							ret.add(one);
						} else {
							// The first row at or below termLast ends paging, so later rows on the
							// same page are dropped as well.
							loop = false;
							break;
						}
					}
				} else {
					System.out.println("parsing error");
					return ret;
				}
			} catch (Exception e) {
				continue;
			}
		}

		return ret;
	}

	/**
	 * Parse data from www.lottery.gov.cn
	 * 
	 * @param lotteryID
	 *            : LotteryParams.LOTID_DLT; LotteryParams.LOTID_PL3;
	 *            LotteryParams.LOTID_PL5; LotteryParams.LOTID_QXC;
	 *            LotteryParams.LOTID_TC22X5
	 * @param pageNum
	 *            : page number
	 * @param lastTerm
	 *            : term lower bound
	 * @return parsed data, or null on failure
	 */
	public static List<LotteryData> parseDataFromZhtcwHistory(int lotteryID,
			int pageNum, int lastTerm) {
		List<LotteryData> list = null;

		String url;
		switch (lotteryID) {
		case LotteryParams.LOTID_DLT:
			url = "http://www.lottery.gov.cn/lottery/dlt/History.aspx?p="
					+ pageNum;
			break;
		case LotteryParams.LOTID_PL3:
			url = "http://www.lottery.gov.cn/lottery/pls/History.aspx?p="
					+ pageNum;
			break;
		case LotteryParams.LOTID_PL5:
			url = "http://www.lottery.gov.cn/lottery/plw/History.aspx?p="
					+ pageNum;
			break;
		case LotteryParams.LOTID_QXC:
			url = "http://www.lottery.gov.cn/lottery/qxc/History.aspx?p="
					+ pageNum;
			break;
		case LotteryParams.LOTID_TC22X5:
			url = "http://www.lottery.gov.cn/lottery/eexw/History.aspx?p="
					+ pageNum;
			break;
		default:
			// Unsupported ids return null before any connection is made.
			return list;
		}
		System.out.println("parsing url:" + url);
		try {
			URL url_conn = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) url_conn
					.openConnection();
			// A non-200 status leaves list null, so the caller treats the page as a parse failure.
			if (conn.getResponseCode() != 200) {
				System.out.print("return is not 200");
			} else {
				InputStream is = conn.getInputStream();
				Reader rd = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(rd, 1024);
				ZgtcwParser parser = new ZgtcwParser(br);
				// The parser stops at the first row whose term is below lastTerm, so only rows
				// down to the bound come back.
				parser.setTermMin(lastTerm);
				parser.startParse();
				list = parser.getData();
				br.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Parse data from kaijiang.zhcw.com
	 * 
	 * @param lotteryID
	 *            : LotteryParams.LOTID_SSQ; LotteryParams.LOTID_FC3D;
	 *            LotteryParams.LOTID_QLC
	 * @param pageNum
	 *            : page number
	 * @param lastTerm
	 *            : term lower bound
	 * @return parsed data, or null on failure
	 */
	public static List<LotteryData> parseDataFromZhcwHistory(int lotteryID,
			int pageNum, int lastTerm) {
		List<LotteryData> list = null;
		String url;
		switch (lotteryID) {
		case LotteryParams.LOTID_SSQ:
			url = "http://kaijiang.zhcw.com/zhcw/inc/ssq/ssq_wqhg.jsp?pageNum="
					+ pageNum;
			break;
		case LotteryParams.LOTID_FC3D:
			url = "http://kaijiang.zhcw.com/zhcw/inc/3d/3d_wqhg.jsp?pageNum="
					+ pageNum;
			break;
		case LotteryParams.LOTID_QLC:
			url = "http://kaijiang.zhcw.com/zhcw/inc/qlc/qlc_wqhg.jsp?pageNum="
					+ pageNum;
			break;
		default:
			return list;
		}
		System.out.println("parsing url:" + url);
		try {
			URL url_conn = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) url_conn
					.openConnection();
			if (conn.getResponseCode() != 200) {
				System.out.print("return is not 200");
			} else {
				InputStream is = conn.getInputStream();
				Reader rd = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(rd, 1024);
				// Same flow as the other source, with the parser for this site's table layout.
				ZcwParser parser = new ZcwParser(br);
				parser.setTermMin(lastTerm);
				parser.startParse();
				list = parser.getData();
				br.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}
}
