package ro.evvono.dvt.help;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTLogger;

public class Utils {

  /**
   * Only keys ending in ".path" get variable expansion. An unresolved variable gives "" rather
   * than null.
   */
  public static String getDVTPreference(String key) {

    String result = DVTPlugin.getInstance().getPreferenceStore().getString(key);
    if (key.endsWith(".path")) { //$NON-NLS-1$
      result = replaceSysVars(result);
      if (result == null)
        return ""; //$NON-NLS-1$
    }
    return result;
  }

  public static String getBookFromPath(String pathToBook) {

    // Returns the last path segment, so "docs/guide" gives "guide". A trailing slash is dropped by
    // split, so "docs/guide/" also gives "guide".
    return pathToBook.split("/")[pathToBook.split("/").length - 1]; //$NON-NLS-1$
  }

  public static String getHtmlToc(String bookPath) {

    JsBookScanner jsBookScanner = new JsBookScanner();
    Book book = jsBookScanner.scan(bookPath);
    if (book == null) {
      XmlBookScanner xmlBookScanner = new XmlBookScanner();
      book = xmlBookScanner.scan(bookPath);
      if (book == null)
        return null;
      {
        return (HtmlTocGenerator.generate(book));
      }
    } else {
      return (HtmlTocGenerator.generate(book));
    }
  }

  public static String getXmlToc(String bookPath) {

    JsBookScanner jsBookScanner = new JsBookScanner();
    Book book = jsBookScanner.scan(bookPath);
    if (book == null) {
      XmlBookScanner xmlBookScanner = new XmlBookScanner();
      book = xmlBookScanner.scan(bookPath);
      if (book == null)
        return null;
      {
        return (XmlTocGenerator.generate(book));
      }
    } else {
      return (XmlTocGenerator.generate(book));
    }
  }

  /**
   * Tries the JS layout first and falls back to the XML layout. It returns null only when both
   * fail.
   */
  public static Book scanBook(String bookPath) {

    JsBookScanner jsBookScanner = new JsBookScanner();
    Book book = jsBookScanner.scan(bookPath);
    if (book == null) {
      XmlBookScanner xmlBookScanner = new XmlBookScanner();
      book = xmlBookScanner.scan(bookPath);
      if (book == null) {
        return null;
      } else {
        return book;
      }
    } else {
      return book;
    }
  }

  public static InputStream stringToInputStream(String s) {
    // Get the bytes of the string
    byte bytes[] = null;
    try {
      bytes = s.getBytes("UTF-8"); //$NON-NLS-1$
    } catch (UnsupportedEncodingException e) {
      DVTLogger.INSTANCE.logError(e);
      return null;
    }

    // Wrap the bytes in a byte array input stream and return.
    return new ByteArrayInputStream(bytes);
  }

  /**
   * Gets the contents of the file as a string. 
   * Default encoding is UTF-8
   */

  public static String getFileContent(String fullPath) throws IOException

  {
    return getFileContent(fullPath, "UTF-8"); //$NON-NLS-1$
  }

  /**
   * Line endings are normalized to "\n", with one added after the last line. The reader is always
   * closed.
   */
  public static String getFileContent(String fullPath, String encoding) throws IOException {
    Reader r = new InputStreamReader(new FileInputStream(fullPath), encoding);
    BufferedReader br = new BufferedReader(r);
    String line;
    String fileContent = ""; //$NON-NLS-1$
    try {
      while ((line = br.readLine()) != null) {

        fileContent = fileContent.concat(line + "\n"); //$NON-NLS-1$
      }
    } finally {
      br.close();
    }

    return (fileContent);
  }

  /**
   * Interprets an UTF char sequence as any UTF char escape sequence that
   * appears in HTML pages. It handles both the hex and decimal forms.
   * 
   * @param input
   *            string that potentially contains the escape sequences
   * @return input string with escape sequences interpreted into their UTF
   *         corresponding chars.
   */
  static String unescapeHtmlUtf(String input) {
    // Decodes forms like &#169; and &#xA9;. The pattern also accepts hex digits without an x, so
    // "&#1a;" throws NumberFormatException.
    int value = 0;
    //searching for both the hex and the decimal forms
    Matcher m = Pattern.compile("&#([xX]|)([0-9A-Fa-f]+);").matcher(input); //$NON-NLS-1$
    boolean result = m.find();
    if (result) {
      StringBuffer sb = new StringBuffer();
      do {

        if (m.group(1).equals("x") || m.group(1).equals("X")) { //$NON-NLS-1$ //$NON-NLS-2$
          // we have a hex input
          value = Integer.parseInt(m.group(2), 16);
        } else {
          //we have a decimal input
          value = Integer.parseInt(m.group(2));
        }
        // The decoded char is quoted, so a decoded "$" or "\" is taken literally.
        m.appendReplacement(sb, Matcher.quoteReplacement(new String(Character.toChars(value))));

        result = m.find();
      } while (result);

      m.appendTail(sb);
      input = sb.toString();
    }
    return input;
  }

  /**
   * Interprets an UTF char sequence as any UTF char escape sequence that
   * appears in JS pages. It handles the escaped unicode form.
   * 
   * @param input
   *            string that potentially contains the escape sequences
   * @return input string with escape sequences interpreted into their UTF
   *         corresponding chars.
   */
  public static String unescapeJsUtf(String input) {

    int value = 0;

    Matcher m = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(input); //$NON-NLS-1$
    boolean result = m.find();
    if (result) {
      StringBuffer sb = new StringBuffer();
      do {
        value = Integer.parseInt(m.group(1), 16);
        m.appendReplacement(sb, Matcher.quoteReplacement(new String(Character.toChars(value))));

        result = m.find();
      } while (result);

      m.appendTail(sb);
      input = sb.toString();
    }
    return input;
  }

  /** Fix copyright and registered trademarks escapes to a valid HTML format 
   * setting them to &#xa9; and &#xae; respectively
   * 
   * 
   * @param input
   *            string that potentially contains the trademarks in valid utf-8 form
   * @return input string with trademark escapes replaced with html format
   */
  @SuppressWarnings("nls")
  public static String fixUTFTrademarks(String input) {
    try {
      String copyright = new String(new int[] { 169 }, 0, 1);
      String registered = new String(new int[] { 174 }, 0, 1);
      input = input.replaceAll(copyright, "&#xa9;");
      input = input.replaceAll(registered, "&#xae;");
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
    return input;

  }

  /**
   * Precompiled match for a sys var
   */
  private static final Pattern fSysVarPattern = Pattern.compile(
      "\\$\\{?([a-zA-Z0-9_]+)\\}?|%([a-zA-Z0-9_]+)%", //$NON-NLS-1$
      Pattern.MULTILINE);

  /**
   * Replace the system variables from the given pattern
   * with their values from the system environment
   * @param input
   * @return input with the variables replaced, or null if a variable
   *         is not found in the system environment
   */
  public static String replaceSysVars(String input) {
    // Matches ${VAR}, $VAR and %VAR%, for example "${HOME}/books" becomes "/home/u/books". Any
    // unset variable makes the whole result null.
    Matcher matcher = fSysVarPattern.matcher(input);
    boolean result = matcher.find();

    if (result) {
      StringBuffer sb = new StringBuffer();
      do {
        String sysVarName = matcher.group(1);
        if (sysVarName == null)
          sysVarName = matcher.group(2);
        String sysVarValue = System.getenv(sysVarName);
        if (sysVarValue == null) {
          //there is at least one system var w/o match in the system environment  - return null!!
          return null;
        }
        // Quoting keeps "$" or "\" in variable values from being read as group references.
        matcher.appendReplacement(sb, Matcher.quoteReplacement(sysVarValue));
        result = matcher.find();
      } while (result);
      matcher.appendTail(sb);
      input = sb.toString();
    } else {
      return input;
    }
    return input;
  }

  public static Pattern getSysVarPattern() {
    return fSysVarPattern;
  }
}
