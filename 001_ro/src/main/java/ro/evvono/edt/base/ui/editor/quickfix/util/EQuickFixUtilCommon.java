/*
 * Builds editor quick-fix proposals for identifiers that could not be resolved, plus the text and
 * scope helpers those proposals use. getQuickFixes hands the request to one of two subclass hooks.
 * computeCommonQuickFixes turns an error code into proposals: declare variable, argument, enum
 * literal, field or event, or create a missing imported file. It then adds up to three "did you
 * mean" suggestions ranked by word distance. Scope walkers (findEnclosingLayer,
 * findEnclosingBlock, getDeclarationScope) pick the element each proposal is anchored to, and
 * backward character scanners locate identifiers in the document. Whenever the progress monitor
 * reports cancellation and checking is on, the proposal list is cleared and replaced by the
 * inherited cancelProposal alone.
 */
package ro.evvono.edt.base.ui.editor.quickfix.util;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.ide.IDE;

import ro.evvono.dvt.model.IDVTProject;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTPosition;
import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.AbstractQuickFix;
import ro.evvono.dvt.ui.editor.quickfix.util.DVTQuickFixUtil;
import ro.evvono.dvt.ui.editor.quickfix.util.MinWordDistanceComparator;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.CompilationUnitProperties;
import ro.evvono.edt.base.model.IEProject;
import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.IRfAssociatedType;
import ro.evvono.edt.base.model.reflection.IRfScope;
import ro.evvono.edt.base.model.reflection.RfActionBlockLayer;
import ro.evvono.edt.base.model.reflection.RfActionBlockLayer.ActionKind;
import ro.evvono.edt.base.model.reflection.RfConstraintLayer;
import ro.evvono.edt.base.model.reflection.RfCoverLayer;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfMethodLayer;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfModule.IdentifierPosition;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfScalarType;
import ro.evvono.edt.base.model.reflection.RfScalarTypeLayer;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.model.reflection.semantic.RfUndefVariable;
import ro.evvono.edt.base.r2lparser.R2LNoProposalElement;
import ro.evvono.edt.base.r2lparser.R2LOverrideWizardElement;
import ro.evvono.edt.base.r2lparser.R2LProposalManager;
import ro.evvono.edt.base.r2lparser.R2LResultContainer;
import ro.evvono.edt.base.ui.editor.contentassist.EContentAssistUtils;
import ro.evvono.edt.base.ui.editor.quickfix.CreateImportedFileQuickFix;
import ro.evvono.edt.base.ui.editor.quickfix.DeclareArgumentQuickFix;
import ro.evvono.edt.base.ui.editor.quickfix.DeclareEnumQuickFix;
import ro.evvono.edt.base.ui.editor.quickfix.DeclareEventQuickFix;
import ro.evvono.edt.base.ui.editor.quickfix.DeclareFieldQuickFix;
import ro.evvono.edt.base.ui.editor.quickfix.DeclareVariableQuickFix;
import ro.evvono.edt.base.ui.editor.quickfix.DidYouMeanQuickFix;
import ro.evvono.etools.eparser.ReparseElement;

public abstract class EQuickFixUtilCommon extends DVTQuickFixUtil {
	/**
	 * Fallback type name that getAssociatedTypeName returns whenever the unknown identifier's type
	 * cannot be resolved.
	 */
	private static final String intTypeName = "int"; //$NON-NLS-1$
	/**
	 * Platform-dependent separator; adjustIndentation splits templates on it, so a template must
	 * use this separator for its lines to be re-indented one by one.
	 */
	public static final String lineSeparator = System.lineSeparator();

	public static final String categoryPrefix = "QuickFixCategory_"; //$NON-NLS-1$



	/**
	 * Entry point for callers: the flag picks the content-assist hook or the plain quick-fix hook,
	 * and both always receive true for checkCancel; only the plain hook also receives the progress
	 * monitor.
	 */
	public List<ICompletionProposal> getQuickFixes(IEPluginConfig pCfg,
		int pErrorCode,
		boolean pFileIsReadOnly,
		IMarker pMarker,
		ITextViewer pTextViewer,
		IRfScopeElement pCurrentElement,
		int pCharStart,
		Position offsetPosition,
		String pUnkIdentifier,
		List<ICompletionProposal> pCompProposals,
		boolean pIncludeContentAssistProposals,
		IProgressMonitor progressMonitor) {

		if (pIncludeContentAssistProposals) {
			return computeContentAssistQuickFixes(pCfg, pErrorCode, pFileIsReadOnly, 
				pMarker, pTextViewer, pCurrentElement, pCharStart, 
				offsetPosition, pUnkIdentifier, pCompProposals, true);
		} 
		
		return computeQuickFixes(pCfg, pErrorCode, pFileIsReadOnly, 
			pMarker, pTextViewer, pCurrentElement, pCharStart, 
			offsetPosition, pUnkIdentifier, pCompProposals, true, progressMonitor);
	
	}
	
	/**
	 * Shared by subclasses. Any exception, including a ClassCastException from the casts below or
	 * a failure inside a helper, is logged, and the proposals gathered so far are still returned.
	 */
	protected List<ICompletionProposal> computeCommonQuickFixes(IEPluginConfig pCfg, int pErrorCode, boolean pFileIsReadOnly,
		IMarker pMarker, ITextViewer pTextViewer, IRfScopeElement pCurrentElement,
		int pCharStart, Position offsetPosition, String pUnkIdentifier,
		List<ICompletionProposal> pCompProposals, IProgressMonitor progressMonitor, boolean checkCancel) {

		List<ICompletionProposal> quickFixProposals = new ArrayList<>();
		// Fixed at true, so the "did you mean" gate below depends only on the identifier length
		// and on the caller's existing proposals.
		boolean includeContentAssistProposals = true;
		try {
			// Only codes 1, 28 and 39 produce specific proposals; any other code goes straight to
			// the "did you mean" step.
			switch (pErrorCode) {
				case 1:
					addDeclareVariableQuickFixes(pCfg, pTextViewer, pMarker, pCurrentElement, pCharStart, offsetPosition, 
							pUnkIdentifier, quickFixProposals, progressMonitor, checkCancel);
					break;
				case 28:
					addDeclareEventQuickFixes(pCfg, pTextViewer, pMarker, pCurrentElement, pCharStart, offsetPosition, 
							pUnkIdentifier, quickFixProposals, progressMonitor, checkCancel);
					break;
				case 39: {
					// When the element is not itself a module, it must be an RfDefElement whose
					// definition file is an RfModule; otherwise the cast throws and the outer
					// catch logs it.
					RfModule module = pCurrentElement instanceof RfModule ? 
						(RfModule)pCurrentElement : (RfModule)((RfDefElement) pCurrentElement).getDefFile();
					List<ICompletionProposal> importFileQuickFixes = 
						createImportFileQuickFixes(pCfg, pUnkIdentifier, module, pMarker, 
								pTextViewer, pCharStart, offsetPosition, progressMonitor, checkCancel);
					if (importFileQuickFixes != null && !importFileQuickFixes.isEmpty()) {
						quickFixProposals.addAll(importFileQuickFixes);
					}
					break;
				}
				default:
					break;
			}
			
			//"did you mean" proposal
			int unkIdentLength = pUnkIdentifier.length();
			if (includeContentAssistProposals && unkIdentLength > 2) {
				List<Class<?>> identifierProposals = new ArrayList<>();
				identifierProposals.add(DidYouMeanQuickFix.class);
				// The check looks at the caller's list rather than the new one, so a
				// DidYouMeanQuickFix already supplied by the caller suppresses a second set. Only
				// the exact class counts; subclasses are not matched.
				boolean alreadyContainsDidYouMeanProposal = containsProposalOfType(identifierProposals, pCompProposals);
				if (!alreadyContainsDidYouMeanProposal) {
					addDidYouMeanQuickFixes(pCfg, pMarker, pTextViewer, pCurrentElement, pCharStart, offsetPosition,
								pUnkIdentifier, quickFixProposals, progressMonitor, checkCancel);
				}
			}
			
		} catch (Exception ee) {
			DVTLogger.INSTANCE.logError(ee);
		}
		
		return quickFixProposals;
	}
	
	/**
	 * Creates the "create event" quick fixes
	 * 
	 * @param pCurrentElement
	 *            the element where the error was detected
	 */
	private static void addDeclareEventQuickFixes(IEPluginConfig pCfg, ITextViewer pTextViewer, IMarker pMarker,
		IRfScopeElement pCurrentElement, int pCharStart, Position offsetPosition, String pUnkIdentifier,
		List<ICompletionProposal> pCompProposals, IProgressMonitor progressMonitor, boolean checkCancel) {
		
		// Event declarations need a struct to live in, so the search climbs from the current
		// definition to the nearest RfStructLayer.
		if(!(pCurrentElement instanceof RfDefElement)) {
			return;
		}
		RfDefElement defElement = (RfDefElement)pCurrentElement;
		boolean isHierarchical = isHierarchicalMarker(pMarker);
		Object[] layerArray = findEnclosingLayer(defElement, progressMonitor, RfStructLayer.class);
		if(layerArray == null) {
			return;
		}
		RfDefElement enclosingLayer = (RfDefElement)layerArray[0];
		// On cancellation the caller's list is emptied and holds only cancelProposal, so partial
		// results are never mixed with the cancel marker.
		boolean isCancelled = (boolean)layerArray[1];
		if(isCancelled && checkCancel) {
			pCompProposals.clear();
			pCompProposals.add(cancelProposal);
			return;
		}
		
		if(enclosingLayer == null) {
			return;
		}
		RfDefElement eventClass;
		// For a hierarchical marker the target struct comes from the resolved declaration scope of
		// the identifier, which may lie above the nearest struct; when that scope cannot be
		// resolved, no proposal is made.
		if(isHierarchical) {
			eventClass = getDeclarationScope(pUnkIdentifier, enclosingLayer, pCharStart);
		} else {
			eventClass = enclosingLayer;
		}
		
		if(eventClass == null) {
			return;
		}
		AbstractQuickFix eventQF = 
			new DeclareEventQuickFix(pCfg, pMarker, pTextViewer, eventClass);
		eventQF.initialize(pCharStart, offsetPosition, defElement, pUnkIdentifier);
		pCompProposals.add(eventQF);
	}

	/**
	 * Creates a "did you mean" proposal.
	 * 
	 * @throws BadLocationException
	 */
	private static void addDidYouMeanQuickFixes(IEPluginConfig pCfg, IMarker pMarker, ITextViewer pTextViewer,
		IRfScopeElement pCurrentElement, int pCharStart, Position offsetPosition, String unkIdentifier,
		List<ICompletionProposal> compProposals, IProgressMonitor progressMonitor, boolean checkCancel)
		throws BadLocationException {
		
		// The element must be an IRfScope because it becomes the scope of the proposal engine
		// query below.
		if (!(pCurrentElement instanceof IRfScope)) {
			return;
		}
		
		RfModule module = null;
		RfDefElement definitionScope = null;
		// The module comes from the definition file for definition elements, or directly from a
		// named element; any other scope gives up.
		if (pCurrentElement instanceof RfDefElement) {
			definitionScope = (RfDefElement) pCurrentElement;
			module = (RfModule) definitionScope.getDefFile();
		} else if (pCurrentElement instanceof RfNamedElement) {
			module = ((RfNamedElement)pCurrentElement).getModule();
		}
		
		if (module == null) {
			return;
		}
		
		IDocument document = module.getDocument();
		RfProject rfProject = module.getEdtRfProject();
		if (document == null || rfProject == null) {
			return;
		}
		
		if(offsetPosition == null) {
			return;
		}
		int offset = offsetPosition.getOffset();
		
		// Without a marker character range, the offset is taken as the start of the error line and
		// moved to the first occurrence of the identifier on that line. For example, offset 100
		// with line text "  x = foo;" and identifier "foo" gives 100 + 6 = 106.
		int charStart = pMarker.getAttribute(IMarker.CHAR_START, -1);
		if (charStart == -1) {
			// try to find the identifier relative to the error line start offset
			IRegion lineRegion = document.getLineInformationOfOffset(offset);
			String lineText = document.get(lineRegion.getOffset(), lineRegion.getLength());
			int pos = lineText.indexOf(unkIdentifier);
			if (pos < 0) {
				return;
			}
			offset += pos;
		}
		
		int identLength = unkIdentifier.length();
		
		if (offset < 0 || identLength == 0) {
			return;
		}
		
		// The text actually present in the document at the computed range is used as the search
		// key, and the engine is queried at the identifier's end offset, as content assist would
		// be at a cursor placed after it.
		int unkIdentifierLineN = document.getLineOfOffset(offset);
		String documentIdentifier = document.get(offset, identLength);

		IRfNamedElement[] identifiers = computeSimilarIdentifiers(pCfg, rfProject, (IRfScope) pCurrentElement, module, document,
			offset + identLength, unkIdentifierLineN, documentIdentifier);
		if (identifiers == null) {
			return;
		}
		
		// Results arrive sorted by distance, so at most the three closest names become proposals.
		final int limit = 3;
		int maxResultIdx = Math.min(identifiers.length, limit);
		for (int i = 0; i < maxResultIdx; i++) {
			// Checked once per proposal, so cancellation during this loop discards earlier
			// suggestions as well.
			if(progressMonitor.isCanceled() && checkCancel) {
				compProposals.clear();
				compProposals.add(cancelProposal);
				return;
			}
			IRfNamedElement element = identifiers[i];
			String name = element.getName().trim();

			if (name == null || name.isEmpty()) {
				continue;
			}
			// With no enclosing definition element, a synthetic module-level element is built once
			// and reused for all later proposals in this loop.
			if(definitionScope == null) {
				definitionScope = (RfDefElement) createModuleDefElement(module, rfProject);
			}

			DidYouMeanQuickFix didYouMeanQfix = new DidYouMeanQuickFix(pMarker, pTextViewer, name, getElementImage(
				element), module);
			// The replacement range is exactly the identifier found in the document: it starts at
			// offset and spans identLength characters.
			didYouMeanQfix.initialize(pCharStart, new DVTPosition(offset, identLength),
				definitionScope, unkIdentifier);
			compProposals.add(didYouMeanQfix);
		}

	}

	/**
	 * Gets the image from the element if given. If not, the default field image is returned
	 * 
	 * @param pNamedElement
	 *            the element for which the image is desired
	 * @return the element image or the default field image
	 */
	private static Image getElementImage(IRfNamedElement pNamedElement) {
		// Falls back to the outline field icon when content assist has no image for the element.
		Image image = EContentAssistUtils.imageFor(pNamedElement);
		// return the found image
		if (image != null) {
			return image;
		}
		// or the default field image
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_FIELD);
	}

	/**
	 * Computes the proposals and sorts them by distance to the given {@code unkIdentifier}.
	 * 
	 * @return the sorted results or null if none
	 */
	private static IRfNamedElement[] computeSimilarIdentifiers(IEPluginConfig pCfg, RfProject rfProject, IRfScope currentScope,
		RfModule module, IDocument document, int endOffset, int unkIdentifierLineN, String unkIdentifier) {
		// The trailing true and the endOffset argument make the manager compute candidates as if
		// completing at the end of the identifier on its line.
		R2LProposalManager proposalManager = new R2LProposalManager(pCfg, rfProject, currentScope,
			module.getPackageName(), module.getParserPath(), document, endOffset, unkIdentifierLineN, true);
		R2LResultContainer results = proposalManager.computeProposals();

		if (results == null) {
			return null;
		}

		RfNamedElement[] identifiers = results.candidates;
		// A leading R2LNoProposalElement marks an empty result set, so null is returned just as
		// for no candidates.
		if (identifiers == null || identifiers.length == 0 || identifiers[0] instanceof R2LNoProposalElement) {
			return null;
		}

		List<IRfNamedElement> identifiersList = new ArrayList<IRfNamedElement>();
		Set<String> alreadyInsertedNames = new HashSet<>();
		// Override-wizard entries, the identifier itself and repeated names are dropped, keeping
		// the first candidate of each name. For example, "fo" with candidates fo, foo, foo, fox
		// leaves foo and fox, which are then sorted.
		for (IRfNamedElement identifier : identifiers) {
			if (identifier instanceof R2LOverrideWizardElement) {
				continue;
			}
			String name = identifier.getName();
			if (!name.equals(unkIdentifier) && !alreadyInsertedNames.contains(name)) {
				identifiersList.add(identifier);
				alreadyInsertedNames.add(name);
			}
		}

		IRfNamedElement[] sortedIdentifiers = identifiersList.toArray(new IRfNamedElement[identifiersList.size()]);
		Arrays.sort(sortedIdentifiers, new MinWordDistanceComparator(unkIdentifier));
		return sortedIdentifiers;
	}

	/**
	 * @param pTypesToCheck
	 *            types to check for existence
	 * @return true if at least one proposal of the given types is found
	 */
	private static boolean containsProposalOfType(List<Class<?>> pTypesToCheck, List<ICompletionProposal> pCompProposals) {
		// Matching uses exact runtime class equality, so a subclass of a listed type is not
		// detected.
		for (ICompletionProposal prop : pCompProposals) {
			if (pTypesToCheck.contains(prop.getClass())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates the "declare var" quick fixes
	 * 
	 * @param currentElement
	 *            the element where the error was detected
	 * @param offsetPosition
	 *            the offset of error
	 */
	private static void addDeclareVariableQuickFixes(IEPluginConfig pCfg, ITextViewer pTextViewer, IMarker pMarker,
		IRfScopeElement currentElement, int offset, Position offsetPosition, String pUnkIdentifier,
		List<ICompletionProposal> pCompProposals, IProgressMonitor progressMonitor, boolean checkCancel) {
		
		// Proposal order: local variable and method argument inside a method, an event for
		// hierarchical markers on a method layer, then either an enum literal (which ends the
		// method) or a struct field.
		if(!(currentElement instanceof RfDefElement)) {
			return;
		}
		
		RfMethodLayer currentMethod = null;
		RfDefElement defElement = (RfDefElement)currentElement;
		// The search stops with null at a struct boundary, so an identifier outside any method
		// leaves currentMethod null and skips the variable and argument proposals.
		Object[] layerArray = findEnclosingLayer(defElement, progressMonitor, RfMethodLayer.class);
		if(layerArray == null) {
			return;
		}
		RfDefElement enclosingLayer = (RfDefElement)layerArray[0];
		boolean isCancelled = (boolean)layerArray[1];
		if(isCancelled && checkCancel) {
			pCompProposals.clear();
			pCompProposals.add(cancelProposal);
			return;
		}
		
		boolean isHierarchical = isHierarchicalMarker(pMarker);
		currentMethod = enclosingLayer instanceof RfMethodLayer ? (RfMethodLayer)enclosingLayer : null;
		// Local declarations are offered only when the error lies inside a method body rather than
		// on the method layer itself, and only for non-hierarchical markers.
		if (!(currentElement instanceof RfMethodLayer) && currentMethod != null && !isHierarchical) {
			List<IdentifierPosition> allIdentifiers = getUndefinedIdentifiers(currentMethod, pUnkIdentifier);
			// The proposal is told whether exactly one undefined occurrence of the name lies
			// within the method's range, and if so where it is.
			boolean uniqueUndefinedElem = allIdentifiers != null && allIdentifiers.size() == 1;
			IdentifierPosition usedOffset = uniqueUndefinedElem && allIdentifiers != null ? allIdentifiers.get(0) : null;
			RfDefElement defElementForQuickFix = defElement;
			// For DO and GEN action blocks the variable proposal is anchored to the block's
			// enclosing scope instead of the block itself.
			if(defElement instanceof RfActionBlockLayer) {
				ActionKind actionKind = ((RfActionBlockLayer)defElement).getActionKind();
				if(actionKind == ActionKind.DO_ACTION || actionKind == ActionKind.GEN_ACTION) {
					defElementForQuickFix = (RfDefElement) ((RfActionBlockLayer)defElement).getEnclosingScope();
				}
			}
			AbstractQuickFix declareVarQuickFix = new DeclareVariableQuickFix(
				pCfg, pMarker, pTextViewer, currentMethod, uniqueUndefinedElem, usedOffset);
			declareVarQuickFix.initialize(offset, offsetPosition, defElementForQuickFix, pUnkIdentifier);
			pCompProposals.add(declareVarQuickFix);
			// An argument can be added only to a method that is not predefined; this proposal
			// keeps the original definition element as its anchor.
			if(currentMethod instanceof RfMethodLayer && currentMethod.getMethod() != null &&
				!currentMethod.getMethod().isPredefined()) {
				AbstractQuickFix declareArgQuickFix = new DeclareArgumentQuickFix(pMarker, pTextViewer, currentMethod);
				declareArgQuickFix.initialize(offset, offsetPosition, defElement, pUnkIdentifier);
				pCompProposals.add(declareArgQuickFix);
			}
		}
		
		if(isHierarchical && currentElement instanceof RfMethodLayer) {
			addDeclareEventQuickFixes(pCfg, pTextViewer, pMarker, currentElement, offset, offsetPosition, pUnkIdentifier, pCompProposals, 
				progressMonitor, checkCancel);
		}
		
		// When the undefined name's expected type resolves to a scalar type layer, the enum
		// literal proposal is the only one added from here on; the field proposal below is
		// skipped.
		RfScalarTypeLayer enumTypeName = getEnumTypeLayer(pUnkIdentifier, defElement, offset);
		if(enumTypeName != null) {
			AbstractQuickFix decrEnumLiteralQuickFix = new DeclareEnumQuickFix(pMarker, pTextViewer, 
				enumTypeName);
			decrEnumLiteralQuickFix.initialize(offset, offsetPosition, defElement, pUnkIdentifier);
			pCompProposals.add(decrEnumLiteralQuickFix);
			return;
		}
		
		// A second, independent climb finds the struct that would hold a new field.
		layerArray = findEnclosingLayer(defElement, progressMonitor, RfStructLayer.class);
		if(layerArray == null) {
			return;
		}
		RfDefElement classLayer = (RfDefElement)layerArray[0];
		isCancelled = (boolean)layerArray[1];
		if(isCancelled && checkCancel) {
			pCompProposals.clear();
			pCompProposals.add(cancelProposal);
			return;
		}
		
		if(classLayer == null) {
			return;
		}
		RfDefElement fieldClass;
		if(isHierarchical) {
			fieldClass = getDeclarationScope(pUnkIdentifier, classLayer, offset);
		} else {
			fieldClass = classLayer;
		}
		
		if(fieldClass == null) {
			return;
		}
		
		// The static flag is read from the marker and defaults to false when the attribute is
		// absent.
		boolean isStatic = pMarker.getAttribute("QUICKFIX_STATIC_ID", false); //$NON-NLS-1$
		AbstractQuickFix declareVarQuickFix = new DeclareFieldQuickFix(
			pCfg, pMarker, pTextViewer, fieldClass, isStatic);
		declareVarQuickFix.initialize(offset, offsetPosition, defElement, pUnkIdentifier);
		pCompProposals.add(declareVarQuickFix);
	}
	
	/**
	 * Resolves the expected type of the undefined identifier at offset and returns one of its
	 * scalar type layers, or null when any step fails.
	 */
	private static RfScalarTypeLayer getEnumTypeLayer(String pIdentifier, RfDefElement defElement, int offset) {
		if(defElement == null || offset < 0) {
			return null;
		}
		IRfFileDef defFile = defElement.getDefFile();
		if(!(defFile instanceof RfModule)) {
			return null;
		}
		RfModule module = (RfModule)defFile;
		IdentifierPosition idenPosition = module.getIdentifier(pIdentifier, offset);
		if(idenPosition == null) {
			return null;
		}
		RfNamedElement unkVar = idenPosition.getNamedElement();
		if(!(unkVar instanceof RfUndefVariable)) {
			return null;
		}
		IRfNamedElement associatedType = ((RfUndefVariable) unkVar).getAssociatedType();
		if(!(associatedType instanceof IRfAssociatedTypeElement)) {
			return null;
		}
		associatedType = ((IRfAssociatedTypeElement)associatedType).getAssociatedType();
		if(!(associatedType instanceof RfScalarType)) {
			return null;
		}
		// Picks the layer with the highest module index not above the current module's index. With
		// layer indices 2, 5 and 9 and a module index of 6, layer 5 is chosen; on equal indices
		// the first layer wins because the comparison is strict.
		int lastModuleIndex = -1;
		RfScalarTypeLayer upperLayer = null;
		for(RfDefElement layer : ((RfScalarType)associatedType).getLayers()) {
			if(!(layer instanceof RfScalarTypeLayer)) {
				continue;
			}
			int currModuleIndex = layer.getModuleIndex();
			if(currModuleIndex > lastModuleIndex && 
				currModuleIndex <= module.getModuleIndex()) {
				lastModuleIndex = currModuleIndex;
				upperLayer = (RfScalarTypeLayer)layer;
			}
		}
		return upperLayer;
	}

	/**
	 * @param marker
	 * @return true if the quick fix marker is hierarchical
	 */
	private static boolean isHierarchicalMarker(IMarker marker) {
		// Markers without the attribute are treated as non-hierarchical.
		return marker.getAttribute("QUICKFIX_HIERARCHICAL_ID", false); //$NON-NLS-1$
	}

	/**
	 * Creates the "create imported file" quick fixes
	 * 
	 * @param pUnkIdentifier
	 *            the unknown identifier at which to add possible quick fixes
	 * @param ecu the associated module
	 * @throws Exception
	 */
	private static List<ICompletionProposal> createImportFileQuickFixes(IEPluginConfig pCfg, String pUnkIdentifier,
		RfModule ecu, IMarker pMarker, ITextViewer pTextViewer, int pCharStart,
		Position offsetPosition, IProgressMonitor progressMonitor, boolean checkCancel) throws Exception {
		
		// The identifier is treated as a file path to create. An empty identifier, the exact text
		// ".e" or a missing module yields no proposals.
		if (pUnkIdentifier == null || pUnkIdentifier.isEmpty() || ".e".equals(pUnkIdentifier) || ecu == null) { //$NON-NLS-1$
			return null;
		}

		// The editor registered for that file name only provides the icon; the image stays null
		// when no editor or descriptor exists.
		IEditorDescriptor editor = IDE.getEditorDescriptor(pUnkIdentifier);
		ImageDescriptor imageDescriptor = editor == null ? null : editor.getImageDescriptor();
		Image image = imageDescriptor == null ? null : DVTImages.imageCache.getImage(imageDescriptor);

		IResource iFile = ecu.getFileAdapter();
		if (iFile == null) {
			return null;
		}

		IProject project = iFile.getProject();
		if (project == null) {
			return null;
		}

		RfProject rfProj = pCfg.getRfManager().getRfProject(project);
		if (rfProj == null) {
			return null;
		}

		IEProject avmtProj = pCfg.getEModelManager().getModel().getEProject(project);
		if (avmtProj == null) {
			return null;
		}

		// Projects without configured paths get no file-creation proposals at all.
		CompilationUnitProperties cuProps = avmtProj.getCompilationUnitProperties(true);
		if (!cuProps.hasPaths()) {
			return null;
		}
		IPath iFileLocation = iFile.getLocation();
		if (iFileLocation == null) {
			return null;
		}

		// folder where the current file resides
		java.nio.file.Path currentParentPath = iFileLocation.removeLastSegments(1).toFile().toPath();

		if (currentParentPath == null) {
			return null;
		}

		// Insertion order is kept and repeated folders are dropped, so the current file's folder
		// is always tried first.
		Set<java.nio.file.Path> importPaths = new LinkedHashSet<>();
		// add current file's folder as first element
		importPaths.add(currentParentPath);
		String importsStr = cuProps.joinSpecmanPaths();
		if (importsStr != null && !importsStr.isEmpty()) {
			// The joined path string is split on the platform path separator (':' or ';'), and
			// empty entries are skipped.
			String[] impFoldersPaths = DVTStringUtil.splitLiteral(java.io.File.pathSeparator, importsStr);

			for (String importFolderPath : impFoldersPaths) {
				
				if(progressMonitor.isCanceled() && checkCancel) {
					return Collections.singletonList(cancelProposal);
				}
				
				if (importFolderPath.isEmpty()) {
					continue;
				}
				importPaths.add(Paths.get(importFolderPath));
			}
		}

		if (importPaths.isEmpty()) {
			return null;
		}

		List<ICompletionProposal> importFileQuickFixes = new ArrayList<ICompletionProposal>();

		// The identifier is normalized once, so "a/../b.e" becomes "b.e". A root-only path such as
		// "/" has no file name and yields null.
		java.nio.file.Path normalizedNewImportPath = Paths.get(pUnkIdentifier).normalize();

		if (normalizedNewImportPath.getFileName() == null) {
			return null;
		}

		IRfDefElement containingDef = createModuleDefElement(ecu, rfProj);

		// remove duplicates
		Set<java.nio.file.Path> existentImportPaths = new HashSet<>();

		// Each candidate folder is joined with the identifier. An absolute identifier resolves to
		// itself in every folder, so the duplicate check leaves one proposal.
		for (java.nio.file.Path importPath : importPaths) {
			
			if(progressMonitor.isCanceled() && checkCancel) {
				return Collections.singletonList(cancelProposal);
			}
			
			java.nio.file.Path newImportPath = importPath.resolve(normalizedNewImportPath);
			java.nio.file.Path normalizedFilePath = newImportPath.normalize();
			java.nio.file.Path parentFolder = newImportPath.getParent();
			// Duplicates are detected on the normalized result: folders "/p/src" and
			// "/p/src/../src" both give "/p/src/x.e", and only the first is proposed.
			if (existentImportPaths.contains(normalizedFilePath)) {
				continue;
			}
			// The parent of the target file, not the import folder, must exist and be writable and
			// searchable; for "sub/x.e" the folder "sub" must already exist.
			if (parentFolder == null || !Files.isWritable(parentFolder)
					|| !Files.isExecutable(parentFolder)) {
				continue;
			}
			existentImportPaths.add(normalizedFilePath);

			CreateImportedFileQuickFix fileImportQuickFix = new CreateImportedFileQuickFix(pCfg,
				pMarker, pTextViewer, newImportPath.toFile(), image);
			fileImportQuickFix.initialize(pCharStart, offsetPosition, containingDef,
					normalizedNewImportPath.toString());

			importFileQuickFixes.add(fileImportQuickFix);
		}

		// sort so that the current file's folder is first
		String currentParentPathStr = currentParentPath.toString();
		// Proposals whose parent directory string equals the current folder come first; the rest
		// are ordered by plain string comparison of their directories.
		importFileQuickFixes.sort((cp1, cp2) -> {
			if (!(cp1 instanceof CreateImportedFileQuickFix) &&
				!(cp2 instanceof CreateImportedFileQuickFix)) {
				return -1;
			}
			String cp1ParentDir = ((CreateImportedFileQuickFix)cp1).getParentDirectory();
			String cp2ParentDir = ((CreateImportedFileQuickFix)cp2).getParentDirectory();
			if (cp1ParentDir.equals(currentParentPathStr)) {
				return -1;
			}
			if (cp2ParentDir.equals(currentParentPathStr)) {
				return 1;
			}
			return cp1ParentDir.compareTo(cp2ParentDir);
		});

		return importFileQuickFixes;
	}

	/**
	 * Builds an anonymous definition element with no name and zero offsets that reports the given
	 * module and project, so proposals needing a definition element can work at module level.
	 */
	private static IRfDefElement createModuleDefElement(RfModule ecu, RfProject rfProj) {
		return new RfDefElement(null, null, 0, new LineInfo(0, 0, -1), new LineInfo(0, 0, -1),
				null, null) {
			@Override
			public IRfFileDef getDefFile() {
				return ecu;
			}

			@Override
			public RfProject getEdtRfProject() {
				return rfProj;
			}

			@Override
			public String getInfo() {
				return null;
			}

			@Override
			public RfProject getRfProject() {
				return getEdtRfProject();
			}
		};
	}
	
	/**
	 * @return an array holding the enclosing layer of one of the given types (or null if none is found)
	 *         and whether the search was cancelled
	 */
	public static Object[] findEnclosingLayer(RfDefElement element, IProgressMonitor progressMonitor, 
		Class<?>... classLayers) {
		// Climbs enclosing scopes until an element's exact class is in the requested set;
		// subclasses do not match. The element must be non-null, and a match on the starting
		// element returns at once. Result: {layer or null, Boolean cancelled}.
		RfDefElement enclosingLayer = element;
		Set<Class<?>>validLayers = new HashSet<>(Arrays.asList(classLayers));
		boolean isCancelled = false;
		while(!validLayers.contains(enclosingLayer.getClass())) {
			if(progressMonitor.isCanceled()) {
				isCancelled = true;
				enclosingLayer = null;
				break;
			}
			// The climb ends with null on cancellation, at a non-scope element, or at a parent
			// that is not a definition element.
			if(!(enclosingLayer instanceof IRfScope)) {
				enclosingLayer = null;
				break;
			}
			IRfScope parentscope = ((IRfScope)enclosingLayer).getEnclosingScope();
			if(!(parentscope instanceof RfDefElement)) {
				enclosingLayer = null;
				break;
			}
			
			enclosingLayer = (RfDefElement)parentscope;
			// Reaching a struct layer that was not requested ends the search with null, so looking
			// for a method layer never crosses a struct boundary.
			if(enclosingLayer instanceof RfStructLayer && !validLayers.contains(enclosingLayer.getClass())) {
				enclosingLayer = null;
				break;
			}
		}
		return new Object[] {enclosingLayer, isCancelled};
	}
	
	/**
	 * Finds the block, starting from actionBlock, that covers every undefined occurrence of the
	 * identifier inside initMethod, by spanning from the lowest occurrence offset to the highest.
	 */
	public static RfDefElement findBlockForIdentifier(String pIdentifier, RfDefElement initMethod, 
		RfDefElement actionBlock) {
		
		List<IdentifierPosition> allIdentifiers = getUndefinedIdentifiers(initMethod, pIdentifier);
		
		int[] offsets = getOffsetRange(allIdentifiers);
		if(offsets == null) {
			return null;
		}
		
		return findEnclosingBlock(actionBlock, offsets[0], offsets[1]);
	}

	/**
	 * Returns only occurrences bound to an RfUndefVariable in the current scope whose offset falls
	 * in the element's start-to-end region. A null element, a non-module file or no occurrences
	 * gives an empty list.
	 */
	public static List<IdentifierPosition> getUndefinedIdentifiers(RfDefElement rfElement, String pIdentifier) {
		
		if(rfElement == null) {
			return Collections.emptyList();
		}
		IRfFileDef defFile = rfElement.getDefFile();
		if(!(defFile instanceof RfModule)) {
			return Collections.emptyList();
		}
		
		List<IdentifierPosition> allIdentifiers = 
			((RfModule)defFile).getIdentifiers(pIdentifier);
		
		if(allIdentifiers == null) {
			return Collections.emptyList();
		}
		List<IdentifierPosition> filteredIdentifiers = new ArrayList<>();
		int startOffset = rfElement.getStartOffset();
		int endOffset = rfElement.getEndOffset();
		int length = endOffset - startOffset;
		Region initMethodRegion = new Region(startOffset, length);
		for(IdentifierPosition position : allIdentifiers) {
			int posOffset = position.getOffset();
			RfNamedElement associatedNamedElement = position.getNamedElement();
			if(!(associatedNamedElement instanceof RfUndefVariable)) {
				continue;
			}
			if(!((RfUndefVariable) associatedNamedElement).isInCurrentScope()) {
				continue;
			}
			//do we really want to do this check?
			if(DVTDocumentUtils.regionContains(initMethodRegion, posOffset)) {
				filteredIdentifiers.add(position);
			}
		}
		return filteredIdentifiers;
	}

	/**
	 * Returns {min, max} of the offsets: for 120, 85 and 140 the result is {85, 140}. An empty
	 * list gives {Integer.MAX_VALUE, Integer.MIN_VALUE}.
	 */
	private static int[] getOffsetRange(List<IdentifierPosition> allIdentifiers) {
		int[] offsets = new int[2];
		int maxOffset = Integer.MIN_VALUE;
		int minOffset = Integer.MAX_VALUE; 
		for(IdentifierPosition position : allIdentifiers) {
			int posOffset = position.getOffset();
			if(posOffset < minOffset) {
				minOffset = posOffset;
			}
			if(posOffset > maxOffset) {
				maxOffset = posOffset;
			}
		}
		offsets[0] = minOffset;
		offsets[1] = maxOffset;
		return offsets;
	}
	
	public static RfDefElement findEnclosingBlock(RfDefElement initMethod, 
		int minOffset, int maxOffset) {
		
		RfDefElement enclosingBlock = initMethod;
		// The walk climbs until it reaches a method layer or an element covering both minOffset
		// and maxOffset. Constraint layers and the layer kinds 172 and 173 are never accepted as
		// the block. If an element of none of the four handled types needs to climb, the walk
		// stops at that element.
		while((!(enclosingBlock instanceof RfMethodLayer) && (enclosingBlock != null)) && 
				(!enclosingBlock.containsOffset(minOffset) || !enclosingBlock.containsOffset(maxOffset)
				|| enclosingBlock instanceof RfConstraintLayer || 
				enclosingBlock.getLayerKind() == 172 ||
				enclosingBlock.getLayerKind() == 173)) {
			
			if(enclosingBlock instanceof RfActionBlockLayer) {
				enclosingBlock = (RfDefElement) ((RfActionBlockLayer)enclosingBlock).getEnclosingScope();
			} else if(enclosingBlock instanceof RfMethodLayer) {
				enclosingBlock = 
					(RfDefElement) ((RfMethodLayer)enclosingBlock).getEnclosingScope(RfStructLayer.class);
			} else if(enclosingBlock instanceof RfCoverLayer) {
				enclosingBlock = (RfDefElement) ((RfCoverLayer)enclosingBlock).getEnclosingScope();
			} else if(enclosingBlock instanceof RfConstraintLayer) {
				enclosingBlock = (RfDefElement) ((RfConstraintLayer)enclosingBlock).getEnclosingScope();
			} else {
				break;
			}
		}
		// If the climb runs out of parents, the starting element is returned instead of null.
		if(enclosingBlock == null) {
			return initMethod;
		}
		return enclosingBlock;
	}

	/**
	 * Returns the name of the expected type of the undefined identifier at pOffset, unwrapping one
	 * associated-type level, and "int" whenever the chain cannot be followed.
	 */
	public static String getAssociatedTypeName(String pIdentifier, RfDefElement pDefElement, int pOffset) {
		if(pDefElement == null || pOffset < 0) {
			return intTypeName;
		}
		IRfFileDef defFile = pDefElement.getDefFile();
		if(!(defFile instanceof RfModule)) {
			return intTypeName;
		}
		RfModule module = (RfModule)defFile;
		IdentifierPosition idenPositions = module.getIdentifier(pIdentifier, pOffset);
		if(idenPositions == null) {
			return intTypeName;
		}
		RfNamedElement unkVar = idenPositions.getNamedElement();
		if(!(unkVar instanceof RfUndefVariable)) {
			return intTypeName;
		}
		IRfNamedElement associatedType = ((RfUndefVariable) unkVar).getAssociatedType();
		if(associatedType == null) {
			return intTypeName;
		}
		
		if(associatedType instanceof IRfAssociatedType) {
			associatedType = ((IRfAssociatedType) associatedType).getAssociatedType();
			if(associatedType == null) {
				return intTypeName;
			}
			return ((RfNamedElement)associatedType).getName();
		}
		return associatedType.getName();
	}
	
	/**
	 * Chooses where a missing identifier should be declared. A resolved non-undefined element
	 * yields its own definition element; an undefined variable in the current scope yields
	 * pDefElement. Otherwise one of the variable's parent scope layers is chosen.
	 */
	public static RfDefElement getDeclarationScope(String pIdentifier, RfDefElement pDefElement, int pOffset) {
		if(pDefElement == null || pOffset < 0) {
			return null;
		}
		IRfFileDef defFile = pDefElement.getDefFile();
		if(!(defFile instanceof RfModule)) {
			return null;
		}
		RfModule module = (RfModule)defFile;
		IdentifierPosition idenPositions = module.getIdentifier(pIdentifier, pOffset);
		if(idenPositions == null) {
			return null;
		}
		RfNamedElement associatedNamedElement = idenPositions.getNamedElement();
		if(!(associatedNamedElement instanceof RfUndefVariable)) {
			return idenPositions.getDefElement();
		}
		
		RfUndefVariable unkVar = (RfUndefVariable) associatedNamedElement;
		boolean isInCurrentScope = unkVar.isInCurrentScope(); 
		if(isInCurrentScope) {
			return pDefElement;
		}
		
		Determinant parentScopeDeterminant = unkVar.getParentScopeDeterminant();
		
		List<RfDefElement> parentScopeLayers = unkVar.getParentScopeLayers();
		if(parentScopeLayers == null || parentScopeLayers.isEmpty()) {
			return null;
		}
		//if no determinant
		if(parentScopeDeterminant == null) {
			return parentScopeLayers.get(0);
		}
		
		
		// Set for any layer that is not an explicit, fully parsed struct layer; only such struct
		// layers are compared by determinant.
		boolean hasNormalScope = false;
		for(RfDefElement defElement : parentScopeLayers) {
			ReparseElement[] reparseStack = defElement instanceof RfStructLayer
				? ((RfStructLayer) defElement).getReparseStack() : null;
			if(defElement instanceof RfStructLayer && reparseStack == null && !((RfStructLayer) defElement).isImplicit()) {
				Determinant determinant = ((RfStructLayer)defElement).getDeterminant();
				if(determinant != null && determinant.contains(parentScopeDeterminant, true)) {
					return defElement;
				}
			} else {
				hasNormalScope = true;
			}
		}
		// With a single non-struct or implicit layer and no determinant match, null is returned;
		// with several layers and no match, the first layer is used.
		if(parentScopeLayers.size() == 1 && hasNormalScope) {
			return null;
		}
		return parentScopeLayers.get(0);
	}

	/**
	 * Searches the identifier backwards, starting at {@code maxOffset} and going down to {@code offset}.
	 * 
	 * @param document
	 * @param identifier
	 *            the searched identifier
	 * @param offset
	 *            the offset at which the backward search stops
	 * @param maxOffset
	 *            the position in document from which the method starts searching backwards
	 * @param falseIfWhitespaces
	 *            if true, the whitespaces on the same line next to the found identifier are skipped
	 * @return the scanner offset where the identifier was found or where the document start was reached,
	 *         {@code offset} if the identifier was not found, or -1 on error
	 */
	public static int findIdentifierEnd(IDocument document, String identifier, int offset, int maxOffset,
		boolean falseIfWhitespaces) {
		// Same as scanIdentifierEnd without whitespace skipping across line breaks.
		return scanIdentifierEnd(document, identifier, offset, maxOffset, falseIfWhitespaces, false);
	}

	/**
	 * Reads characters backwards from maxOffset, counting matched identifier characters from its
	 * last one. Characters outside the default partition of "__e_partitioning" neither advance nor
	 * reset the match. A document without IDocumentExtension3 throws, is logged and gives -1.
	 */
	private static int scanIdentifierEnd(IDocument document, String identifier, int offset, int maxOffset,
		boolean falseIfWhitespaces, boolean skipWhitespaces) {
		try {
			// Non-short-circuit OR on booleans; the result equals a logical OR of both flags.
			boolean skipAnyWhitespaces = falseIfWhitespaces | skipWhitespaces;
			DVTCharacterScanner scanner = new DVTCharacterScanner(
				20, document, Math.max(0, maxOffset), false);
			int currentOffset = 0;
			int ch = -1;
			char prevCh = ' ';
			do {
				ch = scanner.read();
				if (ch == ICharacterScanner.EOF) {
					scanner.unread();
					return scanner.getOffset();
				}
				String contentType = ((IDocumentExtension3) document).getContentType(
					"__e_partitioning", scanner.getOffset(), false); //$NON-NLS-1$

				// ignore matches in comments
				if (contentType.equals(IDocument.DEFAULT_CONTENT_TYPE)) {
					// The first matched character, the identifier's last one, must be a
					// non-identifier character or an identifier character whose right-hand
					// neighbour is not one. For "x = foo;" searching "foo", ';' fails, then
					// 'o','o','f' match.
					if ((char) ch == identifier.charAt(identifier.length() - currentOffset - 1) &&
						(currentOffset != 0 || currentOffset == 0 && Character.isJavaIdentifierPart(ch) &&
							!Character.isJavaIdentifierPart(prevCh) || currentOffset == 0
							&& !Character.isJavaIdentifierPart(ch))) {
						currentOffset++;
					} else {
						currentOffset = 0;
					}

					if (currentOffset == identifier.length()) {
						// After a full match the character to the left is read: an
						// identifier-start character there means a longer word, so the match is
						// dropped; otherwise whitespace is skipped per the flags.
						ch = scanner.read();
						if (Character.isJavaIdentifierStart(identifier.charAt(0))
								&& Character.isJavaIdentifierStart((char) ch) ||
								ch != ICharacterScanner.EOF && Character.isWhitespace((char) ch)
									&& Character.isJavaIdentifierPart(ch)) {
							currentOffset = 0;
						} else {
							//found the searched identifier
							while (skipAnyWhitespaces && Character.isWhitespace((char) ch) &&
									(skipWhitespaces || (char) ch != '\r' && (char) ch != '\n')) {
								ch = scanner.read();
							}
							scanner.unread();
							return scanner.getOffset();
						}
					}
					prevCh = (char) ch;
				}
			} while (scanner.getOffset() > offset);

			// the identifier was not found before reaching offset
			return offset;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return -1;
	}

	/**
	 * Adds the two changes to the composite change after sorting them (ascending) by offset
	 * 
	 * @param masterChange
	 * @param textFileChange1
	 *            any text file change
	 * @param textFileChange2
	 *            any text file change
	 */
	public static void addChangesSorted(CompositeChange masterChange, DVTTextFileChange textFileChange1,
		DVTTextFileChange textFileChange2) {
		// The lower offset is added first; with equal offsets textFileChange2 goes first.
		int offset1 = textFileChange1.getEdit().getOffset();
		int offset2 = textFileChange2.getEdit().getOffset();
		if (offset1 < offset2) {
			masterChange.add(textFileChange1);
			masterChange.add(textFileChange2);
		} else {
			masterChange.add(textFileChange2);
			masterChange.add(textFileChange1);
		}
	}
	
	/**
	 * Searches the identifier backwards, starting at {@code maxOffset} and going down to {@code offset}.
	 * 
	 * @param document
	 * @param identifier
	 *            the searched identifier
	 * @param offset
	 *            the offset at which the backward search stops
	 * @param maxOffset
	 *            the position in document from which the method starts searching backwards
	 * @return true if the identifier is found between offset and maxOffset
	 */
	public static boolean containsIdentifier(IDocument document, String identifier, int offset, int maxOffset) {
		// Uses the same backward matching as scanIdentifierEnd but reports true as soon as all
		// characters match, without checking the character to the left, so "foo" is also found at
		// the end of "xfoo".
		try {
			DVTCharacterScanner scanner = new DVTCharacterScanner(
				20, document, Math.max(0, maxOffset), false);
			int currentOffset = 0;
			int ch = -1;
			char prevCh = ' ';
			do {
				ch = scanner.read();
				if (ch == ICharacterScanner.EOF) {
					scanner.unread();
					return false;
				}
				String contentType = ((IDocumentExtension3) document).getContentType(
					"__e_partitioning", scanner.getOffset(), false); //$NON-NLS-1$

				// ignore matches in comments
				if (contentType.equals(IDocument.DEFAULT_CONTENT_TYPE)) {
					if ((char) ch == identifier.charAt(identifier.length() - currentOffset - 1) &&
						(currentOffset != 0 || currentOffset == 0 && Character.isJavaIdentifierPart(ch) &&
							!Character.isJavaIdentifierPart(prevCh) || currentOffset == 0
							&& !Character.isJavaIdentifierPart(ch))) {
						currentOffset++;
					} else {
						currentOffset = 0;
					}

					if (currentOffset == identifier.length()) {
						return true;
					}
					prevCh = (char) ch;
				}
			} while (scanner.getOffset() > offset);

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return false;
	}

	/**
	 * Re-indents the lines of {@code methodTemplate}: their tabs are expanded using the editor's tab size,
	 * they are shifted based on the expanded length of {@code methodId} and prefixed twice with
	 * {@code lastLine}.
	 * 
	 * @param editor
	 * @param methodTemplate
	 * @param methodId
	 * @param lastLine
	 * @return the corrected version of {@code methodTemplate}
	 */
	public static String adjustIndentation(DVTEditor editor, String methodTemplate, String methodId, String lastLine) {
		// maxLength is the width of methodId after tab expansion; each template line is
		// tab-expanded, passed with that width to stripLeadingWhitespace, then prefixed with
		// lastLine twice. The line index is unused.
		int maxLength = TextUtils.expandTabs(methodId, editor.getTabSize()).length();
		return DVTStringUtil.mapLines(methodTemplate, lineSeparator, (line, i) -> {
			String newLine = TextUtils.expandTabs(line, editor.getTabSize());
			newLine = TextUtils.stripLeadingWhitespace(newLine, maxLength);
			return lastLine + lastLine + newLine;
		});
	}

	/**
	 * Subclass hook used when content-assist proposals are requested; it receives no progress
	 * monitor.
	 */
	protected abstract List<ICompletionProposal> computeContentAssistQuickFixes(IEPluginConfig pCfg, int pErrorCode,
		boolean pFileIsReadOnly, IMarker pMarker, ITextViewer pTextViewer, IRfScopeElement pCurrentElement,
		int pCharStart, Position offsetPosition, String pUnkIdentifier, List<ICompletionProposal> pCompProposals,
		boolean checkCancel);

	/**
	 * Subclass hook for plain quick fixes; it receives the progress monitor for cancellation
	 * checks.
	 */
	protected abstract List<ICompletionProposal> computeQuickFixes(IEPluginConfig pCfg, int pErrorCode,
		boolean pFileIsReadOnly, IMarker pMarker, ITextViewer pTextViewer, IRfScopeElement pCurrentElement,
		int pCharStart, Position offsetPosition, String pUnkIdentifier, List<ICompletionProposal> pCompProposals,
		boolean checkCancel, IProgressMonitor progressMonitor);
}
