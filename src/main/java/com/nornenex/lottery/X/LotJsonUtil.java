/*
 * Turns lists of lottery draw records and per-code statistics into JSON array text. Each method
 * returns "[]" whenever any step throws.
 */
package com.nornenex.lottery.X;

import com.nornenex.lottery.LotteryData;
import com.nornenex.lottery.LotteryStatData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LotJsonUtil {

    /**
     * Each draw becomes an object with date, term and a codes array. A null list, or any null
     * codes, throws inside the try, so the whole result is "[]", never a partial array.
     */
    public String toJson(List<LotteryData> data) {
        JSONArray arr = new JSONArray();
        try {
            for (LotteryData dd : data) {
                JSONObject jsobj = new JSONObject();
                jsobj.put("date", dd.date);
                jsobj.put("term", dd.term);
                JSONArray jscodes = new JSONArray();
                // Each Byte goes into the array as a number, so codes 3 and 17 give
                // "codes":[3,17].
                for (Byte bb : dd.codes) {
                    jscodes.put(bb);
                }
                jsobj.put("codes", jscodes);
                arr.put(jsobj);
            }
            return arr.toString();
        } catch (Exception e) {
            return "[]";
        }
    }

    public static String toStatDataJson(List<LotteryStatData> data) {
        JSONArray arr = new JSONArray();
        try {
           // A null or empty list skips building and returns "[]" directly.
           if(data!=null && data.size()>0){
            for (LotteryStatData dd : data) {
                JSONObject jsobj = new JSONObject();
                jsobj.put("code", dd.code);
                jsobj.put("freq", dd.freq);
                jsobj.put("prob", dd.prob);
                arr.put(jsobj);
            }
            return arr.toString();
           }
           return "[]";
        } catch (Exception e) {
            return "[]";
        }
    }

}
