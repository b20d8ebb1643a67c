/*
 * Splits an HTML character stream into element starts, element ends and text. These go to a
 * subclass through startElement, endElement and characters, after one startDocument call. Every
 * character except the angle brackets is a word character, so each token is a whole run of text
 * between brackets. The outsideTag flag, set by the last bracket read, decides whether that run is
 * text or a tag.
 */
package com.nornenex.lottery;

import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.List;

public abstract class HtmlTokenier extends StreamTokenizer {
	private static final int HTML_EOF = -3;
	private static final int HTML_UNKOWN = -2;
	private static final int HTML_ELE = -4;
	private static final int HTML_ELE_END = -5;
	private static final int HTML_VAL = -6;

	private static final int TAG0 = '<';
	private static final int TAG1 = '>';
	private static final int SPACE = ' ';

	boolean outsideTag = true;
	private static final String STR_TR_END = "/";
	private boolean stoped = false;

	public HtmlTokenier(Reader reader) {
		super(reader);
		super.resetSyntax();
		super.wordChars(0, 0xff);
		super.ordinaryChar(TAG0);
		super.ordinaryChar(TAG1);
	}

	/**
	 * Checked after each token is read, so a subclass can end startParse from inside a callback.
	 */
	protected void stopParse() {
		stoped = true;
	}

	public void startParse() {
		int token, e;
		String tag;
		startDocument();
		while (true) {
			token = this.nextHtml();
			if (token == HTML_EOF || stoped) {
				break;
			} else if (token == HTML_ELE) {
				e = this.sval.indexOf(SPACE);
				// The tag name is the text before the first space; attributes are dropped, and
				// startElement receives null.
				tag = this.sval.substring(0, (e == -1) ? this.sval.length() : e);
				this.startElement(tag, null);
			} else if (token == HTML_ELE_END) {
				e = this.sval.indexOf(SPACE);
				tag = this.sval.substring(0, (e == -1) ? this.sval.length() : e).replace(STR_TR_END, "");
				this.endElement(tag);
			} else if (token == HTML_VAL) {
				this.characters(this.sval);
			}
		}
	}

	private int nextHtml() {
		int ret = HTML_UNKOWN;
		try {
			switch (super.nextToken()) {
			case StreamTokenizer.TT_EOF:
				ret = HTML_EOF;
				break;
			case TAG0:
				outsideTag = false;
				ret = nextHtml();
				break;
			case TAG1:
				outsideTag = true;
				ret = nextHtml();
				break;
			case StreamTokenizer.TT_WORD:
				// Runs made only of non-word characters, or a lone line break, leave ret as
				// HTML_UNKOWN, which startParse skips.
				if (allWhite(this.sval))
					break;
				if (outsideTag) {
					ret = HTML_VAL;
				} else if (this.sval.startsWith(STR_TR_END) && !outsideTag) {
					ret = HTML_ELE_END;
				} else if (!outsideTag) {
					ret = HTML_ELE;
				}
				break;
			}
		} catch (IOException e) {
			// A read error fails the parse; the reader would only fail again.
			throw new RuntimeException(e);
		}
		return ret;
	}

	private boolean allWhite(String str) {
		return str.matches("\\W+|[\r\n]");
	}

	protected abstract void startDocument();

	protected abstract void startElement(String tag, List<String> attributes);

	protected abstract void endElement(String tag);

	protected abstract void characters(String word);

}
