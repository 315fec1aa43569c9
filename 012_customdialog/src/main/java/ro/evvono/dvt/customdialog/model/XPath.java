/*
 * Parses a slash-separated path of names with optional one-based indexes and resolves it against a
 * tree of Tag objects. from(String) only builds the Segment list, and from(Tag, String) then walks
 * the tree segment by segment and stores the matched Tag in each segment.
 */
package ro.evvono.dvt.customdialog.model;

import com.swtxml.tinydom.Tag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XPath {
  
  public static class Segment {
    public String name;
    public int count;
    public Tag tag;
    
    @Override
    public String toString() {
      return name + "[" + count + "]" + "(" + tag + ")";
    }
  } 
  
  private static final Pattern SEGMENT_PATTERN = Pattern.compile("(\\w+)(?:\\[(\\d+)\\])?");
  public static final Pattern XPATH_PATTERN = Pattern.compile("(?:/" + SEGMENT_PATTERN + ")+");
  
  public List<Segment> segments = new ArrayList<Segment>();
  
  public static final XPath from(String s) {
    XPath result = new XPath();
    if (s.startsWith("/")) {
      s = s.substring(1);
    }
    // An empty piece, as in a//b or an empty string, fails the match and makes the whole result
    // null.
    for (String piece : s.split("/")) {
      Matcher matcher = SEGMENT_PATTERN.matcher(piece);
      if (!matcher.matches()) {
        return null;
      }
      if (matcher.group(1) == null) {
        return null;
      }
      Segment segment = new Segment();
      segment.name = matcher.group(1);
      try {
        // parseInt throws on an absent index, and the exception is ignored, so a missing or zero
        // index becomes 1, e.g. /dialog/group[2]/text gives dialog[1], group[2], text[1].
        segment.count = Integer.parseInt(matcher.group(2));
      } catch (NumberFormatException e) {
        // ignore
      }
      if (segment.count == 0) {
        segment.count = 1;
      }
      result.segments.add(segment); 
    }
    return result;
  }
  
  public static XPath from(Tag root, String xpathString) {
    if (xpathString == null) {
      return null;
    }
    XPath xpath = from(xpathString);
    if (xpath == null) {
      return null;
    }
    List<Segment> segments = xpath.segments;
    // The first segment is matched against the root itself. Each same-named sibling decrements
    // count, so the count-th match is taken and its children are searched next; counts end at zero
    // on success, and a nonzero count gives null.
    List<Tag> children = Arrays.asList(root);
    for (Segment segment : segments) {
      for (Tag child : children) {
        if (child.getName().equals(segment.name)) {
          segment.count--;
        }
        if (segment.count == 0) {
          segment.tag = child;
          children = child.getChildren();
          break;
        }
      }
      if (segment.count != 0) {
        return null;
      }
    }
    return xpath;
  }

}
