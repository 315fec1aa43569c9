package ro.evvono.dvt.ui.editor.quickfix.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOccurrenceHolder;
import ro.evvono.dvt.ui.DVTImages;

/**
 * Helper class for quick fixes.
 */
public abstract class DVTQuickFixUtilCommon implements IDVTQuickFixUtil {

  public static final String INPUT_NAME = "input";
  public static final String IN_NAME = "in";
  public static final String WORK_NAME = "work";

  // prefix of the quick fix category keys
  public static final String CATEGORY_PREFIX = "QuickFixCategory_";

  public static final String COMPUTING_PROPOSALS_MESSAGE = "Computing quick fix proposals...";
  public static final String COMPUTING_AI_PROPOSALS_MESSAGE = "Computing AI Assistant problem autocorrect proposals...";
  
  public static final long SHORT_TIMEOUT_MS = 1500L;
  public static final long LONG_TIMEOUT_MS = 5000L;
  public static final int MAX_ITEMS = 1000;
  public static final int BATCH_SIZE = 200;
  public static final int RETRY_COUNT = 3;
  public static final int MAX_DEPTH = 2;
  public static final String LINE_SEPARATOR = System.lineSeparator();
  /** Put in place of the collected proposals when their computation was cancelled. */
  protected static final ICompletionProposal cancelProposal = messageProposal("Quick fix computation was cancelled.");
  /** The single entry shown when no quick fix applies to a problem. */
  public static final ICompletionProposal NO_SUGGESTION_AVAILABLE = messageProposal("No suggestions available.");

  /** A proposal that only shows a message: applying it does nothing. */
  private static ICompletionProposal messageProposal(String message) {
    return new ICompletionProposal() {

      @Override
      public void apply(IDocument document) {
      }

      @Override
      public Point getSelection(IDocument document) {
        return null;
      }

      @Override
      public String getAdditionalProposalInfo() {
        return null;
      }

      @Override
      public String getDisplayString() {
        return message;
      }

      @Override
      public Image getImage() {
        return DVTImages.imageCache.getImage(DVTImages.INFORMATION);
      }

      @Override
      public IContextInformation getContextInformation() {
        return null;
      }
    };
  }
  /**
   * Unmodifiable, so callers that need a different set must copy it.
   */
  public static final Set<HidFlatteningOption> IGNORED_FLATTENING_OPTIONS = Collections.unmodifiableSet(EnumSet.of(HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS, HidFlatteningOption.IGNORE_METHOD_CALL_ARGUMENTS));
  // the array has nine slots, the last one is left unset
  public static final HidOperatorQualifier[] OPERATOR_QUALIFIERS = {
    HidOperatorQualifier.IS_DECLARATION_EXPRESSION,
    HidOperatorQualifier.IS_CONTINUOUS_ASSIGN,
    HidOperatorQualifier.IS_ALIAS,
    HidOperatorQualifier.IS_BLOCKING_ASSIGN,
    HidOperatorQualifier.IS_NONBLOCKING_ASSIGN,
    HidOperatorQualifier.IS_SELECT_CONTINUOUS_ASSIGN,
    HidOperatorQualifier.IS_SELECT_NONBLOCKING_ASSIGN,
    HidOperatorQualifier.IS_SELECT_BLOCKING_ASSIGN,
    null,
  };

  public static boolean isOccurrenceInRegion(IHidOccurrenceHolder node, IRegion region) {
    HidOccurrence occurrence = node.getOccurrence();
    if (occurrence == null) {
      return false;
    }

    int occOffset = occurrence.getOffset();
    // Both ends are inclusive: with offset 10 and length 5, occurrences at 10 and 15 both count.
    return region.getOffset() <= occOffset && occOffset <= region.getOffset() + region.getLength();
  }

  public static List<IRegion> findWordRegions(String text, String word, int baseOffset) {
    List<IRegion> ret = new ArrayList<>();
    String esc = FindReplaceDocumentAdapter.escapeForRegExPattern(word);
    // The start is anchored to a word boundary and the end must not be followed by a word
    // character, so "in" does not match the start of "input"; special characters in the word are
    // escaped first.
    Pattern p2 = Pattern.compile("\\b" + esc + "(?!\\w)");
    Matcher m = p2.matcher("");
    int l = 0;
    int wl = word.length();
    m.reset(text);
    while (m.find()) {
      l = m.start();

      // Every region has the word's length and is shifted by baseOffset, so match 3 with base 100
      // gives offset 103.
      ret.add(new Region(baseOffset + l, wl));
    }

    return ret;
  }

  /**
   * Returns the offset of the item's occurrence if it lies inside the region.
   *
   * @param namedItem the item
   * @param region    the region
   * @return the occurrence offset, or -1 if there is no occurrence inside the region
   */
  public int getOccurrenceOffsetInRegion(IHid namedItem, IRegion region) {
    HidOccurrence occurrence = namedItem.getOccurrence();
    if (occurrence == null) {
      return -1;
    }
    int offset = occurrence.getOffset();
    // Same inclusive bounds as isOccurrenceInRegion, so an offset equal to region end is still
    // accepted.
    if (offset >= region.getOffset() && offset <= region.getOffset() + region.getLength()) {
      return offset;
    }
    return -1;
  }

  /**
   * Sets the monitor to cancel after a period of time.
   * Useful in case if computing the proposals takes too long
   *
   * @param monitor the progress monitor
   * @param ms      the canceling delay
   */
  protected static void cancelAfterDelay(IProgressMonitor monitor, int ms) {
    TimerTask cancelTask = new TimerTask() {
      @Override
      public void run() {
        monitor.setCanceled(true);
      }
    };

    // Each call creates a new Timer whose thread is not a daemon and is never cancelled; the
    // monitor is cancelled even if work finished earlier.
    Timer timer = new Timer();
    timer.schedule(cancelTask, ms);
  }

  /**
   * Checks if the provided proposals list contains a proposal of the
   * provided type
   *
   * @param classTypes the classTypes to check for
   * @param proposals  the proposals
   * @param signature  not used
   * @return true if a proposal of a provided type was found
   */
  protected static boolean containsProposalOfClass(List<Class<?>> classTypes, List<ICompletionProposal> proposals, String signature) {
    for (ICompletionProposal proposal : proposals) {
      // Matches exact runtime classes only; a subclass of a listed type is not found.
      if (classTypes.contains(proposal.getClass())) {
        return true;
      }
    }

    return false;
  }

  public static boolean isOccurrenceInRange(IHid namedElement, int rangeStart, int rangeEnd) {
    if (namedElement == null || namedElement.getOccurrence() == null) {
      return false;
    }

    HidOccurrence occurrence = namedElement.getOccurrence();
    if (occurrence == null) {
      return false;
    }

    int occOffset = occurrence.getOffset();
    // Both range ends are inclusive here, unlike isOperatorInRange.
    return occOffset >= rangeStart && occOffset <= rangeEnd;
  }

  public static boolean isOperatorInRange(HidOperator namedElement, int rangeStart, int rangeEnd) {
    if (namedElement == null || namedElement.getOccurrence() == null) {
      return false;
    }

    HidOccurrence occurrence = namedElement.getOccurrence();
    if (occurrence == null) {
      return false;
    }

    // Operators with a virtual offset are never reported in range.
    if (occurrence.getVirtualOffset() != -1) {
      return false;
    }

    int occOffset = occurrence.getOffset();
    // The end is exclusive for operators: an offset equal to rangeEnd is outside.
    return occOffset >= rangeStart && occOffset < rangeEnd;
  }

  public static void waitUntilSetOrDeadline(AtomicBoolean flag, long deadline) {
    // Polls every 100 ms, so it may return up to about 100 ms after the flag is set; interrupts
    // are swallowed and waiting continues until the deadline.
    while (!flag.get() && System.currentTimeMillis() < deadline) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException ignored) {
      }
    }
  }


  /**
   * Prompts the user with a popup message asking if he wants
   * to run a rebuild
   *
   * @param project the project
   * @param pathAttemptedToCreate the file that was attempted to be created
   * @return a future completed with true when a rebuild was scheduled, false otherwise
   */
  public abstract CompletableFuture<Boolean> promptRebuildForObsoleteFile(IProject project, Path pathAttemptedToCreate) throws CoreException;

  public abstract IEditorPart getEditorPart(IFile fileToGetEditorFor);

  /*
   * Simple proposal class that alerts user when proposals could not be generated
   */
  public static class PrecompiledQuickFix implements ICompletionProposal {
    private IRfNamedElement element;
    private String targetName;

    public PrecompiledQuickFix(IRfNamedElement element, String targetName) {
      this.element = element;
      this.targetName = targetName;
    }

    /**
     * Intentionally does nothing; this proposal only informs the user.
     */
    @Override
    public void apply(IDocument document) {

    }

    @Override
    public Point getSelection(IDocument document) {
      return null;
    }

    @Override
    public Image getImage() {
      return DVTImages.imageCache.getImage(DVTImages.INFORMATION);
    }

    @Override
    public String getDisplayString() {
      return "No quick fix proposals for " + targetName + ".";
    }

    @Override
    public IContextInformation getContextInformation() {
      return null;
    }

    @Override
    public String getAdditionalProposalInfo() {
      // Any missing link from element to parser path gives an empty description rather than a
      // message.
      if (element == null) {
        return "";
      }

      IRfDefElement declaration = element.getDeclaration();
      if (declaration == null) {
        return "";
      }

      ParserPath parserPath = declaration.getParserPath();
      if (parserPath == null) {
        return "";
      }

      return "Unable to apply quick fixes in precompiled file '" + parserPath.path + "'.";
    }
  }
}
