/*
 * Base for Tcl commands run by a DVT interpreter. cmdProc records each word of the call with its
 * line and script file, then hands control to the subclass's execute. The words and the
 * interpreter are kept in fields, so parseArgs and parseScriptFile work only after cmdProc has run
 * for the current call. A null command type means no options and a minimum of zero arguments.
 */
package ro.evvono.dvt.tcl.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

public abstract class DVTTclCommand implements Command {

  private IDVTCommandType commandType;

  protected DVTTclCommandArg[] commandArgs;
  protected DVTTclInterp interp;

  protected DVTTclCommand(IDVTCommandType commandType) {
    this.commandType = commandType;
  }

  @Override
  public void cmdProc(Interp interp, TclObject[] objv) throws TclException {
    // Calls from any other interpreter type are ignored silently, so execute never runs for them.
    if (!(interp instanceof DVTTclInterp)) {
      return;
    }

    this.interp = (DVTTclInterp) interp;
    // Index 0 holds the command name itself, followed by its arguments in call order.
    this.commandArgs = new DVTTclCommandArg[objv.length];

    for (int i = 0; i < objv.length; i++) {
      String arg = objv[i].toString();
      int line = ((DVTTclInterp) interp).getLine(objv[i]);
      String filePath = ((DVTTclInterp) interp).scriptFile;
      commandArgs[i] = new DVTTclCommandArg(arg, line, filePath);
    }

    execute((DVTTclInterp) interp, objv);
  }

  public IDVTCommandType getCommandType() {
    return commandType;
  }

  public int getMinArgs() {
    return commandType == null ? 0 : commandType.getMinArgs();
  }

  public String getName() {
    return commandType == null ? "" : commandType.getName();
  }

  public List<DVTCommandTypeArg> getArgTypes() {
    return commandType == null ? Collections.emptyList() : commandType.getArgs();
  }

  protected DVTCommandResult parseScriptFile() {
    return parseArgs(interp.scriptFile);
  }

  /**
   * Parses the arguments of the command with a GnuParser, using the options
   * declared by the command type.
   *
   * @param filePath
   *          the script file, used when reporting a parse error
   *
   * @return the parsed arguments and options, or null if parsing fails
   */
  @Deprecated
  protected DVTCommandResult parseArgs(String filePath) {
    try {
      String arg;
      GnuParser parser = new GnuParser();
      Options options = new Options();

      // Each declared arg becomes an option: one that takes a value if it is required, otherwise a
      // bare flag.
      for (DVTCommandTypeArg arg2 : getArgTypes()) {
        if (arg2.isArgRequired()) {
          // OptionBuilder holds static settings that the next create() consumes and resets, so
          // hasArg() must come just before create().
          OptionBuilder.hasArg();
          options.addOption(OptionBuilder.create(arg2.getName()));
        } else {
          options.addOption(OptionBuilder.create(arg2.getName()));
        }
      }
      // The full word list, command name included, goes to the parser; words that are not options
      // come back from getArgs().
      CommandLine commandLine = parser.parse(options, Arrays.asList(commandArgs)
                                                            .stream()
                                                            .map(c -> c.getValue())
                                                            .collect(Collectors.toList())
                                                            .toArray(new String[commandArgs.length]));
      if (commandLine == null) {
        return null;
      }

      String[] args = commandLine.getArgs();

      // The command name counts toward the minimum, since it is one of the non-option words.
      if (args.length < getMinArgs()) {
        return null;
      }

      String commandName = getName();

      if (!commandName.equals(args[0])) {
        return null;
      }

      List<String> nonOptionArgs = Arrays.asList(args);

      List<String> nonOpts = new ArrayList<>(nonOptionArgs);
      // Drops only the first word equal to the command name, leaving the real positional
      // arguments.
      nonOpts.remove(commandName);

      Map<String, List<String>> opts = new HashMap<>();

      for (DVTCommandTypeArg arg2 : getArgTypes()) {

	    arg = arg2.getName();
        if (commandLine.hasOption(arg)) {
          String[] optionArgs = commandLine.getOptionValues(arg);
          Option[] optionsVal = commandLine.getOptions();

          // A flag with no value records "true" for each matching entry that getOptions() returns.
          if (optionArgs == null) {
            if (optionsVal != null) {
              for (Option option : optionsVal) {
                if (arg.equals(option.getOpt())) {
                  if (!opts.containsKey(arg)) {
                    opts.put(arg, new ArrayList<>());
                  }
                  opts.get(arg).add("true");
                }
              }
            }
            continue;
          }

          // Options with values keep them in the order the parser returns them, e.g. -f a -f b
          // gives f -> [a, b].
          for (String optionArg : optionArgs) {
            if (!opts.containsKey(arg)) {
              opts.put(arg, new ArrayList<>());
            }

            opts.get(arg).add(optionArg != null ? optionArg : "true");
          }
        }
      }
      return new DVTCommandResult(nonOpts, opts);
    } catch (Exception e) {
      // Parse failures are reported to the interpreter against the command's line, and the method
      // then yields null.
      interp.handleError(e, filePath, commandArgs[0].getLine(), getName());
    }
    return null;
  }

  protected abstract void execute(DVTTclInterp interp, TclObject[] objv) throws TclException;
}
