/*
 * Holds a parsed command's positional arguments and its options, each option mapped to the list of
 * values it received. Lookups return null when the option is absent.
 */
package ro.evvono.dvt.tcl.model;

import java.util.List;
import java.util.Map;

public class DVTCommandResult {

  private List<String> args;
  private Map<String, List<String>> options;

  public DVTCommandResult(List<String> args, Map<String, List<String>> options) {
    this.args = args;
    this.options = options;
  }

  public String getFirstArg() {
    if (args.isEmpty()) {
      return null;
    }
    return args.get(0);
  }

  public String getOption(String opt) {
    if (options.isEmpty() || !options.containsKey(opt)) {
      return null;
    }
    List<String> optionValues = getOptionValues(opt);
    // Only the first value of a repeated option is returned.
    return optionValues == null ? null : optionValues.get(0);
  }

  public List<String> getOptionValues(String opt) {
    if (options.isEmpty() || !options.containsKey(opt)) {
      return null;
    }
    return options.get(opt);
  }
}
