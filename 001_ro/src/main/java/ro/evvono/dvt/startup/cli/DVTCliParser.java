package ro.evvono.dvt.startup.cli;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.MissingArgumentException;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * Command line parser that lets options take several values and that gathers
 * everything after a "-name.build" argument into a single -build_config value.
 */
public class DVTCliParser extends GnuParser {
  // Collect values for the option until the next known option is reached
  @Override
  public void processArgs(final Option opt, final ListIterator iter) throws ParseException {
    // Consumes arguments until a known dash option appears, so an option can take any number of
    // values.
    while (iter.hasNext()) {
      final String str = (String) iter.next();
      if( super.getOptions().hasOption(str) && str.startsWith("-") ) {
        // Steps back so the parent parser handles the option that ends this value list.
        iter.previous();
        break;
      }
      try {
        // Values are added through reflection; if the call fails, the token is pushed back and
        // collecting stops.
        final Method method = Option.class.getDeclaredMethod("addValueForProcessing", new Class[]{String.class});
        method.setAccessible(true);
        // One pair of surrounding double quotes is removed from each value before it is stored.
        method.invoke(opt, unquote(str));
      } catch (Exception e) {
        iter.previous();
        break;
      }
    }

    // No values were collected and the option does not accept none, so parsing fails.
    if (opt.getValues() == null && !opt.hasOptionalArg()) {
      throw new MissingArgumentException(opt);
    }

    final int max = opt.getValues() == null ? 0 : opt.getValues().length;

    // An option with a fixed value count must get exactly that many values, unless its argument is
    // optional.
    if (opt.hasArgs() && opt.getArgs() != Option.UNLIMITED_VALUES && opt.getArgs() != max && !opt.hasOptionalArg()) {
      throw new MissingArgumentException(opt);
    }
  }
    
  
  /**
   * Shared matcher that is reset for every token; it is not safe to use from several threads at
   * once.
   */
  private static final Matcher buildConfigMatcher = Pattern.compile("-([a-zA-Z0-9_.-]+\\.build)").matcher("");
  
  /**
    * A "-name.build" argument is turned into "-build_config name.build".
    * All arguments after it are joined with spaces into a single argument.
    */
  @Override
  protected String[] flatten(Options options, String[] arguments, boolean stopAtNonOption) {
    List<String> tokens = new ArrayList<>();
    StringBuilder buildConfigOption = null;
    for (int i = 0; i < arguments.length; i++) {
      String token = arguments[i];
      // The whole token must match, so "-name.build" qualifies but "-name.build=x" does not.
      if(buildConfigMatcher.reset(token).matches()) {
        // -build_config encountered.
        
        // Unlikely, but handle more -build_config options
        if(buildConfigOption != null) {
          // Flushes the text gathered for the earlier build config before starting a new one.
          tokens.add(buildConfigOption.toString());
        }
        
        buildConfigOption = new StringBuilder();
        tokens.add("-build_config");
        // Group 1 omits the leading dash, so "-my.build" gives "my.build".
        tokens.add(buildConfigMatcher.group(1)); // Add only the name.build, without the leading dash
      } else if(buildConfigOption != null) { 
        // Not -build_config itself, but after it
        if(!buildConfigOption.toString().isEmpty()) {
          // Tokens after the build config are joined with spaces, so "a" and "b" become "a b".
          buildConfigOption.append(" ");
        }
        buildConfigOption.append(token);
      } else {
        if ("-".equals(token)) {
          tokens.add("-");
        } else if (token.startsWith("-")) {
          String opt = stripDashes(token);
          if (options.hasOption(opt)) {
            tokens.add(token);
          } else if ((opt.indexOf('=') != -1) && options.hasOption(opt.substring(0, opt.indexOf('=')))) {
                // the format is --foo=value or -foo=value
                tokens.add(token.substring(0, token.indexOf('=')));
                // "--foo=bar" becomes two tokens, "--foo" and "bar".
                tokens.add(token.substring(token.indexOf('=') + 1));
              } else {
                // Tries a two character prefix such as "-D" for tokens like "-Dkey=value".
                if (options.hasOption(token.substring(0, 2))) {
                  // the format is a special properties option (-Dproperty=value)
                  tokens.add(token.substring(0, 2)); // -D
                  tokens.add(token.substring(2)); // property=value
                } else {
                  tokens.add(token);
                }
              }
        } else {
          tokens.add(token);
        }
      }
    }

    // Empty gathered text is dropped, so a trailing "-x.build" adds no empty value.
    if(buildConfigOption != null && !buildConfigOption.toString().isEmpty()) {
      tokens.add(buildConfigOption.toString());
    }
    return tokens.toArray(new String[tokens.size()]);
  }
  
  /**
   * Strips leading dashes from the input String.
   *
   * @param inString
   *            The String to strip the dashes from.
   *
   * @return the stripped String.
   */
  private static String stripDashes(String inString) {
    String str = inString;

    if (str != null) {
      // Only one "--" or one "-" is removed; "---x" gives "-x".
      if (str.startsWith("--")) {
        str = str.substring(2, str.length());
      } else if (str.startsWith("-")) {
        str = str.substring(1, str.length());
      }
    }

    return str;
  }
  
  /**
   * Strips quotes in the beginning and the end of a String
   *
   * @param toUnquote
   *            The string to unquote.
   *
   * @return Unqouted string.
   */
  static String unquote(String toUnquote) {
    // The length check keeps a lone quote character as it is.
    if (toUnquote.startsWith("\"") && toUnquote.endsWith("\"") && toUnquote.length() > 1) {
      toUnquote = toUnquote.substring(1, toUnquote.length() - 1);
    }
    return toUnquote;
  }

}
