package com.welrirel.viplugineclipse.viimplementation.command.actions;

import java.util.List;

/**
 * Runs several commands one after the other as a single command, e.g. extend the selection,
 * delete it and enter insert mode once a search has finished.
 */
public class GroupCommand extends Command {

	private final List<Command> _commands;

	public GroupCommand(List<Command> commands) {
		_commands = commands;
	}

	@Override
	public void execute() {
		// Commands run in list order. An exception from one stops the rest.
		for (Command command : _commands) {
			command.execute();
		}
	}
}
