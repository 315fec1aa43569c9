/*
 * Resolves the model element under an editor offset and turns it into hyperlinks, scopes,
 * partitions and tooltip text for MSDL editors. Editor-based entry points adapt the editor input
 * to a workspace file. internalComputeElements then finds the project model, the file definition,
 * the scope at the offset and the identifier there, possibly replacing a field by its scenario or
 * modifier type. One shared static cache keeps the last resolved element for a document word
 * region for a short time; getRfElement fills it and internalComputeElements consults it before
 * searching. The createOpenAction overloads build the actions that open declarations, and the
 * lookup methods log exceptions and report them as null.
 */
package ro.evvono.msdldt.model.reflection.util;

import java.util.Arrays;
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
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.msdldt.model.reflection.IRfScope;
import ro.evvono.msdldt.model.reflection.RfAssociatedType;
import ro.evvono.msdldt.model.reflection.RfDefElement;
import ro.evvono.msdldt.model.reflection.RfField;
import ro.evvono.msdldt.model.reflection.RfFileDef;
import ro.evvono.msdldt.model.reflection.RfKind;
import ro.evvono.msdldt.model.reflection.RfManager;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.RfStruct;
import ro.evvono.msdldt.model.reflection.StructKind;
import ro.evvono.msdldt.ui.editor.MSDLWordFinder;
import ro.evvono.msdldt.ui.editor.hyperlink.RfNamedElementActionHyperlink;
import ro.evvono.msdldt.utils.MSDLFileUtils;

public class RfUtils {

	/**
	 * Not supported for MSDL.
	 * 
	 * @param project
	 * @param namedElementAndScope
	 * @param hyperlinkRegion
	 * @return always an empty list
	 */
	public static List<RfNamedElementActionHyperlink> getEntityAndArchitectureHyperlinks(final IProject project, RfWNamedElementAndScope namedElementAndScope, IRegion hyperlinkRegion) {
		return Collections.emptyList();
	}

	/**
	 * @param project
	 * @param namedElement
	 * @param hyperlinkRegion
	 * @return a hyperlink to the associated type of <b>namedElement</b> or <code>null</code>
	 */
	public static RfNamedElementActionHyperlink getAssociatedTypeHyperlink(final IProject project, final IRfNamedElement namedElement, final IRegion hyperlinkRegion) {

		// Only elements that carry an associated type can link to one, and a predefined associated
		// type gets no link.
		if (!(namedElement instanceof RfAssociatedType))
			return null;

		try {
			IRfNamedElement associatedType = ((RfAssociatedType) namedElement).getAssociatedType();
			if (associatedType != null && !associatedType.isPredefined())
				return createOpenAction(associatedType, project, hyperlinkRegion);
		} catch (Exception x) {
			DVTLogger.INSTANCE.logError(x);
		}

		return null;
	}

	/**
	 * @param namedElement
	 * @return the title-cased kind name of the element
	 */
	public static String getAssociatedTypeHyperlinkLabelPart(final IRfNamedElement namedElement) {
		RfKind kind = RfKind.of(namedElement);
		return DVTStringUtil.toSpacedTitle(kind.getName());
	}

	/**
	 * @return always an empty string for MSDL
	 */
	public static String getCrossLanguageHyperlinkLabelPart(final IRfNamedElement namedElement) {
		// Both branches return the empty string, so the result does not depend on the element.
		if (!(namedElement instanceof IRfDesignElement)) {
			return "";
		}

		return "";
	}

	/**
	 * Not supported for MSDL.
	 *  
	 * @param editor
	 * @param project
	 * @param document
	 * @param offset
	 * @return always an empty list
	 */
	public static List<RfNamedElementActionHyperlink> getPossibleEntitiesAndArchitecturesHyperlinks(final ITextEditor editor, final IProject project, final IDocument document, int offset) {
		return Collections.emptyList();
	}

	/**
	 * The main function that returns an {@link RfNamedElementActionHyperlink}
	 * action (hyperlink) given an offset and a project.
	 * Called to retrieve a link to the underlying element model.
	 * 
	 * @param editor
	 * @param project
	 * @param document
	 * @param offset the an offset into <b>document</b>
	 * @return element hyperlink  (or <code>null</code> in case there is none)
	 */
	public static RfNamedElementActionHyperlink getCustomRfNamedElementActionHyperlink(final ITextEditor editor, final IProject project, final IDocument document, int offset) {
		// Steps: resolve the element and scope at the offset, reject a missing or predefined
		// element, then limit the highlight to the word region and build the link with the scope
		// attached. Any exception is logged and yields null.
		try {
			RfWNamedElementAndScope namedElementAndScope = getRfElement(editor, document, offset);
			if (namedElementAndScope == null || namedElementAndScope.getIRfNamedElement() == null || namedElementAndScope.getIRfNamedElement().isPredefined()) {
				return null;
			}
			IRfNamedElement namedElement = namedElementAndScope.getIRfNamedElement();
			IRfScope elementScope = namedElementAndScope.getScope();

			// highlight only the identifier
			IRegion hyperlinkRegion = MSDLWordFinder.getInstance().findWordRegion(document, offset);

			RfNamedElementActionHyperlink hyperlinkAction = getRfNamedElementActionHyperlink(project, namedElement, elementScope, hyperlinkRegion);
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
	 * Given a <b>namedElement</b>, return an {@link RfNamedElementActionHyperlink} which would act as a 
	 * link to the <b>namedElement</b>.
	 * 
	 * @param project
	 * @param namedElement
	 * @param elementScope
	 * @param hyperlinkRegion the region
	 * @return
	 */
	public static RfNamedElementActionHyperlink getRfNamedElementActionHyperlink(final IProject project, final IRfNamedElement namedElement, final IRfScope elementScope, final IRegion hyperlinkRegion) {
		try {
			// createOpenAction returns null when the feature is off, the element is predefined, or
			// its declaration or file is missing. The scope is set only on a hyperlink that was
			// actually created.
			RfNamedElementActionHyperlink hyperlinkAction = createOpenAction(namedElement, project, hyperlinkRegion);
			if (hyperlinkAction == null) {
				return null;
			}
			hyperlinkAction.setScope(elementScope);
			return hyperlinkAction;

		} catch (Exception x) {
			DVTLogger.INSTANCE.logError(x);
			return null;
		}
	}

	public static RfWNamedElementAndScope getRfElement(final ITextEditor textEditor, final IDocument document, int offset) {
		try {

			// Each guard returns null early, so callers get the same null for an editor without a
			// usable input as for an element that cannot be resolved.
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

			// Only inputs that adapt to a workspace IFile can be looked up in the project model.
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

	public static List<RfWNamedElementAndScope> getRfElements(final ITextEditor textEditor, final IDocument document, int offset) {
		try {

			// Uses the same guard sequence as getRfElement but delegates to the list variant,
			// which never stores its result in the cache.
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

	/**
	 * Remembers the last resolved element for a region of a document;
	 * an entry is valid for 200 ms after its last use.
	 */
	private static class RfElementCache {

		/**
		 * The document the cached entry belongs to; it is compared by identity, so any other
		 * document instance resets the entry.
		 */
		private IDocument fDocument;

		private RfWNamedElementAndScope fCachedElement;

		private IRegion fCachedRegion;

		/**
		 * Time in milliseconds of the last put, or of the last lookup that reached the age check.
		 */
		private long fTimestamp;

		/**
		 * Runs before each lookup so an entry from another document is never returned; passing the
		 * same document keeps the entry.
		 */
		public void setDocument(IDocument document) {
			if (document == fDocument)
				return;
			fDocument = document;
			fCachedRegion = null;
			fCachedElement = null;
			fTimestamp = 0;
		}

		public RfWNamedElementAndScope getCacheElement(IRegion region) {
			try {
				if (region == null || fCachedRegion == null)
					return null;

				if (fCachedElement == null)
					return null;

				// An empty region never hits, even if an empty region was stored.
				if (region.getLength() == 0)
					return null;

				if (!region.equals(fCachedRegion))
					return null;

				// The timestamp is refreshed before the age test, so each lookup that gets this
				// far extends the window. Example: a put at 1000 ms and a lookup at 1150 hit (150
				// <= 200) and move the stamp to 1150. A lookup at 1400 then misses (250 > 200) yet
				// moves the stamp to 1400, so a lookup at 1500 hits again.
				long oldTimestamp = fTimestamp;
				fTimestamp = System.currentTimeMillis();

				if ((fTimestamp - oldTimestamp) > 200)
					return null;

				// A fresh wrapper is returned so callers never hold the cached wrapper itself; the
				// element and scope references are shared.
				return new RfWNamedElementAndScope(fCachedElement);
			} catch (Exception e) {
				return null;
			}
		}

		public void putCacheElement(IRegion region, RfWNamedElementAndScope element) {
			// The entry is stored as a wrapper copy for the same reason, and the region is kept as
			// given and compared with equals on lookup.
			fCachedElement = new RfWNamedElementAndScope(element);
			fCachedRegion = region;
			fTimestamp = System.currentTimeMillis();
		}
	};

	/**
	 * Static, so all callers share one entry; clearCaches swaps in a new instance, which also
	 * drops the remembered document.
	 */
	private static RfElementCache fRfElementCache = new RfElementCache();

	/**
	 * Releases cached resources
	 */
	public static void clearCaches() {
		fRfElementCache = new RfElementCache();
	}

	public static RfWNamedElementAndScope getRfElement(final IFile file, final IDocument document, int offset) {
		try {
			List<RfWNamedElementAndScope> result = internalComputeElements(file, document, offset);
			if (result == null || result.isEmpty())
				return null;
			// A result needs a non-empty word region at the offset, and only a single-element
			// result is cached, keyed by that region.
			IRegion hoverRegion = MSDLWordFinder.getInstance().findWordRegion(document, offset);
			if (hoverRegion == null || hoverRegion.getLength() == 0)
				return null;
			RfWNamedElementAndScope ret = result.get(0);
			if (result.size() == 1)
				fRfElementCache.putCacheElement(hoverRegion, ret);
			return ret;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	private static List<RfWNamedElementAndScope> internalComputeElements(final IFile file, final IDocument document, int offset) {
		try {
			// The offset may equal the document length, which places it just after the last
			// character.
			if (file == null || document == null || offset < 0 || offset > document.getLength()) {
				return null;
			}

			RfProject rfProject = RfManager.getInstance().getRfProject(file.getProject());
			if (rfProject == null) {
				return null;
			}

			RfFileDef rfFile = rfProject.getFile(file);
			if (rfFile == null) {
				return null;
			}

			// The scope is taken at the original offset, before a trailing '$' moves the offset.
			IRfScope rfScope = rfFile.findElementAt(offset);

			// search for the current region
			IRegion region = MSDLWordFinder.getInstance().findWordRegion(document, offset);
			// setDocument must run before the lookup so that an entry from a previously used
			// document is discarded.
			fRfElementCache.setDocument(document);
			RfWNamedElementAndScope cachedElement = fRfElementCache.getCacheElement(region);
			if (cachedElement != null) {
				// A hit skips identifier resolution and returns the cached element together with
				// its cached scope, not rfScope.
				return Arrays.asList(new RfWNamedElementAndScope[] {cachedElement});
			}

			// drop a trailing '$' from the identifier
			String regionText = document.get(region.getOffset(), region.getLength());
			// Example: region text "abc$" becomes "abc" and the offset moves back by one, so the
			// search uses the name without the sign.
			if (regionText.endsWith("$")) {
				regionText = regionText.substring(0, regionText.length() - 1);
				--offset;
			}
			// If no identifier with this text is found at the offset, there is no result.
			RfFileDef.IdentifierPosition idPos = rfFile.findIdentifier(regionText, offset);
			if (idPos == null) {
				return null;
			}
			RfNamedElement entry = idPos.getNamedElement3();
			// a field not referenced through a plain identifier resolves to its scenario or modifier type
			if (idPos.getAst() != null && idPos.getAst().getType() != 144 && entry instanceof RfField) {
				// Only scenario and modifier structs replace the field; other struct kinds,
				// non-struct types and a null associated type leave the field as the result.
				RfNamedElement specificType = ((RfField)entry).getAssociatedType();
				if (specificType instanceof RfStruct) {
					if (((RfStruct)specificType).getStructKind() == StructKind.SCENARIO) {
						entry = specificType;
					}
					else if (((RfStruct)specificType).getStructKind() == StructKind.MODIFIER) {
						entry = specificType;
					}
				}
			}

			// The result pairs the chosen element with the scope found at the offset.
			return Collections.singletonList(new RfWNamedElementAndScope(entry, rfScope));
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * Similar to {@link #getRfElement(IFile, IDocument, int)} but returns all the computed elements
	 * (each with its scope), or <code>null</code> if there are none.
	 * 
	 * @param file
	 * @param document
	 * @param offset
	 * @return
	 */
	public static List<RfWNamedElementAndScope> getRfElements(final IFile file, final IDocument document, int offset) {
		List<RfWNamedElementAndScope> res = internalComputeElements(file, document, offset);
		// An empty list is turned into null, so callers need to check only for null.
		return res != null && !res.isEmpty() ? res : null;
	}

	public static IRfScope getRfScope(final ITextEditor textEditor, final IDocument document, int offset) {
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

			// Follows the same resolution chain as internalComputeElements up to the scope lookup,
			// without the word region, the identifier search or the cache.
			RfProject rfProject = RfManager.getInstance().getRfProject(file.getProject());
			if (rfProject == null) {
				return null;
			}

			RfFileDef rfFile = rfProject.getFile(file);
			if (rfFile == null) {
				return null;
			}

			return rfFile.findElementAt(offset);

		} catch (Exception x) {
			DVTLogger.INSTANCE.logError(x);
			return null;
		}
	}

	/**
	 * @param namedElement
	 * @param project
	 * @param region 
	 * @return a hyperlink that opens the declaration of <b>namedElement</b>, or <code>null</code>
	 */
	public static RfNamedElementActionHyperlink createOpenAction(final IRfNamedElement namedElement, final IProject project, IRegion region) {

		// A hyperlink is produced only when the platform reports this feature as enabled for the
		// project; otherwise callers get null, as if there were no target.
		if (!DVTPlugin.getInstance().collect().isFeatureEnabled(project, "F73646C")) {
			return null;
		}
		if (namedElement == null || namedElement.isPredefined()) {
			return null;

		}

		IRfDefElement defElement = namedElement.getDeclaration();
		if (defElement == null) {
			return null;
		}

		IRfFileDef rfDef = defElement.getDefFile();
		if (rfDef == null) {
			return null;
		}

		// The path and start line are read now and captured by the action, so running it later
		// opens the location known when the hyperlink was built. The element's name is read only
		// when the action runs.
		final ParserPath ph = rfDef.getParserPath();
		final int targetLine = defElement.getStartLine();

		IAction action = new Action() {
			public void run() {
				MSDLFileUtils.getInstance().openFile(project, ph.path, targetLine, namedElement.getName());
			}
		};
		return new RfNamedElementActionHyperlink(project, namedElement, region, action);
	}

	/**
	 * @param defElement
	 * @param project
	 * @param region 
	 * @return a hyperlink that opens <b>defElement</b>, or <code>null</code>
	 */
	public static RfNamedElementActionHyperlink createOpenAction(final RfDefElement defElement, final IProject project, IRegion region) {

		if (!DVTPlugin.getInstance().collect().isFeatureEnabled(project, "F73646C")) {
			return null;
		}
		if (defElement == null) {
			return null;
		}

		RfFileDef rfDef = defElement.getFileDefinition();
		if (rfDef == null) {
			return null;
		}

		final ParserPath ph = rfDef.getParserPath();
		final int targetLine = defElement.getStartLine();

		IAction action = new Action() {
			public void run() {
				MSDLFileUtils.getInstance().openFile(project, ph.path, targetLine, defElement.getName());
			}
		};
		// Unlike the other overload, the hyperlink's element is the scope owner of the definition,
		// while the name passed to openFile comes from the definition itself.
		return new RfNamedElementActionHyperlink(project, defElement.getScopeOwner(), region, action);
	}

	public static ITypedRegion getTypedRegion(final IDocument document, int offset) {
		try {
			if (offset < 0)
				return null;
			// A document that does not implement IDocumentExtension3 makes the cast fail, and the
			// exception is logged before null is returned. The false argument means open
			// partitions are not preferred at a boundary.
			IDocumentExtension3 extension = (IDocumentExtension3) document;
			return extension.getPartition("__msdl_partitioning", offset, false);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}

	/**
	 * Fills <b>tooltipContent</b> with the MSDL tooltip (signature and comment) of an element.
	 *
	 * @param candidate
	 * @param tooltipContent
	 */
	public static void getTooltipFormattedText(IRfNamedElement candidate, DVTTooltipContent tooltipContent) {
		if (candidate == null) {
			return;
		}

		String signature = candidate.getSignature();

		// Nothing is filled when there is no signature, so the comment appears only together with
		// a signature. Both parts are HTML-escaped, with the signature in bold and the comment
		// after a line break.
		if (signature != null) {

			tooltipContent.setContent(DVTTooltipContent.TooltipContent.SIGNATURE, "<b>" + LSUtils.INSTANCE.partiallyEscapeHTML(signature) + "</b>");
			tooltipContent.setContent(DVTTooltipContent.TooltipContent.COMMENT, "<br>" + LSUtils.INSTANCE.partiallyEscapeHTML(candidate.getComment()));
		}
	}
}
