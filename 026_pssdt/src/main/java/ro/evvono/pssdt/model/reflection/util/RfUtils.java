/*
 * Static helpers that turn an offset in a PSS editor into a reflection element and its scope,
 * build open-declaration hyperlinks for elements, and fill hover tooltips. A lookup goes from the
 * editor input to its workspace file, then to the project model from RfManager, then to the file
 * definition. That file definition gives the scope at the offset and the identifier under the word
 * that PSSWordFinder finds there. One static cache, keyed by document identity and word region,
 * reuses the last unambiguous result for a short time. Hyperlink creation checks a project
 * feature, maps template-instance members back to their template struct, picks a declaration and
 * wraps a deferred file-open action. Exceptions are logged through DVTLogger and reported as null.
 */
package ro.evvono.pssdt.model.reflection.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.comment.formatter.CommentFormatter;
import ro.evvono.dvt.diagrams.wavedrom.WaveDromManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent.TooltipContent;
import ro.evvono.dvt.utils.CommentUtils;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.pssdt.model.reflection.Determinant;
import ro.evvono.pssdt.model.reflection.IRfScope;
import ro.evvono.pssdt.model.reflection.RfAssociatedType;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfFileDef;
import ro.evvono.pssdt.model.reflection.RfKind;
import ro.evvono.pssdt.model.reflection.RfManager;
import ro.evvono.pssdt.model.reflection.RfMethod;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfPackage;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.RfTemplateInstance;
import ro.evvono.pssdt.model.reflection.RfTemplateStruct;
import ro.evvono.pssdt.ui.editor.PSSWordFinder;
import ro.evvono.pssdt.ui.editor.hyperlink.RfNamedElementActionHyperlink;
import ro.evvono.pssdt.ui.preferences.PrefConst;
import ro.evvono.pssdt.utils.PSSFileUtils;

@SuppressWarnings("unused")
public class RfUtils {

	/**
	 * @param elementAndScope
	 * @param hyperlinkRegion
	 * @return PSS hyperlinks always empty
	 */
	public static List<RfNamedElementActionHyperlink> getEntityAndArchitectureHyperlinks(IProject project,
			RfWNamedElementAndScope elementAndScope,
			IRegion hyperlinkRegion) {
		return Collections.emptyList();
	}

	/**
	 * Builds a link only for RfAssociatedType elements. A null or predefined associated type gives
	 * no link, and the checks in createOpenAction still apply. Any exception is logged and treated
	 * as no link.
	 */
	public static RfNamedElementActionHyperlink getAssociatedTypeHyperlink(IProject project,
			IRfNamedElement namedElement, IRegion hyperlinkRegion, ParserPath fromParserPath) {
		if (!(namedElement instanceof RfAssociatedType)) {
			return null;
		}
		try {
			IRfNamedElement associatedType = ((RfAssociatedType) namedElement).getAssociatedType();
			if (associatedType == null || associatedType.isPredefined()) {
				return null;
			}
			return createOpenAction(associatedType, project, hyperlinkRegion, fromParserPath);
		} catch (Exception x) {
			DVTLogger.INSTANCE.logError(x);
			return null;
		}
	}

	/**
	 * The label part is the element's RfKind name, turned into a spaced title by DVTStringUtil.
	 */
	public static String getAssociatedTypeHyperlinkLabelPart(IRfNamedElement element) {
		RfKind kind = RfKind.of(element);
		return DVTStringUtil.toSpacedTitle(kind.getName());
	}

	/**
	 * Returns the empty string for every element, design element or not.
	 */
	public static String getCrossLanguageHyperlinkLabelPart(IRfNamedElement element) {
		if (!(element instanceof IRfDesignElement)) {
			return ""; //$NON-NLS-1$
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * Returns an empty list whatever the editor, document or offset.
	 */
	public static List<RfNamedElementActionHyperlink> getPossibleEntitiesAndArchitecturesHyperlinks(
			ITextEditor editor, IProject project, IDocument document, int offset) {
		return Collections.emptyList();
	}

	/**
	 * Resolves the element under the offset and drops missing or predefined elements. It then
	 * links the element, using the word region at the offset as the hyperlink region, and attaches
	 * the scope found at that offset.
	 */
	public static RfNamedElementActionHyperlink getCustomRfNamedElementActionHyperlink(ITextEditor editor,
			IProject project,
			IDocument document, int offset, ParserPath fromParserPath) {
		try {
			RfWNamedElementAndScope elementAndScope = getRfElement(editor, document, offset);
			if (elementAndScope == null) {
				return null;
			}

			IRfNamedElement element = elementAndScope.getIRfNamedElement();
			if (element == null || element.isPredefined()) {
				return null;
			}

			IRfScope scope = elementAndScope.getScope();
			IRegion hyperlinkRegion = PSSWordFinder.getDefault().getWordAtOffset(document, offset);

			RfNamedElementActionHyperlink hyperlinkAction = getRfNamedElementActionHyperlink(project, element, scope,
					hyperlinkRegion, fromParserPath);
			if (hyperlinkAction != null) {
				return hyperlinkAction;
			}
			return null;
		} catch (Exception x) {
			DVTLogger.INSTANCE.logError(x);
			return null;
		}
	}

	/**
	 * Delegates to createOpenAction with the preference-driven declaration choice, then stores the
	 * given scope on the hyperlink. A null from createOpenAction is passed through unchanged.
	 */
	public static RfNamedElementActionHyperlink getRfNamedElementActionHyperlink(IProject project, IRfNamedElement namedElement,
			IRfScope elementScope,
			IRegion hyperlinkRegion, ParserPath fromParserPath) {
		try {
			RfNamedElementActionHyperlink hyperlink = createOpenAction(namedElement, project, hyperlinkRegion,
					fromParserPath);
			if (hyperlink == null) {
				return null;
			}
			hyperlink.setScope(elementScope);
			return hyperlink;
		} catch (Exception x) {
			DVTLogger.INSTANCE.logError(x);
			return null;
		}
	}

	/**
	 * Maps the editor input to a workspace file through the IFile adapter. Input that does not
	 * adapt to a file gives null, as does a null editor or document.
	 */
	public static RfWNamedElementAndScope getRfElement(ITextEditor textEditor, IDocument document, int offset) {
		try {
			if (textEditor == null) {
				return null;
			}
			if (document == null) {
				return null;
			}
			IEditorInput editorInput = textEditor.getEditorInput();
			if (editorInput == null) {
				return null;
			}
			IFile file = editorInput.getAdapter(IFile.class);
			if (file == null) {
				return null;
			}
			return getRfElement(file, document, offset);
		} catch (Exception x) {
			DVTLogger.INSTANCE.logError(x);
			return null;
		}
	}

	/**
	 * Same editor-to-file steps as getRfElement, but returns the whole candidate list instead of
	 * its first entry.
	 */
	public static List<RfWNamedElementAndScope> getRfElements(ITextEditor textEditor, IDocument document, int offset) {
		try {
			if (textEditor == null) {
				return null;
			}
			if (document == null) {
				return null;
			}
			IEditorInput editorInput = textEditor.getEditorInput();
			if (editorInput == null) {
				return null;
			}
			IFile file = editorInput.getAdapter(IFile.class);
			if (file == null) {
				return null;
			}
			return getRfElements(file, document, offset);
		} catch (Exception x) {
			DVTLogger.INSTANCE.logError(x);
			return null;
		}
	}

	/*
	 * Caches the last found element for a region, so that repeated lookups
	 * of the same region within 200 ms are answered without recomputation.
	 */
	private static class RfElementCache {
		/**
		 * Document the cached entry belongs to, compared by identity.
		 */
		private IDocument fDocument;
		private RfWNamedElementAndScope fCachedElement;
		private IRegion fCachedRegion;
		/**
		 * Time of the last store or lookup, in milliseconds from System.currentTimeMillis.
		 */
		private long fTimestamp;

		/**
		 * Switching to a different document object drops the cached entry, so a region from one
		 * document never matches another. Passing the same document keeps the entry.
		 */
		public void setDocument(IDocument document) {
			if (document == fDocument) {
				return;
			} else {
				fDocument = document;
				fCachedRegion = null;
				fCachedElement = null;
				fTimestamp = 0;
			}
		}

		/**
		 * Misses on a null or empty region, on an empty cache, or on a region not equal to the
		 * stored one.
		 */
		public RfWNamedElementAndScope getCacheElement(IRegion region) {
			try {
				if (region == null) {
					return null;
				} else if (fCachedRegion == null) {
					return null;
				} else if (fCachedElement == null) {
					return null;
				} else if (region.getLength() == 0) {
					return null;
				} else if (!region.equals(fCachedRegion)) {
					return null;
				}
				// The timestamp is refreshed before the age check, so the window runs from the
				// last lookup or store, and a stale miss also refreshes it. For example, a store
				// at t=0 followed by lookups at 150 and 300 gives two hits, since each lookup is
				// within 200 ms of the previous one.
				long oldTimestamp = fTimestamp;
				fTimestamp = System.currentTimeMillis();
				if (fTimestamp - oldTimestamp > 200) {
					return null;
				}
				// Returns a fresh copy, so callers never hold the cached pair itself.
				return new RfWNamedElementAndScope(fCachedElement);

			} catch (Exception e) {
				return null;
			}
		}

		public void putCacheElement(IRegion region, RfWNamedElementAndScope element) {
			// Stores a copy of the pair together with the current time.
			fCachedElement = new RfWNamedElementAndScope(element);
			fCachedRegion = region;
			fTimestamp = System.currentTimeMillis();
		}
	}

	/**
	 * Single cache shared by every lookup made through this class.
	 */
	private static RfElementCache fRfElementCache = new RfElementCache();

	public static void clearCaches() {
		// Replaces the cache object, which drops the cached pair and its document reference.
		fRfElementCache = new RfElementCache();
	}

	/**
	 * Returns the first candidate and caches it only when it is the sole candidate and the offset
	 * lies on a non-empty word.
	 */
	public static RfWNamedElementAndScope getRfElement(IFile file, IDocument document, int offset) {
		try {
			List<RfWNamedElementAndScope> elements = internalComputeElements(file, document, offset);

			if (elements == null || elements.isEmpty()) {
				return null;
			}

			IRegion region = PSSWordFinder.getDefault().getWordAtOffset(document, offset);
			// With no word region there is nothing to key the cache on, so the first candidate is
			// returned uncached.
			if (region == null || region.getLength() == 0) {
				return elements.get(0);
			}

			RfWNamedElementAndScope element = elements.get(0);

			// only a single, unambiguous result is cached
			if (elements.size() == 1) {
				fRfElementCache.putCacheElement(region, element);
			}
			return element;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * The offset may equal the document length, so the position after the last character can still
	 * be looked up. With length 100, offset 100 passes and offset 101 gives null.
	 */
	private static List<RfWNamedElementAndScope> internalComputeElements(IFile file, IDocument document, int offset) {
		try {
			if (file == null) {
				return null;
			} else if (document == null) {
				return null;
			} else if (offset < 0 || offset > document.getLength()) {
				return null;
			}
			RfProject rfProject = RfManager.getInstance().getRfProject(file.getProject());

			if (rfProject == null) {
				return null;
			}
			RfFileDef rfFileDef = rfProject.getFile(file);

			if (rfFileDef == null) {
				return null;
			}

			// The scope is taken at the original offset, before any '$' adjustment, and is paired
			// with the result even when no identifier matches.
			IRfScope rfScope = rfFileDef.getScope(offset);

			IRegion region = PSSWordFinder.getDefault().getWordAtOffset(document, offset);
			// Resets the cache first when the document object differs from the cached one, so a
			// hit below can only come from the same document and word region.
			fRfElementCache.setDocument(document);
			RfWNamedElementAndScope cachedElement = fRfElementCache.getCacheElement(region);
			if (cachedElement != null) {
				// A cache hit skips both the text read and the identifier search.
				return Arrays.asList(cachedElement);
			}

			String text = document.get(region.getOffset(), region.getLength());

			// a trailing '$' is not part of the identifier
			if (text.endsWith("$")) { //$NON-NLS-1$
				text = text.substring(0, text.length() - 1);
				// The offset is shifted back by one together with the shortened text before the
				// identifier search.
				offset = offset - 1;
			}

			RfFileDef.IdentifierPosition candidate = rfFileDef.getIdentifier(text, offset);

			if (candidate == null) {
				// No identifier at this position still yields a one-item list holding a null
				// element and the scope. getCustomRfNamedElementActionHyperlink turns that null
				// element into no link.
				return Collections.singletonList(new RfWNamedElementAndScope(null, rfScope));
			}
			return Collections.singletonList(new RfWNamedElementAndScope(candidate.getNamedElement(), rfScope));
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * Turns an empty candidate list into null, so callers only have to test for null.
	 */
	public static List<RfWNamedElementAndScope> getRfElements(IFile file, IDocument document, int offset) {
		List<RfWNamedElementAndScope> elements = internalComputeElements(file, document, offset);

		if (elements == null || elements.isEmpty()) {
			return null;
		}
		return elements;
	}

	/**
	 * Follows the same editor-to-model path as the element lookup, stopping at the scope for the
	 * offset without reading the word.
	 */
	public static IRfScope getRfScope(ITextEditor textEditor, IDocument document, int offset) {
		try {
			if (textEditor == null) {
				return null;
			}
			if (document == null) {
				return null;
			}
			IEditorInput editorInput = textEditor.getEditorInput();
			if (editorInput == null) {
				return null;
			}
			IFile file = editorInput.getAdapter(IFile.class);
			if (file == null) {
				return null;
			}
			RfProject rfProject = RfManager.getInstance().getRfProject(file.getProject());

			if (rfProject == null) {
				return null;
			}
			RfFileDef rfFileDef = rfProject.getFile(file);
			if (rfFileDef == null) {
				return null;
			}
			return rfFileDef.getScope(offset);
		} catch (Exception x) {
			DVTLogger.INSTANCE.logError(x);
			return null;
		}
	}

	/**
	 * Whether methods jump to an alternative declaration comes from the preference, read again on
	 * each call.
	 */
	public static RfNamedElementActionHyperlink createOpenAction(IRfNamedElement namedElement, IProject project,
			IRegion hyperlinkRegion,
			ParserPath fromParserPath) {
		boolean firstImplementation = PrefConst.getJumpToDefinitionFunctionLayerAndSkipPrototype();
		return createOpenAction(namedElement, project, hyperlinkRegion, firstImplementation, fromParserPath);
	}

	/**
	 * Returns null when the project feature check fails, for a null or predefined element, or when
	 * no declaration or declaring file exists.
	 */
	public static RfNamedElementActionHyperlink createOpenAction(IRfNamedElement namedElement, IProject project,
			IRegion hyperlinkRegion,
			boolean firstImpl, ParserPath fromParserPath) {
		if (!DVTPlugin.getInstance().collect().isFeatureEnabled(project, "F707373")) { // NON-NLS-1$
			return null;
		}
		if ((namedElement == null) || namedElement.isPredefined()) {
			return null;
		}
		IRfNamedElement element = namedElement;
		// members of template instances resolve to the matching member of the template struct
		while (element != null && element.getEnclosingScope() instanceof RfTemplateInstance) {
			// Each pass looks the member up in the template struct by its class and name, under a
			// determinant extended with the struct's package name. The loop repeats if the member
			// found is itself inside a template instance.
			RfTemplateStruct templateStruct = ((RfTemplateInstance) element.getEnclosingScope()).getTemplateStruct();
			Determinant determinant = Determinant.extend(RfPackage.MAIN_DETERMINANT, templateStruct.getPackageName());
			element = templateStruct.getLocalMember(determinant, Collections.singleton(element.getClass()),
					element.getName(), false, null);
		}
		// A failed lookup in the template struct falls back to the element first given.
		if (element == null) {
			element = namedElement;
		}
		IRfDefElement declaration = element.getDeclaration();
		if (declaration == null) {
			return null;
		}
		// With the preference on and more than one declaration for a method, the loop keeps the
		// last declaration whose isIs() is false. If every declaration has isIs() true, the
		// default declaration stays.
		if (element instanceof RfMethod && firstImpl) {
			Collection<? extends IRfDefElement> declarations = element.getDeclarations();
			if (declarations != null && declarations.size() > 1) {
				for (IRfDefElement alternative : declarations) {
					if (((RfDefElement) alternative).isIs()) {
						continue;
					}
					declaration = alternative;
				}
			}
		}
		IRfFileDef rfFileDef = declaration.getDefFile();
		if (rfFileDef == null) {
			return null;
		}
		final ParserPath toParserPath = rfFileDef.getParserPath();
		// This start offset is compared with the hyperlink region below, with both bounds
		// inclusive: a region at offset 40 with length 5 matches declaration offsets 40 to 45.
		int offset = declaration.getStartOffset();
		// When linking from the declaration itself, in the same parsed file, and the element is a
		// template instance, the link is redirected to its template struct.
		if (fromParserPath != null && hyperlinkRegion.getOffset() <= offset && offset <= hyperlinkRegion.getOffset() + hyperlinkRegion.getLength() && toParserPath.equals(fromParserPath)
				&& element instanceof RfTemplateInstance) {
			// The recursion runs the full check sequence again for the template struct, including
			// the feature check and template resolution.
			return createOpenAction(((RfTemplateInstance) element).getTemplateStruct(), project, hyperlinkRegion,
					fromParserPath);
		}
		// Line, path and element are captured now, but the file opens only when the action runs,
		// at the declaration's start line with the element name passed along.
		final int line = declaration.getStartLine();
		final IRfNamedElement elementFinal = element;
		IAction action = new Action() {
			@Override
			public void run() {
				PSSFileUtils.getInstance().openFile(project, toParserPath.path, line, elementFinal.getName());
			}
		};
		return new RfNamedElementActionHyperlink(project, elementFinal, hyperlinkRegion, action);
	}

	/**
	 * Creates a hyperlink that opens the file of the given definition at its start line.
	 * 
	 * @param defElement
	 * @param project
	 * @param region
	 *            hyperlink region
	 * @return the hyperlink, or null if it cannot be created
	 */
	public static RfNamedElementActionHyperlink createOpenAction(RfDefElement defElement, IProject project, IRegion region) {
		if (!DVTPlugin.getInstance().collect().isFeatureEnabled(project, "F707373")) { // NON-NLS-1$
			return null;
		}
		if (defElement == null) {
			return null;
		}
		RfFileDef rfFileDef = defElement.getDefFile();
		if (rfFileDef == null) {
			return null;
		}
		final ParserPath parserPath = rfFileDef.getParserPath();
		final int line = defElement.getStartLine();
		IAction action = new Action() {
			@Override
			public void run() {
				PSSFileUtils.getInstance().openFile(project, parserPath.path, line, defElement.getName());
			}
		};
		// The link carries the definition's named element, not the definition itself.
		return new RfNamedElementActionHyperlink(project, defElement.getNamedElement(), region, action);
	}

	/**
	 * Creates a hyperlink with the given text that opens the file of the given definition at its start line.
	 * 
	 * @param defElement
	 * @param project
	 * @param region
	 *            hyperlink region
	 * @param hyperlinkText
	 * @return the hyperlink, or null if it cannot be created
	 */
	public static RfNamedElementActionHyperlink createOpenAction(RfDefElement defElement,
			IProject project,
			IRegion region, String hyperlinkText) {
		if (!DVTPlugin.getInstance().collect().isFeatureEnabled(project, "F707373")) { // NON-NLS-1$
			return null;
		}
		if (defElement == null) {
			return null;
		}
		RfFileDef rfFileDef = defElement.getDefFile();
		if (rfFileDef == null) {
			return null;
		}
		final ParserPath parserPath = rfFileDef.getParserPath();
		final int line = defElement.getStartLine();
		IAction action = new Action() {
			@Override
			public void run() {
				PSSFileUtils.getInstance().openFile(project, parserPath.path, line, defElement.getName());
			}
		};
		return new RfNamedElementActionHyperlink(project, defElement.getNamedElement(), region, action, hyperlinkText);
	}

	/**
	 * Reads the partition at the offset under the PSS partitioning, without preferring open
	 * partitions. A negative offset gives null, and a document without IDocumentExtension3 fails
	 * the cast, which is logged and also gives null.
	 */
	public static ITypedRegion getTypedRegion(IDocument document, int offset) {
		try {
			if (offset < 0) {
				return null;
			}
			IDocumentExtension3 extension3 = (IDocumentExtension3) document;
			return extension3.getPartition("__pss_partitioning", offset, false); //$NON-NLS-1$
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * Fills the signature and comment parts of the tooltip, and the preference part in the
	 * formatted branch. A null candidate or signature leaves the tooltip untouched.
	 */
	public static void getTooltipFormattedText(IRfNamedElement candidate, ITextEditor textEditor,
			DVTTooltipContent tooltipContent) {
		if (candidate == null) {
			return;
		}
		String signature = candidate.getSignature();
		if (signature == null) {
			return;
		}

		// The formatted branch applies only to RfNamedElement candidates that belong to a project
		// while the old verbatim mode is off. All other candidates get the plain escaped comment.
		if (candidate instanceof RfNamedElement && candidate.getRfProject() != null && !CommentUtils.getInstance().isOldVerbatim()) {
			IFile editorFile = getFile(textEditor);
			// Requires the editor to be backed by a workspace file; otherwise no content is set at
			// all.
			if (editorFile == null) {
				return;
			}

			// Takes the raw untrimmed comment with "\n\n" as argument and falls back to the
			// processed comment when that is empty.
			String tooltipComment = candidate.getRawUntrimmedComment("\n\n"); //$NON-NLS-1$
			if (tooltipComment.isEmpty()) {
				tooltipComment = candidate.getComment();
			}

			// WaveDrom descriptions are expanded before formatting, so the formatter sees the
			// expanded text.
			tooltipComment = WaveDromManager.getInstance().expandDescriptions(tooltipComment);

			final DVTPair<String, String> tooltipPair = RfUtils.getSpecadorFormatting((RfNamedElement) candidate,
					tooltipComment, candidate.getRfProject().getProject(), textEditor);
			tooltipComment = tooltipPair.getKey();

			// The formatted comment goes into the tooltip unescaped, while the signature is
			// partially HTML-escaped and set in bold.
			tooltipContent.setContent(TooltipContent.SIGNATURE, "<b>" + LSUtils.INSTANCE.partiallyEscapeHTML(signature) + "</b>");
			tooltipContent.setContent(TooltipContent.COMMENT, tooltipComment);
			tooltipContent.setContent(TooltipContent.PREFERENCE, tooltipPair.getValue());
		} else {
			String tooltipComment = candidate.getComment();
			// A "<br>" separates the comment from the signature only when a comment exists, so an
			// empty comment adds nothing.
			String commentDelim = tooltipComment.isEmpty() ? "" : "<br>";

			tooltipContent.setContent(TooltipContent.SIGNATURE, "<b>" + LSUtils.INSTANCE.partiallyEscapeHTML(signature) + "</b>");
			tooltipContent.setContent(TooltipContent.COMMENT, commentDelim + LSUtils.INSTANCE.partiallyEscapeHTML(tooltipComment));
		}
	}

	/**
	 * @param element
	 * @param comment
	 * @param project
	 * @param activeEditor
	 * @return DVTPair.key is the new comment, DVTPair.value is the new preference
	 */
	public static DVTPair<String, String> getSpecadorFormatting(RfNamedElement element, String comment, IProject project,
			ITextEditor activeEditor) {
		// Any null input or an empty comment gives a pair of two empty strings rather than null,
		// so callers can read the key and value directly.
		if (element == null || comment == null || project == null || comment.isEmpty()) {
			return new DVTPair<>("", "");
		}
		return CommentFormatter.INSTANCE.format(comment, element, activeEditor);
	}

	/**
	 * Same adapter steps as getRfElement, but without exception handling or the document check.
	 */
	private static IFile getFile(ITextEditor textEditor) {
		if (textEditor == null) {
			return null;
		}
		IEditorInput editorInput = textEditor.getEditorInput();
		if (editorInput == null) {
			return null;
		}
		return editorInput.getAdapter(IFile.class);
	}
}
