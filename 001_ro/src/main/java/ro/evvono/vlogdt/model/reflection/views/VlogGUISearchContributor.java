/*
 * Connects SystemVerilog to the generic GUI search. It is enabled only for projects with the
 * Verilog nature, builds a usages query for a chosen named element and wraps a finished query in a
 * file search result.
 */
package ro.evvono.vlogdt.model.reflection.views;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.search.BaseFileSearchQuery;
import ro.evvono.dvt.ui.search.BaseFileSearchResult;
import ro.evvono.dvt.ui.search.BaseTextSearchQuery;
import ro.evvono.dvt.ui.search.RWSearchTypeEnum;
import ro.evvono.dvt.ui.views.IGUISearchContributor;
import ro.evvono.vlogdt.ui.search.new_engine.ReferenceHidSearchQuery;
import ro.evvono.vlogdt.ui.search.text.FileSearchResult;

/**
 * Search contributor for SystemVerilog files
 */
public class VlogGUISearchContributor implements IGUISearchContributor {

  @Override
  public boolean isEnabled(IProject project) {
    // hasNature throws for a project that is closed or missing; any such failure just disables the
    // contributor.
    try {
      return project.hasNature("ro.evvono.vlogdt.VlogNature"); //$NON-NLS-1$
    } catch (Exception e) {
      return false;
    }
  }

  @Override
  public BaseFileSearchQuery getQuery(IRfNamedElement candidate, IProject project) {
    if (candidate == null) {
      return null;
    }

    // Searches for usages of the candidate, described by its kind name, enclosing scope, full-name
    // label and simple name.
    return new ReferenceHidSearchQuery(project, candidate.getKindName(), candidate, null, candidate.getEnclosingScope(), null,
        candidate.getFullNameLabel(), false, true, true, null, 1, false, 6, false, false, RWSearchTypeEnum.USAGES,
        candidate.getName(), null);
  }

  @Override
  public BaseFileSearchResult getResult(BaseTextSearchQuery query) {
    return new FileSearchResult(query);
  }

  @Override
  public String getNature() {
    return "ro.evvono.vlogdt.VlogNature"; //$NON-NLS-1$
  }

}
