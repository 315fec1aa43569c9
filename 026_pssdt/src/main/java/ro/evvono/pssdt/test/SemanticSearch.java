/*
 * Holds the parameters of one text search: the pattern, three matching flags, an integer kind of
 * element to search for, an integer limit on which matches count, and a file scope. The fields are
 * public and mutable, so callers set options directly after construction. Only the pattern and
 * scope are given to the constructor, and both must be non-null. The other fields keep their
 * defaults until callers set them: search for WORD, limit to DECLARATIONS, only compiled files on.
 */
package ro.evvono.pssdt.test;

import org.eclipse.core.runtime.Assert;
import org.eclipse.search.ui.text.FileTextSearchScope;

import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;

@ForTestingOrDebuggingOnly
public class SemanticSearch {

  /**
   * Values for searchFor, going by its default of WORD; they are plain ints and nothing here
   * checks that a field holds one of them.
   */
  final static public int UNKNOWN = -1;
  final static public int TYPE = 0;
  final static public int FIELD = 1;
  final static public int FUNCTION = 2;
  final static public int POOL = 3;
  final static public int WORD = 4;

  /**
   * Values for limitTo, which defaults to DECLARATIONS; these overlap numerically with the
   * searchFor codes, so the two fields must not be mixed.
   */
  final static public int DECLARATIONS = 0;
  final static public int REFERENCES = 1;
  final static public int NOT_IN_COMMENT = 2;
  final static public int ALL_OCCURRENCES = 3;
  final static public int ONLY_COMPILED = 4;

  public boolean isCaseSensitive;
  public boolean isRegExSearch;
  public boolean isWholeWordSearch;

  public String textPattern;

  public int searchFor = WORD;
  public int limitTo = DECLARATIONS;

  public boolean isIncludeLayers;
  public boolean isIncludeDeclarations;
  public boolean isOnlyCompiled = true;

  public FileTextSearchScope scope;

  public SemanticSearch(String textPattern, FileTextSearchScope scope) {
    super();

    // Assert.isNotNull throws at once on a null argument, so no instance ever holds a null pattern
    // or scope.
    Assert.isNotNull(textPattern);
    Assert.isNotNull(scope);
    this.textPattern = textPattern;
    this.scope = scope;
  }

  @Override
  public String toString() {
    final StringBuilder builder = new StringBuilder();
    // Only the pattern, the two codes, two of the include flags and the scope are printed; the
    // case, regex, whole-word and only-compiled flags do not appear.
    builder.append("SemanticSearch [textPattern=") //$NON-NLS-1$
        .append(textPattern).append(", ") //$NON-NLS-1$
        .append("searchFor=") //$NON-NLS-1$
        .append(searchFor).append(", ") //$NON-NLS-1$
        .append("limitTo=") //$NON-NLS-1$
        .append(limitTo).append(", ") //$NON-NLS-1$
        .append("isIncludeLayers=") //$NON-NLS-1$
        .append(isIncludeLayers).append(", ") //$NON-NLS-1$
        .append("isIncludeDeclarations=") //$NON-NLS-1$
        .append(isIncludeDeclarations).append(", ") //$NON-NLS-1$
        .append("scope=") //$NON-NLS-1$
        .append(scope).append("]"); //$NON-NLS-1$
    return builder.toString();
  }

}
