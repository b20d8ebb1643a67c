/*
 * Event handlers for an HTML tokenizer that turn a history page's draw table into LotteryData
 * items. Once a table opens, every later row from the second on starts a new item. Cell 1 text
 * becomes the date, cell 2 the term, and each em element one code. A row is kept only if it held
 * an em, and the first such row with a term below termMin stops parsing.
 */
package com.nornenex.lottery;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ZcwParser extends HtmlTokenier {
	boolean inTable = false;
	boolean hasEm = false;
	int nTr;
	int nTd;
	String curTag = "";
	private int termMin;
	List<LotteryData> data = null;
	LotteryData item = null;

	public ZcwParser(Reader r) {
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
		inTable = false;
		nTr = 0;
		data = new ArrayList<LotteryData>();
	}

	@Override
	protected void characters(String str) {
		if (curTag.equals("td") && item != null && nTd <= 2) {
			if (nTd == 1) {
				long d = 0;
				try {
					// Dashes become slashes before Date.parse, and unparsable text leaves the date
					// at 0.
					d = Date.parse(str.replace("-", "/"));
				} catch (Exception e) {
					;
				}
				item.date = d;
			}
			if (nTd == 2) {
				int t = -1;
				try {
					t = Integer.valueOf(str.trim());
				} catch (Exception e) {
					;
				}
				item.term = t;
			}
		}
		if (curTag.equals("em") && item != null) {
			hasEm = true;
			byte c = -1;
			try {
				// Text that is not a number in byte range is stored as -1.
				c = Byte.valueOf(str.trim());
			} catch (Exception e) {
			}
			item.codes.add(c);
		}
	}

	@Override
	protected void startElement(String localName, List<String> atts) {
		curTag = localName.toLowerCase();
		if (localName.equals("table"))
			inTable = true;
		if (inTable) {
			if (localName.equals("tr")) {
				nTr++;
				nTd = 0;
				hasEm = false;
				if (nTr >= 2) {
					item = new LotteryData();
				}
			}
			if (localName.equals("td")) {
				nTd++;
			}
		}
	}

	@Override
	protected void endElement(String localName) {
		curTag = localName.toLowerCase();
		if (curTag.equals("tr") && item != null) {
			if (hasEm) {
				if (item.term < termMin) {
					stopParse();
					return;
				} else {
					System.out.println("in parsing: add " + item);
					data.add(item);
				}
			}
			item = null;
		}
	}
}
