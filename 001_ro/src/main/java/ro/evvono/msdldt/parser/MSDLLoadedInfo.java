/*
 * Parsing event of kind 2, reported once a file has been loaded, that carries its path, syntax,
 * position and parsed AST. Errors, warnings and tasks are not stored in the event but fetched from
 * the shared MSDLUtil on each call and copied into new lists, so they reflect util's state when
 * asked, not when the event was built.
 */
package ro.evvono.msdldt.parser;

import antlr.collections.AST;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.msdldt.ui.persistenttask.TaskInfoWrapper;

public final class MSDLLoadedInfo implements IParsingInfo {

  private ParserPath                   path;

  private MSDLUtil                     util;

  private IBuildConfigParserConstants.LanguageSyntax syntax;

  private int                          position;

  private AST                          tree;

  public MSDLLoadedInfo(ParserPath path,
      MSDLUtil util, IBuildConfigParserConstants.LanguageSyntax syntax, int position, AST tree) {
    this.path = path;
    this.util = util;
    this.position = position;
    this.syntax = syntax;
    this.tree = tree;
  }

  /**
   * Kind 2 sets this apart from the started event (1) and the skip event (3).
   */
  @Override
  public final int getKind() {
    return 2;
  }

  public final ParserPath getPath() {
    return path;
  }

  /**
   * Returns null, not an empty list, when util holds no error set for the path; otherwise a fresh
   * list in the set's iteration order, which the caller may change without touching util.
   */
  public final List<MSDLProblem> getErrors() {

    Set<MSDLProblem> errors = util.getErrorsFor(path);
    if (errors == null) {
      return null;
    }

    List<MSDLProblem> result = new ArrayList<MSDLProblem>(errors.size());
    result.addAll(errors);

    return result;
  }

  /**
   * Same copy-or-null rule as getErrors, applied to the warnings util holds for this path.
   */
  public final List<MSDLProblem> getWarnings() {

    Set<MSDLProblem> warnings = util.getWarningsFor(path);
    if (warnings == null) {
      return null;
    }

    List<MSDLProblem> result = new ArrayList<MSDLProblem>(warnings.size());
    result.addAll(warnings);

    return result;

  }

  /**
   * Copies util's task list for the path into a new list, or returns null when util has none.
   */
  public final List<TaskInfoWrapper> getTasks() {

    List<TaskInfoWrapper> tasks = util.getTaskInfosFor(path);
    if (tasks == null) {
      return null;
    }

    List<TaskInfoWrapper> result = new ArrayList<TaskInfoWrapper>(tasks.size());
    result.addAll(tasks);

    return result;

  }

  public AST getTree() {
    return tree;
  }

  public IBuildConfigParserConstants.LanguageSyntax getSyntax() {
    return syntax;
  }

  public int getPosition() {
    return position;
  }

  /**
   * Asks util at call time for its count of file instances; the result is not limited to this
   * event's path.
   */
  public int getCount() {
    return util.countFileInstances();
  }
}
