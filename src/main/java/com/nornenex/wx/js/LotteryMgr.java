/*
 * Gives page script access to lottery draw data. init must run first: it records the host activity
 * and builds a LotteryManager over the app's lottery_data directory. loadData then has the
 * application load one lottery's file and keeps the resulting instance, which every query reads.
 * Records are treated as newest first, so index 0 holds the largest term. updateAllLots runs the
 * manager's update on a background task behind a blocking progress dialog, then sends
 * "DataUpdated" to the page.
 */
package com.nornenex.wx.js;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;

import com.nornenex.LotteryAnalyser.LotteryApplication;
import com.nornenex.lottery.CommonLottery;
import com.nornenex.lottery.LotteryData;
import com.nornenex.lottery.LotteryInfo;
import com.nornenex.lottery.LotteryManager;
import com.nornenex.lottery.X.LotJsonUtil;
import com.nornenex.wx.WxPersistentJsInterface;
import com.nornenex.wx.WxWebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class LotteryMgr extends WxPersistentJsInterface {
	private static final String TAG = LotteryMgr.class.getSimpleName();

	WxWebView v;

	Context con;

	private LotteryManager mgr;

	private LotteryApplication app = null;
	private CommonLottery lot = null;

	public boolean loadData(int id) {

		if (con != null && mgr != null) {
			this.app = (LotteryApplication) con.getApplicationContext();
			LotteryInfo lotInfo = mgr.getLotteryInfo(id);
			if (lotInfo != null) {
				String fname = "/data/data/" + v.getContext().getPackageName()
						+ "/lottery_data/" + lotInfo.file;
				boolean result = app.initLotteryInstance(id, fname);
				this.lot = app.getLotteryInstance();
				return result;
			}
		}
		return false;
	}

	public String getLotData(int from, int to) {
		if (lot == null)
			return "[]";
		int nr = lot.getData().size();
		// Both bounds are clamped to the record count, e.g. with 50 records getLotData(40, 100)
		// gives records 40..49 and getLotData(60, 70) gives an empty list; from must be
		// non-negative and not exceed to.
		int end = to > nr ? nr : to;
		from = from > nr ? nr : from;
		
		
		List<LotteryData> dd = lot.getData().subList(from, end);
		LotJsonUtil json = new LotJsonUtil();
		return json.toJson(dd);
	}
	
	
	public String getLotCodes(int term){
		if(lot==null || lot.getData().size()<=0)
			return "[]";
		int nr = lot.getData().size();
		// The first and last records bound the valid terms because the list is newest first; a
		// term outside that span returns "[]" without scanning.
		int big_term = lot.getData().get(0).term;
		int small_term = lot.getData().get(nr-1).term;
		if(term<small_term || term > big_term){
			return "[]";
		}
		//[0,9],[1,33],[1,30],[1,35],[1,22]
		List<Byte> cc = null;
		// The scan keeps the last match in the list; a term inside the span but absent leaves cc
		// null and yields "[]".
		for(LotteryData dd: lot.getData()){
			if(dd.term == term){
				cc = dd.codes;
			}
		}
		if(cc==null) return "[]";
		JSONArray ja = new JSONArray();
		for(Byte b : cc){
			ja.put(b);
		}
		return ja.toString();
	}
	
	/**
	 * Finds the drawn codes for term as getLotCodes does, parses codes as a JSON integer array
	 * with each value cast to a byte, and returns CommonLottery's reward status for this style.
	 * Not loaded, out-of-range, missing term or malformed JSON all return 0.
	 */
	public int checkRewardStatus(int term,String codes){
		if(lot==null || lot.getData().size()<=0)
		{
			Log.v(TAG, "Not initiated");
			return 0;
		}
		
		
		int nr = lot.getData().size();
		int big_term = lot.getData().get(0).term;
		int small_term = lot.getData().get(nr-1).term;
		if(term<small_term || term > big_term){
			Log.v(TAG, "Out of index");
			return 0;
		}
		
		
		//[0,9],[1,33],[1,30],[1,35],[1,22]
		List<Byte> cc = null;
		for(LotteryData dd: lot.getData()){
			if(dd.term == term){
				cc = dd.codes;
			}
		}
		if(cc==null){
			Log.v(TAG, "record not found");
			return 0;
		}
		
		
		try {
			JSONArray ja = new JSONArray(codes);
			int count = ja.length();
			ArrayList<Byte> sc = new ArrayList<>();
			
			for(int i=0;i<count;i++){
				int val = ja.getInt(i);
				sc.add((byte)val);
			}
			
			
			Log.v(TAG, "c1=" + sc.toString() + ",c2=" + cc.toString());
			
			return CommonLottery.calculateRewardStatus(lot.getLotInfo().styleId, sc, cc);
		} catch (JSONException e) {
			Log.v(TAG, "Exception:" + e.getMessage());
			e.printStackTrace();
		}
		
		
		Log.v(TAG, "Not initiated");
		return 0;
	}
	

	public int getLatestLotTerm() {
		if (lot != null && lot.getData().size() > 0) {
			return lot.getData().get(0).term;
		}
		return 0;
	}

	public int getLotDataCount() {
		return lot != null ? lot.getData().size() : 0;
	}

	public boolean init() {

		// Caches the view and host activity that loadData and updateAllLots later use, so this
		// call must come before them.
		v = view.get();

		boolean result = false;

		if (v != null) {
			con = v.activity;

			String root_str = "/data/data/" + v.getContext().getPackageName()
					+ "/lottery_data";
			mgr = new LotteryManager();
			result = mgr.init(root_str);

		}

		return result;
	}

	public String getLotteryInfo() {

		if (mgr != null) {
			return mgr.getLotteryInfosString();
		}
		return "[]";
	}

	public void updateAllLots() {

		if (mgr != null) {
			Log.v(TAG, "updateAllLots");
			AlertDialog.Builder adb = new AlertDialog.Builder(con);
			ProgressBar pb = new ProgressBar(con, null,
					android.R.attr.progressBarStyleHorizontal);
			pb.setMax(1);
			pb.setProgress(0);
			adb.setTitle("正在更新......");
			adb.setView(pb);
			adb.setCancelable(false);
			final AlertDialog dlg = adb.show();
			AsyncTask<Void, Integer, Void> at = new AsyncTask<Void, Integer, Void>() {

				@Override
				protected Void doInBackground(Void... arg0) {

					// The listener is installed inside the background task; its progress callbacks
					// hand counts to the UI thread through publishProgress.
					mgr.setManagerListener(new LotteryManager.ManagerListener() {

						@Override
						public void onProgress(int index, int total,
								int updateCount) {
							Integer[] data = { index, total, updateCount };
							publishProgress(data);

						}

						@Override
						public void onError(String msg) {
							Log.v(TAG, msg);

						}

						@Override
						public void onComplished() {

						}
					});
					mgr.updateAll();

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					dlg.dismiss();
					v = view.get();
					if(v!=null){
						MessageManager.sendMessage(v, objectId, "DataUpdated");
					}
				}

				@Override
				protected void onProgressUpdate(Integer... values) {
					if (values.length < 3)
						return;
					int cnt = values[0];
					int all = values[1];
					int nc = values[2];

					// Max is reset on every update because the total only arrives through
					// callbacks; the dialog text shows index/total and the updated record count.
					pb.setMax(all);
					pb.setProgress(cnt);
					dlg.setMessage(cnt + "/" + all + "\n更新了" + nc + "条记录");
				}
			};

			at.execute();

		}
	}
}
