/*
 * Keeps one shared map from each command type to its descriptor: name, command class, argument
 * count and argument list. register fills the map, the default getters read from it, and
 * newInstance and createCommand build a command by reflection, using the class's constructor that
 * takes the type itself.
 */
package ro.evvono.dvt.tcl.model;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Interface for command type
 */
public interface IDVTCommandType {
	/**
	 * Contains the descriptors of all TCL command types recognized by DVT
	 */
	public final static Map<IDVTCommandType, CommandDescriptor> DESCRIPTORS = new HashMap<>();

	default String getName() {
		return getDescriptor().name;
	}

	default Class<?> getCommandClass() {
		return getDescriptor().commandClass;
	}

	default int getArgCount() {
		return getDescriptor().argCount;
	}

	default List<DVTCommandTypeArg> getArgs() {
		return getDescriptor().args;
	}

	/**
	 * Any getter called on a type that was never registered ends here and throws
	 * IllegalArgumentException instead of returning null.
	 */
	default CommandDescriptor getDescriptor() {
		CommandDescriptor descriptor = DESCRIPTORS.get(this);
		if (descriptor == null) {
			throw new IllegalArgumentException("Command type " + this + " not initialized!");
		}
		return descriptor;
	}

	class CommandDescriptor {
		private String name;
		private Class<? extends DVTTclCommand> commandClass;
		private int argCount;
		private List<DVTCommandTypeArg> args;

    private int minArgs;
	}

	/**
	 * Registering a type again replaces its earlier descriptor.
	 */
	default void register(String name, Class<? extends DVTTclCommand> commandClass, int argCount,
			DVTCommandTypeArg... args) {
		CommandDescriptor descriptor = new CommandDescriptor();
		descriptor.name = name;
		descriptor.commandClass = commandClass;
		descriptor.argCount = argCount;
		// A null varargs array becomes an empty list. Otherwise the list is a fixed-size view
		// backed by the array.
		descriptor.args = args == null ? Collections.emptyList() : Arrays.asList(args);
		DESCRIPTORS.put(this, descriptor);
	}

	/**
	 * Creates a new instance of the command represented by this type
	 * 
	 * @return the command instance
	 */
	default DVTTclCommand newInstance() {
		// The command class must declare a constructor taking IDVTCommandType. It may be
		// non-public, because it is made accessible first. Any reflective failure is logged, and
		// the method returns null.
		try {
			Constructor<?> constructor = getCommandClass().getDeclaredConstructor(IDVTCommandType.class);
			constructor.setAccessible(true);
			return (DVTTclCommand) constructor.newInstance(this);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}


  Map<IDVTCommandType, CommandDescriptor> COMMAND_DESCRIPTORS = new HashMap<>();

  default int getMinArgs() {
    return getDescriptor().minArgs;
  }

  default DVTTclCommand createCommand() {
    try {
      Constructor<?> constructor = getCommandClass().getDeclaredConstructor(IDVTCommandType.class);
      constructor.setAccessible(true);
      return (DVTTclCommand) constructor.newInstance(this);
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
    return null;
  }
}
