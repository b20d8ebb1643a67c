/*
 * Serves statistics and chart tables for the lottery instance currently held by the application.
 * init picks up that instance and its style id, which selects the team names, team count, number
 * ranges and code slicing below. setStatRange then startStat compute per-team frequency lists that
 * getStatDataByTeam returns. getChartTableByTeam turns each draw in a range into a 0/1 row marking
 * which numbers of one team were drawn.
 */
package com.nornenex.wx.js;

import com.nornenex.LotteryAnalyser.LotteryApplication;
import com.nornenex.lottery.CommonLottery;
import com.nornenex.lottery.LotteryData;
import com.nornenex.lottery.LotteryParams;
import com.nornenex.lottery.LotteryStatData;
import com.nornenex.lottery.X.LotJsonUtil;
import com.nornenex.wx.WxPersistentJsInterface;
import com.nornenex.wx.WxWebView;

import java.util.HashSet;
import java.util.List;

public class LotteryStatUtil extends WxPersistentJsInterface {
	private LotteryApplication app = null;
	private CommonLottery lot = null;
	List<List<LotteryStatData>> statData;
	private int statFrom;
	private int statTo;
	private int lotId = -1;
	
	/**
	 * Clamps begin to [0, n-1] and end to [0, n]; e.g. with n=100, setStatRange(-5, 120) stores 0
	 * and 100. Nothing is stored when no lottery is loaded.
	 */
	public void setStatRange(int begin,int end){
		if(lot!=null){
			int n = lot.getLotCount();
			begin = begin<0?0:begin;
			begin = begin>=n?n-1:begin;
			end = end<0?0:end;
			end = end>n?n:end;
			
			statFrom = begin;
			statTo = end;
		}
	}
	
	public boolean startStat(){
		if(lot==null) return false;
		// Only the span length reaches calculateFrequency, not its start; for the range above that
		// is 100.
		statData = lot.calculateFrequency(statTo-statFrom);
		return true;
	}
	
	public String getStatDataByTeam(int team){
		if(statData!=null){
			int nt = statData.size();
			if(team>=0 && team<nt){
				List<LotteryStatData> ld = statData.get(team);
				return LotJsonUtil.toStatDataJson(ld);
			}
		}
		return "[]";
	}
	
	
	public boolean init() {
		WxWebView v = view.get();
		boolean result = false;
		if(v!=null){
			app = (LotteryApplication) v.activity.getApplicationContext();
			lot = app.getLotteryInstance();
			// lotId is set only from a loaded instance and otherwise stays -1, so the per-style
			// methods return their empty defaults.
			if(lot!=null){
				lotId = lot.getLotInfo().styleId;
			}
			result = (lot!=null);
		}
		return result;
	}
	
	public int getLotDataCount(){
		return lot==null? 0 : lot.getLotCount();
	}
	
	public String getTeamNames(){
		
		switch (lotId) {
		case LotteryParams.LOTID_SSQ:
			return "[\"红球\",\"蓝球\"]";
		case LotteryParams.LOTID_FC3D:
			return "[\"1\",\"2\",\"3\"]";
		case LotteryParams.LOTID_QLC:
			return "[\"普通\",\"特别\"]";
		case LotteryParams.LOTID_DLT:
			return "[\"前区\",\"后区\"]";
		case LotteryParams.LOTID_PL3:
			return "[\"1\",\"2\",\"3\"]";
		case LotteryParams.LOTID_PL5:
			return "[\"1\",\"2\",\"3\",\"4\",\"5\"]";
		case LotteryParams.LOTID_QXC:
			return "[\"1\",\"2\",\"3\",\"4\",\"5\",\"6\",\"7\"]";
		case LotteryParams.LOTID_TC22X5:
			return "[\"全部\"]";
		}
		return "[]";
	}
	
	public int getTeamCount(){
		switch (lotId) {
		case LotteryParams.LOTID_SSQ:
			return 2;
		case LotteryParams.LOTID_FC3D:
			return 3;
		case LotteryParams.LOTID_QLC:
			return 2;
		case LotteryParams.LOTID_DLT:
			return 2;
		case LotteryParams.LOTID_PL3:
			return 3;
		case LotteryParams.LOTID_PL5:
			return 5;
		case LotteryParams.LOTID_QXC:
			return 7;
		case LotteryParams.LOTID_TC22X5:
			return 1;
		}
		return 0;
	}
	
	/**
	 * Inclusive [min,max] pairs as JSON text; team matters only for styles with two ranges, where
	 * any team other than 0 gets the second.
	 */
	public String getChartLangeByTeam(int team){
		switch(lotId){
		case LotteryParams.LOTID_SSQ:
			return team==0?"[1,33]" : "[1,16]";
		case LotteryParams.LOTID_FC3D:
			return "[0,9]";
		case LotteryParams.LOTID_QLC:
			return "[1,30]";
		case LotteryParams.LOTID_DLT:
			return team==0?"[1,35]" : "[1,12]";
		case LotteryParams.LOTID_PL3:
		case LotteryParams.LOTID_PL5:
		case LotteryParams.LOTID_QXC:
			return "[0,9]";
		case LotteryParams.LOTID_TC22X5:
			return "[1,22]";
		}
		return "[]";
	}
	
	public int getLotTerm(int index){
		if(lot==null) return 0;
		int n = lot.getData().size();
		if(index>=0 && index<n){
			LotteryData ld = lot.getData().get(index);
			return ld.term;
		}
		return 0;
	}
	
	public String getChartTableByTeam(int team,int start,int end){
		if(lot==null) return "[]";
		
		int n = lot.getData().size();
		// start is checked against 0 and end against the record count; a start at or past end
		// leaves the loop empty and yields "[]".
		if(start<0 || end>n) return "[]";
		
		StringBuilder sb = new StringBuilder("[");
		for(int i=start;i<end;i++){
			if(i>start) sb.append(",");
			LotteryData ld = lot.getData().get(i);
			String js = toJson(team, ld.codes);
			sb.append(js);
		}
		sb.append("]");
		return sb.toString();
	}
	
	
	
	/**
	 * Slices the codes that belong to the team for the current style, e.g. LOTID_DLT team 1 takes
	 * codes 5 and 6 and marks them within 1..12; unlisted styles use one digit per position within
	 * 0..9. An unknown team leaves arr null and yields "[]".
	 */
	private String toJson(int team,List<Byte> data){

		boolean[] arr = null; 
		
		switch(lotId){
		case LotteryParams.LOTID_SSQ:
			
			switch(team){
			case 0:
				arr = generateCodesTable(data.subList(0, 6),1,33);
				break;
			case 1:
				arr = generateCodesTable(data.subList(6, 7),1,16);
				break;
			}
			break;
		case LotteryParams.LOTID_QLC:	
			switch(team){
			case 0:
				arr = generateCodesTable(data.subList(0, 7),1,30);
				break;
			case 1:
				arr = generateCodesTable(data.subList(7, 8),1,30);
				break;
			}
			break;
		case LotteryParams.LOTID_DLT:
			switch(team){
			case 0:
				arr = generateCodesTable(data.subList(0, 5),1,35);
				break;
			case 1:
				arr = generateCodesTable(data.subList(5, 7),1,12);
				break;
			}
			break;
		case LotteryParams.LOTID_TC22X5:
			switch(team){
			case 0:
				arr = generateCodesTable(data.subList(0, 5),1,22);
				break;
			}
			break;
		default:
			// Keeps subList within the draw's code list for position-based styles.
			if(team>=0 && team<data.size()){
				arr = generateCodesTable(data.subList(team, team+1),0,9);
			}
			break;
		}
		
		StringBuilder sb = new StringBuilder("[");
		
		if(arr!=null){
			for(int i=0;i<arr.length;i++){
				if(i>0)
					sb.append(",");
				sb.append(arr[i]?"1":"0");
			}
		}
		sb.append("]");
		
		return sb.toString();
	}
	
	/**
	 * One flag per value in from..to inclusive; e.g. src {3,7} with range 1..10 sets indexes 2 and
	 * 6. Duplicates in src collapse in the set.
	 */
	private boolean[] generateCodesTable(List<Byte> src,int from,int to){
		
		boolean[] ret = new boolean[to-from+1];
		
		HashSet<Byte> cc = new HashSet<Byte>(src);
		for(int i=0;i<ret.length;i++){
			if(cc.contains((byte)(from+i)))
				ret[i] = true;
			else
				ret[i] = false;
		}
		
		return ret;
	}

}
