/*
 * One drawing: its date in epoch milliseconds, its term number and its codes in position order,
 * with a check against per-position bounds.
 */
package com.nornenex.lottery;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LotteryData {

	public long date;
	public int term;
	public List<Byte> codes;

	public LotteryData() {
		// Defaults are date 0, term -1 and an empty code list.
		this(0, -1, new ArrayList<Byte>(8));
	}

	public LotteryData(long date, int term, List<Byte> codes) {
		this.date = date;
		this.term = term;
		this.codes = codes;
	}

	/**
	 * Fails when either bound array is null or when the code count differs from the length of
	 * either bound array.
	 */
	public boolean checkCodes(int[] min, int[] max) {
		if (min == null || max == null) {
			return false;
		}
		int n = this.codes.size();
		int n0 = min.length;
		int n1 = max.length;
		if (n != n0 || n != n1) {
			return false;
		}
		for (int i = 0; i < n; ++i) {
			int k = this.codes.get(i);
			if (k < min[i] || k > max[i]) {
				return false;
			}
		}
		return true;
	}

	public String toString() {
		return new StringBuilder("LotteryData {").append("date=").append(new Date(date)).append(", term=").append(term)
				.append(", codes=").append(codes).append("}").toString();
	}
}
