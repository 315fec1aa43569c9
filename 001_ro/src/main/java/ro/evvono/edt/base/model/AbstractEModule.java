package ro.evvono.edt.base.model;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;

import ro.evvono.etools.eparser.Comment;
import ro.evvono.etools.eparser.EToolsException;
import ro.evvono.etools.eparser.EToolsWarning;

/**
 * A module represents a single file in a
 * project
 */
public abstract class AbstractEModule extends AbstractEModuleCommon {

  protected AbstractEModule( IFile file ) {
    super( file );
  }

  @Override
  public boolean isReady() {
    return false;
  }

  @Override
  protected void onParseReset() {
  }

  /**
   * Set the comments
   */
  @Override
  public void setComments( Map<Integer, Comment> comments ) {
    // set the comments
    this.comments = comments;
  }

  /**
   * Set the errors
   */
  @Override
  public void addErrors( List<EToolsException> errors, boolean shouldFilter, String projectName ) {
    // The filter and project arguments are ignored; the errors replace the existing ones instead
    // of being added.
    super.setErrorsLimited( errors );
  }

  /**
   * Set the warnings
   */
  @Override
  public void addWarnings( List<EToolsWarning> warnings, boolean shouldFilter, String projectName ) {
    // The filter and project arguments are ignored; the warnings replace the existing ones.
    super.setWarningsLimited( warnings );
  }


}
