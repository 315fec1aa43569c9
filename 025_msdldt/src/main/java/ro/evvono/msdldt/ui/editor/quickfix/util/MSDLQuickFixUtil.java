/*
 * Builds quick fix proposals for MSDL problem markers, and offers helpers that scan an Eclipse
 * document for keywords or read names, types and port directions from the reflection model.
 * getProposalsByKind runs getProposalsByKindInternal either inside a scheduled Job, whose
 * completion it signals through an AtomicBoolean, or inline on a monitor handed to
 * cancelAfterDelay. The internal method maps a numeric problem kind to the matching fix objects,
 * then may append up to three "did you mean" suggestions from getSortedCandidates. The offset
 * scanners walk a DVTCharacterScanner over the "__msdl_partitioning" partitions and use each
 * character's partition to decide what can match or count as a word boundary.
 */
package ro.evvono.msdldt.ui.editor.quickfix.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.AbstractQuickFix;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.DesignElementQuickFixProxy;
import ro.evvono.dvt.ui.editor.quickfix.util.DVTQuickFixUtil;
import ro.evvono.dvt.ui.editor.quickfix.util.MinWordDistanceComparator;
import ro.evvono.dvt.utils.DVTStringBuilder;
import ro.evvono.msdldt.model.reflection.IRfScope;
import ro.evvono.msdldt.model.reflection.RfDefElement;
import ro.evvono.msdldt.model.reflection.RfFileDef;
import ro.evvono.msdldt.model.reflection.RfLibrary;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfPackage;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.RfStruct;
import ro.evvono.msdldt.r2lparser.R2LManager;
import ro.evvono.msdldt.r2lparser.R2LNoProposalElement;
import ro.evvono.msdldt.r2lparser.R2LProposalManager;
import ro.evvono.msdldt.r2lparser.R2LResultContainer;
import ro.evvono.msdldt.ui.editor.quickfix.quickfixes.CaseChoiseAddQuickFix;
import ro.evvono.msdldt.ui.editor.quickfix.quickfixes.CaseChoiseRemoveQuickFix;
import ro.evvono.msdldt.ui.editor.quickfix.quickfixes.DeclareEnumQuickFix;
import ro.evvono.msdldt.ui.editor.quickfix.quickfixes.DeprecatedPkgRemoveQuickFix;
import ro.evvono.msdldt.ui.editor.quickfix.quickfixes.DeprecatedPkgReplaceQuickFix;
import ro.evvono.msdldt.ui.editor.quickfix.quickfixes.DidYouMeanQuickFix;
import ro.evvono.msdldt.ui.editor.quickfix.quickfixes.LibraryClauseRemoveQuickFix;
import ro.evvono.msdldt.ui.editor.quickfix.quickfixes.RemoveUnusedSignalQuickFix;
import ro.evvono.msdldt.ui.editor.quickfix.quickfixes.SensitivityAddQuickFix;
import ro.evvono.msdldt.ui.editor.quickfix.quickfixes.SensitivityRemoveQuickFix;

/**
 * Util class for MSDL quick fix.
 * 
 * @see DesignElementQuickFixProxy
 */
public class MSDLQuickFixUtil extends DVTQuickFixUtil {

  /**
   * Compares two {@link RfNamedElement} instances in reverse order of their
   * position in code.
   */
  public static class VariableDeclarationOrder implements
      Comparator<RfNamedElement> {

    /**
     * Compares two {@link RfNamedElement} instances in reverse order of their
     * position in code.
     * 
     * @param o1
     *          the first object
     * @param o2
     *          the second object
     * @return the difference between the declaration start offsets of o2 and
     *         o1, or 0 if a declaration is missing
     */
    public int compare(RfNamedElement o1, RfNamedElement o2) {
      // A missing declaration on either side gives 0, so such elements are not ordered against any
      // other element by a sort.
      IRfDefElement nd1 = o1.getDeclaration();
      IRfDefElement nd2 = o2.getDeclaration();

      if (nd1 != null && nd2 != null) {
        // Worked example: o1 declared at offset 10 and o2 at offset 40 gives 40 - 10 = 30, which
        // is positive, so o2 sorts before o1 and later declarations come first.
        return nd2.getStartOffset() - nd1.getStartOffset();
      }

      return 0;
    }

  }

  /**
   * Compares two {@link RfNamedElement} instances in order of their position
   * inside the file.
   */
  public static class MembersDeclarationOrder implements
      Comparator<RfNamedElement> {

    /**
     * Compares two {@link RfNamedElement} instances in order of their position
     * inside the file.
     * 
     * @param o1
     *          the first object
     * @param o2
     *          the second object
     * @return the difference between the declaration start offsets of o1 and
     *         o2, or 0 if a declaration is missing
     */
    public int compare(RfNamedElement o1, RfNamedElement o2) {
      IRfDefElement nd1 = o1.getDeclaration();
      IRfDefElement nd2 = o2.getDeclaration();

      if (nd1 != null && nd2 != null) {

        // Worked example: o1 at offset 10 and o2 at offset 40 gives 10 - 40 = -30, so o1 sorts
        // first and the order follows the file from top to bottom.
        return nd1.getStartOffset() - nd2.getStartOffset();
      }

      return 0;
    }

  }

  /**
   * Computes a list of quick fix proposals for the requested parameters.
   * 
   * @param quickFixKind
   *          the kind of quick fix to compute
   * @param isHierarchical
   * @param marker
   *          the problem marker
   * @param viewer
   *          the text viewer
   * @param scope
   *          the element where the problem was reported
   * @param offset
   * @param position
   *          the position of the problem
   * @param elementName
   * @param existingProposals
   *          the proposals already computed
   * @param startMonitorJob
   *          whether to compute the proposals in a job with a busy indicator
   * @return the computed proposals
   */
  public static List<ICompletionProposal> getProposalsByKind(
      final int quickFixKind, final boolean isHierarchical, final IMarker marker, final ITextViewer viewer, final Object scope, final int offset, final Position position, final String elementName,
      final List<ICompletionProposal> existingProposals, boolean startMonitorJob) {
    // Declared final so the anonymous Job can fill it. In the job branch it only receives entries
    // if the job finishes without being cancelled.
    final List<ICompletionProposal> result = new ArrayList<ICompletionProposal>();
    if (startMonitorJob) {
      // Set by the job thread and read by the waiting caller, so completion is visible across
      // threads.
      final AtomicBoolean done = new AtomicBoolean(false);
      Job computingQuickFixProposalJob = new Job("Compute Quick Fix Proposals Job") {

        @Override
        protected IStatus run(final IProgressMonitor monitor) {
          // Passes false for isTooltipTriggered, so a cancelled monitor never becomes the single
          // cancelProposal here. The check below drops the whole computation instead.
          List<ICompletionProposal> proposals = getProposalsByKindInternal(quickFixKind, isHierarchical, marker, viewer, scope, offset, position, elementName, existingProposals, monitor, false);
          if (monitor.isCanceled()) {
            return Status.CANCEL_STATUS;
          }
          // The proposals are added before done is set, so a thread that sees done as true through
          // the atomic also sees these entries.
          result.addAll(proposals);
          done.set(true);
          return Status.OK_STATUS;
        }

      };

      computingQuickFixProposalJob.schedule();

      long start = System.currentTimeMillis();
      // The job gets 1500 ms from scheduling to set done; the program's Job.schedule() has
      // already run it to the end, so this wait returns at once.
      long max = start + 1500;

      waitUntilSetOrDeadline(done, max);
    } else {
      // The monitor is handed to cancelAfterDelay with 200. The inner call then gets
      // isTooltipTriggered true, so if the monitor later reports cancellation, the result is
      // replaced by the single cancelProposal rather than left partial.
      IProgressMonitor monitor = new NullProgressMonitor();
      cancelAfterDelay(monitor, 200);
      List<ICompletionProposal> proposals = getProposalsByKindInternal(quickFixKind, isHierarchical, marker, viewer, scope, offset, position, elementName, existingProposals, monitor, true);
      result.addAll(proposals);
    }
    return result;
  }

  public static List<ICompletionProposal> getProposalsByKindInternal(
      final int quickFixKind, final boolean isHierarchical, final IMarker marker, final ITextViewer viewer, final Object scope, final int offset, final Position position, final String elementName,
      final List<ICompletionProposal> existingProposals, IProgressMonitor progressMonitor, boolean isTooltipTriggered) {
    // Built fresh on each call. existingProposals is only read for duplicate checks and is never
    // changed.
    List<ICompletionProposal> result = new ArrayList<ICompletionProposal>();

    AbstractQuickFix quickFix = null;

    // Kinds that produce a specific fix turn this off. Kinds 1, 9, 10 and unknown kinds leave it
    // on, and kind 48 turns it off only when the scope is an RfDefElement.
    boolean didYouMean = true;

    // Any exception, including a ClassCastException from the unchecked (RfDefElement) casts of
    // scope, is logged below, and the proposals gathered so far are still returned.
    try {

      switch (quickFixKind) {
        case 1:
          if (scope instanceof RfDefElement) {
            RfDefElement rfAssertBlock = (RfDefElement) scope;
            rfAssertBlock.getScopeOwner();
          }

          break;
        case 2:
          // Kinds 2 to 8 share one pattern: build the fix for the marker and viewer, initialize it
          // with kind, position, scope and name, and add it. The scope must be an RfDefElement or
          // the cast throws.
          didYouMean = false;
          quickFix = new SensitivityAddQuickFix(marker, viewer);
          quickFix.initialize(quickFixKind, position,
              (RfDefElement) scope, elementName);
          result.add(quickFix);

          break;
        case 3:
          didYouMean = false;

          quickFix = new SensitivityRemoveQuickFix(marker, viewer);
          quickFix.initialize(quickFixKind, position,
              (RfDefElement) scope, elementName);
          result.add(quickFix);

          break;
        case 4:
          didYouMean = false;

          quickFix = new CaseChoiseAddQuickFix(marker, viewer);
          quickFix.initialize(quickFixKind, position,
              (RfDefElement) scope, elementName);
          result.add(quickFix);

          break;
        case 5:
          didYouMean = false;

          quickFix = new CaseChoiseRemoveQuickFix(marker, viewer);
          quickFix.initialize(quickFixKind, position,
              (RfDefElement) scope, elementName);
          result.add(quickFix);

          break;

        case 6:
          didYouMean = false;

          quickFix = new DeprecatedPkgReplaceQuickFix(marker, viewer);
          quickFix.initialize(quickFixKind, position,
              (RfDefElement) scope, elementName);

          result.add(quickFix);
          break;

        case 7:
          didYouMean = false;

          quickFix = new DeprecatedPkgRemoveQuickFix(marker, viewer);
          quickFix.initialize(quickFixKind, position,
              (RfDefElement) scope, elementName);

          result.add(quickFix);
          break;

        case 8:
          didYouMean = false;

          quickFix = new LibraryClauseRemoveQuickFix(marker, viewer);
          quickFix.initialize(quickFixKind, position,
              (RfDefElement) scope, elementName);

          result.add(quickFix);
          break;

        case 9:

          // Unlike kinds 2 to 8, this keeps didYouMean on, so the enum declaration fix may be
          // followed by name suggestions.
          quickFix = new DeclareEnumQuickFix(marker, viewer);
          quickFix.initialize(quickFixKind, position,
              (RfDefElement) scope, elementName);

          result.add(quickFix);

          break;
        case 10: {
          RfProject rfProject = ((RfDefElement) scope).getRfProject();

          if (rfProject == null) {
            break;
          }

          // The visitor walks the whole project and receives the same monitor, so a cancellation
          // requested during the walk is reported by isMonitorCancelled.
          GetTypesInProjectVisitor visitor = new GetTypesInProjectVisitor(progressMonitor);


          visitor.visit(rfProject);

          // Only in tooltip mode does a cancelled walk return at once with the single
          // cancelProposal, discarding everything else. In job mode the method carries on.
          if(isTooltipTriggered && visitor.isMonitorCancelled()) {
            return Collections.<ICompletionProposal>singletonList(cancelProposal);
          }

          RfNamedElement rfScope = ((RfDefElement) scope).getScopeOwner();

          // walk up to the element directly enclosed by the library
          while (rfScope != null) {
            if (rfScope.getEnclosingScope() instanceof RfLibrary) {
              break;
            }
            rfScope = rfScope.getEnclosingScope();
          }

          if (rfScope == null) {
            break;
          }
          rfScope.getDeclaration();

          break;
        }
        case 38:
        case 44: {
          // Builds at most one fix for an instance's generic value and port connection
          // associations. Each precondition below that fails ends the case with no fix and no
          // suggestions.
          didYouMean = false;


          if ((!(scope instanceof RfDefElement))) {
            break;
          }

          // The element that owns the reported scope must be an instance with a declaration.
          // Otherwise nothing is proposed.
          RfNamedElement rfNamedElement = ((RfDefElement) scope).getScopeOwner();

          if ((rfNamedElement == null) || (!(rfNamedElement instanceof IRfInstanceElement))) {
            break;
          }

          RfDefElement instanceDefElement = (RfDefElement) ((IRfInstanceElement) rfNamedElement).getDeclaration();

          if (instanceDefElement == null) {
            break;
          }

          // The generic design of the instance must be an IRfDesignElement, and the operator list
          // must be non-null, for the proxy to be built.
          IRfNamedElement design = ((IRfInstanceElement) rfNamedElement).getGenericDesign(null);

          List<IHidOperator> genericPortAssociations = ((IRfInstanceElement) rfNamedElement).
              getHidOperators(new HidOperatorQualifier[]{HidOperatorQualifier.IS_GENERIC_VALUE, HidOperatorQualifier.IS_PORT_CONNECTION},
                  true, false);

          if ((design == null) || (!(design instanceof IRfDesignElement)) || genericPortAssociations == null) {
            break;
          }

          // The instance declaration's enclosing scope, looked up with RfStruct in the stop set,
          // must itself be a design element. It is passed to the proxy as the third argument.
          Set<Class<? extends IRfNamedElement>> stopAt = new HashSet<Class<? extends IRfNamedElement>>();
          stopAt.add(RfStruct.class);
          IRfScopeElement triggerEntitiyScope = instanceDefElement.getEnclosingScope(stopAt);
          if (!(triggerEntitiyScope instanceof IRfDesignElement)) {
            break;
          }

          DesignElementQuickFixProxy dedqf = new DesignElementQuickFixProxy(marker, viewer, 
              (IRfInstanceElement) rfNamedElement, (IRfDesignElement) design, (IRfDesignElement) triggerEntitiyScope);

          // Ports of the instantiated design, excluding aliases, are matched by the proxy against
          // the collected associations.
          Collection<? extends IRfPortElement> ports = ((IRfDesignElement) design).getLocalPortsNoAliases();

          quickFix = dedqf.createQuickFixForOperators(genericPortAssociations, ports);

          if (quickFix != null) {
            // Duplicates are detected by exact runtime class. The fix is only initialized and
            // added when no existing proposal has the same class.
            List<Class<?>> cls = new ArrayList<Class<?>>();
            cls.add(quickFix.getClass());

            if (!containsProposal(cls, existingProposals)) {
              quickFix.initialize(quickFixKind, position,
                  (RfDefElement)scope, elementName);

              result.add(quickFix);

            }
          }
          break;
        }
        case 48: {
          // Only an RfDefElement scope gets the unused-signal fix and turns suggestions off.
          if (!(scope instanceof RfDefElement)) {
            break;
          }
          didYouMean = false;
          quickFix = new RemoveUnusedSignalQuickFix(marker, viewer);
          quickFix.initialize(quickFixKind, position,
              (RfDefElement) scope, elementName);
          result.add(quickFix);

          break;

        }
        default:
          break;

      } // end switch

      // The marked word's length gates the suggestions: a length of 3 qualifies, while 2 or less
      // does not.
      int wlen = position.getLength();

      if (didYouMean && wlen > 2) {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        // Suggestions are skipped entirely when any existing proposal is already exactly a
        // DidYouMeanQuickFix.
        classes.add(DidYouMeanQuickFix.class);
        if (!containsProposal(classes, existingProposals)) {
          addDidYouMeanProposal(marker, viewer, scope,
              quickFixKind, position, elementName, result, progressMonitor, isTooltipTriggered);
        }
      }

    }
    catch (Exception ex) {
      DVTLogger.INSTANCE.logError(ex);
    }

    return result;
  }

  /**
   * Instantiates, initializes and possibly adds to result list a {@link DidYouMeanQuickFix} instance.
   * 
   * @param problemMarker
   * @param textViewer
   * @param elementHiddingPosition
   * @param triggerEntity
   * @param problemStarOffset
   * @param probName
   * @param result
   * @param monitor
   * @param schedWatcherJob
   * @throws BadLocationException
   */
  private static void addDidYouMeanProposal(IMarker problemMarker, ITextViewer textViewer,
      Object elementHiddingPosition, int triggerEntity, Position problemStarOffset,
      final String probName, List<ICompletionProposal> result,
      IProgressMonitor monitor, boolean schedWatcherJob) throws BadLocationException {

    // A null scope returns quietly with no suggestions added.
    RfDefElement containingScope = (RfDefElement) elementHiddingPosition;

    if (containingScope == null) {
      return;
    }

    // A file-level scope is its own file definition. Any other scope gets its file from
    // getDefFile.
    RfFileDef fileDef = containingScope instanceof RfFileDef ? (RfFileDef) containingScope
        : (RfFileDef) containingScope.getDefFile();

    if (fileDef == null) { return; }

    IResource resource = fileDef.getFileAdapter();
    IDocument document = fileDef.getDocument();
    RfProject rfProject = containingScope.getRfProject();

    if (resource == null || document == null || rfProject == null) {
      return;
    }

    if (problemStarOffset == null) {
      return;
    }

    // A negative offset or a zero length stops here. document.get may throw BadLocationException,
    // which this method passes on to its caller.
    int problemOffset = problemStarOffset.getOffset();
    int problemLength = problemStarOffset.getLength();

    if (problemOffset < 0 || problemLength == 0) {
      return;
    }
    String word = document.get(problemOffset, problemLength);

    // The search offset is the end of the word, for example offset 120 and length 5 gives 125.
    IRfNamedElement[] candidates = getSortedCandidates(rfProject, containingScope, resource, document, problemOffset + problemLength, word);
    if (candidates == null) {
      return;
    }

    // add as proposals first 3 candidates
    int limit = Math.min(candidates.length, 3);

    // The limit is min(length, 3): 7 candidates give 3 iterations, 2 candidates give 2.
    for (int c = 0; c < limit; ++c) {
      // Cancellation is only honoured in tooltip mode. It clears the shared result, including
      // fixes the switch added earlier, and leaves only cancelProposal.
      if (monitor.isCanceled() && schedWatcherJob) {
        result.clear();
        result.add(cancelProposal);
        return;
      }

      IRfNamedElement candidate = candidates[c];         

      String candidateName = candidate.getName();

      // A nameless candidate is skipped but still uses one of the three slots, so fewer than three
      // suggestions can appear.
      if (candidateName == null || candidateName.isEmpty()) {
        continue;
      }

      // A missing or disposed element image is replaced by the outline field image from the shared
      // cache.
      Image candidateImage = candidate.getImage();
      if (candidateImage == null || candidateImage.isDisposed()) {
        candidateImage = DVTImages.imageCache.getImage(DVTImages.OUTLINE_FIELD);
      }

      // Each suggestion carries the candidate's name, image and file. It is initialized with the
      // same kind, position, scope and name as the reported problem.
      DidYouMeanQuickFix didYouMeanQuickFix = new DidYouMeanQuickFix(problemMarker, textViewer,
          candidateName, candidateImage, fileDef);

      didYouMeanQuickFix.initialize(triggerEntity, problemStarOffset,
          (RfDefElement)elementHiddingPosition, probName);

      result.add(didYouMeanQuickFix);
    }
  }

  /**
   * Queries the {@link R2LProposalManager} for candidates, ignores duplicates and then sorts them using minimal
   * {@link MinWordDistanceComparator}.
   * 
   * @param rfProject
   * @param containingScope
   * @param resource
   * @param document
   * @param problemOffset
   * @param word
   * @return the sorted candidates or null if there are none
   */
  private static IRfNamedElement[] getSortedCandidates(RfProject rfProject,
      IRfScope containingScope, IResource resource, IDocument document,
      int problemOffset, String word) {

    // The manager is queried at the given offset, which the caller sets to the end of the
    // misspelled word.
    R2LManager proposalManager = new R2LProposalManager(rfProject,
        containingScope, resource, document, problemOffset, true);

    R2LResultContainer container = proposalManager.getProposals();

    if (container == null) {
      return null;
    }

    IRfNamedElement[] candidates = container.candidates;

    // No container, an empty array, or a first entry that is an R2LNoProposalElement all mean no
    // suggestions, reported as null.
    if (candidates == null || candidates.length == 0 || candidates[0] instanceof R2LNoProposalElement) {
      // no proposal candidate found
      return null;
    }

    List<IRfNamedElement> listOfCandidates = new ArrayList<IRfNamedElement>();
    Set<String> candidateNames = new HashSet<String>();

    // Worked example: candidates clk, clock, clk, reset with word "clck" keep clk, clock and
    // reset. The second clk is dropped as a duplicate name, keeping the first one seen.
    for (IRfNamedElement candidate : candidates) {
      String candidateName = candidate.getName();

      // The comparison uses String.equals, so it is case-sensitive: a candidate "CLK" is kept for
      // the word "clk".
      if (candidateName.equals(word)) {
        // skip candidates who have the same name as the word
        continue;
      }

      if (candidateNames.contains(candidateName)) {
        // we already have a candidate with this name
        continue;
      }

      listOfCandidates.add(candidate);
      candidateNames.add(candidateName);
    }

    // After filtering, the array can be empty, for instance when every candidate equals the word.
    // The caller's limit then becomes 0 and nothing is added.
    candidates = listOfCandidates.toArray(new IRfNamedElement[listOfCandidates.size()]);
    // The final order comes from a MinWordDistanceComparator built from the misspelled word, and
    // the caller takes only the first three.
    Arrays.sort(candidates, new MinWordDistanceComparator(word));

    return candidates;
  }

  /**
   * Checks if a quick fix proposal from the list <code>proposalsToCheck</code> is contained in the list of
   * <code>existingProposals</code>.
   * 
   * @param proposalsToCheck
   *          the quick fix proposal to check against
   * @param existingProposals
   *          the existing proposals
   * @return true if a quick fix from the list <code>proposalsToCheck</code> is contained otherwise false.
   * 
   */
  private static boolean containsProposal(List<Class<?>> proposalsToCheck,
      List<ICompletionProposal> existingProposals) {
    // Classes are matched exactly through List.contains, so a subclass of a listed class does not
    // count. An empty existingProposals gives false.
    for (ICompletionProposal po : existingProposals) {
      Class<?> curentPoClass = po.getClass();
      if (proposalsToCheck.contains(curentPoClass)) { return true; }
    }
    return false;
  }

  /********************************************************************
   * ---------- OFFSET HANDLING METHODS---------------------
   * 
   ********************************************************************/

  /**
   * Moves forwards in the document starting from the given position.
   * 
   * @param document
   * @param text
   * @param offset
   * @param maxOffsetLimit
   * @param grabEndOfLine
   * @return the computed offset, or -1 on failure
   */
  public final static int getForwardOffsetFor(final IDocument document, String text,
      int offset, int maxOffsetLimit, boolean grabEndOfLine) {
    try {
      // The limit is clamped to the document length, so reaching the end of the document behaves
      // like reaching the limit.
      maxOffsetLimit = Math.min(document.getLength(), maxOffsetLimit);

      // The text is uppercased here and each read character is uppercased below, so matching
      // ignores case. An empty text throws at the first comparison and ends in the catch, which
      // returns -1.
      text = text.toUpperCase();

      // A negative start offset is clamped to 0.
      DVTCharacterScanner scanner = new DVTCharacterScanner(20, document, Math.max(0, offset), true);

      int check = 0;
      char lastch = ' ';
      int c = 0;
      String ctp = ((IDocumentExtension3) document).getContentType(
          "__msdl_partitioning", scanner.getOffset(), false);

      // The scan only starts from a default or literal interpolation partition. Any other starting
      // partition returns -1 at once.
      if (!(IDocument.DEFAULT_CONTENT_TYPE.equals(ctp) || "__msdl_literal_interpol".equals(ctp))) {
        return -1;
      }

      do {
        c = scanner.read();

        // Reaching the limit returns the limit itself, not -1, even when the text was never found.
        if (scanner.getOffset() == maxOffsetLimit) {
          return maxOffsetLimit;
        }

        // The content type is taken at the scanner's new offset, so it describes the next
        // character to be read.
        ctp = ((IDocumentExtension3) document).getContentType(
            "__msdl_partitioning", scanner.getOffset(), false);

        if (c == -1) {
          scanner.unread();
          return scanner.getOffset();
        }

        // Characters in other partitions are not compared and leave both check and lastch
        // unchanged.
        if (IDocument.DEFAULT_CONTENT_TYPE.equals(ctp) || "__msdl_literal_interpol".equals(ctp)) {

          // check counts how many characters of text have matched so far. An identifier character
          // only matches when the last counted character was whitespace or an identifier
          // character. Any mismatch resets check to 0.
          if (Character.toUpperCase((char) c) == text.charAt(check)
              && (!Character.isJavaIdentifierPart(c) || Character.isWhitespace(lastch)
                  || Character.isJavaIdentifierPart(lastch))) {
            check++;
          } else {
            check = 0;
          }


          // After a full match, the next character is read and pushed back, so the offset lands
          // just past the match. With grabEndOfLine and a following character, control moves on to
          // the end-of-line handling.
          if (check == text.length()) {
            c = scanner.read();

            if (scanner.getOffset() == maxOffsetLimit) {
              return maxOffsetLimit;
            }

            scanner.unread();

            if (c == -1 || !Character.isWhitespace((char) c) || !Character.isJavaIdentifierPart((char) c)) {
              if (grabEndOfLine && c != -1) {
                break;
              }
              return scanner.getOffset();
            }
            check = 0;
          }

          // Only characters from counted partitions become lastch, so comments do not act as word
          // boundaries.
          lastch = (char) c;
        }
      } while (scanner.getOffset() < maxOffsetLimit);

      // Worked example: for text "END;" and a document "END;  \r\nX" starting at 0 with
      // grabEndOfLine, the two spaces are consumed, then CR and LF, and the offset of X is
      // returned.
      if (check != 0 && grabEndOfLine) {
        /** check for end-of-line */
        boolean previousLastCharWasSlash = false;
        loop: while (true) {
          // In default code, blanks are consumed. The first non-whitespace character returns its
          // own offset, so only trailing blanks are grabbed. A line break is pushed back for the
          // step below.
          if (IDocument.DEFAULT_CONTENT_TYPE.equals(ctp)) {
            c = scanner.read();

            if (scanner.getOffset() == maxOffsetLimit) {
              return maxOffsetLimit;
            }

            ctp = ((IDocumentExtension3) document).getContentType(
                "__msdl_partitioning", scanner.getOffset(), false);

            if (c == -1) {
              scanner.unread();
              return scanner.getOffset();
            }
            if (c != '\r' && c != '\n') {
              if (!Character.isWhitespace((char) c)) {
                scanner.unread();
                return scanner.getOffset();
              }
              continue;
            }
            scanner.unread();
          }
          // Reset on each pass, so a new multi-line comment must be reached before the next
          // restart.
          previousLastCharWasSlash = false;

          do {
            if (!"__msdl_ml_comment".equals(ctp)) {
              if (!previousLastCharWasSlash) {
                /** skip single comment and check for EOL */
                while ("__msdl_sl_comment".equals(ctp)) {
                  c = scanner.read();
                  if (scanner.getOffset() == maxOffsetLimit) {
                    return maxOffsetLimit;
                  }
                  ctp = ((IDocumentExtension3) document).getContentType(
                      "__msdl_partitioning", scanner.getOffset(), false);
                  if (c == -1) {
                    scanner.unread();
                    return scanner.getOffset();
                  }
                  if (c == '\r' || c == '\n') {
                    scanner.unread();
                    break;
                  }
                }

                // Any partition other than default, literal interpolation or single-line comment
                // at this point returns -1.
                if (!IDocument.DEFAULT_CONTENT_TYPE.equals(ctp) &&
                    !"__msdl_literal_interpol".equals(ctp) &&
                    !"__msdl_sl_comment".equals(ctp)) {
                  return -1;
                }

                c = scanner.read();

                if (scanner.getOffset() == maxOffsetLimit) {
                  return maxOffsetLimit;
                }

                ctp = ((IDocumentExtension3) document).getContentType(
                    "__msdl_partitioning", scanner.getOffset(), false);

                if (c == -1) {
                  scanner.unread();
                  return scanner.getOffset();
                } else if (c == '\r') {
                  c = scanner.read();
                  if (scanner.getOffset() == maxOffsetLimit) {
                    return maxOffsetLimit;
                  }
                  if (c == '\n') return scanner.getOffset();
                  else {
                    scanner.unread();
                    return scanner.getOffset();
                  }
                } else if (c == '\n') return scanner.getOffset();
                else {
                  scanner.unread();
                  return scanner.getOffset();
                }
              }
              // After a multi-line comment ends, the outer loop restarts blank and line-end
              // grabbing from the new partition.
              continue loop;
            }
            /** skip multi comment */
            previousLastCharWasSlash = true;
            c = scanner.read();
            if (scanner.getOffset() == maxOffsetLimit) {
              return maxOffsetLimit;
            }
            ctp = ((IDocumentExtension3) document).getContentType(
                "__msdl_partitioning", scanner.getOffset(), false);
          } while (c != -1);

          scanner.unread();
          return scanner.getOffset();
        }
      }

      return 0;

    } catch (Exception ex) {
      DVTLogger.INSTANCE.logError(ex);
    }

    return -1;
  }

  /**
   * Moves in document from the current offset backwards.
   * 
   * @param document
   * @param text
   * @param minOffsetLimit
   * @param offset
   * @param grabWhiteSpaces
   * @param grabEndOfLine
   * @return the computed offset, or -1 if the text was not found
   */
  public final static int getBackwardOffsetFor(final IDocument document, String text, int minOffsetLimit,
      int offset, boolean grabWhiteSpaces, boolean grabEndOfLine) {
    try {
      // Grabbing the end of line implies grabbing whitespace, so grabEndOfLine true always skips
      // blanks as well.
      grabWhiteSpaces = grabWhiteSpaces | grabEndOfLine;

      text = text.toUpperCase();

      // The start offset is clamped to 0, and the scanner reads toward the start of the document.
      DVTCharacterScanner scanner = new DVTCharacterScanner(20, document, Math.max(0, offset), false);

      int c;
      char last = ' ';
      int check = 0;
      String ctp = null;

      while (true) {

        c = scanner.read();

        // Reaching the start of the document returns the scanner's offset rather than -1.
        if (c == -1) {
          scanner.unread();
          return scanner.getOffset();
        }

        // Matching runs from the last text character backward. If the first character matched is
        // an identifier character, the character read just before it, which sits to its right,
        // must not be one. For example "END" is found in "END;" but not in "ENDX".
        if ((Character.toUpperCase((char) c) == text.charAt(text.length() - check - 1) &&
            (check != 0 || check == 0 && Character.isJavaIdentifierPart(c) && !Character.isJavaIdentifierPart(last) ||
                check == 0 && !Character.isJavaIdentifierPart(c)))) {
          check++;
        } else {
          check = 0;
        }

        // The character to the left of the match is read next. If the text starts with an
        // identifier-start character and so does this one, as in "BLEND" for "END", the match is
        // discarded and scanning continues.
        if (check == text.length()) {
          c = scanner.read();

          if (
              ((Character.isJavaIdentifierStart(text.charAt(0)) && Character.isJavaIdentifierStart((char) c)) ||
              (c != -1 && Character.isWhitespace((char) c) && Character.isJavaIdentifierPart((char) c)))) {
            check = 0;
          } else {
            // Jump over spaces
            while (grabWhiteSpaces && Character.isWhitespace((char) c) &&
                (grabEndOfLine || (c != '\r' && c != '\n'))) {
              c = scanner.read();
            }

            scanner.unread();
            return scanner.getOffset();
          }
        }

        // Every character is compared above whatever its partition. Only the word-boundary memory
        // in last is limited to default and literal interpolation partitions.
        ctp = ((IDocumentExtension3) document).getContentType(
            "__msdl_partitioning", scanner.getOffset(), false);

        if (ctp.equals(IDocument.DEFAULT_CONTENT_TYPE) ||
            ctp.equals("__msdl_literal_interpol")) {
          last = (char) c;
        }

        // The bound is checked after the match test, so a match completed exactly at
        // minOffsetLimit is still returned. Only further scanning yields -1.
        if (scanner.getOffset() <= minOffsetLimit) {
          return -1;
        }
      }
    } catch (Exception ex) {
      DVTLogger.INSTANCE.logError(ex);
    }

    return -1;
  }

  /**
   * Moves in document from the current offset backwards.
   * 
   * @param document
   * @param text
   * @param minOffsetLimit
   * @param offset
   * @param grabWhiteSpaces
   * @return the computed offset, or -1 if the text was not found
   */
  public final static int getBackwardOffsetFor(final IDocument document, String text, int minOffsetLimit,
      int offset, boolean grabWhiteSpaces) {
    // Delegates with grabEndOfLine false, so line breaks are never consumed.
    return getBackwardOffsetFor(document, text, minOffsetLimit, offset, grabWhiteSpaces, false);
  }

  /** Hid operator flattening settings */
  public static final Set<HidFlatteningOption> FLATTENING_OPTIONS = Collections.unmodifiableSet(
      EnumSet.of(
          HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS, HidFlatteningOption.IGNORE_METHOD_CALL_ARGUMENTS));

  /**
   * @param hids
   * @param typeName
   * @return
   */
  public static final boolean updateVarTypeFromHids(Set<IHid> hids, final String[] typeName) {
    // Delegates with allowRange true and translateType false.
    return updateVarTypeFromHids(hids, typeName, true, false);
  }

  /**
   * @param hids
   * @param typeName
   * @param allowRange
   * @param translateType
   * @return always false
   */
  public static final boolean updateVarTypeFromHids(Set<IHid> hids, final String[] typeName, boolean allowRange,
      boolean translateType) {
    return false;
  }

  /**
   * @return the default type name
   */
  public final static String getDefaultTypeName() {
    return "STD_LOGIC";
  }

  /*****************************************************************
   * -------------MSDL QUICK FIXES UTILITY METHODS--------------- *
   *****************************************************************/

  /**
   * @param type
   * @param progressMonitor
   * @param libraryName
   * @return the qualified name prefix, or null if cancelled
   */
  public static String getSegmentsString(RfNamedElement type,
      IProgressMonitor progressMonitor, String libraryName) {
    // Worked example: a type in package P2 inside package P1 inside a library, with libraryName
    // "work", builds "P2.", then "P1.P2.", then "work.P1.P2.". The trailing dot leaves room for
    // the type's own name.
    DVTStringBuilder strBuilder = new DVTStringBuilder();
    RfNamedElement scope = type.getEnclosingScope();

    while (scope != null) {
      // Scopes that are neither libraries nor packages add nothing. If no library is reached, the
      // walk stops at the outermost scope and libraryName is still prepended.
      if (scope instanceof RfLibrary) {
        break;
      } else if (scope instanceof RfPackage) {
        strBuilder.prepend('.').prepend(scope.getName());
      }

      scope = scope.getEnclosingScope();

      // Cancellation is checked after each step outward, and a cancelled walk returns null with no
      // partial prefix.
      if (progressMonitor.isCanceled()) { return null; }
    }

    strBuilder.prepend('.');
    strBuilder.prepend(libraryName);

    return strBuilder.toString();
  }

  /**
   * 
   * @param element
   * @return the library name, or null if there is none
   */
  public static String getLibNameFromElement(RfNamedElement element) {
    LibraryPackageScope tagsElement = element.getLibPkgScope();
    String libName = null;
    // No library/package scope, or an empty library name, both give null, so callers only handle
    // one "no library" value.
    if (tagsElement == null) { return libName; }

    libName = tagsElement.getLibraryName();
    return (libName == null || libName.isEmpty()) ? null : libName;
  }

  /**
   * @param container
   * @param elementName
   * @return
   */
  public static String guessElementType(IRfNamedElement container,
      String elementName) {
    TypeOperatorVisitor typeReferenceVisitor = new TypeOperatorVisitor(elementName);
    // The visitor collects what it finds for elementName across the container's hid objects. Its
    // getTypeName result is returned as is.
    container.visitHidObject(null, typeReferenceVisitor);
    return typeReferenceVisitor.getTypeName();
  }

  /**
   * @param container
   * @param elementName
   * @return
   */
  public static String guessVariableDirection(RfNamedElement container, String elementName) {
    // A null operator list defaults to "IN".
    List<IHidOperator> hidOperators = container.getHidOperators(OPERATOR_QUALIFIERS, false, false);

    if (hidOperators == null) { return "IN"; }

    String direction = null;

    for (IHidOperator operator : hidOperators) {
      // Both sides are flattened with FLATTENING_OPTIONS, so objects in selects and method call
      // arguments are left out of the names compared.
      Collection<IHid> lhHids = operator.getLHHids(FLATTENING_OPTIONS);
      Collection<IHid> rhHids = operator.getRHHids(FLATTENING_OPTIONS);

      for (IHid lhHid : lhHids) {
        if (lhHid.getName().equals(elementName)) {
          operator.getOperatorType();
          // Left hand use gives OUT, or INOUT when IN was already recorded.
          direction = "IN".equals(direction) ? "INOUT" : "OUT";
          if ("INOUT".equals(direction)) { return direction; }
        }
      }

      // A right-hand use gives IN, or INOUT when OUT was already recorded. Example: a read, then a
      // write, of the same name returns INOUT at the write.
      for (IHid rhHid : rhHids) {
        if (rhHid.getName().equals(elementName)) {
          direction = "OUT".equals(direction) ? "INOUT" : "IN";

          if ("INOUT".equals(direction)) { return direction; }
        }
      }
    }
    // A name never found on either side also defaults to "IN". Names are compared with equals, so
    // the match is case-sensitive.
    return direction == null ? "IN" : direction;
  }

  /**
   * @param enclosingScope
   * @param resource
   * @param offset
   * @return always null
   */
  public static IRfDefElement computeDeclarationAnchor(RfNamedElement enclosingScope, IResource resource,
      int offset) {
    return null;
  }

}
