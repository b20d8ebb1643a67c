/*
 * Plain record for one entry of the manager's JSON index: id (-1 when invalid), display name, data
 * file name, term count, and the latest draw's term, date and codes.
 */
package com.nornenex.lottery;

import java.util.List;

public class LotteryInfo {
	public int lotId; // -1 is invalid
	public int lastTerm;
	public int totalTerm;
	public long lastDate;
	public String name = "";
	public String file = "";
	public List<Byte> lastCodes = null;
	@Override
	public String toString() {
		return "LotteryInfo [lotId=" + lotId + ", lastTerm=" + lastTerm
				+ ", totalTerm=" + totalTerm + ", lastDate=" + lastDate
				+ ", name=" + name + ", file=" + file + ", lastCodes="
				+ lastCodes + "]";
	}
}
