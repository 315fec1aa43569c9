package ro.evvono.pssdt.model;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

import ro.evvono.dvt.model.DVTProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.pssdt.core.PSSPlugin;
import ro.evvono.pssdt.parser.PSSCompiler;

public class PSSProject extends DVTProject implements IPSSProject, IPSSConstants {

  /**
   * Keeps the list of top files of each project
   */
  private Set<ParserPath> fParserPaths;


  public PSSProject(IProject project) {
    super(project);
    fParserPaths = new LinkedHashSet<>();
  }

  @Override
  public void addTopFile(ParserPath parserPath) {
    if (!fParserPaths.contains(parserPath)) {
      fParserPaths.add(parserPath);
    }
  }

  /**
   * Returns the live set, not a copy, so callers see later changes and clean().
   */
  @Override
  public Collection<ParserPath> getTopFiles() {
    return this.fParserPaths;
  }

  /**
   * Dropping the compiler means the next getPSSParser call creates a fresh one.
   */
  @Override
  public void clean() {
    fParserPaths.clear();
    fParser = null;
  }


  private PSSCompiler fParser = null;
  private final Object fPSSSynch = new Object();

  /**
   * Create a new parser in case its null. The existent parser is returned otherwise.
   * 
   */
  @Override
  public PSSCompiler getPSSParser() {
    if (fParser == null) {
      createNewPSSParser();
    }
    fParser.resetInterrupt();
    return fParser;
  }

  /**
   * Create a new parser and attach it to this pss project object. The existent parser is replace by
   * the newly created one
   */
  @Override
  public PSSCompiler createNewPSSParser() {
    synchronized (fPSSSynch) {
      fParser = new PSSCompiler();
    }
    return fParser;
  }

  /**
   * Returns a path within plugin state location to an __pss__ + projectName + __ + libraryName
   * entry.
   */
  @Override
  public IPath getExtensionsPath(String libraryName) {
    IPath state = PSSPlugin.getDefault().getStateLocation();
    // Builds a path under the plugin state location, for example project "p" and library "work"
    // give "__pss__p__work".
    IPath top = state.addTrailingSeparator()
        .append("__pss__" + this.getProject().getName() + "__"
            + libraryName);
    return top;
  }

  @Override
  public boolean isReady() {
    if (fParser == null) {
      return false;
    }
    return fParser.isInterrupted();
  }


}
