/*
 * Test-only search description for VLOG symbols. It holds a pattern, a scope and an integer kind
 * code, and it turns that code into a label. The constructor starts as a word search limited to
 * TYPE and rejects a null pattern or scope.
 */
package ro.evvono.vlogdt.test;

import org.eclipse.core.runtime.Assert;
import org.eclipse.search.ui.text.FileTextSearchScope;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.test.AbstractSemanticSearch;
import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;

/**
 * Contains specific information for finding occurrences of type, event, coverage, task, function,
 * field and other symbols in a VLOG file.
 * 
 */

@ForTestingOrDebuggingOnly
public class SemanticSearch extends AbstractSemanticSearch {

  /**
   * Codes for searchFor and limitTo; getSearchFor names FUNCTION, FIELD, TASK and WORD.
   */
  public static final int TYPE = 0;

  public static final int FUNCTION = 1;

  public static final int FIELD = 2;

  public static final int EVENT = 3;

  public static final int COVERAGE = 4;

  public static final int TASK = 5;

  public static final int WORD = 6;

  public static final int MACRO = 7;

  public SemanticSearch(String pattern, FileTextSearchScope scope) {
    // Defaults: search for words, limited to TYPE.
    searchFor = WORD;
    limitTo = TYPE;
    // Assert.isNotNull throws on null before either field is set.
    Assert.isNotNull(pattern);
    Assert.isNotNull(scope);
    textPattern = pattern;
    this.scope = scope;
  }

  @Override
  public LanguageKind getLanguageKind() {
    return LanguageKind.VLOG;
  }

  @Override
  public String getSearchFor() {
    String rez;
    switch (searchFor) {
    case FUNCTION:
      rez = "function";
      break;
    case FIELD:
      rez = "field";
      break;
    case TASK:
      rez = "task";
      break;
    case WORD:
      rez = "word";
      break;
    // TYPE, EVENT, COVERAGE, MACRO and unknown codes give an empty string; searchFor 3 yields "".
    default:
      rez = "";
      break;
    }

    return rez;
  }
}
