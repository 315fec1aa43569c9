/*
 * Holds a lint hit's file path, line, raw details and a plain text made from marked-up text, where
 * each link tag is replaced by its label and recorded as a DetailsLink. Subclasses call
 * parseDetails while they are built. The details also yield a macro trace, one entry per matching
 * line, and a location string with quoted paths normalized.
 */
package ro.evvono.vlogdt.linter;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.report.model.RHit;
import ro.evvono.vlogdt.linter.utils.LintUtils;

/**
 * violation hit with its location, details and links
 * 
 */
public class OVMComplianceHit {
  public static final String HIT_FORMAT = "[file:{0},line:{1},macroPath:{2},details:{3}]";

  /**
   * When built by parseDetails, offset and length locate the link label within the plain text.
   */
  public static class DetailsLink {
    public final int offset; // in details
    public final int length; // in details
    public String file;
    public final String line;

    public DetailsLink(int offset, int length, String file, String line) {
      this.offset = offset;
      this.length = length;
      this.file = file;
      this.line = line;
    }

    /**
     * Keeps input order; each wrapper's column must be a valid index into indexToFile.
     */
    public static List<DetailsLink> fromWrappers(List<RHit.DetailsLinkWrapper> inp, List<String> indexToFile) {
      List<DetailsLink> ret = new LinkedList<DetailsLink>();
      for (RHit.DetailsLinkWrapper w : inp) {
        ret.add(new DetailsLink(w.getStartLine(), w.getEndLine(), indexToFile.get(w.getColumn()), w.getUrl()));
      }
      return ret;
    }
  }

  /**
   * Group 1 is the macro name, group 2 the line and group 3 the quoted file.
   */
  private static final Pattern MACRO_PATTERN =
      Pattern.compile("^\\s*inside\\s+macro\\s+(.*)\\s+at\\s+line\\s+(.*)\\s+in\\s+'(.*)'\\s*$");
  private static final Pattern LINK_PATTERN =
      Pattern.compile("<link\\s+file='([^']+?)'\\s+line='([^']+?)'\\s*>(.+?)</link>");

  protected ParserPath path;
  protected int line;
  protected String details;
  protected String plainText; // the text with the link tags replaced by their content
  protected List<DetailsLink> links;

  protected static void parseDetails(OVMComplianceHit h, String in) {
    // Empty input leaves links untouched, so they stay null unless set elsewhere.
    if (in == null || in.isEmpty()) {
      h.plainText = "";
      return;
    }
    Matcher m = LINK_PATTERN.matcher(in);
    StringBuffer sb = new StringBuffer();
    ArrayList<DetailsLink> l = new ArrayList<DetailsLink>();
    while (m.find()) {
      m.appendReplacement(sb, "$3");
      // The label has just been appended, so it ends at sb's length; for "x <link file='f'
      // line='3'>ab</link>" sb is "x ab", giving offset 4 - 2 = 2 and length 2.
      l.add(new DetailsLink(sb.length() - m.group(3).length(), m.group(3).length(), m.group(1), m.group(2)));
    }
    m.appendTail(sb);
    h.plainText = sb.toString();
    // With no tags found, links keep any earlier value.
    if (!l.isEmpty()) {
      h.links = l;
    }
  }

  public void setPath(ParserPath parserPath) {
    path = parserPath;
  }

  public ParserPath getPath() {
    return path;
  }

  public int getLine() {
    return line;
  }

  public String getDetails() {
    return details;
  }

  public void setDetails(String details) {
    this.details = details;
  }

  public String getPlainText() {
    return plainText;
  }

  public List<DetailsLink> getLinks() {
    if (links == null) {
      return Collections.emptyList();
    } else {
      return links;
    }
  }

  public String getLocation() {
    // Needs a non-null path; the details follow the path directly.
    return LintUtils.normalizePath(getPath().path) + normalizeDetails();
  }

  public List<String[]> getMacroTrace() {
    if (details == null || details.isEmpty()) {
      return Collections.emptyList();
    }
    LinkedList<String[]> macroTrace = new LinkedList<String[]>();
    for (String s : details.split("\n")) {
      Matcher m = MACRO_PATTERN.matcher(s);
      if (m.matches()) {
        // Stored as name, file, line, which is not the group order.
        macroTrace.add(new String[] {m.group(1), m.group(3), m.group(2)});
      }
    }
    if (macroTrace.isEmpty()) {
      return Collections.emptyList();
    }
    return macroTrace;
  }

  // normalizes the quoted parts of the details
  private String normalizeDetails() {
    // Splitting on apostrophes puts quoted parts at odd indexes; "in 'a/b' x" splits into "in ",
    // "a/b", " x" and only "a/b" is normalized and requoted.
    String[] splits = details.split("'");
    StringBuilder ret = new StringBuilder();
    for (int i = 0; i < splits.length; i++) {
      if (i % 2 == 0) {
        ret.append(splits[i]);
      } else {
        ret.append("'").append(LintUtils.normalizePath(splits[i])).append("'");
      }
    }
    return ret.toString();
  }

  public String describe() {
    return MessageFormat.format(HIT_FORMAT, getPath(), getLine(), getDetails(), getPlainText());
  }

}
