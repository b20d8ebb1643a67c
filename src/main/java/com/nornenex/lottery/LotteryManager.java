/*
 * Keeps an index file named mgr, a JSON array of LotteryInfo records, inside a data directory. It
 * refreshes each listed lottery's binary data file through CommonLottery. init must run first: it
 * sets the directory and enables updateAll only when that directory exists. updateAll reads the
 * index, then loads, updates and saves each lottery and reports through the optional
 * ManagerListener. Finally it writes the refreshed records back with toJson.
 */
package com.nornenex.lottery;

import android.util.Log;

import com.nornenex.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LotteryManager {
	private File data;
	private boolean enable = false;
	private ManagerListener managerListener;

	/**
	 * Called synchronously from updateAll: onProgress after each valid entry, onError for skipped
	 * or failed entries, and onComplished once at the end, but not when updateAll returns early.
	 */
	public interface ManagerListener {
		void onProgress(int currIdx, int total, int addTerm);

		void onComplished();

		void onError(String msg);
	}

	public void setManagerListener(ManagerListener managerListener) {
		this.managerListener = managerListener;
	}

	public boolean init(String dtPath) {
		data = new File(dtPath);
		enable = data.exists();
		return enable;
	}

	public LotteryInfo getLotteryInfo(int id) {
		ArrayList<LotteryInfo> arr = getLotteryInfos();
		for (LotteryInfo info : arr) {
			if (info.lotId == id) {
				return info;
			}
		}
		return null;
	}

	/**
	 * A missing index gives an empty list, and unreadable JSON also gives an empty list through
	 * parseJsonData.
	 */
	public ArrayList<LotteryInfo> getLotteryInfos() {
		ArrayList<LotteryInfo> list = null;
		File mgr = new File(data, "mgr");
		if (!mgr.exists()) {
			list = new ArrayList<LotteryInfo>();
		} else {
			String str = FileUtils.readFile(mgr);
			list = parseJsonData(str);
		}
		return list;
	}

	/**
	 * Returns the stored index text, trimmed and unparsed, or "[]" when the file is missing.
	 */
	public String getLotteryInfosString() {
		String s;
		File mgr = new File(data, "mgr");
		if (!mgr.exists()) {
			s = "[]";
		} else {
			String str = FileUtils.readFile(mgr);
			s = str.trim();
		}
		return s;
	}

	public void updateAll() {
		if (!enable)
			return;
		File mgr = new File(data, "mgr");
		if (!mgr.exists())
			return;
		String jsstr = FileUtils.readFile(mgr);
		List<LotteryInfo> dt = parseJsonData(jsstr);
		int n = dt.size();
		int i = 0;
		for (LotteryInfo info : dt) {
			int id = info.lotId;
			String fn = info.file;
			File lotf = new File(data, fn);
			// Counted before the validity check so indices keep pace with n: with three entries
			// and the second invalid, progress reports 1 of 3 and then 3 of 3.
			i++; // for progress
			// Skipped entries stay in dt and are written back unchanged.
			if (id == -1 || !lotf.exists()) {
				if (managerListener != null)
					managerListener.onError("Invialed lottery id of file path");
				continue;
			}
			CommonLottery lot = CommonLottery.generateLottery(id);
			Log.v("LOT", lot.getLotInfo().lotteryName);
			boolean lok = lot.loadFromBinFile(lotf.getAbsolutePath());
			// A failed load is reported, but the update and save still run.
			if (!lok && managerListener != null)
				managerListener.onError("Loading data failed. id=" + id);
			int res = lot.updateData();
			boolean sok = lot.saveToBinFile(lotf.getAbsolutePath());
			if (!sok && managerListener != null)
				managerListener.onError("Saving data failed. id=" + id);
			if (managerListener != null)
				managerListener.onProgress(i, n, res);
			// Updating mgr
			int tt = lot.getLotCount();
			info.totalTerm = tt;
			// Element 0 of the loaded data supplies the last term, date and codes; with zero terms
			// the previous values are kept.
			if (tt > 0) {
				LotteryData dd = lot.getData().get(0);
				info.lastDate = dd.date;
				info.lastCodes = dd.codes;
				info.lastTerm = dd.term;
			}
			Log.v("LOT",info.toString());
		}
		// mgr is rewritten once, after all entries, with updated counts and last draws; an mgr
		// that gave no entry, such as a malformed one, is left as it is.
		jsstr = toJson(dt);
		if (n > 0)
			FileUtils.writeFile(mgr, jsstr);
		if (managerListener != null)
			managerListener.onComplished();
	}

	/**
	 * Keys match those read by parseJsonData. A JSONException on one field leaves that object
	 * partly filled, but it is still appended.
	 */
	private String toJson(List<LotteryInfo> dt) {
		JSONArray jsarr = new JSONArray();
		for (LotteryInfo info : dt) {
			JSONObject jsobj = new JSONObject();
			try {
				jsobj.put("id", info.lotId);
				jsobj.put("name", info.name);
				jsobj.put("file", info.file);
				jsobj.put("totalTerm", info.totalTerm);
				jsobj.put("lastDate", info.lastDate);
				jsobj.put("lastTerm", info.lastTerm);
				JSONArray jscc = new JSONArray(info.lastCodes);
				jsobj.put("lastCodes", jscc);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsarr.put(jsobj);
		}
		return jsarr.toString();
	}

	private ArrayList<LotteryInfo> parseJsonData(String str) {
		ArrayList<LotteryInfo> list = new ArrayList<LotteryInfo>();
		try {
			JSONArray jsarr = new JSONArray(str);
			for (int i = 0; i < jsarr.length(); i++) {
				JSONObject jsobj = jsarr.getJSONObject(i);
				if (jsobj != null) {
					LotteryInfo info = new LotteryInfo();
					// Missing keys fall back to defaults; an absent id gives -1, which updateAll
					// rejects.
					info.lotId = jsobj.optInt("id", -1);
					info.name = jsobj.optString("name", "");
					info.file = jsobj.optString("file", "");
					info.totalTerm = jsobj.optInt("totalTerm", 0);
					info.lastDate = jsobj.optLong("lastDate", 0);
					info.lastTerm = jsobj.optInt("lastTerm", 0);
					ArrayList<Byte> cc = new ArrayList<Byte>();
					info.lastCodes = cc;
					// An entry without lastCodes keeps an empty list.
					JSONArray jscc = jsobj.optJSONArray("lastCodes");
					if (jscc != null) {
						for (int j = 0; j < jscc.length(); j++) {
							int c = jscc.optInt(j);
							// Each code is narrowed to a byte, so values outside -128..127 wrap
							// (300 becomes 44), and non-numeric entries become 0.
							cc.add((byte) c);
						}
					}
					list.add(info);
				}
			}
		} catch (JSONException e) {
			// Any JSON error discards the entries already parsed and yields an empty list.
			list = new ArrayList<LotteryInfo>();
		}
		return list;
	}
}
