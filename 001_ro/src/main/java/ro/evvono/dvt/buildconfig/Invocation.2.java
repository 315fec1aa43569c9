package ro.evvono.dvt.buildconfig;

import java.io.File;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.problems.DVTProblem;

/**
 * Read-only view over one parsed invocation's state; identity is its start file and line range,
 * not its properties.
 */
public class Invocation implements Serializable {

  private static final long serialVersionUID = 1L;
  
  private BuildConfigParser.InvocationState fState;

  private Map<String, String> fEnvVarCache;

  private int fIndex;
  
  public Invocation(BuildConfigParser.InvocationState state, int index) {
    fState = state;
    fIndex = index;
  }
  
  /**
   * Returns the parser's own list when present, so callers see later changes to it; an empty
   * immutable list otherwise.
   */
  public List<BuildConfigProperty> getProperties() {
    if (fState.fProperties == null)
      return Collections.emptyList();
    return fState.fProperties;
  }
  
  public List<DVTProblem> getProblems() {
    if (fState.fProblems == null)
      return Collections.emptyList();
    return fState.fProblems;
  }
  
  public int getLine() {
    return fState.fStartLine;
  }

  public int getEndLine() {
    return fState.fEndLine;
  }
  
  public String getFilename() {
    return fState.fStartFile;
  }
  
  public IBuildConfigParserConstants.ToolCompat getToolCompat() {
    return fState.fToolCompat;
  }

  public String getLibName() {
    return fState.getLibName();
  }
  
  /**
   * Falls back to the logical library name when no precompiled library was given.
   */
  public String getPrecompiledLibName() {
    if (fState.fPrecompiledLibrary == null) {
      return getLibName();
    }

    return fState.fPrecompiledLibrary;
  }

  /**
   * Uses a subset of the fields equals compares (end line is left out), which keeps equal objects
   * hashing alike.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((fState.fStartFile == null) ? 0 : fState.fStartFile.hashCode());
    result = prime * result + fState.fStartLine;
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    Invocation other = (Invocation) obj;
    if (fState.fStartFile == null) {
      if (other.fState.fStartFile != null)
        return false;
    } else if (!fState.fStartFile.equals(other.fState.fStartFile))
      return false;
    if (fState.fStartLine != other.fState.fStartLine)
      return false;
    if (fState.fEndLine != other.fState.fEndLine)
      return false;
    return true;
  }

  /**
   * Returns the environment variables defined in this invocation, taken from
   * the first property of kind 13.
   */
  public Map<String, String> getEnvVarCache() {
    // Filled once on first call and never refreshed, so properties added afterwards are not seen.
    // Iterates fProperties directly, so it needs a non-null list, unlike getProperties.
    if (fEnvVarCache == null) {
      fEnvVarCache = new HashMap<>();
      for (BuildConfigProperty property : fState.fProperties)
        if (property.getKind() == 13) {
          for (String key : property.getAttributes().keySet()) {
            fEnvVarCache.put(key, (String) property.getAttribute(key));
          }
          // Only the first matching property contributes; later ones of the same kind are ignored.
          break;
        }
    }

    return fEnvVarCache;
  }
  
  /**
   * Also iterates fProperties directly and needs it to be non-null.
   */
  public boolean hasTopFiles() {
    for (BuildConfigProperty property : fState.fProperties)
      if (property.getKind() == 0)
        return true;
    return false;
  }
  
  public boolean hasVendorLibraries() {
    if (fState.fKind == BuildConfigParser.InvocationKind.XILINX ||
        fState.fKind == BuildConfigParser.InvocationKind.XILINX_GLUE ||
        fState.fKind == BuildConfigParser.InvocationKind.ALTERA ||
        fState.fKind == BuildConfigParser.InvocationKind.ALTERA_GLUE ||
        fState.fKind == BuildConfigParser.InvocationKind.QUESTA || 
        fState.fKind == BuildConfigParser.InvocationKind.QUESTA_GLUE)
      return true;
    return false;
  }

  public IBuildConfigParserConstants.LanguageSyntax getSyntaxForUnmapped() {
    return fState.fSyntaxForUnmapped;
  }

  public Map<String, IBuildConfigParserConstants.LanguageSyntax> getExtensionSyntax() {
    return fState.fExtensionSyntax;
  }

  public BuildConfigParser.InvocationState getState() {
    return fState;
  }

  @Override
  public String toString() {
    return fState.toString();
  }

  public Collection<File> getExtraWaivers() {
    return fState.fExtraWaivers;
  }

  public boolean hasEFiles() {
    return fState.fHasEFiles;
  }

  public int getIndex() {
    return fIndex;
  }

  /**
   * Lets the index be renumbered after construction, so it does not take part in equals or
   * hashCode.
   */
  protected void setIndex(int index) {
    this.fIndex = index;
  }
  
}
