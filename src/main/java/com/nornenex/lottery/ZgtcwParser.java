/*
 * Event handlers for an HTML tokenizer that read draw rows from a page of nested tables. Table
 * depth and counters locate the data: the second depth-2 table inside the second top-level table,
 * from its third row on. In each such row, cell 1 gives the term, and the other cells are searched
 * for a dash-separated date. Digit runs inside b or font text become codes. Closing a row appends
 * its item, unless its term is below termMin, which stops parsing.
 */
package com.nornenex.lottery;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZgtcwParser extends HtmlTokenier {
	boolean inBold = false;
	int iTr;
	int iTd;
	private String curTag = "";
	int nTableNested;
	int iTopTable;
	int iSecTable;
	boolean hasData = false;
	private int termMin;
	List<LotteryData> data = null;
	LotteryData item = null;

	public ZgtcwParser(Reader r) {
		super(r);
	}

	public void setTermMin(int termMin) {
		this.termMin = termMin;
	}

	List<LotteryData> getData() {
		return this.data;
	}

	@Override
	protected void startDocument() {
		nTableNested = 0;
		iTr = 0;
		iSecTable = 0;
		iTopTable = 0;

		hasData = false;
		item = null;
		data = new ArrayList<LotteryData>();
	}

	@Override
	protected void characters(String str) {
		Pattern ptn_num = Pattern.compile("\\d+");
		Pattern ptn_date = Pattern.compile("\\d+-\\d+-\\d+");
		
		if (hasData && curTag.equals("td") && item != null) {
			if (iTd == 1) {
				String s = str.trim();
				int t = -1;
				try {
					t = Integer.valueOf(s);
				} catch (Exception e) {
					;
				}
				item.term = t;
			} else {
				Matcher mat_date = ptn_date.matcher(str);
				if (mat_date.find()) {
					String str_d = mat_date.group().replace("-", "/");
					long d = 0;
					try {
						d = Date.parse(str_d);
					} catch (Exception e) {
						;
					}
					item.date = d;
				}
			}
		}

		// Every digit run counts: text "03 17 29" adds 3, 17 and 29, and a run above 127 is stored
		// as -1.
		if (inBold && item != null && (curTag.equals("b") || curTag.equals("font"))) {
			Matcher mat_code = ptn_num.matcher(str);
			while (mat_code.find()) {
				byte c = -1;
				try {
					c = Byte.valueOf(mat_code.group());
				} catch (Exception e) {
					;
				}
				item.codes.add(c);
			}
			return;
		}
	}

	@Override
	protected void startElement(String localName, List<String> atts) {
		String tag = localName.toLowerCase();
		curTag = tag;
		if (tag.equals("table")) {
			nTableNested++;
			if (nTableNested == 1) {
				iTopTable++;
			}
			if (nTableNested == 2) {
				iSecTable++;
			}
			// Opening a top-level table restarts the depth-2 count, so iSecTable numbers only the
			// nested tables within the current top-level table.
			if(nTableNested<2) iSecTable = 0;
			// The row count restarts at every table opening, nested ones included.
			iTr = 0;
		}
		if (tag.equals("tr")) {
			iTr++;
			iTd = 0;
			inBold = false;
			
			// data rows: from the third row of the second nested table inside the second top-level table
			if(iTopTable==2 && iSecTable==2 && iTr>=3){
				hasData = true;
				item = new LotteryData();
			}else{
				hasData = false;
			}
		}
		if (hasData && tag.equals("td")) {
			iTd++;
		}
		if (hasData && tag.equals("b")) {
			inBold = true;
		}
	}

	@Override
	protected void endElement(String localName) {
		String tag = localName.toLowerCase();
		curTag = tag;
		if (tag.equals("table")) {
			nTableNested--;
		}
		if (tag.equals("b")) {
			inBold = false;
		}
		if (hasData && item != null && tag.equals("tr")) {
			if (item.term < termMin) {
				stopParse();
			} else {
				data.add(item);
				item = null;
			}
		}
	}
}
