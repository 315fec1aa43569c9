/*
 * Collects editor quick-fix proposals for Verilog and SystemVerilog problems, and provides the
 * model and text searches those proposals rely on. createQuickFixes first redirects a problem
 * inside an instance to the scope that owns it. If that scope's file is manually precompiled, it
 * returns one precompiled proposal; otherwise it switches on the integer problem type to build
 * proposals and may append up to three did-you-mean proposals. Helpers walk enclosing scopes for
 * declarations and blocks, resolve type names through hid visitors, scan documents in the default
 * partition for tokens, and rank include directories for a missing file. Subclasses supply
 * documents, file lookups, dispatch, port proposals and the cancel proposal.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.util;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.ide.IDE;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension2.DummyElement;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataVariable;
import ro.evvono.dvt.model.reflection.util.PortConnectionUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.AbstractQuickFix;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.AbstractQuickFixCommon;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.DesignElementQuickFixProxy;
import ro.evvono.dvt.ui.editor.quickfix.util.DVTQuickFixUtil;
import ro.evvono.dvt.ui.editor.quickfix.util.DVTQuickFixUtilCommon;
import ro.evvono.dvt.ui.editor.quickfix.util.MinWordDistanceComparator;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.model.reflection.ArgInfo;
import ro.evvono.vlogdt.model.reflection.ConfigInfo;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfChecker;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfClassDef;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfConstraintDef;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionCall;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfNamespaceElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfStructDef;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedClass;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedPackage;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessVisitor;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.SEvaluator;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;
import ro.evvono.vlogdt.model.reflection.util.CharBufferCacher;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.r2lparser.R2LNoProposalElement;
import ro.evvono.vlogdt.r2lparser.R2LOverrideWizardElementCommon;
import ro.evvono.vlogdt.r2lparser.R2LProposalManager;
import ro.evvono.vlogdt.r2lparser.R2LResultContainer;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.AddVirtualToInterfaceReferenceQuickFix;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.ChangeIllegalAccessIdentifierQuickFix;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.CreateIncludedFileQuickFix;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.CreateNonExistingClassQuickFix;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.CreateNonExistingInterfaceClassQuickFix;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.DeclareArgumentQuickFix;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.DeclareEnumQuickFix;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.DeclareEventQuickFix;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.DeclareExplicitExternConstraintPrototypeQuickFix;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.DeclareExternFunctionPrototypeQuickFix;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.DeclareFieldQuickFix;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.DeclareFunctionQuickFix;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.DeclareImplicitExternConstraintPrototypeQuickFix;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.DeclareVariableQuickFix;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.DidYouMeanQuickFix;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.EnumTypeLHHidOperatorVisitor;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.ExplicitDeclProposalType;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.ExplicitlyDeclareQuickFix;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.FullyQualifyQuickFix;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.ImplementExternConstraintQuickFix;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.ImplementExternFunctionQuickFix;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.ImplementMissingPureVirtualMethodsQuickFix;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.ImportQuickFix;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.OverrideConstructorQuickFix;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.RemoveUnusedSignalQuickFix;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.SensitivityAddQuickFix;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.SensitivityRemoveQuickFix;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.SwitchBetweenExtendsAndImplements;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.TypeName;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.TypeOperatorVisitor;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.UpdateExternImplementationToPrototypeQuickFix;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.UpdateExternPrototypeToImplementationQuickFix;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.UpdateModuleInstanceQuickFix;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.UpdateVirtualMethodSignatureQuickFix;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;

/**
 * Util class containing methods used in the process of obtaining quick fixes.
 */
public abstract class VlogQuickFixUtilCommon extends DVTQuickFixUtil {

  /**
   * Lets findTokenEnd accept an identifier character right after a backtick when that character is
   * the second one of the searched text, so a text such as "`define" can still match.
   */
  protected static final char backtick = '`';

  /** Category prefix. */
  public static final String categoryPrefix = "QuickFixCategory_";

  public static final String functionKeyword = "function";

  public static final String endfunctionKeyword = "endfunction";

  public static final String taskKeyword = "task";

  public static final String endtaskKeyword = "endtask";

  public static final String descriptionKey = "description";

  /**
   * Orders named elements by descending start offset of their primary declaration, so the element
   * declared last comes first. If either element has no declaration, the pair compares equal. The
   * raw Comparator casts both arguments to RfNamedElement, so only lists of such elements may be
   * sorted with it.
   */
  public static class NEDeclarationOrder implements Comparator {

    public int compareDeclarationOrder(RfNamedElement p_e1, RfNamedElement p_e2) {
      RfDefElement d1 = p_e1.getDeclaration();
      RfDefElement d2 = p_e2.getDeclaration();

      int result = 0;
      if (d1 != null && d2 != null)
        result = d2.getStartOffset() - d1.getStartOffset();
      return result;
    }

    @Override
    public int compare(Object o1, Object o2) {
      return compareDeclarationOrder((RfNamedElement) o1, (RfNamedElement) o2);
    }
  }

  /**
   * Result of addQuickFixesForElement. IS_CANCELLED makes createQuickFixes return the proposals
   * gathered so far at once, skipping the did-you-mean step; OK lets it continue with the normal
   * tail of the method.
   */
  enum AddQuickFixStatus {
    IS_CANCELLED,
    OK
  }

  /** Keywords and qualifiers that can precede a method declaration. */
  public static final List<String> methodQualifierKeywords = new ArrayList<>(Arrays.asList(new String[] { "function",
                                                                                                          "task",
                                                                                                          "pure",
                                                                                                          "virtual",
                                                                                                          "static",
                                                                                                          "protected",
                                                                                                          "local" }));

  /**
   * Finds quick fixes for the given element, dispatching to the variant with or without a progress monitor.
   */
  public List<ICompletionProposal> getQuickFixes(int type, boolean p_isMarker, IMarker p_marker, ITextViewer p_viewer,
                                                 IRfScopeElement p_element, int p_offset, Position p_region,
                                                 String p_contextData,
                                                 List<ICompletionProposal> proposalCollector, boolean markAsTerminated,
                                                 IProgressMonitor monitor) {
    // With markAsTerminated set, the monitor is dropped and the subclass's plain dispatcher runs;
    // otherwise the monitor-aware dispatcher receives it. In both branches the dispatcher receives
    // true for its own markAsTerminated argument.
    if (markAsTerminated) {
      return dispatchQuickFixes(type, p_isMarker, p_marker, p_viewer, p_element, p_offset, p_region, p_contextData,
                                proposalCollector, true);
    } else {
      return dispatchQuickFixesWithMonitor(type, p_isMarker, p_marker, p_viewer, p_element, p_offset, p_region,
                                           p_contextData, proposalCollector, true, monitor);
    }
  }

  /**
   * Creates the quick fixes for the given problem type. Returns the cancelled proposal if the monitor was cancelled.
   */
  public List<ICompletionProposal> createQuickFixes(int type,
                                                    boolean p_isMarker,
                                                    IMarker p_marker,
                                                    ITextViewer p_viewer,
                                                    IRfScopeElement p_element,
                                                    int p_offset,
                                                    Position p_region,
                                                    String p_contextData,
                                                    List<ICompletionProposal> proposalCollector,
                                                    IProgressMonitor monitor,
                                                    boolean markAsTerminated) {
    // Callers must accept three shapes of result: this list, a one-element list holding a
    // precompiled or cancel proposal, or null. Cases 14, 30 and 69 return null when the project or
    // the marker's scope path is missing.
    List<ICompletionProposal> result = new ArrayList<ICompletionProposal>();
    // Cases that clear this flag suppress the did-you-mean proposals appended after the switch.
    // Cases 47 and 52 add nothing of their own and rely only on it staying set.
    boolean addSimilarFixes = true;

    // Stop the job if it is requested it.
    if (markAsTerminated && monitor != null && monitor.isCanceled()) {
      return Collections.singletonList(createCancelledProposal(markAsTerminated, monitor));
    }

    // A non-definition element leaves both p_defElement and parent null, and the cases below then
    // skip anything that needs them.
    RfDefElement p_defElement = p_element instanceof RfDefElement ? (RfDefElement) p_element : null;
    RfNamedElement parent = null;
    if (p_defElement != null)
      parent = p_defElement.getNamedElement();
    // A problem inside an instance is redirected to the scope that owns it: the bind target scope
    // for an instance to bind, otherwise the instance's enclosing scope. p_defElement is replaced
    // too, so proposals are initialized against that scope's declaration instead of the
    // instance's.
    if (parent instanceof RfInstance) {
      IRfNamedElement pnElem = (((RfInstance) parent).isInstanceToBind()) ? ((RfInstance) parent).getBindInstanceScope() : ((RfInstance) parent).getEnclosingScope();
      if (pnElem instanceof RfNamedElement) {
        parent = (RfNamedElement) pnElem;
        p_defElement = ((RfNamedElement) pnElem).getDeclaration();
      }
    }

    // When the owning element's declaration file is manually precompiled, nothing is built for any
    // problem type. A single precompiled proposal is returned instead, and it also replaces the
    // did-you-mean proposals.
    if (parent != null) {
      RfDefElement vlogDef = parent.getDeclaration();
      if (vlogDef != null && PrecompiledDBUtils.isManualPrecompiled(vlogDef.getRfProject()
                                                                           .getProject(),
                                                                    vlogDef.getParserPath()))
        return Collections.singletonList(createPrecompiledProposal(parent, p_contextData));
    }

    try {
      // Each case builds its own proposals for one integer problem type. Codes with no case reach
      // default and can only receive did-you-mean proposals after the switch.
      switch (type) {
      case 1:
        // A cancelled status returns the partial list immediately; an OK status falls through to
        // the did-you-mean step.
        AddQuickFixStatus status = addQuickFixesForElement(p_marker, p_viewer, p_element, p_offset, p_region, p_contextData, result,
                                                           p_defElement, parent, p_isMarker, markAsTerminated,
                                                           monitor);
        if (status == AddQuickFixStatus.IS_CANCELLED) {
          return result;
        }
        break;
      case 2: {
        addSimilarFixes = false;
        // Cases 2 and 3 each offer exactly one sensitivity proposal and never combine it with
        // did-you-mean proposals. The cast requires p_element to be a definition.
        AbstractQuickFix fix = new SensitivityAddQuickFix(p_marker, p_viewer);
        fix.initialize(p_offset, p_region, (RfDefElement) p_element, p_contextData);
        result.add(fix);
        break;
      }
      case 3: {
        addSimilarFixes = false;
        AbstractQuickFix fix = new SensitivityRemoveQuickFix(p_marker, p_viewer);
        fix.initialize(p_offset, p_region, (RfDefElement) p_element, p_contextData);
        result.add(fix);
        break;
      }
      case 10: {
        // Case 10 passes false for isMarker, so import proposals are offered alongside the
        // fully-qualify ones. Case 49 below passes true and gets only fully-qualify proposals.
        List<ICompletionProposal> fullyQualFixes = createFullyQualifyFixes(p_viewer, p_offset, p_region, p_marker,
                                                                           p_contextData, (RfDefElement) p_element,
                                                                           monitor, false, markAsTerminated);
        if (fullyQualFixes != null && !fullyQualFixes.isEmpty()) {
          result.addAll(fullyQualFixes);
        }
        break;
      }
      case 14: {
        // For markers the target comes from the marker's scope path; otherwise it is the nearest
        // enclosing module, interface, program or class. Only a class or a module target continues
        // past this check.
        RfNamedElement nam = resolveTargetElement(p_marker, p_defElement, p_isMarker);
        if (!(nam instanceof RfClass) && !(nam instanceof RfModule)) {
          break;
        }

        RfProject proj = nam.getRfProject();
        if (proj == null) {
          // A missing project yields null rather than an empty list, and no did-you-mean proposals
          // are added.
          return null;
        }

        RfDefElement def1 = nam.getDeclaration();
        if (def1 != null && PrecompiledDBUtils.isManualPrecompiled(proj.getProject(), def1.getParserPath()))
          return Collections.singletonList(createPrecompiledProposal(nam, p_contextData));

        // An encrypted declaration returns the still-empty list directly, which also skips the
        // did-you-mean step.
        if (def1 != null && def1.isInsideEncrypted()) {
          return result;
        }

        // findDeclaringBlock looks at the pre-switch parent, not at nam. When that block is a
        // task, a second proposal declaring a task is added; any other block gets only the
        // function proposal. The static flag is read from the marker, so this case needs one.
        RfNamedElement errElem = findDeclaringBlock(parent);
        boolean isStatic = p_marker.getAttribute("QUICKFIX_STATIC_ID", false);
        AbstractQuickFix fix = new DeclareFunctionQuickFix(p_marker, p_viewer, nam, false, p_isMarker,
                                                           isStatic, proj, monitor);
        fix.initialize(p_offset, p_region, p_defElement, p_contextData);
        result.add(fix);

        // Add the task proposal.
        if (errElem instanceof RfFunction && ((RfFunction) errElem).isTask()) {
          AbstractQuickFix taskFix = new DeclareFunctionQuickFix(p_marker, p_viewer, nam, true, p_isMarker,
                                                                 isStatic, proj, monitor);
          taskFix.initialize(p_offset, p_region, p_defElement, p_contextData);
          result.add(taskFix);
        }
        break;
      }
      case 19: {
        // The offending member is rebuilt from the marker's scope path. Without that attribute, or
        // when the path no longer resolves in the marker's project, the case ends without a
        // proposal.
        String scopePath = p_marker.getAttribute("QUICKFIX_SCOPE_ELEMENT_PATH", null);
        if (scopePath == null)
          break;

        RfElementPath path = RfElementPath.fromString(scopePath, ChangeIllegalAccessIdentifierQuickFix.class);
        RfNamedElement errElement = (RfNamedElement) (path == null ? null
                                                                   : path.toNamedElement(p_marker.getResource()
                                                                                                 .getProject()));
        if (errElement == null)
          break;

        // Private members map to "local" and protected ones to "protected". A member that is
        // neither yields no proposal.
        String access = errElement.isPrivate() ? "local" : (errElement.isProtected() ? "protected" : null);

        if (access == null)
          break;

        // The precompiled check uses the member's own declaration file, which can differ from the
        // file holding the problem.
        RfDefElement defEle = errElement.getDeclaration();
        if (defEle != null && PrecompiledDBUtils.isManualPrecompiled(defEle.getRfProject().getProject(),
                                                                     defEle.getParserPath()))
          return Collections.singletonList(createPrecompiledProposal(defEle.getNamedElement(), p_contextData));

        AbstractQuickFix fix = new ChangeIllegalAccessIdentifierQuickFix(p_marker, p_viewer,
                                                                         errElement.getDeclaration(), access);
        fix.initialize(p_offset, p_region, (RfDefElement) p_element, p_contextData);
        result.add(fix);
        break;
      }
      case 20: {
        // The proposal to create the class comes first. It is followed by fully-qualify and import
        // proposals for existing types with the same name. Case 21 does the same for interface
        // classes.
        AbstractQuickFix fix = new CreateNonExistingClassQuickFix(p_marker, p_viewer);
        fix.initialize(p_offset, p_region, p_defElement, p_contextData);
        result.add(fix);
        List<ICompletionProposal> quickFixes = createFullyQualifyFixes(p_viewer, p_offset, p_region, p_marker,
                                                                       p_contextData, (RfDefElement) p_element,
                                                                       monitor, false, markAsTerminated);
        if (quickFixes != null && !quickFixes.isEmpty()) {
          result.addAll(quickFixes);
        }
        break;
      }
      case 21: {
        AbstractQuickFix fix = new CreateNonExistingInterfaceClassQuickFix(p_marker, p_viewer);
        fix.initialize(p_offset, p_region, p_defElement, p_contextData);
        result.add(fix);
        List<ICompletionProposal> quickFixes = createFullyQualifyFixes(p_viewer, p_offset, p_region, p_marker,
                                                                       p_contextData, (RfDefElement) p_element,
                                                                       monitor, false, markAsTerminated);
        if (quickFixes != null && !quickFixes.isEmpty()) {
          result.addAll(quickFixes);
        }
        break;
      }
      case 28:
        // Event declaration is delegated to addEventFix, which adds at most one proposal.
        addEventFix(p_marker, p_viewer, p_element, p_offset, p_region, p_contextData, result, p_defElement, parent,
                    p_isMarker);
        break;
      case 30: {
        addSimilarFixes = false;
        // A missing or unresolvable scope path returns null instead of an empty list. The proposal
        // is initialized with the class's own declaration rather than the problem element.
        String scopePath = p_marker.getAttribute("QUICKFIX_SCOPE_ELEMENT_PATH", null);
        if (scopePath == null) {
          return null;
        }
        RfElementPath path = RfElementPath.fromString(scopePath, ImplementMissingPureVirtualMethodsQuickFix.class);
        RfNamedElement classElement = (RfNamedElement) (path == null ? null
                                                                     : path.toNamedElement(p_marker.getResource()
                                                                                                   .getProject()));
        if (classElement == null) {
          return null;
        }
        AbstractQuickFix fix = new ImplementMissingPureVirtualMethodsQuickFix(p_marker, p_viewer);
        fix.initialize(p_offset, p_region, classElement.getDeclaration(), p_contextData);
        result.add(fix);
        break;
      }
      case 32:
        if (p_element instanceof RfDefElement) {
          // Parameter proposals are attempted only for definition elements; addParameterFixes
          // reads the instance from the marker itself.
          addParameterFixes(result, proposalCollector, p_viewer, p_offset, p_region, p_marker, p_contextData, monitor,
                            true, markAsTerminated);
        }
        break;
      case 33: {
        addSimilarFixes = false;
        // Implementing an extern function never adds did-you-mean proposals; the target comes from
        // resolveTargetElement.
        AbstractQuickFix fix = new ImplementExternFunctionQuickFix(p_marker, p_viewer,
                                                                   resolveTargetElement(p_marker, p_defElement,
                                                                                        p_isMarker));
        fix.initialize(p_offset, p_region, (RfDefElement) p_element, p_contextData);
        result.add(fix);
        break;
      }
      case 34: {
        // containsProposalOfClass is consulted with both update-extern classes; when it reports a
        // match, this case adds nothing.
        List<Class<?>> allowedProposalType = new ArrayList<Class<?>>();
        allowedProposalType.add(UpdateExternImplementationToPrototypeQuickFix.class);
        allowedProposalType.add(UpdateExternPrototypeToImplementationQuickFix.class);
        if (containsProposalOfClass(allowedProposalType, proposalCollector, p_contextData)) {
          break;
        }
        // The function is taken from the problem element's enclosing scope or, failing that, from
        // the marker's scope path; with neither, the case ends.
        RfFunction function = ((RfDefElement) p_element).getEnclosingScope(RfFunction.class);
        if (function == null) {
          IRfNamedElement ela = getMarkerScopeElement(p_marker, (RfDefElement) p_element);
          if (ela instanceof RfFunction) {
            function = (RfFunction) ela;
          }
        }
        if (function == null) {
          break;
        }

        // Function definition in the marker file.
        RfFunctionDef fdef = findFunctionDefInFile(function, p_offset, p_marker.getResource());
        if (fdef != null && fdef.isANSIStyle()) {
          RfFunctionDef def = (RfFunctionDef) findPrototypeDeclaration(function);

          if (def == null) {
            break;
          }

          IProject defProject = fdef.getRfProject().getProject();
          ParserPath defPath = fdef.getParserPath();

          // Each proposal depends on one file. The proposal that updates the prototype requires
          // the prototype's file not to be precompiled, and the one that updates the
          // implementation requires the same of the implementation's file. When both files are
          // precompiled, the single precompiled proposal is returned.
          boolean prototypePrecompiled = PrecompiledDBUtils.isManualPrecompiled(def.getRfProject().getProject(),
                                                                                def.getParserPath());
          boolean implementationPrecompiled = PrecompiledDBUtils.isManualPrecompiled(defProject, defPath);

          if (implementationPrecompiled && prototypePrecompiled) {
            return Collections.singletonList(createPrecompiledProposal(parent, p_contextData));
          }

          if (!prototypePrecompiled) {
            AbstractQuickFix fix = new UpdateExternPrototypeToImplementationQuickFix(p_marker, p_viewer, def, fdef);
            fix.initialize(p_offset, p_region, (RfDefElement) p_element, p_contextData);
            result.add(fix);
          }
          if (!implementationPrecompiled) {
            AbstractQuickFix fix = new UpdateExternImplementationToPrototypeQuickFix(p_marker, p_viewer, def, fdef);
            fix.initialize(p_offset, p_region, (RfDefElement) p_element, p_contextData);
            result.add(fix);
          }
        }
        break;
      }
      case 35:
        if (p_element instanceof RfDefElement) {
          // Case 35 runs in marker mode, so per-connection port proposals can be added. Case 38
          // below runs in non-marker mode and suppresses did-you-mean proposals.
          addModuleInstanceFixes(result, proposalCollector, p_viewer, p_offset, p_region, p_marker, p_contextData,
                                 monitor, true, markAsTerminated);
        }
        break;
      case 36: {
        AbstractQuickFix fix = new AddVirtualToInterfaceReferenceQuickFix(p_marker, p_viewer);
        fix.initialize(p_offset, p_region, (RfDefElement) p_element, p_contextData);
        result.add(fix);
        break;
      }
      case 38:
        addSimilarFixes = false;
        addModuleInstanceFixes(result, proposalCollector, p_viewer, p_offset, p_region, p_marker, p_contextData,
                               monitor, false, markAsTerminated);
        break;
      case 39: {
        addSimilarFixes = false;
        if (!(p_element instanceof RfDefElement)) {
          break;
        }
        // The include filename comes from p_contextData. A file definition is used directly; any
        // other definition contributes the file that contains it.
        RfFileDef fileDef = p_element instanceof RfFileDef ? (RfFileDef) p_element
                                                           : ((RfDefElement) p_element).getDefFile();
        List<ICompletionProposal> proposals = createIncludedFileFixes(p_contextData, fileDef, p_marker, p_viewer,
                                                                      p_offset, p_region, monitor, markAsTerminated);
        if (proposals != null && !proposals.isEmpty()) {
          result.addAll(proposals);
        }
        break;
      }
      case 40: {
        // virtual method signature does not match the signature of the prototype
        addSimilarFixes = false;
        // Skipped when the collector already holds an UpdateVirtualMethodSignatureQuickFix for
        // this context.
        List<Class<?>> allowedProposalTypes = new ArrayList<Class<?>>();
        allowedProposalTypes.add(UpdateVirtualMethodSignatureQuickFix.class);
        if (containsProposalOfClass(allowedProposalTypes, proposalCollector, p_contextData)) {
          break;
        }
        if (!(p_element instanceof RfDefElement)) {
          break;
        }
        RfFunctionDef vFuncDef = null;
        if (p_element instanceof RfFunctionDef) {
          vFuncDef = (RfFunctionDef) p_element;
        }
        // For a problem on a class definition, the method is looked up among the class's local
        // members by the name in p_contextData. Its declaration becomes the implementation to
        // compare, after a precompiled check on its file.
        if (p_element instanceof RfClassDef) {
          RfNamedElement namClass = ((RfClassDef) p_element).getNamedElement();
          if (!(namClass instanceof RfClass)) {
            break;
          }
          RfFunction funcClass = namClass.getLocalMember(RfFunction.class, p_contextData, true);
          vFuncDef = (RfFunctionDef) funcClass.getDeclaration();
          if (PrecompiledDBUtils.isManualPrecompiled(vFuncDef.getRfProject().getProject(),
                                                     vFuncDef.getParserPath()))
            return Collections.singletonList(createPrecompiledProposal(funcClass, p_contextData));
        }
        // Both the implementation and the prototype found through the marker's scope path must be
        // ANSI-style; otherwise no proposal is made.
        if (vFuncDef != null && vFuncDef.isANSIStyle()) {
          // quick fix only for ANSI style
          RfFunction proto = (RfFunction) getMarkerScopeElement(p_marker, vFuncDef);
          if (proto == null) {
            break;
          }
          RfFunctionDef protoDef = (RfFunctionDef) proto.getDeclaration();
          if (protoDef != null && protoDef.isANSIStyle()) {
            AbstractQuickFix fix = new UpdateVirtualMethodSignatureQuickFix(p_marker, p_viewer, protoDef, vFuncDef);
            fix.initialize(p_offset, p_region, vFuncDef, p_contextData);
            result.add(fix);
          }
        }
        break;
      }
      case 47:
      // These cases add no proposal of their own. They rely on the did-you-mean step, which still
      // needs a region longer than two characters.
      case 52:
        addSimilarFixes = true;
        break;
      case 48: {
        // Non-definition elements get nothing; otherwise one removal proposal is added, without
        // did-you-mean proposals.
        if (!(p_element instanceof RfDefElement)) {
          break;
        }
        addSimilarFixes = false;
        AbstractQuickFix fix = new RemoveUnusedSignalQuickFix(p_marker, p_viewer);
        fix.initialize(p_offset, p_region, (RfDefElement) p_element, p_contextData);
        result.add(fix);
        break;
      }
      case 49: {
        List<ICompletionProposal> fullyQualFixes = createFullyQualifyFixes(p_viewer, p_offset, p_region, p_marker,
                                                                           p_contextData, (RfDefElement) p_element,
                                                                           monitor, true, markAsTerminated);
        if (fullyQualFixes != null && !fullyQualFixes.isEmpty()) {
          result.addAll(fullyQualFixes);
        }
        break;
      }
      case 58: {
        // Cases 58 and 59 differ only in the direction of the switch passed to the proposal.
        AbstractQuickFix fix = new SwitchBetweenExtendsAndImplements(p_marker, p_viewer,
                                                                     SwitchBetweenExtendsAndImplements.SwitchType.EXTENDS_TO_IMPLEMENTS);
        fix.initialize(p_offset, p_region, p_defElement, p_contextData);
        result.add(fix);
        break;
      }
      case 59: {
        AbstractQuickFix fix = new SwitchBetweenExtendsAndImplements(p_marker, p_viewer,
                                                                     SwitchBetweenExtendsAndImplements.SwitchType.IMPLEMENTS_TO_EXTENDS);
        fix.initialize(p_offset, p_region, p_defElement, p_contextData);
        result.add(fix);
        break;
      }
      case 60: {
        // The extern prototype is declared as a task when the declaring block is a task, and as a
        // function otherwise. A declaring block that is not a function, such as a fork-join or
        // always block, gets nothing.
        RfNamedElement errElem = findDeclaringBlock(parent);
        if (!(errElem instanceof RfFunction)) {
          break;
        }
        AbstractQuickFix fix;
        if (((RfFunction) errElem).isTask()) {
          fix = new DeclareExternFunctionPrototypeQuickFix(p_marker, p_viewer, resolveTargetElement(p_marker, p_defElement,
                                                                                                    p_isMarker), true, false);
        } else {
          fix = new DeclareExternFunctionPrototypeQuickFix(p_marker, p_viewer, resolveTargetElement(p_marker, p_defElement,
                                                                                                    p_isMarker), false, false);
        }
        fix.initialize(p_offset, p_region, (RfDefElement) p_element, p_contextData);
        result.add(fix);
        break;
      }
      case 61: {
        addSimilarFixes = false;
        // Keyed by display string, so proposals with identical labels collapse into one: a later
        // proposal replaces the earlier value but keeps the earlier position. Insertion order
        // keeps data, net and net-data proposals in that order.
        Map<String, ICompletionProposal> fixes = new LinkedHashMap<>();
        ExplicitlyDeclareQuickFix fix = new ExplicitlyDeclareQuickFix(p_marker, p_viewer, p_marker.getResource(),
                                                                      p_offset, ExplicitDeclProposalType.DATA_TYPE);
        fix.initialize(p_offset, p_region, (RfDefElement) p_element, p_contextData);
        fixes.put(fix.getDisplayString(), fix);
        ExplicitlyDeclareQuickFix netFix = new ExplicitlyDeclareQuickFix(p_marker, p_viewer, p_marker.getResource(),
                                                                         p_offset, ExplicitDeclProposalType.NET_TYPE);
        netFix.initialize(p_offset, p_region, (RfDefElement) p_element, p_contextData);
        fixes.put(netFix.getDisplayString(), netFix);
        ExplicitlyDeclareQuickFix netDataFix = new ExplicitlyDeclareQuickFix(p_marker, p_viewer,
                                                                             p_marker.getResource(), p_offset,
                                                                             ExplicitDeclProposalType.NET_DATA_TYPE);
        netDataFix.initialize(p_offset, p_region, (RfDefElement) p_element, p_contextData);
        fixes.put(netDataFix.getDisplayString(), netDataFix);
        result.addAll(new ArrayList<>(fixes.values()));
        break;
      }
      case 67: {
        // Only offered inside a constraint. Both the implicit and the explicit extern prototype
        // proposals are added, and they share the static flag read from the marker.
        if (!(parent instanceof RfConstraint)) {
          break;
        }
        boolean isStatic = p_marker.getAttribute("QUICKFIX_STATIC_ID", false);
        AbstractQuickFix fix = new DeclareImplicitExternConstraintPrototypeQuickFix(p_marker, p_viewer,
                                                                                    resolveTargetElement(p_marker,
                                                                                                         p_defElement,
                                                                                                         p_isMarker),
                                                                                    isStatic);
        fix.initialize(p_offset, p_region, (RfDefElement) p_element, p_contextData);
        result.add(fix);
        AbstractQuickFix explicitFix = new DeclareExplicitExternConstraintPrototypeQuickFix(p_marker, p_viewer,
                                                                                            resolveTargetElement(p_marker,
                                                                                                                 p_defElement,
                                                                                                                 p_isMarker),
                                                                                            isStatic);
        explicitFix.initialize(p_offset, p_region, (RfDefElement) p_element, p_contextData);
        result.add(explicitFix);
        break;
      }
      case 68: {
        addSimilarFixes = false;
        // Implementing an extern constraint adds one proposal and no did-you-mean proposals.
        AbstractQuickFix fix = new ImplementExternConstraintQuickFix(p_marker, p_viewer,
                                                                     resolveTargetElement(p_marker, p_defElement,
                                                                                          p_isMarker));
        fix.initialize(p_offset, p_region, (RfDefElement) p_element, p_contextData);
        result.add(fix);
        break;
      }
      case 69: {
        // A constructor override needs a class target. An encrypted superclass returns the empty
        // list at once, skipping did-you-mean proposals; a null superclass is passed on as it is.
        RfNamedElement nam = resolveTargetElement(p_marker, p_defElement, p_isMarker);
        if (!(nam instanceof RfClass)) {
          break;
        }
        RfClass superClass = ((RfClass) nam).getParent();
        if (superClass != null && superClass.isInsideEncrypted()) {
          return result;
        }
        RfProject proj = nam.getRfProject();
        if (proj == null) {
          return null;
        }
        RfDefElement def1 = nam.getDeclaration();
        if (def1 != null && PrecompiledDBUtils.isManualPrecompiled(proj.getProject(), def1.getParserPath()))
          return Collections.singletonList(createPrecompiledProposal(nam, p_contextData));
        AbstractQuickFix fix = new OverrideConstructorQuickFix(p_marker, p_viewer, nam, superClass, false);
        fix.initialize(p_offset, p_region, p_defElement, p_contextData);
        result.add(fix);
        break;
      }
      default:
        break;
      }

      // Did-you-mean proposals need a region of at least three characters. A region of length 3
      // such as "clk" qualifies, while one of length 2 such as "ab" does not.
      int pLgth = p_region.getLength();

      if (addSimilarFixes && pLgth > 2) {
        addDidYouMeanFixes(type, p_marker, p_viewer, p_element,
                           p_offset, p_region, p_contextData, result, monitor, markAsTerminated);
      }
      return result;
    } catch (Exception ex) {
      DVTLogger.INSTANCE.logError(ex);
    }

    return result;
  }

  /**
   * Adds up to three "did you mean" proposals with names similar to the text of the given region.
   */
  private void addDidYouMeanFixes(int type,
                                  IMarker p_marker,
                                  ITextViewer p_viewer,
                                  IRfScopeElement p_element,
                                  int p_offset,
                                  Position p_region,
                                  String p_contextData,
                                  List<ICompletionProposal> result,
                                  IProgressMonitor monitor,
                                  boolean markAsTerminated) throws BadLocationException {
    // Each guard below returns with result unchanged. That happens for a null element, a missing
    // file, resource, document or project, a null region, a negative offset, or a zero length.
    RfDefElement defElement = (RfDefElement) p_element;
    if (defElement == null) {
      return;
    }
    RfFileDef fileDef = defElement instanceof RfFileDef ? (RfFileDef) defElement : defElement.getDefFile();
    if (fileDef == null) {
      return;
    }
    IResource resource = fileDef.getFileAdapter();
    IDocument document = getDocument(fileDef);
    RfProject project = defElement.getRfProject();
    if (resource == null || document == null || project == null) {
      return;
    }
    if (p_region == null) {
      return;
    }
    int offset = p_region.getOffset();
    int length = p_region.getLength();
    if (offset < 0 || length == 0) {
      return;
    }
    // Candidates come from the completion engine at the end of the region and are filtered and
    // ranked by findSimilarElements; a null answer adds nothing.
    IRfNamedElement[] similar = findSimilarElements(type, project, defElement, resource, document, offset, length,
                                                    document.get(offset, length), monitor);
    if (similar == null) {
      return;
    }
    // On cancellation with markAsTerminated, every proposal gathered so far, including those from
    // the switch, is discarded in favour of the single cancel proposal. Without the flag, the
    // partial list is kept.
    if (monitor != null && monitor.isCanceled()) {
      if (markAsTerminated) {
        result.clear();
        result.add(cancelProposal);
      }
      return;
    }
    // At most the three best-ranked candidates are turned into proposals. A candidate with an
    // empty name still uses one of the three slots. For example, five similar names yield
    // proposals for the first three only.
    int count = Math.min(similar.length, 3);
    for (int idx = 0; idx < count; idx++) {
      if (monitor != null && monitor.isCanceled()) {
        if (markAsTerminated) {
          result.clear();
          result.add(cancelProposal);
        }
        return;
      }
      IRfNamedElement candidate = similar[idx];
      String name = candidate.getName();
      if (name != null && !name.isEmpty()) {
        Image image = candidate.getImage();
        // A missing or disposed element image falls back to the outline field image from the
        // shared cache.
        if (image == null || image.isDisposed()) {
          image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_FIELD);
        }
        DidYouMeanQuickFix fix = new DidYouMeanQuickFix(p_marker, p_viewer, name, image, fileDef, candidate);
        fix.initialize(p_offset, p_region, (RfDefElement) p_element, p_contextData);
        result.add(fix);
      }
    }
  }

  /**
   * Creates one proposal for each include directory in which the missing included file can be created.
   */
  private List<ICompletionProposal> createIncludedFileFixes(String includeFilename,
                                                            RfFileDef fileDef,
                                                            IMarker p_marker,
                                                            ITextViewer p_viewer,
                                                            int p_offset,
                                                            Position p_region,
                                                            IProgressMonitor monitor,
                                                            boolean markAsTerminated) throws Exception {
    // The include name comes from the marker context data. Empty input or a missing file
    // definition returns null, which the caller treats like an empty list.
    if (includeFilename == null || includeFilename.isEmpty() || fileDef == null) {
      return null;
    }
    // The icon is taken from the editor registered for the include file's name; if no editor is
    // found, the proposals get a null image.
    IEditorDescriptor editorDescriptor = IDE.getEditorDescriptor(includeFilename);
    ImageDescriptor imageDescriptor = editorDescriptor == null ? null : editorDescriptor.getImageDescriptor();
    Image image = imageDescriptor == null ? null : DVTImages.imageCache.getImage(imageDescriptor);
    List<ICompletionProposal> fixes = new ArrayList<>();
    List<QuickFixIncludedFileInfo> candidates = findIncludedFileCandidates((IFile) fileDef.getFileAdapter(),
                                                                           includeFilename, p_offset, monitor);
    // A null candidate list means either that nothing applies or that the search was cancelled.
    // Only the cancelled case with markAsTerminated becomes the cancel proposal.
    if (candidates == null) {
      if (markAsTerminated && monitor != null && monitor.isCanceled()) {
        return Collections.singletonList(cancelProposal);
      }
      return null;
    }
    // A path with no file name part, such as a root-only "/", cannot be created, so no proposals
    // are made.
    Path includePath = Paths.get(includeFilename).normalize();
    if (includePath.getFileName() == null) {
      return null;
    }
    for (QuickFixIncludedFileInfo info : candidates) {
      File file = info.getFile();
      int priority = info.getPriority();
      int distance = info.getDistance();
      Path incdirSuffix = info.getIncdirSuffix();
      CreateIncludedFileQuickFix fix = new CreateIncludedFileQuickFix(p_marker, p_viewer, file, image, priority,
                                                                      distance, incdirSuffix);
      // Each proposal receives the normalized include path as its context data instead of the raw
      // text, so "a/./b.svh" is passed as "a/b.svh".
      fix.initialize(p_offset, p_region, fileDef, includePath.toString());
      fixes.add(fix);
    }
    return fixes;
  }

  /**
   * Computes the writable locations, relative to the include directories of the given file, where the included file
   * can be created, sorted by priority, distance and path.
   */
  public List<QuickFixIncludedFileInfo> findIncludedFileCandidates(IFile file,
                                                                   String includeFilename,
                                                                   int offset,
                                                                   IProgressMonitor monitor) {
    // Every failure and every cancellation gives null. Cancellation is checked before the instance
    // lookup, inside the include-directory loops and in the candidate loop.
    if (file == null) {
      return null;
    }
    IProject project = file.getProject();
    if (project == null) {
      return null;
    }
    RfProject rfProject = RfManager.getInstance().getRfProject(project);
    if (rfProject == null) {
      return null;
    }
    // A file path can have several preprocessing instances below the top file instance; their
    // include directories are merged. A project without a top instance, or a file with a null
    // instance list, gives null.
    VlogFileInstance topFileInstance = rfProject.getPreprocessingTable().getTopFileInstance();
    if (topFileInstance == null) {
      return null;
    }
    if (monitor != null && monitor.isCanceled()) {
      return null;
    }
    ParserPath parserPath = rfProject.resource2parser(file);
    List<VlogFileInstance> fileInstances = topFileInstance.getFileInstances(parserPath);
    if (fileInstances == null) {
      return null;
    }
    IPath fileLocation = getFileLocation(file);
    // The problem offset is converted to a line number so that include directives on neighbouring
    // lines can be recognised.
    int line = DVTFileUtils.getInstance().getLineNumber(getFile(rfProject.getProject(), fileLocation), offset);
    Set<Path> incdirs = new HashSet<>();
    Map<Path, Integer> incdirPriorities = new HashMap<>();
    for (VlogFileInstance instance : fileInstances) {
      if (monitor != null && monitor.isCanceled()) {
        return null;
      }
      List<String> instanceIncdirs = instance.getIncdirs();
      for (String incdir : instanceIncdirs) {
        if (monitor != null && monitor.isCanceled()) {
          return null;
        }
        incdirs.add(Paths.get(incdir));
      }
      // A sorted copy lets floor() find, for each included file, the greatest directory name not
      // after its canonical path; startsWith then confirms that directory is a prefix of the path.
      // For example, with "/p/inc" and "/p/lib", an include at "/p/inc/a.svh" floors to "/p/inc"
      // and is credited to it.
      TreeSet<String> sortedIncdirs = new TreeSet<>();
      sortedIncdirs.addAll(instanceIncdirs);
      for (VlogFileInstance included : instance.getIncludedInstances()) {
        int includingLine = included.getIncludingScope().getIncludingLine();
        String incdir = sortedIncdirs.floor(included.getParserPath().getCanonicalPath());
        if (incdir != null && included.getParserPath().getCanonicalPath().startsWith(incdir)) {
          // include directories of files included right next to the line get the best priorities
          if (line - includingLine == 1) {
            incdirPriorities.put(Paths.get(incdir), 1);
            continue;
          }
          if (line - includingLine == -1) {
            incdirPriorities.put(Paths.get(incdir), 2);
            continue;
          }
          // Directories of includes further away lose rank only gradually through
          // decrementIncdirPriority.
          decrementIncdirPriority(incdirPriorities, Paths.get(incdir));
        }
      }
    }
    // With no include directories at all, there is nowhere to propose creating the file.
    if (incdirs.isEmpty()) {
      return null;
    }
    Path includePath = Paths.get(includeFilename).normalize();
    if (includePath.getFileName() == null) {
      return null;
    }
    Map<Path, Path> incdirSuffixes = new HashMap<>();
    // Short distinguishing suffixes let proposals that carry the same file name be told apart by
    // their directory.
    computeDistinctSuffixes(incdirs, incdirSuffixes);
    // The including file's directory is cut from its parser path at the last platform separator. A
    // path with no separator yields no candidates.
    int lastIndexOf = parserPath.path.lastIndexOf(File.separator);
    if (lastIndexOf < 0) {
      return null;
    }
    String fileDir = parserPath.path.substring(0, lastIndexOf);
    Path fileDirPath = Paths.get(fileDir);
    if (fileDirPath == null) {
      return null;
    }
    Set<Path> added = new HashSet<>();
    List<QuickFixIncludedFileInfo> result = new ArrayList<>();
    for (Path incdir : incdirs) {
      if (monitor != null && monitor.isCanceled()) {
        return null;
      }
      // Directories with no relative path from the including file's directory are skipped.
      Path relative = DVTFileUtils.getInstance().relativePath(fileDirPath, incdir);
      if (relative == null) {
        continue;
      }
      Path normalized = relative.normalize();
      // Priority 0 marks the including file's own directory, ahead of the neighbouring-line values
      // 1 and 2. Directories never credited with an include get Integer.MAX_VALUE.
      int priority = getIncdirPriority(incdirPriorities, fileDir, incdir);
      // Distance counts path steps from the file's directory. For example, a normalized relative
      // path "../inc" contains one separator, which gives a distance of 2.
      int distance = 0;
      if (normalized != null) {
        distance = StringUtils.countMatches(normalized.toString(), File.separator) + 1;
      }
      // The include name is resolved under each directory, so "sub/a.svh" lands in incdir/sub. The
      // writability check applies to that parent directory, which need not exist yet.
      Path candidate = incdir.resolve(includePath);
      Path normalizedCandidate = candidate.normalize();
      Path candidateDir = candidate.getParent();
      // A candidate is kept only when the nearest existing ancestor of its directory is writable.
      // The normalized path drops a second directory that would produce the same file.
      if (candidateDir != null && isWritableLocation(candidateDir) && !added.contains(normalizedCandidate)) {
        added.add(normalizedCandidate);
        Path suffix = incdirSuffixes.get(incdir);
        File candidateFile = candidate.toFile();
        result.add(new QuickFixIncludedFileInfo(candidateFile, priority, distance, suffix));
      }
    }
    // sort by priority, then by distance, then by path
    result.sort((info, info1) -> {
      if (info.getPriority() == info1.getPriority()) {
        if (info.getDistance() == info1.getDistance()) {
          return info.getFilePath().toString().compareTo(info1.getFilePath().toString());
        }
        return info.getDistance() - info1.getDistance();
      }
      return info.getPriority() - info1.getPriority();
    });
    return result;
  }

  /** Returns true if the first existing ancestor of the path can be written and entered. */
  private boolean isWritableLocation(Path path) {
    // The first existing entry on the way up decides alone, so an existing read-only directory
    // gives false even when its parent is writable. Execute permission is required as well as
    // write permission. Running out of parents without finding an existing entry also gives false.
    do {
      if (path.toFile().exists()) {
        if (path.toFile().canWrite() && path.toFile().canExecute()) {
          return true;
        }
        return false;
      }
      path = path.getParent();
    } while (path != null);
    return false;
  }

  /**
   * Ranks directories used by includes far from the problem line. The first such use sets
   * Integer.MAX_VALUE - 1 and each later use lowers it by one, so a directory used by three
   * distant includes ends at MAX_VALUE - 3 and sorts before one used once. An entry would never
   * drop to 1 or below, so existing values 1 and 2 stay untouched.
   */
  private void decrementIncdirPriority(Map<Path, Integer> priorities, Path incdir) {
    if (!priorities.containsKey(incdir)) {
      priorities.put(incdir, Integer.MAX_VALUE - 1);
    } else {
      int priority = priorities.get(incdir).intValue() - 1;
      if (priority <= 1) {
        return;
      }
      priorities.put(incdir, priority);
    }
  }

  /**
   * The including file's own directory ranks 0, decided by comparing the two path strings.
   * Otherwise the recorded priority is used, and a directory without a recorded include ranks last
   * at Integer.MAX_VALUE.
   */
  private int getIncdirPriority(Map<Path, Integer> priorities, String fileDir, Path incdir) {
    int priority;
    if (fileDir.equals(incdir.toString())) {
      priority = 0;
    } else {
      priority = priorities.get(incdir) == null ? Integer.MAX_VALUE : priorities.get(incdir).intValue();
    }
    return priority;
  }

  /**
   * Maps each include directory to its shortest trailing path part that tells it apart from the other directories.
   */
  private void computeDistinctSuffixes(Set<Path> incdirs, Map<Path, Path> suffixes) {
    // Paths are reversed character by character so that sorting places directories with common
    // trailing components next to each other. Each entry is then compared only with its successor
    // in that order.
    List<String> reversedPaths = new ArrayList<>();
    for (Path incdir : incdirs) {
      reversedPaths.add(new StringBuilder(incdir.toString()).reverse().toString());
    }
    // The separator is escaped for the regular expression, which matters where the separator is a
    // backslash.
    String separatorRegex = "\\" + File.separator;
    Collections.sort(reversedPaths);
    for (int i = 0; i < reversedPaths.size(); i++) {
      String[] parts = reversedPaths.get(i).split(separatorRegex);
      StringBuilder suffix = new StringBuilder();
      // The starting suffix is the last two path components, which are the first two of the
      // reversed string, or the whole path when it has only one component.
      if (parts.length > 1) {
        suffix.append(parts[0] + File.separator + parts[1]);
      } else {
        suffix.append(String.join(File.separator, parts));
      }
      String[] nextParts = { "" };
      if (i < reversedPaths.size() - 1) {
        nextParts = reversedPaths.get(i + 1).split(separatorRegex);
      }
      // While the suffix equals the successor's suffix at the same depth, one more component is
      // added to both, stopping at the shorter path. For example, "/a/x/inc" followed by
      // "/b/x/inc" both start as inc and x; adding a versus b separates them, so the first maps to
      // "a/x/inc".
      if (nextParts.length > 2) {
        int depth = 2;
        StringBuilder nextSuffix = new StringBuilder(nextParts[0] + File.separator + nextParts[1]);
        while (suffix.toString().equals(nextSuffix.toString())) {
          if (depth < parts.length && depth < nextParts.length) {
            suffix.append(File.separator + parts[depth]);
            nextSuffix.append(File.separator + nextParts[depth]);
            depth++;
          } else {
            break;
          }
        }
      }
      // Keys are the original paths, restored by reversing again; values are the suffixes,
      // reversed back into normal order.
      suffixes.put(Paths.get(new StringBuilder(reversedPaths.get(i)).reverse().toString()),
                   Paths.get(new StringBuilder(suffix).reverse().toString()));
    }
  }

  /**
   * Returns the proposed elements whose names differ from the given text, sorted by their word distance to it.
   */
  private static IRfNamedElement[] findSimilarElements(int type,
                                                       RfProject project,
                                                       IRfScope scope,
                                                       IResource resource,
                                                       IDocument document,
                                                       int offset,
                                                       int length,
                                                       String text,
                                                       IProgressMonitor monitor) {
    // Returns null on cancellation at any of its checkpoints and when the resource has no parser
    // path, so callers treat null as "no candidates".
    if (monitor != null && monitor.isCanceled()) {
      return null;
    }
    IRfNamedElement[] elements = null;
    ParserPath parserPath = DVTFileUtils.getInstance().toParserPath(resource);
    if (parserPath == null) {
      return elements;
    }
    // Proposals are computed as if completing at the end of the region, offset + length. The extra
    // flag is set only for problem type 19.
    R2LResultContainer container = new R2LProposalManager(null, project, scope, null, parserPath, document,
                                                          offset + length, true, type == 19, monitor).getResultContainer();
    if (container != null) {
      elements = container.elements;
      // An empty array, or one whose first entry is the no-proposal placeholder, means the engine
      // found nothing.
      if (elements != null && (elements.length == 0 || elements[0] instanceof R2LNoProposalElement)) {
        elements = null;
      }
    }
    Set<String> names = new HashSet<>();
    List<IRfNamedElement> filtered = new ArrayList<>();
    if (elements != null) {
      for (IRfNamedElement element : elements) {
        if (monitor != null && monitor.isCanceled()) {
          return null;
        }
        String name = element.getName();
        // Wizard entries and namespaces are dropped, as are candidates spelled exactly like the
        // text and later duplicates of a name already kept. For example, for text "dta" with
        // candidates data, dta, data and date, the kept names are data and date.
        if (!(element instanceof R2LOverrideWizardElementCommon) && !(element instanceof RfNamespaceElement)
            && !name.equals(text) && !names.contains(name)) {
          filtered.add(element);
          names.add(name);
        }
      }
    }
    IRfNamedElement[] result = filtered.toArray(new IRfNamedElement[filtered.size()]);
    if (monitor != null && monitor.isCanceled()) {
      return null;
    }
    // Sorting happens after filtering, and ranking is left entirely to a MinWordDistanceComparator
    // built from the text.
    Arrays.sort(result, new MinWordDistanceComparator(text));
    return result;
  }

  /**
   * Looks up the scope at the editor offset and passes its definition to findEnclosingDeclaration;
   * an offset with no element gives null. The scope is cast to RfDefElement.
   */
  public RfDefElement findEnclosingDeclarationAt(int offset, DVTEditor editor, Set<?> kinds) {
    IRfNamedElementAndScope elementAndScope = editor.getElementAt(offset);
    RfDefElement element = elementAndScope == null ? null : (RfDefElement) elementAndScope.getScope();
    if (element == null) {
      return null;
    }
    return findEnclosingDeclaration(element, kinds);
  }

  /**
   * Returns the declaration, in the same file, of the first enclosing element of the given kinds that contains the
   * start of the given element. Action blocks are only accepted if they are procedural blocks.
   */
  public RfDefElement findEnclosingDeclaration(RfDefElement element, Set<?> kinds) {
    RfNamedElement namedElement = element.getNamedElement();
    RfDefElement result = null;
    int startOffset = element.getStartOffset();
    while (namedElement != null) {
      // Kinds are matched by exact runtime class, so an instance of a subclass of a listed class
      // is not accepted.
      if (!kinds.contains(namedElement.getClass())) {
        namedElement = namedElement.getEnclosingScope();
        continue;
      }
      // An accepted action block that is not procedural is passed over, and the walk continues
      // outward.
      if (!(namedElement instanceof RfActionBlock) || ((RfActionBlock) namedElement).isProceduralBlock()) {
        break;
      }
      namedElement = namedElement.getEnclosingScope();
    }
    if (namedElement == null) {
      return null;
    }
    // The first declaration of the found element that lies in the same file and spans the start
    // offset, inclusive at both ends, is returned. An element declared only in other files gives
    // null.
    for (RfDefElement declaration : namedElement.getDeclarations()) {
      if (declaration.getStartOffset() <= startOffset && declaration.getEndOffset() >= startOffset
          && declaration.getDefFile().equals(element.getDefFile())) {
        result = declaration;
        break;
      }
    }
    return result;
  }

  /**
   * Returns the element which is recorded in the marker as the quick fix scope element path.
   */
  public IRfNamedElement getMarkerScopeElement(IMarker p_marker, RfDefElement p_defElement) {
    // Returns null when the marker lacks the path attribute or the path no longer resolves in the
    // project of the marker's resource.
    RfElementPath ePath = RfElementPath.fromString(p_marker.getAttribute("QUICKFIX_SCOPE_ELEMENT_PATH", null),
                                                   DeclareFieldQuickFix.class);
    return ePath == null ? null
                         : ePath.toNamedElement(p_marker.getResource()
                                                        .getProject());
  }

  /**
   * Returns the first element of the given kinds enclosing the named element of the declaration.
   */
  public RfNamedElement findEnclosingScopeOfKinds(RfDefElement p_defElement, Class<?>... kLasses) {
    RfNamedElement p;
    // The walk starts at the declaration's own named element, which is returned when its class is
    // already listed.
    p = findEnclosingOfKinds(p_defElement.getNamedElement(), kLasses);
    return p;
  }

  /**
   * Starts at p_elem itself and compares exact classes. An element of a listed class is returned
   * unchanged; if no enclosing scope matches, the walk ends with null.
   */
  public RfNamedElement findEnclosingOfKinds(RfNamedElement p_elem, Class<?>... kLasses) {
    RfNamedElement p = p_elem;
    Set<Class<?>> s = new HashSet<>(Arrays.asList(kLasses));
    while (true) {
      if (s.contains(p.getClass()))
        break;
      p = p.getEnclosingScope();
      if (p == null) {
        break;
      }
    }
    return p;
  }

  /**
   * addQuickFixesForElement offers no field declaration when its target passes this test.
   */
  public boolean isEnumStruct(RfNamedElement p_e) {
    return p_e instanceof RfStruct && ((RfStruct) p_e).isEnum();
  }

  /**
   * Searches the text backwards, in the default partition, starting from f_line_end.
   * 
   * @param f_line_end the offset where the search should start (should be after the desired text)
   * @return the found offset or offset if nothing was found
   */
  public final int indexOfToken(IDocument doc,
                                String text,
                                int offset,
                                int f_line_end,
                                boolean backSpaces,
                                boolean allowNewLine) {
    // Delegates with the partition restriction on, so characters in any non-default partition,
    // such as a comment, are ignored.
    return indexOfTokenInPartition(doc, text, offset, f_line_end, backSpaces, allowNewLine, true);
  }

  /**
   * 
   * @param doc
   * @param text
   * @param offset
   * @param f_line_end
   * @param backSpaces skip the spaces that follow the found text
   * @param allowNewLine also skip new line characters
   * @param restrictToDftlPartition restrict search to default partition
   * @return
   */
  public final int indexOfTokenInPartition(IDocument doc,
                                           String text,
                                           int offset,
                                           int f_line_end,
                                           boolean backSpaces,
                                           boolean allowNewLine,
                                           boolean restrictToDftlPartition) {
    try {
      /** take spaces in consideration skips characters */
      boolean gotSpaces = backSpaces | allowNewLine;
      // The scanner starts at f_line_end, clamped to 0, and reads backwards, so the text is
      // matched from its last character to its first.
      DVTCharacterScanner scanner = new DVTCharacterScanner(20,
                                                            doc,
                                                            Math.max(0, f_line_end),
                                                            false);
      int currentCharacter = 0;
      int txt_length = text.length();
      // prevCH holds the character read just before the current one, which in a backward scan is
      // the character that follows it in the document. Starting it as a space makes the scan start
      // act as a word boundary.
      char prevCH = ' ';
      do {
        int nextCharC = scanner.read();
        // Running out of characters ends the search at the scanner's position rather than
        // returning offset.
        if (nextCharC == -1) {
          scanner.unread();
          return scanner.getOffset();
        }
        String partitionName = ((IDocumentExtension3) doc).getContentType("__vlog_partitioning",
                                                                          scanner.getOffset(),
                                                                          false);
        // With the restriction on, characters outside the default partition neither advance nor
        // reset the match and do not update prevCH, so they are skipped entirely.
        if (!restrictToDftlPartition || partitionName.equals(IDocument.DEFAULT_CONTENT_TYPE)) {
          if (((char) nextCharC) == text.charAt(txt_length - currentCharacter - 1)) {
            // The first compared character, the last one of text, needs a word boundary after it
            // when it is an identifier character. For example, in "endx" the 'd' is followed by
            // 'x', so no match of "end" starts there.
            if (currentCharacter == 0)
              if ((Character.isJavaIdentifierPart(nextCharC))
                  && (!Character.isJavaIdentifierPart(prevCH)))
                currentCharacter++;
              else if (!Character.isJavaIdentifierPart(nextCharC))
                currentCharacter++;
              else
                currentCharacter = 0;
            else
              currentCharacter++;
          } else
            currentCharacter = 0;
          // After a full match, one more character is read: the one before the match. The match is
          // rejected when both the text's first character and that preceding character can start
          // an identifier, so "end" is not found inside "append".
          if (currentCharacter == text.length()) {
            nextCharC = scanner.read();
            if ((!Character.isJavaIdentifierStart(text.charAt(0))
                 || !Character.isJavaIdentifierStart((char) nextCharC))
                && (nextCharC == -1 || !Character.isWhitespace((char) nextCharC)
                    || !Character.isJavaIdentifierPart((char) nextCharC))) {
              // Whitespace before the match is consumed when backSpaces or allowNewLine is set,
              // with line breaks only under allowNewLine. The last read is undone before the
              // position is returned.
              while ((gotSpaces) && (Character.isWhitespace((char) nextCharC))
                     && ((allowNewLine) || (((char) nextCharC) != '\r' && ((char) nextCharC) != '\n'))) {
                nextCharC = scanner.read();
              }
              scanner.unread();
              return scanner.getOffset();
            }
            // A rejected full match restarts the search from scratch, continuing backwards.
            currentCharacter = 0;
          }
          prevCH = (char) nextCharC;
        }
      } while (scanner.getOffset() > offset);
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
    // offset doubles as the not-found result, including after a logged exception, which is why
    // callers compare the result with offset.
    return offset;
  }

  public final int indexOfTokenSimple(IDocument doc,
                                      String text,
                                      int offset,
                                      int f_line_end,
                                      boolean backSpaces) {
    // Never skips line breaks; backSpaces still lets it skip spaces and tabs before the match.
    return indexOfToken(doc, text, offset, f_line_end, backSpaces, false);
  }

  public final Map<String, Integer> indexOfTokens(IDocument doc,
                                                  List<String> tokens,
                                                  int offset,
                                                  int f_line_end) {
    // Only tokens whose result differs from offset, the not-found value, get an entry. The HashMap
    // keeps no token order.
    Map<String, Integer> indexes = new HashMap<>();

    for (String token : tokens) {
      int index = indexOfTokenSimple(doc, token, offset, f_line_end, false);
      if (index == offset)
        continue;
      indexes.put(token, index);
    }

    return indexes;
  }

  /**
   * Searches the text forwards, in the default partition, from offset up to f_line_end.
   * 
   * @param stopAtFirstNonSpace after the text was found, also skip the rest of the line up to the line end
   * @return the offset after the found text, f_line_end if it was reached, or Integer.MAX_VALUE if nothing was found
   */
  public final int findTokenEnd(IDocument doc,
                                String text,
                                int offset,
                                int f_line_end,
                                boolean stopAtFirstNonSpace) {
    try {
      // The scan never goes past the document end or f_line_end; reaching that limit at any read
      // returns the limit itself.
      int limit = Math.min(doc.getLength(), f_line_end);
      // A forward scanner starting at offset, with a negative offset clamped to 0.
      DVTCharacterScanner scanner = new DVTCharacterScanner(20,
                                                            doc,
                                                            Math.max(0, offset),
                                                            true);
      int currentCharacter = 0;
      char prevCH = ' ';
      // true when the previous two characters were "::"
      boolean afterScopeOperator = false;
      String partitionName;
      do {
        int nextChar = scanner.read();
        if (scanner.getOffset() == limit) {
          return limit;
        }
        partitionName = ((IDocumentExtension3) doc).getContentType("__vlog_partitioning", scanner.getOffset(), true);
        if (nextChar == -1) {
          scanner.unread();
          return scanner.getOffset();
        }
        if (IDocument.DEFAULT_CONTENT_TYPE.equals(partitionName)) {
          // An identifier character counts toward the match only when it follows whitespace,
          // another identifier character or a "::" pair, or when it is the text's second character
          // and follows a backtick. Other characters count whenever they equal the expected one. A
          // mismatch resets the match to its start.
          if (((char) nextChar) == text.charAt(currentCharacter)
              && (!Character.isJavaIdentifierPart(nextChar)
                  || Character.isWhitespace(prevCH)
                  || Character.isJavaIdentifierPart(prevCH)
                  || afterScopeOperator && Character.isJavaIdentifierPart(nextChar)
                  || prevCH == backtick && Character.isJavaIdentifierPart(nextChar) && currentCharacter == 1))
            currentCharacter++;
          else
            currentCharacter = 0;

          // On a full match, the next character is peeked and put back, and the position after the
          // match is returned. With stopAtFirstNonSpace, the loop is left instead so that the rest
          // of the line can be scanned.
          if (currentCharacter == text.length()) {
            nextChar = scanner.read();
            if (scanner.getOffset() == limit) {
              scanner.unread();
              return scanner.getOffset();
            }
            scanner.unread();
            if (nextChar == -1 || !Character.isWhitespace((char) nextChar)
                || !Character.isJavaIdentifierPart((char) nextChar)) {
              if (stopAtFirstNonSpace && nextChar != -1) {
                break;
              }
              return scanner.getOffset();
            }
            currentCharacter = 0;
          }
          // Remembers a "::" just read, so that an identifier following a scope operator can start
          // a match.
          afterScopeOperator = (char) nextChar == ':' && prevCH == ':';
          prevCH = (char) nextChar;
        }
      } while (scanner.getOffset() < limit);

      // text was found, skip the rest of the line
      if (currentCharacter != 0 && stopAtFirstNonSpace) {
        lineLoop: while (true) {
          if (IDocument.DEFAULT_CONTENT_TYPE.equals(partitionName)) {
            int nextChar = scanner.read();
            if (scanner.getOffset() == limit) {
              return limit;
            }
            partitionName = ((IDocumentExtension3) doc).getContentType("__vlog_partitioning",
                                                                       scanner.getOffset(),
                                                                       false);
            if (nextChar == -1) {
              scanner.unread();
              return scanner.getOffset();
            }
            // A line break in the default partition is put back and handled below, together with
            // comments.
            if ((char) nextChar != '\r' && (char) nextChar != '\n') {
              if (!Character.isWhitespace((char) nextChar)) {
                scanner.unread();
                return scanner.getOffset();
              }
              continue;
            }
            scanner.unread();
          }
          // A single-line comment is consumed up to its line break. A multi-line comment is
          // consumed whole, and the outer loop then resumes on the text after it.
          boolean passedMultiLineComment = false;
          int nextChar;
          do {
            if (!"__vlog_ml_comment".equals(partitionName)) {
              if (!passedMultiLineComment) {
                while ("__vlog_sl_comment".equals(partitionName)) {
                  int commentChar = scanner.read();
                  if (scanner.getOffset() == limit) {
                    return limit;
                  }
                  partitionName = ((IDocumentExtension3) doc).getContentType("__vlog_partitioning",
                                                                             scanner.getOffset(),
                                                                             false);
                  if (commentChar == -1) {
                    scanner.unread();
                    return scanner.getOffset();
                  }
                  if ((char) commentChar == '\r' || (char) commentChar == '\n') {
                    scanner.unread();
                    break;
                  }
                }
                // Any partition other than the default or a single-line comment reached here gives
                // Integer.MAX_VALUE.
                if (!IDocument.DEFAULT_CONTENT_TYPE.equals(partitionName)
                    && !"__vlog_sl_comment".equals(partitionName)) {
                  return Integer.MAX_VALUE;
                }
                int lineEndChar = scanner.read();
                if (scanner.getOffset() == limit) {
                  return limit;
                }
                ((IDocumentExtension3) doc).getContentType("__vlog_partitioning", scanner.getOffset(), false);
                if (lineEndChar == -1) {
                  scanner.unread();
                  return scanner.getOffset();
                }
                // A CRLF pair returns the offset after the LF, and a lone CR or LF returns the
                // offset after that character, so the result points at the start of the next line.
                // Any other character is put back and its own offset is returned.
                if ((char) lineEndChar == '\r') {
                  int afterCR = scanner.read();
                  if (scanner.getOffset() == limit) {
                    return limit;
                  }
                  if ((char) afterCR == '\n') {
                    return scanner.getOffset();
                  }
                  scanner.unread();
                  return scanner.getOffset();
                }
                if ((char) lineEndChar == '\n') {
                  return scanner.getOffset();
                }
                scanner.unread();
                return scanner.getOffset();
              }
              continue lineLoop;
            }
            // Inside a multi-line comment, characters are read until the partition changes; the
            // next pass then returns to lineLoop.
            passedMultiLineComment = true;
            nextChar = scanner.read();
            if (scanner.getOffset() == limit) {
              return limit;
            }
            partitionName = ((IDocumentExtension3) doc).getContentType("__vlog_partitioning",
                                                                       scanner.getOffset(),
                                                                       false);
          } while (nextChar != -1);
          scanner.unread();
          return scanner.getOffset();
        }
      }
      // Integer.MAX_VALUE is the not-found result and is also returned after a logged exception.
      return Integer.MAX_VALUE;
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
      return Integer.MAX_VALUE;
    }
  }

  /**
   * Returns true if the text is found, in the default partition, searching backwards from f_line_end to offset.
   */
  public boolean containsToken(IDocument doc, String text, int offset, int f_line_end) {
    int currentCharacter = 0;
    int txt_length = text.length();
    char prevCH = ' ';
    try {
      // Matching runs backwards from f_line_end in the default partition only, using the same
      // boundary rule after the text as indexOfTokenInPartition but with no check before it. So,
      // unlike that method, "end" is found inside "append".
      DVTCharacterScanner scanner = new DVTCharacterScanner(20,
                                                            doc,
                                                            Math.max(0, f_line_end),
                                                            false);
      String partitionName = null;
      while (true) {
        int nextCharC = scanner.read();
        if (nextCharC == -1) {
          scanner.unread();
          return false;
        }
        partitionName = ((IDocumentExtension3) doc)
                                                   .getContentType("__vlog_partitioning",
                                                                   scanner.getOffset(),
                                                                   false);
        if (partitionName.equals(IDocument.DEFAULT_CONTENT_TYPE)) {
          if (((char) nextCharC) == text.charAt(txt_length - currentCharacter - 1)) {
            if (currentCharacter == 0)
              if ((Character.isJavaIdentifierPart(nextCharC))
                  && (!Character.isJavaIdentifierPart(prevCH)))
                currentCharacter++;
              else if (!Character.isJavaIdentifierPart(nextCharC))
                currentCharacter++;
              else
                currentCharacter = 0;
            else
              currentCharacter++;
          } else
            currentCharacter = 0;
          if (currentCharacter == text.length()) {
            return true;
          }
          prevCH = (char) nextCharC;
        }
        // The bound is tested after the character, so the character that brings the scanner to
        // offset is still compared.
        if (scanner.getOffset() <= offset) {
          break;
        }
      }
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
    return false;
  }

  /**
   * Returns the declaration of a field or member of the given scope, in the scope's file, which precedes the given
   * offset or lies in another file, or null if there is none.
   */
  public IRfDefElement findFieldDeclaration(RfNamedElement p_errScope, IResource errRes, int resLen) {
    // Two passes look for the field or member declared latest before resLen: first the scope's
    // local fields, then all of its members. For example, fields starting at 100, 300 and 500 with
    // resLen 400 are tried as 500, 300, 100; 500 starts after resLen, so 300 is returned if its
    // declaration ends before 400.
    List<RfField> lFlds = p_errScope.getLocalMembers(RfField.class);
    RfDefElement re = p_errScope.getDeclaration();
    if (re == null)
      return null;
    RfFileDef defFile = re.getDefFile();
    if (defFile == null)
      return null;

    IRfDefElement resElement = null;
    // The local pass runs only when the last local field is not predefined. It passes over fields
    // that are predefined, implicit signals, implicit, arguments or parameter-port entries.
    if (lFlds != null && !lFlds.isEmpty() && !lFlds.get(lFlds.size() - 1).isPredefined()) {
      Collections.sort(lFlds, new NEDeclarationOrder());
      for (RfField fld : lFlds) {
        if (fld.isPredefined() || fld.isImplicitSignal() || fld.isImplicit()
            || fld.isArgument() || fld.isInParameterPortList())
          continue;
        resElement = fld.getDeclaration();
        if (resElement == null)
          continue;
        // Declarations outside the scope's own file are never candidates.
        if (!defFile.equals(resElement.getDefFile())) {
          resElement = null;
          continue;
        }
        // A declaration that spans resLen, the position of the problem itself, is skipped.
        if (resElement.getStartOffset() <= resLen && resElement.getEndOffset() >= resLen) {
          resElement = null;
          continue;
        }
        // A declaration with virtual offsets is never returned. Otherwise it is taken when its
        // resource location differs from errRes, or when it starts at or before resLen.
        if (!((RfDefElement) resElement).hasVirtualOffsets()) {
          if (!((IResource) resElement.getDefFile().getAdapter(IResource.class)).getLocation()
                                                                                .equals(errRes.getLocation())) {
            break;
          }
          if (resElement.getStartOffset() <= resLen) {
            break;
          }
        }
        resElement = null;
      }
    }
    // The fallback pass runs only when the first member is not predefined, and it skips predefined
    // members as well as argument or implicit fields. Its span test applies only to instances and
    // fields, so other member kinds whose declaration encloses resLen can still be returned.
    if (resElement == null) {
      // nothing was found in the local fields, the search continues in all members
      Collection<RfNamedElement> nes = p_errScope.getMembers();
      List<RfNamedElement> lNE = Collections.emptyList();
      if (nes != null) {
        lNE = new ArrayList<>(nes);
      }
      if (!(lNE != null && !lNE.isEmpty() && !lNE.get(0).isPredefined()))
        return resElement;

      Collections.sort(lNE, new NEDeclarationOrder());
      for (RfNamedElement ne : lNE) {
        if (ne.isPredefined())
          continue;
        if (ne instanceof RfField) {
          if (((RfField) ne).isArgument() || ne.isImplicitSignal() || ne.isImplicit()) {
            continue;
          }
        }
        resElement = ne.getDeclaration();
        if (resElement == null)
          continue;
        if (!defFile.equals(resElement.getDefFile())) {
          resElement = null;
          continue;
        }
        if (((ne instanceof RfInstance) || (ne instanceof RfField))
            && (resElement.getStartOffset() <= resLen && resElement.getEndOffset() >= resLen)) {
          resElement = null;
          continue;
        }
        if (!((RfDefElement) resElement).hasVirtualOffsets()) {
          if (!((IResource) resElement.getDefFile().getAdapter(IResource.class)).getLocation()
                                                                                .equals(errRes.getLocation())) {
            return resElement;
          }
          if (resElement.getStartOffset() <= resLen) {
            return resElement;
          }
        }
        resElement = null;
      }
    }
    return resElement;
  }

  /**
   * Finds the closest declaration of the element enclosing the error element.
   */
  public IRfDefElement findDeclarationInScope(RfDefElement p_errDefElement,
                                              IResource resource,
                                              int resLen) {
    RfNamedElement p_errScope = p_errDefElement.getNamedElement();

    /**
     * If we are in a "for" or "foreach" block, the declaration is moved at the "for(..." declaration.
     */
    if (p_errScope instanceof RfActionBlock
        && ((RfActionBlock) p_errScope).isForOrForeach()) {
      return p_errDefElement;
    }

    // Uses the same descending sort as findFieldDeclaration. The latest non-predefined,
    // non-argument local field that starts at or before resLen in resource is chosen, and a field
    // whose file adapter is a different resource is taken at once.
    List<RfField> lFlds = p_errScope.getLocalMembers(RfField.class);
    IRfDefElement resElement = null;

    if (lFlds != null && !lFlds.isEmpty() && !lFlds.get(lFlds.size() - 1).isPredefined()) {
      Collections.sort(lFlds, new NEDeclarationOrder());
      for (RfField fld : lFlds) {
        if (fld.isPredefined() || fld.isArgument())
          continue;
        resElement = fld.getDeclaration();
        if (resElement == null)
          continue;
        // Declarations with virtual offsets are never chosen from the local fields.
        if (!((RfDefElement) resElement).hasVirtualOffsets()) {
          if (!resElement.getDefFile()
                         .getAdapter(IResource.class)
                         .equals(resource)) {
            break;
          }
          if (resElement.getStartOffset() <= resLen) {
            break;
          }
        }
        resElement = null;
      }
    }

    /** Use the implementation of an extern function, otherwise the error element itself. */
    if (resElement == null) {
      if (p_errDefElement.getNamedElement() instanceof RfFunction
          && ((RfFunction) p_errDefElement.getNamedElement()).isExtern()) {
        resElement = p_errDefElement.getNamedElement().getImplementation();
      } else
        resElement = p_errDefElement;

    }
    return resElement;
  }

  /**
   * Each resolve*TypeName helper builds a TypeOperatorVisitor over the element with bLVal, walks
   * the element's hid objects and turns what the visitor collected into a TypeName with
   * buildResult. This one also sets a default type and an offset, and passes useDataType and
   * dataTypeOnly as the visitor's two flags.
   */
  public TypeName resolveNamedTypeNameAt(RfNamedElement refEl,
                                         String bLVal,
                                         int offset,
                                         String defType,
                                         boolean useDataType,
                                         boolean dataTypeOnly) {
    TypeOperatorVisitor op = new TypeOperatorVisitor(bLVal,
                                                     useDataType,
                                                     dataTypeOnly,
                                                     refEl,
                                                     null);
    op.setDefaultType(defType);
    op.setOffset(offset);
    refEl.visitHidObject(null, op);
    return op.buildResult();
  }

  /**
   * Sets an offset and an offset filter taken from excludeInclude, passes exclAf and false as the
   * flags, and sets no default type.
   */
  public TypeName resolveSizedTypeName(RfNamedElement ne,
                                       String bLVal,
                                       int offset,
                                       boolean exclAf,
                                       boolean excludeInclude) {
    TypeOperatorVisitor op = new TypeOperatorVisitor(bLVal, exclAf, false, ne, null);
    op.setOffset(offset);
    op.setOffsetFilter(excludeInclude);
    ne.visitHidObject(null, op);
    return op.buildResult();
  }

  /**
   * Passes exclAf and useDataType as the flags and sets a default type, but no offset.
   */
  public TypeName resolveNamedTypeName(RfNamedElement refEl,
                                       String bLVal,
                                       String defType,
                                       boolean exclAf,
                                       boolean useDataType) {
    TypeOperatorVisitor op = new TypeOperatorVisitor(bLVal, exclAf, useDataType, refEl, null);
    op.setDefaultType(defType);
    refEl.visitHidObject(null, op);
    return op.buildResult();
  }

  /**
   * Equivalent to resolveNamedTypeName with useDataType fixed to false.
   */
  public TypeName resolveNamedTypeNameSimple(RfNamedElement refEl,
                                             String bLVal,
                                             String defType,
                                             boolean exclAf) {
    TypeOperatorVisitor op = new TypeOperatorVisitor(bLVal, exclAf, false, refEl, null);
    op.setDefaultType(defType);
    refEl.visitHidObject(null, op);
    return op.buildResult();
  }

  /**
   * Sets neither a default type nor an offset; the second visitor flag is always true.
   */
  public TypeName resolveTypeNameOf(RfNamedElement refEl, String bLVal, boolean excludeAf) {
    TypeOperatorVisitor op = new TypeOperatorVisitor(bLVal, excludeAf, true, refEl, null);
    refEl.visitHidObject(null, op);
    return op.buildResult();
  }

  public String getRegionText(Region region, IDocument document) throws BadLocationException {

    int start = region.getOffset();
    int lineEnd = start + region.getLength();
    StringBuilder result = new StringBuilder();
    while (start <= lineEnd) {
      char ch = document.getChar(start++);
      result.append(ch);
    }
    return result.toString();
  }

  /**
   * Resolves the type of the hid checking the declared data type (list, bit vector, class type, struct).
   */
  public TypeName resolveHidTypeName(RfTypesResolver p_tResolver,
                                     IHidObject p_hidObject,
                                     IRfNamedElement p_errScope,
                                     ParserPath p_defFile,
                                     RfProject rfPrj) {
    try {
      // dim0 collects unpacked dimensions and dimN packed ones; both stay empty for types without
      // them.
      String dim0 = "", dimN = "";
      if (p_hidObject instanceof RfHidOperator) {
        // For an operator inside a set, the operands are tried in order, and the first one that
        // resolves to a type gives the answer.
        if (((RfHidOperator) p_hidObject).isInsideSet()) {
          final ListContainer<IHidObject> rhValues = ((RfHidOperator) p_hidObject).getRHValues();
          if (rhValues != null) {
            for (IHidObject val : rhValues) {
              final TypeName typeName = resolveHidTypeName(p_tResolver, val, p_errScope, p_defFile,
                                                           rfPrj);
              if (typeName != null)
                return typeName;
            }
          }
        }
      }

      IRfNamedElement uNE = null;
      String val = "";
      // The evaluator runs in quick-fix mode with the project's tool compatibility. Its result is
      // used directly only when it is a variable.
      ConfigInfo info = new ConfigInfo(false, rfPrj, null, true, rfPrj.getToolCompat());
      info.setQuickFixMode(true);
      ISDataAbstract sda = SEvaluator.INSTANCE.calculateDataType(info, p_hidObject, p_errScope,
                                                                 null, p_defFile);

      if (sda instanceof SDataVariable) {
        ISDataType sdv = ((SDataVariable) sda).type;
        if (sdv == null)
          return null;
        // An aliased type answers at once with the alias type's name. Without an alias type, the
        // type's own name is split at '#': for example, "abc#xyz" gives name "abc" and unpacked
        // part "xyz", and the packed part stays empty.
        if (sdv.isUnderAlias()) {
          if (sdv.getAliasType() != null) {
            val = sdv.getAliasType().getName();
          } else {
            val = sdv.getName(false);
            if (val.contains("#")) {
              // first part is the type name, the second part the dimensions
              int indexOf = val.indexOf("#");
              dim0 = val.substring(indexOf + 1, val.length());
              val = val.substring(0, indexOf);
            }
          }
          return new TypeName(val.trim(), dim0.trim(), dimN);
        }
        uNE = sdv.getType();
      } else if (p_hidObject instanceof HidAccess) {
        uNE = ((HidAccess) p_hidObject).getAssociatedType();
      } else if (p_hidObject instanceof Hid) {
        IRfNamedElement neObj = ((Hid) p_hidObject).getElement();
        if (neObj instanceof RfAssociatedType) {
          uNE = ((RfAssociatedType) neObj).getAssociatedType(p_tResolver);
        }
      }
      if (uNE == null)
        return null;

      val = uNE.getName();
      int bitSize = 0;
      // For list types, the data type supplies the scoped type name. A number written as bit or
      // logic is reported as reg instead.
      if (uNE instanceof RfListType) {
        DataType dt = ((RfAssociatedType) uNE).getDataType();
        if (dt != null) {
          val = dt.getScopeAndTypeName(((RfAssociatedType) uNE).implicitSpecificTypeName());
          if (p_hidObject instanceof RfHidImplicit) {
            if (((RfHidImplicit) p_hidObject).isNumber()
                && (RfBitVectorScalarType.BIT.getName().equals(val)
                    || RfBitVectorScalarType.LOGIC.getName().equals(val))) {
              val = RfBitVectorScalarType.REG.getName();
            }
          }
          // Dimensions are rendered against the parser path that resolveParserPath picks, which is
          // the one that applies to their macros.
          ParserPath def = resolveParserPath(p_hidObject, p_defFile, uNE);
          String packedDim = dt.getPackedDimensionWithMacros(def);

          // A packed dimension of "[0:0]" is left off. Any other one is appended and also fills
          // dimN, so a type "logic" with packed dimension "[7:0]" becomes "logic[7:0]".
          if (packedDim != null && !packedDim.isEmpty() && !packedDim.equals("[0:0]")) {
            val += packedDim;
            dimN = packedDim;
          }
          dim0 = dt.getUnpackedDimensionWithMacros(def);
        }
        bitSize = ((RfListType) uNE).getBitSize();
      } else if (uNE instanceof RfBitVectorScalarType) {
        val = ((RfBitVectorScalarType) uNE).getName();
        bitSize = ((RfBitVectorScalarType) uNE).getBitSize();
      } else if (uNE instanceof RfClass) {
        // When the hid names a field, class types get the field's parameter assignments appended
        // through appendParamAssignments, for example "C#(.W(int))".
        if (p_hidObject instanceof RfHid) {
          IRfNamedElement neObj = ((RfHid) p_hidObject).getElement();
          if (neObj instanceof RfField) {
            val = appendParamAssignments(val, ((RfField) neObj).getDataType());
          }
        }
      } else if (uNE instanceof DummyElement) {
        final TypeName typeName = dummyTypeName(uNE);
        val = typeName.getName();
        dim0 = typeName.getRange();
      } else if (uNE instanceof RfStruct) {
        // A struct without an alias name gives null.
        val = ((RfStruct) uNE).getAliasName();
        if (val == null) {
          return null;
        }
      }

      TypeName result = new TypeName(val, dim0, dimN);
      // explicit bit size for numbers
      if ((p_hidObject instanceof RfHidImplicit) && ((RfHidImplicit) p_hidObject).isNumber()) {
        result.setWidth(bitSize);
      }
      return result;
    } finally {
      // The char buffer cache is closed on every exit, including early returns and the recursive
      // calls for set operands.
      CharBufferCacher.getInstance().close();
    }
  }

  /**
   * Named assignments take precedence over ordered ones: with named W bound to int, the type "C"
   * becomes "C#(.W(int))". Only when there are no named assignments is an ordered list such as
   * int, bit rendered as "C#(int, bit)". If every entry is dropped for lacking a type, the type is
   * returned unchanged.
   */
  public static String appendParamAssignments(String type, final DataType dt) {
    Map<String, ArgInfo> m = dt != null ? dt.getNamedParamAssignments() : null;
    if (m != null && !m.isEmpty()) {
      final List<String> namedParamStrings = namedParamStrings(m);
      if (!namedParamStrings.isEmpty()) {
        type = type + "#(" + String.join(", ", namedParamStrings) + ")";
      }
    } else {
      List<DataType> ordParams = dt != null ? dt.getOrderedParamAssignments() : null;
      if (ordParams != null && !ordParams.isEmpty()) {
        final List<String> orderedParamStrings = orderedParamStrings(ordParams);
        if (!orderedParamStrings.isEmpty()) {
          type = type + "#(" + String.join(", ", orderedParamStrings) + ")";
        }
      }
    }
    return type;
  }

  /**
   * Entries with no ArgInfo, no data type or an empty type string are skipped. The map's iteration
   * order decides the output order.
   */
  public static List<String> namedParamStrings(Map<String, ArgInfo> orderedParams) {
    List<String> namedParamStrings = new ArrayList<>();
    for (Map.Entry<String, ArgInfo> entry : orderedParams.entrySet()) {
      final String name = entry.getKey();
      final ArgInfo ai = entry.getValue();
      if (ai == null)
        continue;
      final DataType dt = ai.getDataType();
      if (dt == null)
        continue;
      String type = dt.getType();
      if (type != null && !type.isEmpty())
        namedParamStrings.add("." + name + "(" + type + ")");
    }
    return namedParamStrings;
  }

  /**
   * Keeps the list order and skips parameters that have no type text.
   */
  public static List<String> orderedParamStrings(List<DataType> ordParams) {
    List<String> orderedParamStrings = new ArrayList<>();
    for (DataType ordParam : ordParams) {
      String type = ordParam.getType();
      if (type != null && !type.isEmpty())
        orderedParamStrings.add(type);
    }
    return orderedParamStrings;
  }

  /**
   * Maps the evaluator's placeholder elements to printable types. Null and the signed, unsigned,
   * const and set placeholders become "integer"; the empty-queue placeholder becomes "integer"
   * with "$" as its range; the literal-string one becomes "string". Anything else gives an empty
   * name and range.
   */
  private TypeName dummyTypeName(IRfNamedElement uNE) {
    String val = "";
    String dim0 = "";
    if (uNE == null || uNE == STransformer.SIGNED_DUMMY || uNE == STransformer.UNSIGNED_DUMMY
        || uNE == STransformer.CONST_DUMMY || uNE == STransformer.SET_DUMMY) {
      val = "integer";
    } else if (uNE == STransformer.EMPTY_QUEUE_DUMMY) {
      val = "integer";
      dim0 = "$";
    } else if (uNE == STransformer.LITERAL_STRING_DUMMY) {
      val = "string";
    }

    return new TypeName(val, dim0);
  }

  /**
   * Chooses the file whose macros apply to a type's dimensions. For an operator it is the file
   * declaring the type, or p_defFile when the type has no declaration. An access with arguments is
   * replaced by its parent hid; a resolved hid gives its element's declaring file; anything else
   * gives p_defFile.
   */
  private ParserPath resolveParserPath(IHidObject p_hidObject, ParserPath p_defFile,
                                       IRfNamedElement uNE) {
    IHidObject hid = p_hidObject;
    if (hid instanceof RfHidOperator && uNE != null) {
      IRfDefElement rel = uNE.getDeclaration();
      return rel != null ? rel.getParserPath() : p_defFile;
    }
    if (hid instanceof RfHidAccessArgs) {
      hid = ((RfHidAccessArgs) hid).getParentHid();
    }
    IRfNamedElement linkedEl = null;
    if (hid instanceof RfHid) {
      linkedEl = ((RfHid) hid).getElement();
    }
    if (linkedEl != null) {
      return linkedEl.getDeclaration().getParserPath();
    }
    return p_defFile;
  }

  /**
   * Returns the enclosing function, the outermost fork-join block or the always block of the given scope, or null.
   */
  public RfNamedElement findDeclaringBlock(RfNamedElement currentScope) {
    if (currentScope instanceof RfFunction) {
      return currentScope;
    }
    if (!(currentScope instanceof RfActionBlock)) {
      return null;
    }
    RfActionBlock block = (RfActionBlock) currentScope;
    RfNamedElement p = currentScope;
    RfActionBlock cmpFJ = null;
    // While walking out through nested action blocks, cmpFJ is overwritten by each fork-join met,
    // so it ends as the outermost one, and block ends as the outermost action block. For function
    // > fork > begin, the function wins; for always > fork > begin, the fork is returned.
    while (p instanceof RfActionBlock) {
      block = (RfActionBlock) p;
      if (block.hasForkJoin()) {
        cmpFJ = block;
      }
      p = p.getEnclosingScope();
    }
    return p instanceof RfFunction ? p : (cmpFJ != null ? cmpFJ : (block.isAlways() ? block : null));
  }

  /**
   * Picks the first declaration of the enclosing scope that strictly contains the element's start.
   * For example, a declaration over 100..400 contains a start at 250 but not one at 100.
   */
  public RfDefElement findContainingDeclaration(RfDefElement p_defElement) {
    RfNamedElement p_errScope = p_defElement.getNamedElement();
    RfDefElement resElement = null;
    int resLen = p_defElement.getStartOffset();
    for (RfDefElement de : p_errScope.getEnclosingScope().getDeclarations()) {
      if (de.getStartOffset() < resLen && resLen < de.getEndOffset()) {
        resElement = de;
        break;
      }
    }
    return resElement;
  }

  /** Find the prototype declaration of the function. */
  public RfDefElement findPrototypeDeclaration(RfNamedElement e) {
    Collection<? extends IRfDefElement> decls;

    decls = e.getDeclarations();
    if (decls == null) {
      return null;
    }
    RfDefElement resultElement = null;
    Iterator<? extends IRfDefElement> it = decls.iterator();
    while (it.hasNext()) {
      IRfDefElement def = it.next();
      // The first prototype in declaration order wins, declarations of other kinds are ignored,
      // and null means no prototype exists.
      if ((def instanceof RfFunctionDef) && (((RfFunctionDef) def).isPrototype())) {
        resultElement = (RfDefElement) def;
        break;
      }
    }
    return resultElement;
  }

  /**
   * Find the prototype declaration of the constraint.
   */
  public RfDefElement findConstraintPrototype(RfNamedElement e) {
    Collection<? extends IRfDefElement> decls;

    decls = e.getDeclarations();
    if (decls == null) {
      return null;
    }
    RfDefElement resultElement = null;
    Iterator<? extends IRfDefElement> it = decls.iterator();
    while (it.hasNext()) {
      IRfDefElement def = it.next();
      // Same search as findPrototypeDeclaration, applied to constraint declarations.
      if ((def instanceof RfConstraintDef) && (((RfConstraintDef) def).isPrototype())) {
        resultElement = (RfDefElement) def;
        break;
      }
    }
    return resultElement;
  }

  /**
   * Finds the non-prototype RfFunctionDef in the same file as the error element.
   */
  public RfFunctionDef findFunctionDefInFile(RfFunction e, int errLen, IResource errResource) {
    Collection<? extends IRfDefElement> decls;

    decls = e.getDeclarations();
    if (decls == null) {
      return null;
    }

    Iterator<? extends IRfDefElement> it = decls.iterator();
    while (it.hasNext()) {
      IRfDefElement def = it.next();
      // Files are compared by absolute location, and each matching declaration is cast to
      // RfFunctionDef. The first non-prototype one in the same file is returned.
      final IResource r = (IResource) def.getDefFile().getAdapter(IResource.class);
      if (r != null && r.getLocation().equals(errResource.getLocation())) {
        if (!((RfFunctionDef) def).isPrototype()) {
          return (RfFunctionDef) def;
        }
      }
    }
    return null;
  }

  protected AddQuickFixStatus addQuickFixesForElement(IMarker p_marker, ITextViewer p_viewer,
                                                      IRfScopeElement p_element, int p_offset,
                                                      Position p_region, String p_contextData,
                                                      List<ICompletionProposal> result,
                                                      RfDefElement p_defElement, RfNamedElement parent,
                                                      final boolean p_isMarker,
                                                      final boolean markAsTerminated,
                                                      IProgressMonitor monitor) throws CoreException {
    AbstractQuickFix fix;
    if (!(p_element instanceof RfDefElement)) {
      return AddQuickFixStatus.OK;
    }
    RfDefElement p_errElement = (RfDefElement) p_element;

    // A manually precompiled problem file gets only the precompiled proposal. It is returned as
    // OK, so did-you-mean proposals may still follow.
    if (PrecompiledDBUtils.isManualPrecompiled(p_errElement.getRfProject()
                                                           .getProject(),
                                               p_errElement.getParserPath())) {
      result.add(createPrecompiledProposal(parent, p_contextData));
      return AddQuickFixStatus.OK;
    }

    // The visitor scans the parent's hid objects for the name. When it reports an enum struct,
    // addEnumDeclarationFix is called with the struct and an enum declaration proposal is added
    // first.
    EnumTypeLHHidOperatorVisitor typeVisitor = createEnumTypeVisitor(parent, p_contextData, p_region,
                                                                     p_isMarker, monitor);

    RfStructDef structDef = typeVisitor.getFoundStruct();
    createCancelledProposal(markAsTerminated, null);
    // Cancellation is honoured only under markAsTerminated; the partial result then goes back to
    // createQuickFixes unchanged.
    if (markAsTerminated && typeVisitor.isCancelled()) {
      return AddQuickFixStatus.IS_CANCELLED;
    }
    if (structDef != null) {
      addEnumDeclarationFix(p_marker, structDef);
      fix = new DeclareEnumQuickFix(p_marker, p_viewer, structDef);
      fix.initialize(p_offset, p_region, p_defElement, p_contextData);
      result.add(fix);
    }

    boolean typeWasFound = true;
    RfNamedElement errorScope = VlogQuickFixUtil.getInstance().findDeclaringBlock(parent);
    if (markAsTerminated && monitor != null && monitor.isCanceled()) {
      return AddQuickFixStatus.IS_CANCELLED;
    }

    // Local declarations are proposed only for non-marker requests that sit inside a function, a
    // fork-join block or an always block.
    if (!p_isMarker && errorScope != null) {
      // a name used in the event control of the always block is not proposed as a variable
      if (errorScope instanceof RfActionBlock
          && ((RfActionBlock) errorScope).isAlways()) {
        List<IHidOperator> hids;
        hids = ((RfActionBlock) errorScope).getHidOperators(new HidOperatorQualifier[] { HidOperatorQualifier.IS_EVENT_CONTROL },
                                                            true,
                                                            false);

        hidLoop: for (IHidOperator hOp : hids) {
          IHidObject lh = hOp.getLHValue();
          // A repeat operator is unwrapped to its first operand, so the names inside it are
          // compared too.
          if (HidUtils.isOperator(lh) && ((IHidOperator) lh).isRepeat()) {
            lh = ((IHidOperator) lh).getFirstRHValue();
          }
          Collection<? extends IHid> lhs = HidUtils.flattenToHids(lh,
                                                            HidFlatteningOption.NONE_EXCLUDED);
          for (IHid localHid : lhs) {
            if (markAsTerminated && monitor != null && monitor.isCanceled()) {
              return AddQuickFixStatus.IS_CANCELLED;
            }
            if (p_contextData.equals(localHid.getName())) {
              HidOccurrence ocr = localHid.getOccurrence();
              if (ocr != null) {
                if (markAsTerminated && monitor != null && monitor.isCanceled()) {
                  return AddQuickFixStatus.IS_CANCELLED;
                }
                // Only an occurrence at exactly the problem offset counts; the same name elsewhere
                // in the event control does not suppress the variable proposal.
                if (ocr.getOffset() == p_region.getOffset()) {
                  typeWasFound = false;
                  break hidLoop;
                }
              }
            }
          }
        }
      }
      if (typeWasFound) {
        fix = new DeclareVariableQuickFix(p_marker, p_viewer);
        fix.initialize(p_offset, p_region, p_defElement, p_contextData);
        result.add(fix);
      }
    }
    // Arguments can be added only to functions that are not predefined.
    if (!p_isMarker && errorScope instanceof RfFunction && !errorScope.isPredefined()) {
      fix = new DeclareArgumentQuickFix(p_marker, p_viewer);
      fix.initialize(p_offset, p_region, p_defElement, p_contextData);
      result.add(fix);
    }

    // Field declarations are offered when the parent lies inside a module, interface, checker,
    // program, class or package, including predefined classes and packages, and the target is not
    // an enum struct.
    Set<Class<?>> kLasses = new HashSet<>();
    kLasses.add(RfModule.class);
    kLasses.add(RfInterface.class);
    kLasses.add(RfChecker.class);
    kLasses.add(RfProgram.class);
    kLasses.add(RfClass.class);
    kLasses.add(RfPredefinedClass.class);
    kLasses.add(RfPackage.class);
    kLasses.add(RfPredefinedPackage.class);
    RfNamedElement absContext = resolveTargetElement(p_marker, p_defElement, p_isMarker);
    if (parent == null || absContext == null) {
      return AddQuickFixStatus.OK;
    }
    // An encrypted target gets no field proposal.
    if (absContext.isInsideEncrypted()) {
      return AddQuickFixStatus.OK;
    }
    boolean isModule = parent.getEnclosingScope(kLasses) != null && !isEnumStruct(absContext);
    if (isModule) {
      boolean isStatic = p_marker.getAttribute("QUICKFIX_STATIC_ID", false);
      fix = new DeclareFieldQuickFix(p_marker, p_viewer, absContext, isStatic);
      fix.initialize(p_offset, p_region, p_defElement, p_contextData);
      result.add(fix);
    }
    return AddQuickFixStatus.OK;
  }

  /**
   * Used wherever the file to be edited is manually precompiled; this one proposal stands in for
   * the edit proposals.
   */
  private ICompletionProposal createPrecompiledProposal(IRfNamedElement parent,
                                                        String p_contextData) {
    return new DVTQuickFixUtilCommon.PrecompiledQuickFix(parent, p_contextData);
  }

  private void addEventFix(IMarker p_marker,
                           ITextViewer p_viewer,
                           IRfScopeElement p_element,
                           int p_offset,
                           Position p_region,
                           String p_contextData,
                           List<ICompletionProposal> result,
                           RfDefElement p_defElement,
                           RfNamedElement parent,
                           final boolean p_isMarker) {
    // Unlike field declarations, packages are not among the accepted enclosing kinds here. A
    // precompiled target file yields the precompiled proposal instead of the event declaration.
    if (!(p_element instanceof RfDefElement)) {
      return;
    }
    Set<Class<?>> kLasses = new HashSet<>();
    kLasses.add(RfModule.class);
    kLasses.add(RfChecker.class);
    kLasses.add(RfInterface.class);
    kLasses.add(RfProgram.class);
    kLasses.add(RfClass.class);
    if (parent != null && parent.getEnclosingScope(kLasses) != null) {
      RfNamedElement absContext = resolveTargetElement(p_marker, p_defElement, p_isMarker);

      RfDefElement vlogDef = absContext.getDeclaration();

      if (vlogDef != null && PrecompiledDBUtils.isManualPrecompiled(vlogDef.getRfProject()
                                                                           .getProject(),
                                                                    vlogDef.getParserPath()))
        result.add(createPrecompiledProposal(parent, p_contextData));
      else {

        AbstractQuickFixCommon fix = new DeclareEventQuickFix(p_marker, p_viewer, absContext);
        fix.initialize(p_offset, p_region, p_defElement, p_contextData);
        result.add(fix);
      }
    }
  }

  /**
   * Returns the element in which the fix is applied: the marker scope element for markers, otherwise the enclosing
   * module, interface, program or class.
   */
  public RfNamedElement resolveTargetElement(IMarker p_marker, RfDefElement p_defElement,
                                             boolean isMarkerType) {
    RfNamedElement nam = null;
    // A marker path that resolves to something other than an RfNamedElement gives null, as does a
    // non-marker element outside any module, interface, program or class.
    if (isMarkerType) {
      IRfNamedElement n = getMarkerScopeElement(p_marker, p_defElement);
      nam = n instanceof RfNamedElement ? (RfNamedElement) n : null;
    } else {
      nam = findEnclosingScopeOfKinds(p_defElement, RfModule.class, RfInterface.class, RfProgram.class,
                                      RfClass.class);
    }
    return nam;
  }

  private List<ICompletionProposal> createFullyQualifyFixes(ITextViewer p_viewer,
                                                            int p_offset,
                                                            Position p_region,
                                                            IMarker p_marker,
                                                            String p_contextData,
                                                            RfDefElement p_defElement,
                                                            IProgressMonitor monitor,
                                                            boolean isMarker,
                                                            boolean markAsTerminated) {

    // Hierarchical references get no proposals at all, which is signalled by null rather than by
    // an empty list.
    if (p_marker.getAttribute("QUICKFIX_HIERARCHICAL_ID", false))
      return null;
    // Proposals are keyed so that each scope appears once. A later proposal with the same key
    // replaces the earlier value but keeps its first position.
    final Map<String, ICompletionProposal> fixes = new LinkedHashMap<>();
    RfProject p = p_defElement.getRfProject();
    if (p == null) {
      return Collections.emptyList();
    }
    // Every type known to the project is scanned and matched by exact name against p_contextData;
    // cancellation is checked before each one.
    RfNamedElement[] typesAndMethods = p.getAllTypes(true, false);
    if (typesAndMethods == null)
      return Collections.emptyList();
    for (final RfNamedElement element : typesAndMethods) {
      if (monitor != null && monitor.isCanceled()) {
        if (markAsTerminated) {
          return Collections.singletonList(cancelProposal);
        }
        return null;
      }

      if (element.getName()
                 .equals(p_contextData))
        if (element.getEnclosingScope() != null) {
          if (!element.getEnclosingScope().isInsideEncrypted()) {
            // A package owner yields a fully-qualify proposal and, for non-marker requests, import
            // proposals. Other owners yield only a fully-qualify proposal, and covergroup elements
            // yield nothing.
            if (element.getEnclosingScope() instanceof RfPackage) {
              FullyQualifyQuickFix fix = new FullyQualifyQuickFix(p_marker, p_viewer,
                                                                  element.getEnclosingScope());
              fix.initialize(p_offset, p_region, p_defElement, p_contextData);
              fixes.put(element.getEnclosingScope()
                               .getFullName(), fix);
              if (!isMarker) {
                // visit all modules, interfaces, programs and packages from the parent body to
                // root to propose an import in each of them.
                RfNamedElement parent = p_defElement.getNamedElement();

                // The climb stops below the outermost scope, which has no enclosing scope and is
                // never offered an import. Import keys join the package's full name with the
                // importing declaration's name, so one import is kept per package and scope.
                while (parent.getEnclosingScope() != null) {
                  if (parent instanceof RfModule || parent instanceof RfInterface
                      || parent instanceof RfProgram || parent instanceof RfPackage) {
                    if (monitor != null && monitor.isCanceled()) {
                      if (markAsTerminated) {
                        return Collections.singletonList(cancelProposal);
                      }
                      return null;
                    }
                    RfDefElement reference = parent.getDeclaration();
                    // An element without a declaration gets no import; the climb to the
                    // enclosing scope goes on.
                    if (reference != null) {
                      ImportQuickFix importFix = new ImportQuickFix(p_marker, p_viewer,
                                                                    element.getEnclosingScope(),
                                                                    reference);
                      importFix.initialize(p_offset, p_region, p_defElement, p_contextData);
                      fixes.put(element.getEnclosingScope()
                                       .getFullName() + reference.getName(), importFix);
                    }
                  }
                  parent = parent.getEnclosingScope();
                }
              }
            } else if (!(element instanceof RfCovergroup)) {
              FullyQualifyQuickFix fix = new FullyQualifyQuickFix(p_marker, p_viewer,
                                                                  element.getEnclosingScope());
              fix.initialize(p_offset, p_region, p_defElement, p_contextData);
              fixes.put(element.getEnclosingScope()
                               .getFullName(), fix);
            }
          }
        }
    }
    return new ArrayList<>(fixes.values());
  }

  public abstract String getEditorText(DVTEditor p_doc, IDocument p_curDoc);

  /**
   * Returns true if the element has a declaration in the given file starting in the range [errOffset, errEnd).
   */
  public boolean isDeclaredInRange(RfNamedElement errElement,
                                   int errOffset,
                                   int errEnd,
                                   RfFileDef errFileDef) {
    // The range is half-open. With errOffset 10 and errEnd 20, a declaration starting at 10 counts
    // and one starting at 20 does not; declarations in other files are ignored.
    for (Object decl : errElement.getDeclarations()) {
      RfDefElement def = (RfDefElement) decl;
      if (def.getDefFile()
             .equals(errFileDef)
          && errOffset <= def.getStartOffset()
          && def.getStartOffset() < errEnd)
        return true;
    }

    return false;
  }

  /**
   * Builds an empty change for the declaration's file, named by its project-relative OS path and
   * rooted in a MultiTextEdit so callers can add several edits. A file adapter that is not an
   * IFile gives null.
   */
  public VlogTextFileChange getVlogTextFileChange(RfDefElement p_def) {
    IResource resource = p_def.getDefFile()
                              .getFileAdapter();
    if (!(resource instanceof IFile))
      return null;
    VlogTextFileChange fileChange = new VlogTextFileChange(resource.getProjectRelativePath()
                                                                   .toOSString(),
                                                           (IFile) resource);
    fileChange.setEdit(new MultiTextEdit());
    return fileChange;
  }

  /** Adds the two changes ordered by the offset of their edits. */
  public void addChangesOrdered(CompositeChange change,
                                VlogTextFileChange fileChange,
                                VlogTextFileChange renameChange) {
    // For example, fileChange at 40 and renameChange at 120 are added in that order. At equal
    // offsets, renameChange goes first.
    if (fileChange.getEdit().getOffset() < renameChange.getEdit().getOffset()) {
      change.add(fileChange);
      change.add(renameChange);
    } else {
      change.add(renameChange);
      change.add(fileChange);
    }
  }

  /**
   * For an extern function returns the end offset of the line where its prototype starts; for other functions the end
   * offset of the line where the declaration ends; -1 for other elements. A CoreException is thrown if the prototype
   * function has no enclosing scope.
   */
  public int getFunctionDeclarationLineEnd(IRfNamedElement elem,
                                           IDocument doc) throws Exception {
    // Line regions from IDocument exclude the delimiter, so for a line starting at 120 with 30
    // characters the result is 150, the position just before its line break.
    if (!(elem instanceof RfFunction))
      return -1;
    RfFunction func = (RfFunction) elem;
    IRegion line = null;
    if (func.isExtern()) {
      RfDefElement def = VlogQuickFixUtil.getInstance()
                                         .findPrototypeDeclaration(func);
      if (def == null) {
        return -1;
      }
      RfFunction protoFunc = (RfFunction) def.getNamedElement();
      if (protoFunc == null)
        return -1;
      if (protoFunc.getEnclosingScope() == null) {
        throw new CoreException(Status.CANCEL_STATUS);
      }
      int startOffs = def.getStartOffset();
      line = doc.getLineInformationOfOffset(startOffs);
      return line.getOffset() + line.getLength();
    } else {
      final RfDefElement declaration = func.getDeclaration();
      final int endOffset = declaration.getEndOffset();
      line = doc.getLineInformationOfOffset(endOffset);
      return line.getOffset() + line.getLength();
    }
  }

  /**
   * Returns the regions of the occurrences of the item enclosed in parentheses, without the parentheses.
   */
  public List<IRegion> findParenRegions(String text, String declItem) {
    // Each region starts one past the opening parenthesis and has the item's length. For example,
    // text "f(a) g(a)" with item "a" gives regions at 2 and 7, each of length 1.
    List<IRegion> list = new ArrayList<>();
    String item = "\\" + "(".concat(declItem).concat("\\)");
    Pattern pattern = Pattern.compile(item);
    Matcher matcher = pattern.matcher("");
    int start;
    int leng = declItem.length();
    matcher.reset(text);
    while (matcher.find()) {
      start = matcher.start() + 1;
      Region region = new Region(start, leng);
      list.add(region);
    }
    return list;
  }

  /**
   * Returns the declaration of the first enclosing element of the given kinds; for functions, the declaration in the
   * element's file containing the given position, if any.
   */
  public static RfDefElement findDeclarationAtOffset(RfNamedElement e,
                                                     int changePosition,
                                                     Set<?> declComps) {
    // Kinds are matched by exact class. The primary declaration is returned, except for a function
    // that has a declaration in e's file spanning changePosition, inclusive at both ends; that
    // declaration is preferred.
    RfDefElement result = null;
    RfNamedElement decl = e;
    while (decl != null && !declComps.contains(decl.getClass())) {
      decl = decl.getEnclosingScope();
    }
    if (decl == null) {
      return null;
    }
    result = decl.getDeclaration();
    if (decl instanceof RfFunction) {
      @SuppressWarnings("unchecked")
      Collection<RfDefElement> decls = (Collection<RfDefElement>) decl.getDeclarations();
      for (RfDefElement d : decls) {
        if (d.getStartOffset() <= changePosition
            && d.getEndOffset() >= changePosition
            && d.getDefFile().equals(e.getFile())) {
          result = d;
          break;
        }
      }
    }
    return result;
  }

  /**
   * Searches backwards from the block start down to the document start for the keyword of the
   * block's kind, testing kinds in the order written; a case item is searched by its expression
   * text. Because 0 is the search bound, a keyword that is not found yields 0, and an unmatched
   * kind yields the block start itself.
   */
  public int findBlockKeywordOffset(RfActionBlock errBlock, IDocument doc) {
    if (errBlock == null)
      return -1;
    int stop = errBlock.getStartOffset();
    if (errBlock.isSimpleBeginEnd()) {
      return indexOfTokenSimple(doc, "begin", 0, stop, false);
    } else if (errBlock.isIf()) {
      return indexOfTokenSimple(doc, "if", 0, stop, false);
    } else if (errBlock.isElse() || errBlock.isElsIf()) {
      return indexOfTokenSimple(doc, "else", 0, stop, false);
    } else if (errBlock.isWhile()) {
      return indexOfTokenSimple(doc, "while", 0, stop, false);
    } else if (errBlock.isForever()) {
      return indexOfTokenSimple(doc, "forever", 0, stop, false);
    } else if (errBlock.isRepeat()) {
      return indexOfTokenSimple(doc, "repeat", 0, stop, false);
    } else if (errBlock.isDoWhile()) {
      return indexOfTokenSimple(doc, "do", 0, stop, false);
    } else if (errBlock.hasForkJoin()) {
      return indexOfTokenSimple(doc, "fork", 0, stop, false);
    } else if (errBlock.isCase()) {
      return indexOfTokenSimple(doc, "case", 0, stop, false);
    } else if (errBlock.isRandCase()) {
      return indexOfTokenSimple(doc, "randcase", 0, stop, false);
    } else if (errBlock.isAlways()) {
      return indexOfTokenSimple(doc, "always", 0, stop, false);
    } else if (errBlock.isCaseItem()) {
      String item = errBlock.getExpression();
      return indexOfTokenSimple(doc, item, 0, stop, false);
    }
    return stop;
  }

  /**
   * Can return null if the marker has no scope element path, the element is not found or the element cannot be
   * cast into the given type.
   * 
   * @param c
   * @param p_marker
   * @return
   */
  protected <T extends IRfNamedElement> T getMarkerElement(Class<T> c, IMarker p_marker) {
    String scopePath = p_marker.getAttribute("QUICKFIX_SCOPE_ELEMENT_PATH", null);
    if (scopePath == null)
      return null;

    RfElementPath ePath = RfElementPath.fromString(scopePath, c);
    RfNamedElement p_errElement = (RfNamedElement) (ePath == null ? null
                                                                  : ePath.toNamedElement(p_marker.getResource()
                                                                                                 .getProject()));
    if (p_errElement == null) {
      return null;
    }
    // The unchecked cast is preceded by isInstance, so an element of another type gives null
    // instead of a ClassCastException.
    if (c.isInstance(p_errElement)) {
      return (T) p_errElement;
    }
    return null;
  }

  /**
   * Creates the port connection quick fixes for a design element instance recorded in the marker.
   * In case the instantiated design is precompiled, the precompiled proposal is returned instead.
   */
  protected void addModuleInstanceFixes(List<ICompletionProposal> result,
                                        List<ICompletionProposal> proposalCollector,
                                        ITextViewer p_viewer,
                                        int p_offset,
                                        Position p_region,
                                        IMarker p_marker,
                                        String p_contextData,
                                        IProgressMonitor monitor,
                                        boolean isMarker,
                                        boolean markAsTerminated) {
    List<Class<?>> ports = new ArrayList<>();
    ports.add(UpdateModuleInstanceQuickFix.class);
    // For non-marker requests, an UpdateModuleInstanceQuickFix already collected for this context
    // ends the method early.
    if (!isMarker && containsProposalOfClass(ports, proposalCollector, p_contextData)) {
      return;
    }
    final RfInstance inst = getMarkerElement(RfInstance.class, p_marker);
    if (inst == null)
      return;

    IRfDefElement defEle = inst.getDeclaration();
    // Only instances whose declaration has real source offsets get proposals, and the instantiated
    // design must be a design element whose declaration is not encrypted.
    if (defEle instanceof RfDefElement && !((RfDefElement) defEle).hasVirtualOffsets()) {

      IRfNamedElement refEle = inst.getGenericDesign(null);
      if (!(refEle instanceof IRfDesignElement))
        return;
      // no quick fixes for encrypted types
      IRfDefElement encobject = refEle.getDeclaration();
      if (encobject != null && encobject.isInsideEncrypted()) {
        return;
      }

      // The instance's port connection operators are gathered once and used both for
      // per-connection proposals and for the whole-instance proposal.
      List<IHidOperator> hops = inst.getHidOperators(ELConstants.portConnectionQualifiers, true, false);
      Set<Class<?>> kLasses = new HashSet<>();
      kLasses.add(RfModule.class);
      IRfNamedElement enclosingScope = inst.getDeclaration().getEnclosingScope(kLasses);
      if (enclosingScope == null || !(enclosingScope instanceof IRfDesignElement)) {
        return;
      }
      if (monitor != null && monitor.isCanceled()) {
        if (markAsTerminated) {
          result.clear();
          result.add(cancelProposal);
        }
        return;
      }

      DesignElementQuickFixProxy proxy = new DesignElementQuickFixProxy(p_marker,
                                                                        p_viewer, inst,
                                                                        (IRfDesignElement) refEle,
                                                                        (IRfDesignElement) enclosingScope);
      // Per-connection proposals, or the precompiled proposal when the design's file is
      // precompiled, are produced only in marker mode. The whole-instance proposal below can
      // follow in either mode.
      if (isMarker) {
        if (encobject != null && PrecompiledDBUtils.isManualPrecompiled(refEle.getRfProject()
                                                                              .getProject(),
                                                                       encobject.getParserPath()))
          result.add(createPrecompiledProposal(refEle, p_contextData));
        else {
          addPortConnectionFixes(result, p_offset, p_region, p_contextData,
                                 monitor,
                                 markAsTerminated, defEle,
                                 hops, proxy, p_viewer, p_marker);
        }
      }

      // A collected UpdateModuleInstanceQuickFix also suppresses the whole-instance proposal in
      // marker mode.
      if (containsProposalOfClass(ports, proposalCollector, p_contextData)) {
        return;
      }

      List<? extends IRfPortElement> portEles = ((IRfDesignElement) refEle).getLocalPortsNoAliases();
      if (portEles == null)
        return;

      if (hops != null) {
        // nothing can be done if there is an unsolvable port name
        for (IHidOperator op : hops) {
          if (monitor != null && monitor.isCanceled()) {
            if (markAsTerminated) {
              result.clear();
              result.add(cancelProposal);
            }
            return;
          }
          String portName = PortConnectionUtils.getPortName(op);
          if (portName == null || portName.isEmpty()) {
            return;
          }
        }
      }

      // The subclass builds the whole-instance proposal from the design's ports; null means none
      // is added.
      AbstractQuickFix fix = createPortFix(p_viewer, p_marker, inst, hops, proxy, portEles);
      if (fix == null)
        return;
      fix.initialize(p_offset, p_region, defEle, p_contextData);
      result.add(fix);
    }
  }

  protected void addPortConnectionFixes(List<ICompletionProposal> result,
                                        int p_offset, Position p_region,
                                        String p_contextData,
                                        IProgressMonitor monitor, boolean markAsTerminated,
                                        final IRfDefElement defEle, List<IHidOperator> hops,
                                        DesignElementQuickFixProxy proxy,
                                        ITextViewer p_viewer,
                                        IMarker p_marker) {
    // Adds one proposal per unresolved port connection whose occurrence lies in the problem
    // region. Resolved ports and non-port operators are skipped, and a null proposal from the
    // subclass ends the loop, so later connections get none.
    if (hops == null || hops.isEmpty())
      return;

    for (IHidOperator op : hops) {
      if (monitor != null && monitor.isCanceled()) {
        if (markAsTerminated) {
          result.clear();
          result.add(cancelProposal);
        }
        return;
      }
      Region r = new Region(p_region.getOffset(), p_region.getLength());
      if (!isOccurrenceInRegion(op, r)) {
        continue;
      }

      IHid hid = op.hasOccurrence(HidOperatorQualifier.IS_PORT_CONNECTION) ? PortConnectionUtils.getPortHid(op)
                                                                           : null;
      if (hid == null || HidUtils.isResolved(hid)) {
        continue;
      }
      AbstractQuickFix cp = createPortConnectionFix(op, proxy, p_marker, p_viewer);
      if (cp == null)
        break;
      cp.initialize(p_offset, p_region, defEle, p_contextData);
      result.add(cp);
    }
  }

  protected void addParameterFixes(List<ICompletionProposal> result,
                                   List<ICompletionProposal> proposalCollector,
                                   ITextViewer p_viewer,
                                   int p_offset,
                                   Position p_region,
                                   IMarker p_marker,
                                   String p_contextData,
                                   IProgressMonitor monitor,
                                   boolean isMarker,
                                   boolean markAsTerminated) {
    // Proposes values for the parameter assignments of the instance recorded in the marker. The
    // design must be a non-encrypted design element inside a module, and a precompiled design file
    // gets the precompiled proposal instead.
    AbstractQuickFix fix;
    final RfInstance inst = getMarkerElement(RfInstance.class, p_marker);
    if (inst == null)
      return;

    IRfDefElement defEle = inst.getDeclaration();
    if (!(defEle instanceof RfDefElement))
      return;
    final IRfNamedElement module = inst.getGenericDesign(null);
    if (!(module instanceof IRfDesignElement))
      return;
    // do not modify params in encrypted modules
    IRfDefElement declaration = module.getDeclaration();
    if (declaration != null && (declaration).isInsideEncrypted()) {
      return;
    }

    if (declaration != null && PrecompiledDBUtils.isManualPrecompiled(declaration.getRfProject()
                                                                                 .getProject(),
                                                                     declaration.getParserPath())) {
      result.add(createPrecompiledProposal(module, p_contextData));
      return;
    }

    Set<Class<?>> kLasses = new HashSet<>();
    kLasses.add(RfModule.class);
    IRfNamedElement enclosingScope = ((RfDefElement) defEle).getEnclosingScope(kLasses);
    if (enclosingScope == null || !(enclosingScope instanceof IRfDesignElement)) {
      return;
    }
    // The instance's data type holds the parameter value hids. A visitor collects the operators
    // carrying generic values, and only those whose occurrence lies in the problem region get a
    // proposal.
    DataType pDT = ((RfDefElement) defEle).getDataType(inst);
    if (pDT == null)
      return;
    HidOperatorVisitor opVisitor = new HidOperatorVisitor(ELConstants.genericValueQualifiers, false);
    RfHidHolder paramValuesHolder = pDT.getParamValuesHolder();
    if (paramValuesHolder == null)
      return;
    if (monitor != null && monitor.isCanceled()) {
      if (markAsTerminated) {
        result.clear();
        result.add(cancelProposal);
      }
      return;
    }
    paramValuesHolder.visitHidObject(null, opVisitor);
    for (IHidOperator op : opVisitor.getObjects()) {
      if (monitor != null && monitor.isCanceled()) {
        if (markAsTerminated) {
          result.clear();
          result.add(cancelProposal);
        }
        return;
      }
      Region r = new Region(p_region.getOffset(), p_region.getLength());

      if (!isOccurrenceInRegion(op, r)) {
        continue;
      }

      DesignElementQuickFixProxy proxy = new DesignElementQuickFixProxy(p_marker,
                                                                        p_viewer, inst,
                                                                        (IRfDesignElement) module,
                                                                        (IRfDesignElement) enclosingScope);
      // A null proposal from the subclass stops the loop for the remaining operators.
      fix = createImplicitPortFix(op, proxy, p_marker, p_viewer);
      if (fix == null)
        break;
      fix.initialize(p_offset, p_region, defEle, p_contextData);
      result.add(fix);
    }
  }

  protected EnumTypeLHHidOperatorVisitor createEnumTypeVisitor(RfNamedElement refEle,
                                                               String contextData,
                                                               Position p_region,
                                                               final boolean isMarker,
                                                               IProgressMonitor monitor) {
    // Returns null for an empty name or when the element has no project. Otherwise the returned
    // visitor has already been run over refEle's hids.
    if (contextData == null || contextData.isEmpty()) {
      return null;
    }

    RfProject p = refEle.getRfProject();
    if (p == null) {
      return null;
    }

    final List<RfHidAccess> randomizeAccesses = new ArrayList<>();
    RfNamedElement scope = refEle.getEnclosingScope();

    // Inside a call with a with clause, matching accesses are collected from the scope enclosing
    // the call, and only the first of them is passed to the visitor.
    if (scope instanceof RfFunctionCall && ((RfFunctionCall) scope).hasWith()) {
      final RfFunctionCall fCall = (RfFunctionCall) scope;
      final String callName = fCall.getName();
      RfNamedElement enclosingScope = fCall.getEnclosingScope();
      enclosingScope.visitHidObject(p, new RfHidAccessVisitor() {
        // collects the accesses of this call's "randomize" target

        public boolean collectRandomizeAccess(RfHidAccess acc) {
          // Accesses of any other kind, or whose parent hid does not resolve to an element, are
          // ignored; returning true keeps the visit going.
          if (acc.getAccessKind() != 3) {
            return true;
          }
          Hid parentHid = acc.getParentHid();
          if (parentHid == null || parentHid.getElement() == null) {
            return true;
          }
          // An access matches when the call name starts with its text followed by "randomize"; for
          // example, an access printed as "pkt." matches the call "pkt.randomize".
          if (!callName.startsWith(acc.toString() + "randomize")) {
            return true;
          }
          randomizeAccesses.add(acc);
          return true;
        }

        @Override
        public boolean visit(RfHidAccess obj) {
          return collectRandomizeAccess(obj);
        }
      });
    }

    EnumTypeLHHidOperatorVisitor opVisitor = new EnumTypeLHHidOperatorVisitor(monitor, contextData,
                                                                              p_region, isMarker, refEle,
                                                                              randomizeAccesses.isEmpty() ? null
                                                                                                          : randomizeAccesses.get(0));
    refEle.visitHidObject(p, opVisitor);
    return opVisitor;
  }

  /**
   * Picks the keyword from the block's qualifier (always_comb, always_ff, always_latch or plain
   * always) and searches backwards from the error element's start down to refElement's start.
   * errorElement must be an RfActionBlock, and a keyword that is not found yields refElement's
   * start offset.
   */
  public int findAlwaysBlockKeywordOffset(RfNamedElement errorElement,
                                          IDocument doc,
                                          RfNamedElement refElement,
                                          IRfDefElement errElement) {
    if (((RfActionBlock) errorElement).hasBlockQualifier(IRfActionBlockElement.BlockQualifier.ALWAYS_COMB.value())) {
      return VlogQuickFixUtil.getInstance()
                             .indexOfTokenSimple(doc, "always_comb",
                                                 refElement.getStartOffset(),
                                                 errElement.getStartOffset(), false);
    } else if (((RfActionBlock) errorElement).hasBlockQualifier(IRfActionBlockElement.BlockQualifier.ALWAYS_FF.value())) {
      return VlogQuickFixUtil.getInstance()
                             .indexOfTokenSimple(doc, "always_ff",
                                                 refElement.getStartOffset(),
                                                 errElement.getStartOffset(), false);
    } else if (((RfActionBlock) errorElement).hasBlockQualifier(IRfActionBlockElement.BlockQualifier.ALWAYS_LATCH.value())) {
      return VlogQuickFixUtil.getInstance()
                             .indexOfTokenSimple(doc, "always_latch",
                                                 refElement.getStartOffset(),
                                                 errElement.getStartOffset(), false);
    } else {
      return VlogQuickFixUtil.getInstance()
                             .indexOfTokenSimple(doc, "always",
                                                 refElement.getStartOffset(),
                                                 errElement.getStartOffset(), false);
    }

  }

  /**
   * Takes the syntax of the file's first preprocessing instance. A project without a top file
   * instance, or a file without instances, gives null.
   */
  public IBuildConfigParserConstants.LanguageSyntax getLanguageSyntax(RfProject project, ParserPath defFile) {
    VlogFileInstance topFInst = project.getPreprocessingTable().getTopFileInstance();
    if (topFInst == null)
      return null;
    List<VlogFileInstance> fInsts = topFInst.getFileInstances(defFile);
    if (fInsts == null || fInsts.isEmpty())
      return null;
    VlogFileInstance vfi = fInsts.get(0);
    if (vfi == null)
      return null;
    return vfi.getLanguageSyntax();
  }

  /**
   * True only for the listed Verilog 1364 variants and Verilog-AMS; null and every other syntax
   * give false.
   */
  public boolean isVerilogSyntax(IBuildConfigParserConstants.LanguageSyntax lang) {
    if (lang == null)
      return false;
    return lang == IBuildConfigParserConstants.LanguageSyntax.VERILOG_1364_1995
                            || lang == IBuildConfigParserConstants.LanguageSyntax.VERILOG_1364_1995_IUS
                            || lang == IBuildConfigParserConstants.LanguageSyntax.VERILOG_1364_2001
                            || lang == IBuildConfigParserConstants.LanguageSyntax.VERILOG_1364_2001_noconfig
                            || lang == IBuildConfigParserConstants.LanguageSyntax.VERILOG_1364_2005
                            || lang == IBuildConfigParserConstants.LanguageSyntax.VERILOG_AMS_23;
  }

  /**
   * Dispatch quick fixes creation for the given problem type.
   */
  abstract List<ICompletionProposal> dispatchQuickFixes(int type, boolean p_isMarker, IMarker p_marker,
                                                        ITextViewer p_viewer, IRfScopeElement p_element,
                                                        int p_offset, Position p_region, String p_contextData,
                                                        List<ICompletionProposal> proposalCollector,
                                                        boolean markAsTerminated);

  /**
   * Dispatch quick fixes creation for the given problem type. The monitor allows the operation to be cancelled.
   */
  abstract List<ICompletionProposal> dispatchQuickFixesWithMonitor(int type, boolean p_isMarker, IMarker p_marker,
                                                                   ITextViewer p_viewer, IRfScopeElement p_element,
                                                                   int p_offset, Position p_region,
                                                                   String p_contextData,
                                                                   List<ICompletionProposal> proposalCollector,
                                                                   boolean markAsTerminated,
                                                                   IProgressMonitor monitor);

  /**
   * Supplies the proposal that replaces the collected results when a monitor is cancelled under
   * markAsTerminated.
   */
  abstract ICompletionProposal createCancelledProposal(boolean markAsTerminated, IProgressMonitor monitor);

  /**
   * Called with the enum's struct right before the enum declaration proposal is added.
   */
  abstract void addEnumDeclarationFix(IMarker p_marker,
                                      RfStructDef structDef) throws CoreException;

  /**
   * addDidYouMeanFixes adds nothing when this returns null.
   */
  protected abstract IDocument getDocument(RfFileDef fileDef);

  /**
   * Used together with getFileLocation to turn the problem offset into a line number when ranking
   * include directories.
   */
  protected abstract IFile getFile(IProject project, IPath location);

  /**
   * Returns the whole-instance port proposal, or null when there is none.
   */
  protected abstract AbstractQuickFix createPortFix(ITextViewer p_viewer,
                                                    IMarker p_marker,
                                                    IRfInstanceElement inst,
                                                    List<IHidOperator> hops,
                                                    DesignElementQuickFixProxy proxy,
                                                    Collection<? extends IRfPortElement> portEles);

  /**
   * A null result stops addPortConnectionFixes for the remaining connections.
   */
  protected abstract AbstractQuickFix createPortConnectionFix(IHidOperator op,
                                                              DesignElementQuickFixProxy proxy,
                                                              IMarker p_marker,
                                                              ITextViewer p_viewer);

  /**
   * A null result stops addParameterFixes for the remaining operators.
   */
  protected abstract AbstractQuickFix createImplicitPortFix(IHidOperator op,
                                                            DesignElementQuickFixProxy proxy,
                                                            IMarker p_marker, ITextViewer p_viewer);

  protected abstract IPath getFileLocation(IFile file);
}
