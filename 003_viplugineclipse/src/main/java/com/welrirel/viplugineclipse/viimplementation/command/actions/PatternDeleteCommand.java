package com.welrirel.viplugineclipse.viimplementation.command.actions;

import com.welrirel.viplugineclipse.viimplementation.search.Search;
import com.welrirel.viplugineclipse.viimplementation.search.SearchFactory;
import com.welrirel.viplugineclipse.viimplementation.util.Line;

public class PatternDeleteCommand extends Command {

	private String pattern;
	private boolean isGPattern;
	private Search search = SearchFactory.getNewRegExpSearch();

	public PatternDeleteCommand(String pattern, boolean gpattern) {
		this.pattern = pattern;
		this.isGPattern = gpattern;
	}

	@Override
	public void execute() {	
		// now begin : deleting lines containing/not containing the pattern, (:g or :v)
		long timestamp = System.currentTimeMillis();
		// i advances only when a line is kept. After a removal the same index is checked again.
		int i = 0;
		// The line count is read again on every pass, because removals change it.
		while(i<document.getNumberOfLines()) {
			// get a line and matching the regular expression
			Line line = document.getLine(i);
			String text = document.getText(line.getOffset(), line.getLength());
			// Empty lines are never removed, whether or not the pattern would match them.
			if (text.length() == 0) {
				i++;
				continue; // skip empty lines
			}
			// With :g, matching lines are removed. With :v, non-matching lines are removed.
			if (isGPattern) {
				if(search.search(text, this.pattern , Search.Direction.FORWARD, 0, timestamp)!=null) // line does match
					document.replace(line.getOffset(), line.getLength(), "");// remove the line
				else
					i++; 
			} else {
				if (search.search(text, this.pattern , Search.Direction.FORWARD, 0, timestamp)==null) // line does not match 
					document.replace(line.getOffset(), line.getLength(), "");// remove the line
				else
					i++;
			}
		}
	}
}
