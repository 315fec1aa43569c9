package ro.evvono.dvt.ls.build;

import java.util.Map;

import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.views.DVTViewManager;

/**
 * Checks whether a DVT problem matches the filter of the Problems view.
 */
public class DVTProblemFilterMatcher extends DVTGUIFilterMatcher {

  /**
   * With no attributes the matcher is left unconfigured: view, project, filters and file name are
   * all unset.
   */
  private DVTProblemFilterMatcher(final DVTProblem problem) {
    final Map attributes = problem.getAttributes();
    if (attributes == null) {
      return;
    }

    this.fViewName = ViewSet.ViewName.PROBLEMS;
    this.fProject = problem.getProject();
    this.fTextProvider = () -> problem.getMessage();
    this.fFilters = DVTViewManager.getFiltersForView(this.fProject, this.fViewName);

    // The problem contains the file name bound to the problem itself
    if (attributes.containsKey("ro.evvono.dvt.file_name")) {
      fParserPath = (String) attributes.get("ro.evvono.dvt.file_name");
    } else {
      // Without a file_name attribute, the path parsed from the problem's own path is used
      // instead.
      ParserPath cParserErrorPath = new ParserPath(problem.getPath());
      if (cParserErrorPath != null) {
        //if the file_name attribute is missing then use just the path
        fParserPath = cParserErrorPath.path;
      }
    }

    // The precompiled lookup needs a file name, so it is skipped when none could be determined.
    if (fParserPath != null) {
      fPrecompiled = PrecompiledDBUtils.isPrecompiledFile(fProject, fParserPath);
    }
  }

  public static DVTGUIFilterMatcher.GUIFilterResult getFilterResult(final DVTProblem problem) {
    return new DVTProblemFilterMatcher(problem).matches();
  }
}
