package com.welrirel.viplugineclipse.viimplementation.command.actions;

import com.welrirel.viplugineclipse.viimplementation.registers.YankBufferHandler;
import com.welrirel.viplugineclipse.viimplementation.search.Search;
import com.welrirel.viplugineclipse.viimplementation.search.SearchFactory;
import com.welrirel.viplugineclipse.viimplementation.util.Line;

public class PatternYankCommand extends Command {

	private String pattern;
	private boolean isGPattern;
	private Search search = SearchFactory.getNewRegExpSearch();
	private String register;

	public PatternYankCommand(String pattern, String register, boolean gpattern) {
		this.pattern = pattern;
		this.register = register;
		this.isGPattern = gpattern;
	}

	@Override
	public void execute() {	
		// if we use the black hole register first clear its content
		if ("_".equals(register)) YankBufferHandler.getInstance().getBuffer("_").fill("","");
		// now begin iterating over lines
		long timestamp = System.currentTimeMillis();
		// Unlike PatternDeleteCommand, empty lines are tested too, and each selected line is
		// yanked by its own YankSelection.
		for(int i = 0; i<document.getNumberOfLines(); i++) {
			// get a line and try to match the regular expression
			Line line = document.getLine(i);
			String text = document.getText(line.getOffset(), line.getLength());
			// for :g pattern ...
			if (isGPattern) {
				if(search.search(text, this.pattern , Search.Direction.FORWARD, 0, timestamp)!=null) {// line does match
					// The internal selection is overwritten for every yanked line and left on the
					// last one.
					selectionManager.setInternalSelection(line.getOffset(), line.getLength());
					YankSelection ys = new YankSelection(register);
					ys.execute();
				}
			} else { // for :v...
				if (search.search(text, this.pattern , Search.Direction.FORWARD, 0, timestamp)==null) { // line does not match 
					selectionManager.setInternalSelection(line.getOffset(), line.getLength());
					YankSelection ys = new YankSelection(register);
					ys.execute();
				}
			}
		}
	}
}
