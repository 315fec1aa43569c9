package ro.evvono.dvt.symbolcollector;

public class SymbolQueryUtils {

  public static final String KEY_SEPARATOR = ":";
  public static final String START_MARKER = "^";
  public static final String END_MARKER = "$";


  private SymbolQueryUtils() {}

  public static SymbolQueryWrapper wrapQuery(String query) {
    return new SymbolQueryWrapper(query);
  }

  public static String getQueryKey(String query) {
    if (query == null || query.isEmpty()) {
      return "";
    }

    // A separator at index 0 (":foo") or no separator gives no key. Only the first ":" counts, so
    // "class:a:b" has key "class".
    int limiterPosition = query.indexOf(KEY_SEPARATOR);
    if (limiterPosition <= 0) {
      return "";
    }
    String key = query.substring(0, limiterPosition);
    // An unknown key such as "foo:bar" also gives "" here, so the whole string is then treated as
    // having no key.
    if (!SymbolQueryKey.isValid(key)) {
      return "";
    } else {
      return key;
    }
  }

  public static String getQueryValue(String query) {
    if (query == null || query.isEmpty()) {
      return "";
    }

    String key = getQueryKey(query);
    if (key == null || key.isEmpty()) {
      return query;
    }

    // This strips "key:" from the front. For "class:abc" the key has length 5 and the separator
    // length 1, so the value is "abc".
    return query.substring(key.length() + KEY_SEPARATOR.length());
  }

  /**
   * An empty key drops the separator, so buildQuery("", "x") gives "x" and buildQuery("class",
   * null) gives "class:".
   */
  public static String buildQuery(String key, String value) {
    String query = "";
    if (key != null && !key.isEmpty()) {
      query += key + KEY_SEPARATOR;
    }
    if (value != null && !value.isEmpty()) {
      query += value;
    }
    return query;
  }

  public static boolean isPattern(String query) {
    if (query == null || query.isEmpty()) {
      return false;
    }

    if (query.contains("*") || query.startsWith(START_MARKER) || query.endsWith(END_MARKER)) {
      return true;
    }

    return false;
  }

  public static String toAnchoredPattern(String query) {
    if (query == null || query.isEmpty()) {
      return "";
    }

    // A query with a wildcard is returned unchanged and never anchored. For example, "ab" becomes
    // "^ab$", while "a*b" stays as it is.
    if (query.contains("*")) {
      return query;
    }

    // otherwise lock the query on the right and left side -> must match the whole value, not just a substring
    if (!query.startsWith(START_MARKER)) {
      query = START_MARKER + query;
    }
    if (!query.endsWith(END_MARKER)) {
      query = query + END_MARKER;
    }

    return query;
  }

  /**
   * Start Anchor String is the char <code>^</code>
   */
  public static final String START_ANCHOR = "^";
  /**
   * End Anchor String is the char <code>$</code>
   */
  public static final String END_ANCHOR = "$";
  
  /**
   * @param query the query to parse
   * @return the wrapper of the query
   */
  public static SymbolQueryWrapper newQuery(String query) {
    return new SymbolQueryWrapper(query);
  }
  
  /**
   * Return the key of a query in global form {@code <key>:<value>.}
   * 
   * <p>If the query is global form but the <code><key></code> is empty or invalid, or
   * otherwise the query is simple form, the empty string is returned.
   * 
   * @param query
   * @return the query key
   */
  public static String extractKey(String query) {
    if(query != null && !query.isEmpty()) {
      // Only the first separator splits key from value, so "a:b:c" gives key "a" and value "b:c".
      int i = query.indexOf(KEY_SEPARATOR);
      // A leading separator (index 0) means an empty key, which is treated as simple form.
      if(i > 0) {
        String key = query.substring(0, i);
        // A prefix that is not a valid key makes the whole query simple form, so its colon stays
        // part of the value.
        if (SymbolQueryKey.isValid(key)) {
          return key;
        }
      }
    }
    return "";
  }
  
  /**
   * Extracts the query value of a query in global form {@code <key>:<value>}.
   * 
   * @param query
   * @return the query value or an empty string if no value can be extracted
   */
  public static String extractValue(String query) {
    if (query != null && !query.isEmpty()) {
      String key = extractKey(query);
      if (key != null && !key.isEmpty()) {
        // Skips the key and one separator; for "kind:foo" the key has length 4 and the value
        // starts at index 5, giving "foo".
        return query.substring(key.length() + KEY_SEPARATOR.length());
      }
    }
    return "";
  }
  
  /**
   * Adds <code>^</code> and <code>$</code> to the ends of a non-blank query string which is
   * not already a pattern, i.e. doesn't contain <code>*</code> already.
   * 
   * @param query
   * @return the anchored query, or an empty string for a blank query
   */
  public static String toPattern(String query) {
    if (query == null || query.isEmpty())
      return "";
    else if (query.contains("*"))
      return query;
    else {
      // Each anchor is added only when missing, so "^foo" becomes "^foo$" rather than "^^foo$".
      if (!query.startsWith(START_ANCHOR))
        query = START_ANCHOR + query;
      if (!query.endsWith(END_ANCHOR))
        query = query + END_ANCHOR;
    }
    return query;
  }


}
