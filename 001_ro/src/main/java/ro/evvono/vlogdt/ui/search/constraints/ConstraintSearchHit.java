/*
 * Represents one hit from a constraint search, carrying a mode name alongside the generic hit data
 * and passing null for the base class's last argument.
 */
package ro.evvono.vlogdt.ui.search.constraints;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.ui.search.text.VlogSearchHit;

/**
 * Represents one Constraint search hit
 */
public class ConstraintSearchHit extends VlogSearchHit
{
  private String modeName;

  public ConstraintSearchHit(ParserPath parserPath, int line, int offset,
      String linePreview, int textLength, IProject project, String modeName)
  {
    super(parserPath, line, offset, linePreview, textLength, project, null);
    this.modeName = modeName;
  }

  /**
   * Returns the mode name given at construction: the visitor below passes null, rand_mode,
   * constraint_mode or its randomize_with marker.
   */
  public String checkSemanticScope()
  {
    return modeName;
  }
}
