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
      return "";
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


}
