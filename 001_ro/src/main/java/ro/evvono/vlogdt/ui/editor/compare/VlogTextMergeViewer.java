/*
 * Adapts the shared merge viewer to Vlog by supplying its partitioning, source configuration,
 * inactive-code background and preference store, and exposes several private TextMergeViewer
 * members through reflection. Each reflective helper looks up its private member by name on every
 * call, so it relies on that member existing in the running compare plug-in. A failure is logged
 * and reported as -1 or null instead of being thrown. The compare editor input uses these helpers
 * to turn a saved real line into a virtual position, scroll to it, and reach each side's source
 * viewer so it can attach edit listeners.
 */
package ro.evvono.vlogdt.ui.editor.compare;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.contentmergeviewer.TextMergeViewer;
import org.eclipse.compare.internal.MergeSourceViewer;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.highlight.InactiveCodeManager;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.compare.DVTTextMergeViewer;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.ui.editor.VlogEditor;
import ro.evvono.vlogdt.ui.editor.VlogPartitionScanner;
import ro.evvono.vlogdt.ui.editor.VlogSourceViewerConfiguration;
import ro.evvono.vlogdt.ui.preferences.PrefConst;

/**
 * Custom {@link TextMergeViewer}, used to set the Vlog styling in the compare editor
 *
 */
public class VlogTextMergeViewer extends DVTTextMergeViewer
{
  public VlogTextMergeViewer(Composite parent, CompareConfiguration configuration)
  {
    super(parent, configuration);
  }

  @Override
  protected DVTSourceViewerConfiguration createSourceViewerConfiguration()
  {
    IWorkbench workbench = PlatformUI.getWorkbench();
    IEditorPart editor = workbench.getActiveWorkbenchWindow().getActivePage().getActiveEditor();
    // The active editor may be of some other kind, so a non-VlogEditor is passed as null.
    return new VlogSourceViewerConfiguration((editor instanceof VlogEditor ? (VlogEditor)editor : null), false);
  }

  @Override
  protected boolean hasInactiveCodeHighlight()
  {
    return true;
  }

  @Override
  protected IDocumentPartitioner getDocumentPartitioner()
  {
    // The legal types are the four Vlog partitions plus the default type; they have to match the
    // types VlogPartitionScanner returns, and the partitioner is installed under the name that
    // getDocumentPartitioning returns.
    IDocumentPartitioner partitioner =
        new FastPartitioner(new VlogPartitionScanner(), new String[]{"__vlog_sl_comment",
                                                                     "__vlog_ml_comment",
                                                                     "__vlog_escaped_id",
                                                                     "__vlog_literal",
                                                                     IDocument.DEFAULT_CONTENT_TYPE});
    return partitioner;
  }

  @Override
  protected String getDocumentPartitioning()
  {
    return "__vlog_partitioning";
  }

  @Override
  protected int getCompareViewerMaxLines()
  {
    // The line limit is read from the preferences each time the base viewer asks for it, so a
    // preference change applies to later requests.
    return PrefConst.getDisableCompareViewer();
  }


  /**
   * lvpos and rvpos are virtual positions for the left and right sides. The leading 0 and the
   * trailing null fill the other two parameters of the private method; only the two side positions
   * come from the caller.
   */
  public void synchronizedScrollVertical(int lvpos, int rvpos)
  {
    try {
      // Calls private method TextMergeViewer#scrollVertical(int, int, int, MergeSourceViewer)
      Method method = TextMergeViewer.class.getDeclaredMethod("scrollVertical", int.class, int.class, int.class, MergeSourceViewer.class);
      method.setAccessible(true);
      method.invoke(this, 0, lvpos, rvpos, null);

      // Updates the selection of the private vertical scroll bar TextMergeViewer#fVScrollBar
      Field fVScrollBarField = TextMergeViewer.class.getDeclaredField("fVScrollBar");
      fVScrollBarField.setAccessible(true);
      // The shared scroll bar is set from rvpos, so a left-only scroll, which passes rvpos 0, puts
      // the bar back at the top.
      ScrollBar.class.getMethod("setSelection", int.class).invoke(fVScrollBarField.get(this), rvpos);
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  /**
   * Returns -1 if reflection fails; a real scroll bar selection is never negative, so callers can
   * tell the two apart.
   */
  public int getScrollBarPosition()
  {
    try {
      Field fVScrollBarField = TextMergeViewer.class.getDeclaredField("fVScrollBar");
      fVScrollBarField.setAccessible(true);
      return (int)ScrollBar.class.getMethod("getSelection").invoke(fVScrollBarField.get(this));
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
      return -1;
    }
  }

  /**
   * contributor is 'L' or 'R', as passed by scrollToPosition; the result is -1 if the private
   * method cannot be called.
   */
  public int realToVirtualPosition(char contributor, int vpos)
  {
    try {
      // Calls private method TextMergeViewer#realToVirtualPosition
      Method method = TextMergeViewer.class.getDeclaredMethod("realToVirtualPosition", char.class, int.class);
      method.setAccessible(true);
      return (int)method.invoke(this, contributor, vpos);
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
      return -1;
    }
  }

  /**
   * Reverse of realToVirtualPosition, with the same 'L' or 'R' contributor and the same -1 result
   * on failure.
   */
  public int virtualToRealPosition(char contributor, int vpos)
  {
    try {
      // Calls private method TextMergeViewer#virtualToRealPosition
      Method method = TextMergeViewer.class.getDeclaredMethod("virtualToRealPosition", char.class, int.class);
      method.setAccessible(true);
      return (int)method.invoke(this, contributor, vpos);
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
      return -1;
    }
  }

  /**
   * Returns -1 when the left source viewer cannot be obtained.
   */
  public int getLeftTopIndex()
  {
    SourceViewer leftSourceViewer = getLeftSourceViewer();
    if (leftSourceViewer == null) {
      return -1;
    }
    return leftSourceViewer.getTopIndex();
  }

  /**
   * Also returns null when fLeft is not set yet, because the exception from calling a method on
   * null is caught and logged.
   */
  public SourceViewer getLeftSourceViewer()
  {
    try {
      // Reads private field TextMergeViewer#fLeft
      Field field = TextMergeViewer.class.getDeclaredField("fLeft");
      field.setAccessible(true);
      return ((MergeSourceViewer)field.get(this)).getSourceViewer();
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
      return null;
    }
  }

  public int getRightTopIndex()
  {
    SourceViewer rightSourceViewer = getRightSourceViewer();
    if (rightSourceViewer == null) {
      return -1;
    }
    return rightSourceViewer.getTopIndex();
  }

  /**
   * Same as getLeftSourceViewer, but reads fRight; attachReadOnlyGFileVerifyListener skips a side
   * when this returns null.
   */
  public SourceViewer getRightSourceViewer()
  {
    try {
      // Reads private field TextMergeViewer#fRight
      Field field = TextMergeViewer.class.getDeclaredField("fRight");
      field.setAccessible(true);
      return ((MergeSourceViewer)field.get(this)).getSourceViewer();
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
      return null;
    }
  }

  @Override
  protected void handlePropertyChangeEvent(PropertyChangeEvent event)
  {
    super.handlePropertyChangeEvent(event);
    // A refresh follows only when synchronized scrolling is turned on; turning it off does nothing
    // beyond what super handles.
    if ("org.eclipse.compare.SynchronizeScrolling".equals(event.getProperty()) && (boolean)event.getNewValue() == true) { //$NON-NLS-1$
      refresh();
    }
  }

  @Override
  protected void addInactiveCodePositions(IRfSingleLangProject rfProject, IDocument document, IResource resource)
  {
    // Only Vlog projects get an inactive-code background; any other project kind returns without
    // changes.
    if (!(rfProject instanceof RfProject)) {
      return;
    }
    RfProject project = (RfProject)rfProject;
    // The resource is converted to a parser path to find its file definition, whose canonical path
    // is passed to the manager together with the Vlog language kind.
    RfFileDef fileDef = project
        .getFileDefUsingParserPath(DVTFileUtils.getInstance().toParserPath(resource));
    InactiveCodeManager.INSTANCE.inactiveCodeBackground(document, fileDef.getParserPath().getCanonicalPath(), LanguageKind.VLOG);
  }

  @Override
  protected IPreferenceStore getPreferenceStore()
  {
    // Preferences come from the Vlog plug-in's store, not from the compare plug-in's store.
    return VlogPlugin.getInstance().getPreferenceStore();
  }
}
