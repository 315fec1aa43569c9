/*
 * Lets the compile order view navigate includes and imports, decide whether those menu entries are
 * shown, and build its input through a contributor. Every optional method has a do-nothing
 * default: the setters discard their argument and the getters return null or -1. So on an
 * implementation that keeps the defaults, calling setIncludingFile("a.sv") and then
 * getIncludingFile() still yields null.
 */
package ro.evvono.dvt.ui.views.compileorder;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.symbolcollector.ISymbolCollectorContributor;
import ro.evvono.dvt.ui.editor.hyperlink.IActionHyperlink;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

/**
 * Defines the common operations that need to be present by any contributor used by the
 * CompileOrderView
 */
public interface ICompileOrderViewContributor extends ISymbolCollectorContributor {
  void gotoInclude(IProject project, IDVTElementWrapper wrapper);

  default List<IActionHyperlink> getImportedLocations() {
    return null;
  }

  void gotoImport(IProject project, IDVTElementWrapper wrapper);

  String getShortFileName(IDVTElementWrapper wrapper);

  boolean canShowGotoIncludeMenu(IDVTElementWrapper wrapper);

  boolean canShowGotoImportMenu(IDVTElementWrapper wrapper);

  public CompileOrderViewInput getInput(CompileOrderViewInputConfigurator configurator);

  default TreePath getFileTreePath(IDVTFileInstance iDVTFileInstance, boolean includeViaDPI) {
    return null;
  }

  default void setIncludingFile(String includingFile) {
  }

  default void setIncludingLine(int line) {}

  default GoToInfo computeGoToInfo(Object element) {
    return null;
  }

  default String getIncludingFile() {
    return null;
  }

  /**
   * -1 is the default answer when an implementation keeps no including line.
   */
  default int getIncludingLine() {
    return -1;
  }

}
