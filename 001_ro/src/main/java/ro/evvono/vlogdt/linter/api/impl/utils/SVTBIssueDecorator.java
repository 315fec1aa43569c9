/*
 * Bundles a named element, the issues reported for it and a parser path into one value object
 * whose equality and hash code cover all three fields, so instances can serve as keys in
 * hash-based sets and maps. Null fields are allowed and match only null.
 */
package ro.evvono.vlogdt.linter.api.impl.utils;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.parser.SVTBIssues;

/***
 * 
 * Utility class for hashing a class using hash code and equality
 * 
 *
 */
public class SVTBIssueDecorator {
  private final RfNamedElement element;
  private final SVTBIssues issues;
  private final ParserPath path;

  public SVTBIssueDecorator(RfNamedElement element, SVTBIssues issues, ParserPath path) {
    super();
    this.element = element;
    this.issues = issues;
    this.path = path;
  }

  public RfNamedElement getElement() {
    return element;
  }

  public SVTBIssues getIssues() {
    return issues;
  }

  public ParserPath getPath() {
    return path;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Fields are folded in the order element, path, issues with multiplier 31; with field hashes
    // 1, 2 and 3 the result is ((31+1)*31+2)*31+3 = 30817.
    result = prime * result + ((element == null) ? 0 : element.hashCode());
    result = prime * result + ((path == null) ? 0 : path.hashCode());
    result = prime * result + ((issues == null) ? 0 : issues.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // An exact class match is required, so a subclass instance never equals a base instance even
    // with the same fields.
    if (getClass() != obj.getClass())
      return false;
    SVTBIssueDecorator other = (SVTBIssueDecorator) obj;
    if (element == null) {
      if (other.element != null)
        return false;
    } else if (!element.equals(other.element))
      return false;
    if (path == null) {
      if (other.path != null)
        return false;
    } else if (!path.equals(other.path))
      return false;
    if (issues == null) {
      if (other.issues != null)
        return false;
    } else if (!issues.equals(other.issues))
      return false;
    return true;
  }
}
