/*
 * Command that, when executed, adds a bookmark under the given name through the current layer's
 * bookmark handler.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions;

public class AddBookmark extends Command {
	
	private final String name;

	public AddBookmark(String name) {
		this.name = name;
	}
	
	@Override
	public void execute() {
		viLayer.getBookmarkHandler().add(name);
	}
	
}
