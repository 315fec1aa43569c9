package ro.evvono.dvt.tcl.model;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Command types keep their data in a shared static map; register must run before any getter, or
 * they throw.
 */
public interface IDVTCommandType {

  /**
   * Plain HashMap without synchronization; registrations are expected before concurrent use.
   */
  Map<IDVTCommandType, CommandDescriptor> COMMAND_DESCRIPTORS = new HashMap<>();

  default String getName() {
    return getDescriptor().name;
  }

  default Class<?> getCommandClass() {
    return getDescriptor().commandClass;
  }

  default int getMinArgs() {
    return getDescriptor().minArgs;
  }

  default List<DVTCommandTypeArg> getArgs() {
    return getDescriptor().args;
  }

  class CommandDescriptor {

    private String name;
    private Class<? extends DVTTclCommand> commandClass;
    private int minArgs;
    private List<DVTCommandTypeArg> args;
  }

  default CommandDescriptor getDescriptor() {
    CommandDescriptor descriptor = COMMAND_DESCRIPTORS.get(this);
    if (descriptor == null) {
      throw new IllegalArgumentException("Command type " + this + " not initialized!");
    }
    return descriptor;
  }

  default void register(String name, Class<? extends DVTTclCommand> commandClass, int minArgs,
                        DVTCommandTypeArg... args) {
    CommandDescriptor descriptor = new CommandDescriptor();
    descriptor.name = name;
    descriptor.commandClass = commandClass;
    descriptor.minArgs = minArgs;
    descriptor.args = args == null ? Collections.emptyList() : Arrays.asList(args);

    // Registering the same type again replaces its previous descriptor.
    COMMAND_DESCRIPTORS.put(this, descriptor);
  }

  default DVTTclCommand createCommand() {
    try {
      // The command class needs a constructor taking exactly one IDVTCommandType; it may be
      // non-public.
      Constructor<?> constructor = getCommandClass().getDeclaredConstructor(IDVTCommandType.class);
      constructor.setAccessible(true);
      return (DVTTclCommand) constructor.newInstance(this);
    } catch (Exception e) {
      // Reflection failures are logged and give null, so callers must check.
      DVTLogger.INSTANCE.logError(e);
    }
    return null;
  }
}
