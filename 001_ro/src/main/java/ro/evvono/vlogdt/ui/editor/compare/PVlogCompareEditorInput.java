/*
 * Opens a compare editor for a p file and a g file, gives it a title, scrolls it to a saved line
 * and controls edits on the side that shows the g file. The constructor stores the g file and the
 * scroll info. createContents builds the viewer, scrolls it at once, and queues the attachment of
 * edit listeners on the display thread. Scrolling and listener attachment both reach the Vlog
 * merge viewer through the compare configuration, and both stop without error if the viewer is of
 * another kind. Each listener checks the mirrored flag on every text change to decide whether its
 * side currently holds the g file, then applies the file's read-only flag and two preferences.
 */
package ro.evvono.vlogdt.ui.editor.compare;

import java.lang.reflect.Field;

import org.eclipse.compare.contentmergeviewer.TextMergeViewer;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.team.internal.ui.synchronize.LocalResourceTypedElement;
import org.eclipse.team.internal.ui.synchronize.SaveablesCompareEditorInput;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.editor.compare.DVTTextMergeViewer;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.ui.editor.PVlogReadOnlyGFileErrorDialog;
import ro.evvono.vlogdt.ui.preferences.PrefConst;

public class PVlogCompareEditorInput extends SaveablesCompareEditorInput
{

  /**
   * Computed once in the constructor; getTitle returns it unchanged.
   */
  private String title;
  private IFile gFile;
  /**
   * May be null, in which case scrollToPosition returns without scrolling.
   */
  private PVlogCompareScrollInfo openCompareScrollInfo;

  public PVlogCompareEditorInput(IFile pFile, IFile gFile, PVlogCompareScrollInfo openCompareScrollInfo)
  {
    // The p file is the left element and the g file the right one; validateChange and
    // shouldScrollRightSide both depend on this order when the view is not mirrored.
    super(null, new LocalResourceTypedElement(pFile), new LocalResourceTypedElement(gFile), DVTUiUtils.getActiveWorkbenchPage());
    this.title = initTitle(pFile, gFile);
    this.gFile = gFile;
    this.openCompareScrollInfo = openCompareScrollInfo;
  }

  private String initTitle(IFile pFile, IFile gFile)
  {
    String pFileName = pFile.getName();
    String gFileName = gFile.getName();
    // When both names are equal, for example two files called top.v in different folders,
    // workspace-relative paths replace the bare names so the title tells the two files apart.
    if (pFileName.equals(gFileName)) {
      pFileName = pFile.getFullPath().makeRelative().toOSString();
      gFileName = gFile.getFullPath().makeRelative().toOSString();
    }
    // The doubled single quotes are NLS quoting and produce one literal quote around each name,
    // e.g. Compare ('a/top.v' - 'b/top.v').
    return NLS.bind("Compare (''{0}'' - ''{1}'')", pFileName, gFileName);
  }

  @Override
  public String getTitle()
  {
    return title;
  }

  /**
   * @see org.eclipse.team.internal.ui.synchronize.SaveablesCompareEditorInput#createContents(org.eclipse.swt.widgets.Composite)
   */
  @Override
  public Control createContents(Composite parent)
  {
    Control control = super.createContents(parent);
    /*
     * the verify listeners are attached asynchronously, after the contents have been created
     */
    Display.getDefault().asyncExec(() -> attachReadOnlyGFileVerifyListeners());
    // Unlike the listener attachment, scrolling runs at once, right after super has built the
    // contents.
    scrollToPosition();
    return control;
  }

  private void scrollToPosition()
  {
    try {
      if (openCompareScrollInfo == null) {
        return;
      }
      VlogTextMergeViewer vlogTextMergeViewer = findTextMergeViewer();
      if (vlogTextMergeViewer == null) {
        return;
      }
      // The saved line is a real line in one file; realToVirtualPosition maps it into the viewer's
      // shared scroll space, with 'R' or 'L' choosing which side's numbering is converted.
      boolean shouldScrollRightSide = shouldScrollRightSide();
      int scrollVirtualLine = vlogTextMergeViewer
          .realToVirtualPosition(shouldScrollRightSide ? 'R' : 'L', openCompareScrollInfo.getScrollLine());
      /* reads the private synchronized scrolling flag of TextMergeViewer;
         synchronized scrolling is handled separately from unsynchronized scrolling*/
      Field field = TextMergeViewer.class.getDeclaredField("fSynchronizedScrolling");
      field.setAccessible(true);
      boolean isSynchronizedScrolling = field.getBoolean(vlogTextMergeViewer);
      // With synchronized scrolling both sides get the same virtual line; otherwise only the
      // chosen side moves and the other side is given 0.
      if (isSynchronizedScrolling) {
        vlogTextMergeViewer.synchronizedScrollVertical(scrollVirtualLine, scrollVirtualLine);
      } else {
        if (shouldScrollRightSide) {
          vlogTextMergeViewer.synchronizedScrollVertical(0, scrollVirtualLine);
        } else {
          vlogTextMergeViewer.synchronizedScrollVertical(scrollVirtualLine, 0);
        }
      }
    } catch (Exception e) {
      // Any lookup or reflection failure is logged, and the editor stays open without the initial
      // scroll.
      DVTLogger.INSTANCE.logError(e);
    }
  }

  /**
   * Returns true if the right side of the compare viewer should be scrolled.
   */
  private boolean shouldScrollRightSide()
  {
    // The g file starts on the right, so XOR with the mirrored flag finds the side of the active
    // file: g active and not mirrored gives right, g active and mirrored gives left, p active and
    // mirrored gives right.
    return openCompareScrollInfo.isGFileActive() ^ getCompareConfiguration().isMirrored();
  }

  private void attachReadOnlyGFileVerifyListeners()
  {
    VlogTextMergeViewer vlogTextMergeViewer = findTextMergeViewer();
    if (vlogTextMergeViewer == null) {
      return;
    }
    // Both sides get a listener because the side that holds the g file is only decided at edit
    // time, from the current mirrored flag.
    attachReadOnlyGFileVerifyListener(vlogTextMergeViewer, true);
    attachReadOnlyGFileVerifyListener(vlogTextMergeViewer, false);
  }

  private void attachReadOnlyGFileVerifyListener(VlogTextMergeViewer vlogTextMergeViewer, boolean isRight)
  {
    SourceViewer sourceViewer;
    if (isRight) {
      sourceViewer = vlogTextMergeViewer.getRightSourceViewer();
    } else {
      sourceViewer = vlogTextMergeViewer.getLeftSourceViewer();
    }
    if (sourceViewer == null) {
      return;
    }
    StyledText textWidget = sourceViewer.getTextWidget();
    if (textWidget == null) {
      return;
    }

    /*
     * store verify listener and remove it on dispose
     */
    VerifyListener verifyListener = new ReadOnlyGFileVerifyListener(isRight);
    textWidget.addVerifyListener(verifyListener);
    // Removing the listener on dispose keeps it no longer than the text widget it watches.
    textWidget.addDisposeListener(e -> textWidget.removeVerifyListener(verifyListener));
  }

  private VlogTextMergeViewer findTextMergeViewer()
  {
    DVTTextMergeViewer dvtTextMergeViewer = DVTTextMergeViewer.get(getCompareConfiguration());
    // Gives null when the configuration holds no viewer or a viewer of another kind, because
    // instanceof is false for null.
    if (!(dvtTextMergeViewer instanceof VlogTextMergeViewer)) {
      return null;
    }
    return (VlogTextMergeViewer) dvtTextMergeViewer;
  }

  private class ReadOnlyGFileVerifyListener implements VerifyListener
  {

    private boolean isRight;

    private ReadOnlyGFileVerifyListener(boolean isRight)
    {
      this.isRight = isRight;
    }

    public void verifyText(VerifyEvent e)
    {
      // Clearing doit cancels the pending text change in the widget.
      if (!validateChange()) {
        e.doit = false;
      }
    }

    private boolean validateChange()
    {
      // The side that holds the p file always accepts edits; only the g side goes through the
      // checks below.
      boolean isMirrored = getCompareConfiguration().isMirrored();
      if (isMirrored && isRight) {
        return true;
      }
      if (!isMirrored && !isRight) {
        return true;
      }
      /* at this point, we're either editing the left side when the compared files are mirrored,
       * or editing the right side when they aren't*/
      if (gFile.isReadOnly()) {
        return false;
      }
      // If the treat-as-readonly preference is off, g edits are allowed; if it is on and error
      // display is off, they are refused silently.
      if (!PrefConst.getTreatGEditorAsReadonly()) {
        return true;
      }
      if (!PrefConst.getDisplayErrWhenEditReadonlyGFile()) {
        return false;
      }
      // The one-element array lets the lambda write the dialog result; syncExec blocks until the
      // dialog returns, so ok[0] is set before it is read.
      final boolean[] ok = new boolean[1];
      Display display = PlatformUI.getWorkbench().getDisplay();
      display.syncExec(() -> ok[0] = PVlogReadOnlyGFileErrorDialog.show(gFile, true));
      if (ok[0]) {
        // Accepting the dialog is stored as a preference change rather than a one-time allowance,
        // and then the edit goes through.
        VlogPlugin.getInstance().getPreferenceStore().setValue("editor.treat_g_editor_as_readonly", false);
        return true;
      }
      return false;
    }
  }
}
