package ro.evvono.dvt.symbolcollector;

public class SymbolQueryUtils {
  /**
   * Key separator String is the char <code>:</code>
   */
  public static final String KEY_SEPARATOR = ":";
  /**
   * Start Anchor String is the char <code>^</code>
   */
  public static final String START_ANCHOR = "^";
  /**
   * End Anchor String is the char <code>$</code>
   */
  public static final String END_ANCHOR = "$";
  
  private SymbolQueryUtils() {}
  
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
   * Build a global form query from a key and a value.
   * 
   * @param key an optional key
   * @param value an optional value
   * @return the built query
   */
  public static String buildQuery(String key, String value) {
    // With both parts empty or null the result is the empty string; a key alone still gets the
    // trailing separator, e.g. "kind:".
    String query = "";
    if (key != null && !key.isEmpty()) {
      query += (key + KEY_SEPARATOR);
    }
    
    if (value != null && !value.isEmpty()) {
      query += value;
    }
    
    return query;
  }
  
  /**
   * Checks if the given text is a pattern, i.e. if it contains {@code *},
   * starts with {@code ^} or ends with {@code $}.
   * 
   * @param text
   * @return <code>true</code> if the text has any wildcards,
   *         <code>false</code> otherwise.
   */
  public static boolean isPattern(String text) {
    // Null and empty text are never patterns.
    if (text != null && !text.isEmpty() &&
    (text.contains("*") ||
     text.startsWith(START_ANCHOR) ||
     text.endsWith(END_ANCHOR))) {
      return true;
    }
    return false;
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
