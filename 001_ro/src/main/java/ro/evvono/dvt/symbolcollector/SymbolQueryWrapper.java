package ro.evvono.dvt.symbolcollector;

import ro.evvono.dvt.ui.views.ViewsUtilsCommon;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Holds a query split once into key and value, plus a matcher built from the value alone.
 */
public class SymbolQueryWrapper {
  
  /**
   * Shared for every empty value so that no new matcher is built for it.
   */
  private static final StringMatcher EMPTY_MATCHER = new StringMatcher("", true, false);

  private String value;
  private String key;
  private StringMatcher matcher;
  
  /**
   * Null or empty queries leave key and value as empty strings, never null.
   */
  protected SymbolQueryWrapper(String query) {
    parse(query);
  }
  
  /**
   * @return the query key, or empty string if it's an invalid key or
   * <code>query</code> is in simple form.
   */
  public String getKey() {
    return key;
  }
  
  /**
   * @return the query value
   */
  public String getValue() {
    return value;
  }
  
  /**
   * The wrapper parses the query only once in the constructor
   * and creates the matcher.
   * @return the string matcher for the query
   */
  protected StringMatcher getMatcher() {
    return matcher;
  }
  
  private void parse(String query) {
    if (query == null || query.isEmpty()) {
      reset();
    }
    else {
      key = SymbolQueryUtils.extractKey(query);
      if (key != null && !key.isEmpty()) {
        // Same split as SymbolQueryUtils.extractValue; an invalid key leaves the full text, colon
        // included, as the value.
        value = query.substring(key.length() + SymbolQueryUtils.KEY_SEPARATOR.length());
      } else {
        value = query;
      }
      
      // The matcher sees only the value, so the key never takes part in name matching.
      matcher = value.isEmpty() ? EMPTY_MATCHER : ViewsUtilsCommon.createMatcher(value, true, false);
    }
  }
  
  private void reset() {
    key = "";
    value = "";
    matcher = EMPTY_MATCHER;
  }
}
