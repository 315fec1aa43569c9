/*
 * Holds one register's text and whether it counts as whole lines; instances are serializable so
 * registers can be stored as bytes and restored.
 */
package com.welrirel.viplugineclipse.viimplementation.registers;

import com.welrirel.viplugineclipse.viimplementation.util.TextUtils;

import java.io.Serializable;

public class TextBuffer implements Serializable {

	private static final long serialVersionUID = 2694135696240122883L;
	private String text = "";
	private boolean fullLines = false;

	public TextBuffer(){
	}

	public TextBuffer(final String text, final boolean fullLines){
		this.text = text;
		this.fullLines = fullLines;
	}

	public void fill(String text, final String document) {
		if (text == null) {
			text = "";
		}
		this.text = text;
		this.fullLines = TextUtils.endsWithDelimiter(text);
		// Text without a trailing delimiter still counts as full lines when its last occurrence in
		// the document ends exactly at the document's end, e.g. "foo" in "a\nfoo": lastIndexOf
		// gives 2 and 5 - 3 is 2.
		if (!this.fullLines)
			this.fullLines = document.lastIndexOf(text) == document.length() - text.length();
	}

	public void append(final String text) {
		this.text += text;
	}

	public String getText() {
		return text;
	}

	public boolean getFullLines() {
		return fullLines;
	}
}
