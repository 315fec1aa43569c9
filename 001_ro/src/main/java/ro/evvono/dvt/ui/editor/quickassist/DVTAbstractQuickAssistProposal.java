package ro.evvono.dvt.ui.editor.quickassist;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.quickassist.util.CreateChangeStatus;
import ro.evvono.dvt.ui.editor.quickassist.util.DVTQuickAssistUtil;
import ro.evvono.dvt.ui.editor.textchanges.DVTFileModificationValidator;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;

/**
 * Base for quick assist proposals: apply, getChange and getDisplayString share the prepare,
 * computeStatus, computeFiles, buildChange sequence and report failures through a dialog, the log
 * and an error flag instead of throwing.
 */
public abstract class DVTAbstractQuickAssistProposal implements ICompletionProposal, IQuickCompletion {

  private String category = "refactor"; 

  /**
   * Created when the display string is first computed; set to true if computing it failed.
   */
  private AtomicBoolean errorFlag;

  protected DVTEditor editor;

  protected IFile file;

  protected IDocument triggerDocument;

  protected DVTTextFileChange textChange;

  protected CompositeChange compositeChange;

  /**
   * When computeIfMissing is false and the display string was never computed, this reports no
   * error even if computing it would fail.
   */
  public boolean hasInternalError(boolean computeIfMissing) {
    if (errorFlag == null && computeIfMissing) {
      // Sets errorFlag as a side effect, so the check below always sees a non-null flag.
      getDisplayString();
    }
    if (errorFlag == null) {
      return false;
    } else {
      return errorFlag.get();
    }
  }

  @Override
  public void apply(final IDocument document) {
    try {
      // prepare must run before computeStatus, since implementations compute their status from the
      // prepared state.
      prepare(document);
      switch (computeStatus()) {
      case CANCEL:
        return;
      case ERROR:
        DVTQuickAssistUtil.showErrorDialog(getDisplayString());
        return;
      default:
        // Files are validated for edit before buildChange so a read-only or checked-out file stops
        // the change before any text is modified.
        IFile[] files = computeFiles();
        if (files != null) {
          DVTFileModificationValidator.validateFiles(null, files);
        } else {
          // A null file list is treated as failure and routed to the catch below, which shows the
          // error dialog.
          throw new Exception();
        }

        buildChange(document);
      }
    } catch (Exception e) {
      // A CoreException carrying the cancel status means the user cancelled the edit validation,
      // so no error is shown or logged.
      if (e instanceof CoreException && ((CoreException) e).getStatus() == Status.CANCEL_STATUS) {
        return;
      }
      DVTQuickAssistUtil.showErrorDialog(getDisplayString());
      DVTLogger.INSTANCE.logError(e);
    }
  }

  @Override
  public String getAdditionalProposalInfo() {
    if (hasInternalError(false)) {
      return "An internal error has occured while computing the quick assist proposal. <br><br> Please send an issue report from menu <b>Help > DVT Quick Help > Report an issue.</b>";
    }
    return null;
  }

  @Override
  public Point getSelection(IDocument document) {
    return null;
  }

  @Override
  public IContextInformation getContextInformation() {
    return null;
  }

  @Override
  public String getDisplayString() {
    // The flag is created once and kept, so a failure flagged on one call stays set even if later
    // calls succeed.
    if (errorFlag == null) {
      errorFlag = new AtomicBoolean();
    }

    String ret = null;
    try {
      ret = computeDisplayString();
    } catch (Exception e) {
      errorFlag.set(true);
      DVTLogger.INSTANCE.logError(e);
      ret = getProposalName() + " - Internal error occured";
    }

    return ret;
  }

  protected void prepare(final IDocument document) throws Exception {

  }

  /**
   * The text the client shows before the assist is applied (a code action's data text); empty, as
   * for quick fixes, when the assist asks nothing.
   */
  public String getDialogMessage(IDocument document) {
    return "";
  }

  @Override
  public Change getChange() {
    try {
      // Preparation and status are recomputed only when neither change holds any edit yet, so an
      // already built change is not prepared twice.
      if ((textChange == null || textChange.getEdit() == null || textChange.getEdit().getChildren().length == 0)
          && (compositeChange == null || compositeChange.getChildren().length == 0)) {
        prepare(triggerDocument);
        computeStatus();
      }

      if (textChange == null && compositeChange == null) {
        return null;
      } else {
        buildChange(triggerDocument);
        // When both changes exist, the text change takes precedence over the composite change.
        return textChange != null ? textChange : compositeChange;
      }
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
      return null;
    }
  }

  /** Returns the status of the change creation: OK, error or cancel */
  protected abstract CreateChangeStatus computeStatus() throws Exception;

  /**
   * Returns the files affected by this assist; they are validated for modification before the change is built.
   * 
   * @return The affected files, or null on failure.
   */
  protected abstract IFile[] computeFiles() throws Exception;

  /** Build and populate text change object for implementations */
  protected abstract void buildChange(final IDocument document) throws Exception;

  /** Returns a string to display in the Quick Assist menu for this instance. */
  protected abstract String computeDisplayString() throws Exception;

  protected abstract String getProposalName();

  public String getCategory() {
    return category;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  @Override
  public IDocument getTriggerDocument() {
    return triggerDocument;
  }

  @Override
  public void setTriggerDocument(IDocument triggerDocument) {
    this.triggerDocument = triggerDocument;
  }

	/* reference to current document */
	protected IDocument document;
}
