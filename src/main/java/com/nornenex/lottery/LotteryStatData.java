/*
 * Holds one code value with its frequency and probability; clone builds a fresh instance from the
 * three fields rather than using Object.clone.
 */
package com.nornenex.lottery;

public class LotteryStatData {
	public int code;    // Value
	public float freq;  // Frequency
	public float prob;  // Probability

	public LotteryStatData(int i, float freq, float prob) {
		this.code = i;
		this.freq = freq;
		this.prob = prob;
	}

	@Override
	protected LotteryStatData clone() {
		return (new LotteryStatData(code, freq, prob));
	}

	@Override
	public String toString() {
		return "[" + code + " : " + freq + " , " + prob + "]";
	}
}
