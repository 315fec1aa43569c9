package ro.evvono.dvt.altera.autoconfig;

import ro.evvono.dvt.tcl.model.DVTCommandTypeArg;
import ro.evvono.dvt.tcl.model.IDVTCommandType;

/**
 * The Quartus commands that {@link AlteraAutoconfigTCLInterp} registers before it evaluates a .qsf
 * or .qip file; the commands it does not know become dummy commands.
 */
public enum DVTQuartusCommandType implements IDVTCommandType {

	SET_GLOBAL_ASSIGNMENT("set_global_assignment", DVTQuartusGlobalAssignmentCommand.class,
			new DVTCommandTypeArg("name", true), new DVTCommandTypeArg("library", true),
			new DVTCommandTypeArg("section_id", true), new DVTCommandTypeArg("entity", true),
			new DVTCommandTypeArg("tag", true), new DVTCommandTypeArg("hdl_version", true),
			new DVTCommandTypeArg("comment", true), new DVTCommandTypeArg("family", true),
			new DVTCommandTypeArg("disable", false), new DVTCommandTypeArg("remove", false));

	DVTQuartusCommandType(String name, Class<? extends AlteraAutoconfigCommand> commandClass,
			DVTCommandTypeArg... args) {
		// Registers this type with its name, command class and options, passing args.length as the
		// option count.
		register(name, commandClass, args.length, args);
	}

	/**
	 * @return a new command of this type working on the given model
	 */
	public AlteraAutoconfigCommand createCommand(AlteraAutoconfigModel model) {
		// The cast holds because every constant names a subclass of AlteraAutoconfigCommand; the
		// model is set before the command is returned.
		AlteraAutoconfigCommand command = (AlteraAutoconfigCommand) createCommand();
		command.setModel(model);
		return command;
	}
}
