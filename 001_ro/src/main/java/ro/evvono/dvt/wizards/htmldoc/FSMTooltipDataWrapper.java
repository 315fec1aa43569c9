/*
 * Holds a fixed piece of markup as graph data. The private constructor means instances come only
 * from wrapTitle, which puts title tags around the given text.
 */
package ro.evvono.dvt.wizards.htmldoc;

import de.cau.cs.kieler.core.kgraph.impl.KGraphDataImpl;

public class FSMTooltipDataWrapper extends KGraphDataImpl {
	
	private final String text;
	private static final String TITLE_OPEN = "<title>";
	private static final String TITLE_CLOSE = "</title>";
	/**
	 * Character references for a line feed followed by a tab.
	 */
	public static final String LINE_BREAK_TAB = "&#10;&#9;";
	
	
	private FSMTooltipDataWrapper(String aText) {
		this.text = aText;
	}
	
	public String getText() {
		return text;
	}
	
	/**
	 * A null title becomes "<title>null</title>" through string concatenation.
	 */
	public static FSMTooltipDataWrapper wrapTitle(String title) {
		return new FSMTooltipDataWrapper(TITLE_OPEN + title + TITLE_CLOSE);
	}
}
