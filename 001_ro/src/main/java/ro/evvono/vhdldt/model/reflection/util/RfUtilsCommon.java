package ro.evvono.vhdldt.model.reflection.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.comment.formatter.CommentFormatter;
import ro.evvono.dvt.diagrams.wavedrom.WaveDromManager;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent;
import ro.evvono.dvt.ui.editor.hyperlink.DVTHyperlinkUtils;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.dvt.utils.CommentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vhdldt.model.reflection.IRfScope;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfAssociatedType;
import ro.evvono.vhdldt.model.reflection.RfComponent;
import ro.evvono.vhdldt.model.reflection.RfConfiguration;
import ro.evvono.vhdldt.model.reflection.RfConfigurationRule;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfFileDef;
import ro.evvono.vhdldt.model.reflection.RfFunctionsHolder;
import ro.evvono.vhdldt.model.reflection.RfInstance;
import ro.evvono.vhdldt.model.reflection.RfKind;
import ro.evvono.vhdldt.model.reflection.RfManager;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.RfVariable;
import ro.evvono.vhdldt.r2lparser.R2LTooltipManager;
import ro.evvono.vhdldt.ui.editor.VhdlWordFinder;
import ro.evvono.vhdldt.ui.editor.hyperlink.RfNamedElementActionHyperlink;
import ro.evvono.vhdldt.utils.VhdlFileUtils;

public abstract class RfUtilsCommon {

	// cache of the last element found under the cursor
	private static RfElementCache cache = new RfElementCache();

	/**
	 * A new instance is assigned instead of the old one being cleared, so a lookup still holding
	 * the previous cache cannot bring old entries back.
	 */
	public static void clearCaches() {
		cache = new RfElementCache();
	}

	/**
	 * Search RE Element under given position.
	 * 
	 * @param _iFile
	 *            - file to search for Rf Element
	 * @param _iDocument
	 *            - document associated to given file
	 * @param _iOffset
	 *            - offset to search Rf Element
	 * @return founded Rf Element or null
	 */
	public static RfWNamedElementAndScope getRfElement(IFile _iFile, IDocument _iDocument, int _iOffset) {
		try {
			List<RfWNamedElementAndScope> aElem = collectRfElements(_iFile, _iDocument, _iOffset);
			if (aElem == null || aElem.isEmpty()) {
				return null;
			}
			// check for a word at the offset word level. If we get a region, we
			// have an identifier otherwise we return the first element from the
			// aElem list

			IRegion region = VhdlWordFinder.getInstance().findExpressionRegion(_iDocument, _iOffset);

			// With no identifier under the offset, the list holds just the enclosing scope, built
			// with no element. That scope is returned without being cached.
			if (region == null || region.getLength() == 0) {
				return aElem.get(0);
			}

			// Only an unambiguous result, a single element, is cached. When several candidates
			// exist, the first one is still returned but nothing is stored, so the next request
			// resolves them again.
			RfWNamedElementAndScope parentScope = aElem.get(0);
			if (aElem.size() == 1) {
				cache.storeScope(region, parentScope);
			}
			return parentScope;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * Search RE Elements under given position.
	 * 
	 * @param _iFile
	 *            - file to search for Rf Element
	 * @param _iDocument
	 *            - document associated to given file
	 * @param _iOffset
	 *            - offset to search Rf Element
	 * @return founded Rf Elements list (if more than one element is found) or null
	 */
	protected static List<RfWNamedElementAndScope> collectRfElements(IFile _iFile, IDocument _iDocument, int _iOffset) {
		// An offset equal to the document length is accepted, which allows a position at the very
		// end of the text. Any failed precondition gives null rather than an empty list.
		if (_iFile == null || _iDocument == null || _iOffset < 0 || _iOffset > _iDocument.getLength()) {
			return null;
		}
		/* try to get RfFileDef for given document */
		RfProject proj = RfManager.getInstance().getRfProject(_iFile.getProject());
		if (proj == null) {
			return null;
		}
		RfFileDef file = proj.getFile(_iFile);
		if (file == null) {
			return null;
		}

		/* try to get children scope for given offset */
		RfDefElement scope = file.getScope(_iOffset);
		// try to get selected string
		IRegion region = VhdlWordFinder.getInstance().findExpressionRegion(_iDocument, _iOffset);

		// An empty region means there is no word to resolve, so the result is just the scope at
		// the offset, wrapped with no element. That scope may be null if the file has no scope
		// there.
		if (region == null || region.getLength() == 0) {
			// offset is on an empty line => return the scope
			return Arrays.asList(new RfWNamedElementAndScope(null, scope, null));
		} else {
			// The document must be set before the cache is read. Setting it resets the entry when
			// the document differs, so a region taken from another document can never match.
			cache.setDocument(_iDocument);
			// check the cache
			RfWNamedElementAndScope cachedScope = cache.getCachedScope(region);
			if (cachedScope != null) {
				return Arrays.asList(cachedScope);
			} else {
				R2LTooltipManager aElemMgr = new R2LTooltipManager(proj, scope, _iFile, _iDocument, _iOffset);
				return aElemMgr.findTooltipElements();
			}
		}
	}

	/**
	 * Search RE Elements under given position.
	 * 
	 * @param _iFile
	 *            - file to search for Rf Element
	 * @param _iDocument
	 *            - document associated to given file
	 * @param _iOffset
	 *            - offset to search Rf Element
	 * @return founded Rf Elements list
	 */
	public static List<RfWNamedElementAndScope> getRfElements(IFile _iFile, IDocument _iDocument, int _iOffset) {
		List<RfWNamedElementAndScope> aElem = collectRfElements(_iFile, _iDocument, _iOffset);

		if (aElem == null || aElem.isEmpty()) {
			return null;
		}

		return aElem;
	}

	/**
	 * Method for hyperlink in tooltip text - create link to specador.
	 * 
	 * @param rfElement
	 *            - selected element in tooltip text
	 * @param comment
	 *            - comment of the element
	 * @param project
	 *            - project where functions are located
	 * @param textEditor
	 *            - editor showing the tooltip
	 * @return tooltip formatted text
	 */
	public static DVTPair<String, String> getSpecadorFormatting(RfNamedElement rfElement, String comment,
			IProject project, ITextEditor textEditor) {
		// An empty comment, or any missing argument, gives a pair of two empty strings, never
		// null, so callers can read both parts without checks.
		if (rfElement == null || comment == null || project == null || comment.isEmpty()) {
			return new DVTPair<String, String>("", "");
		}
		return CommentFormatter.INSTANCE.format(comment, rfElement, textEditor);
	}

	/**
	 * Create Action for hyperlink tooltip.
	 */
	public static RfNamedElementActionHyperlink getRfNamedElementActionHyperlink(IProject project,
			IRfNamedElement element, IRfScope scope, IRegion region) {
		try {
			RfNamedElementActionHyperlink iAction = createOpenAction(element, project, region);
			if (iAction == null)
				return null;
			iAction.setScope(scope);
			return iAction;

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	public static RfNamedElementActionHyperlink createOpenAction(final IRfNamedElement element, final IProject project,
			IRegion region) {
		// check if the feature is enabled
		if (!DVTPlugin.getInstance().getSplash().isFeatureEnabled(project, "F7668646C")) {
			return null;
		}

		/* Action for hyperlink */
		if (element == null || element.isPredefined())
			return null;
		IRfDefElement defElement = element.getDeclaration();
		if (defElement == null)
			return null;
		IRfFileDef rfFileDef = defElement.getDefFile();
		if (rfFileDef == null)
			return null;
		// The path, line and declaration are captured when the link is built, so running the
		// action later opens that location even if the file has changed since.
		final ParserPath path = rfFileDef.getParserPath();

		final int line = defElement.getStartLine();

		Action iAction = new Action() {
			/*
			 * (non Javadoc)
			 * 
			 * @see org.eclipse.jface.action.Action#run()
			 */
			@Override
			public void run() {
				// The file is opened at the declaration's start line, with the name given to the
				// element being opened.
				VhdlFileUtils.getVhdlFileUtils().openPath(project, path.path, line, element.getName());
			}

			/*
			 * (non Javadoc)
			 * 
			 * @see org.eclipse.jface.action.Action#getPath()
			 */
			@Override
			public String getPath() {
				return path.getCanonicalPath();
			}

			/*
			 * (non Javadoc)
			 * 
			 * @see org.eclipse.jface.action.Action#getElementName()
			 */
			@Override
			public String getElementName() {
				return defElement.getName();
			}

			/*
			 * (non Javadoc)
			 * 
			 * @see org.eclipse.jface.action.Action#getLine()
			 */
			@Override
			public int getLine() {
				return line;
			}
		};
		return new RfNamedElementActionHyperlink(project, element, region, iAction);
	}

	/**
	 * Checks whether the given scope is a configuration rule scope.
	 */
	public static boolean isInConfigRuleScope(IRfScope scope) {
		if (scope instanceof RfDefElement) {
			// A declaration scope is checked through its named element, so both a rule and its
			// declaration count as a rule scope.
			scope = ((RfDefElement) scope).getNamedElement();
		}
		if (scope instanceof RfConfigurationRule) {
			return true;
		}
		return false;
	}

	/**
	 * Create Action for hyperlink tooltip to the associated type of the element.
	 */
	public static RfNamedElementActionHyperlink getAssociatedTypeHyperlink(IProject project, IRfNamedElement element,
			IRegion region) {
		if (!(element instanceof RfAssociatedType))
			return null;

		try {
			RfNamedElementActionHyperlink iAction = null;
			{
				IRfNamedElement iElem = ((RfAssociatedType) element).getAssociatedType();
				if (iElem == null || iElem.isPredefined())
					return null;
				iAction = createOpenAction(iElem, project, region);
				return iAction;

			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * All port directions share one label. For a type the label is empty, and for any other kind
	 * it is the kind name with each word capitalized.
	 */
	public static String getAssociatedTypeHyperlinkLabelPart(IRfNamedElement element) {
		RfKind kind = RfKind.of(element);
		switch (kind) {
		case PORT:
		case INPUT_PORT:
		case INOUT_PORT:
		case OUTPUT_PORT:
		case BUFFER_PORT:
		case LINKAGE_PORT:
			return "Port";
		case FUNCTION:
			return "Return";
		case TYPE:
			return "";
		default:
			return DVTStringUtil.capitalizeWords(kind.getName());
		}
	}

	public static boolean isComponent(IRfNamedElement element) {
		return ((element instanceof RfComponent)
				&& ((RfComponent) element).getKind() == IRfNamedElement.ElementKind.VHDL_COMPONENT) ? true : false;
	}

	/**
	 * Falls back to the entity's own architecture when none is given or when the given one belongs
	 * to another entity.
	 */
	protected static RfArchitecture resolveArchitecture(RfEntity entity, RfArchitecture architecture) {
		if (architecture != null && architecture.getEntity() == entity) {
			return architecture;
		} else {
			return entity.getArchitecture();
		}
	}

	protected static void addInstanceHyperlinks(List<RfNamedElementActionHyperlink> xielList, ELInstance instance,
			IProject project, IRegion region, IRfScope scope, boolean resolved) {
		// check that the element is an instance
		IRfInstanceElement element = instance.getElement();
		if (!(element instanceof RfInstance))
			return;

		// add the instantiated element
		IRfNamedElement xiel = instance.getNamedElement(false);
		if (xiel == null) {
			return;
		}
		RfNamedElementActionHyperlink namedElementActionHyperlink = createOpenAction(xiel, project, region);
		if (namedElementActionHyperlink != null) {
			namedElementActionHyperlink.setScope(scope);
			namedElementActionHyperlink.setResolved(resolved);
			namedElementActionHyperlink.setPath(instance.getPath());
			xielList.add(namedElementActionHyperlink);
		}

		// add the binding
		IRfNamedElement binding = instance.getNamedElement(true);
		if (binding == null) {
			return;
		}
		// The binding is compared by identity with the shared unresolved marker. In that case the
		// link goes to the element's associated type instead of the marker.
		boolean isCfg = binding == ELUtils.unresolvedTypeElement;
		// A separate binding link is added only when the binding differs from the instantiated
		// element, so the same target is never listed twice.
		if (xiel != binding || isCfg) {
			/*
			 * if the binding is unresolved => link to the associated type
			 */
			RfNamedElementActionHyperlink bindingLink = isCfg
					? getAssociatedTypeHyperlink(project, instance.getElement(), region)
					: createOpenAction(binding, project, region);
			// Component bindings are skipped here because the component, if any, gets its own link
			// below from the pre-elaboration design.
			if (bindingLink != null
					&& DesignUtils.getDesignKind(bindingLink.getElement()) != IRfNamedElement.ElementKind.VHDL_COMPONENT) {
				bindingLink.setScope(scope);
				bindingLink.setResolved(resolved);
				bindingLink.setPath(instance.getPath());
				xielList.add(bindingLink);
			}
		}

		// add the component if the pre-elaboration design is a component
		IRfNamedElement component = DesignUtils
				.toGenericDesignElement(((RfInstance) element).getVHDLPreElaborationDesign());
		// The component link has no path or resolved flag set, unlike the element and binding
		// links above.
		if (DesignUtils.getDesignKind(component) != IRfNamedElement.ElementKind.VHDL_COMPONENT) {
			return;
		}

		RfNamedElementActionHyperlink componentLink = createOpenAction(component, project, region);
		if (componentLink == null)
			return;
		componentLink.setScope(scope);
		xielList.add(componentLink);
	}

	/**
	 * Method to create Action for hyper link.
	 * 
	 * @param element
	 *            - element which action will be created
	 * @param project
	 *            - project
	 * @param region
	 *            - hyperlink region
	 * @param linkLabel
	 *            - name of hyperlink
	 * @return hyperlink or null if not supported
	 */
	public static RfNamedElementActionHyperlink createOpenAction(final RfDefElement element, final IProject project,
			IRegion region, String linkLabel) {
		// check if the feature is enabled
		if (!DVTPlugin.getInstance().getSplash().isFeatureEnabled(project, "F7668646C")) {
			return null;
		}
		/* Action for hyperlink */
		if (element == null)
			return null;

		RfFileDef rfFileDef = element.getDefFile();
		if (rfFileDef == null)
			return null;

		final ParserPath path = rfFileDef.getParserPath();

		final int line = element.getStartLine();

		Action iAction = new Action() {
			/*
			 * (non Javadoc)
			 * 
			 * @see org.eclipse.jface.action.Action#run()
			 */
			@Override
			public void run() {
				VhdlFileUtils.getVhdlFileUtils().openPath(project, path.path, line, element.getName());
			}

			@Override
			public String getPath() {
				// Unlike the overload taking IRfNamedElement, this returns the raw parser path and
				// not the canonical path.
				return path.path;
			}

			@Override
			public String getElementName() {
				return element.getName();
			}

			@Override
			public int getLine() {
				return line;
			}
		};

		// The hyperlink is tied to the named element behind the declaration, while the action
		// itself targets the declaration.
		return new RfNamedElementActionHyperlink(project, element.getNamedElement(), region, iAction, linkLabel);
	}

	/**
	 * Method to create Action for hyperlink.
	 * 
	 * @param element
	 *            - element which action will be created
	 * @param project
	 *            - project
	 * @param region
	 *            - hyperlink region
	 * @return hyperlink or null if not supported
	 */
	public static RfNamedElementActionHyperlink createOpenAction(RfDefElement element, IProject project, IRegion region) {
		return createOpenAction(element, project, region, null);
	}

	/**
	 * Get the typed region at the specified offset.
	 * 
	 * @param iDocument
	 * @param offset
	 * 
	 * @return the typed region at the specified offset.
	 */
	public static ITypedRegion getTypedRegion(IDocument iDocument, int offset) {
		try {
			if (offset < 0)
				return null;
			/*
			 * getPartition could throw BadLocationException exception (if offset
			 * is not valid), so we need to process it
			 */
			return ((IDocumentExtension3) iDocument).getPartition("__vhdl_partitioning", offset, false);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * Method that returns a list with heperlinks to the entity/architecture
	 * pairs to which the input rfElement refers.
	 * 
	 * @param project
	 * @param rfElement
	 * @param region
	 * @param architecture
	 * @return the list of hyperlinks
	 */
	public static List<RfNamedElementActionHyperlink> getEntityAndArchitectureHyperlinks(IProject project,
			RfWNamedElementAndScope rfElement, IRegion region, RfArchitecture architecture) {
		if (rfElement == null) {
			return Collections.emptyList();
		}
		try {
			List<RfNamedElementActionHyperlink> xielList = new ArrayList<>();
			IRfNamedElement xiel = rfElement.getIRfNamedElement();
			// check that the element is not in a configuration rule scope
			IRfScope scope = rfElement.getScope();
			// Inside a configuration rule, or with no scope, no entity or architecture links are
			// offered, so an empty list is returned.
			if (scope == null || isInConfigRuleScope(scope)) {
				return xielList;
			}
			// if the element is a configuration element
			if (xiel instanceof RfConfiguration) {
				RfEntity entity = ((RfConfiguration) xiel).getEntity();
				if (entity == null) {
					return xielList;
				}

				RfNamedElementActionHyperlink entityLink = createOpenAction(entity, project, region);
				if (entityLink != null) {
					xielList.add(entityLink);
				}
				if (DesignUtils.isVHDLEntity(entity)) {
					// add the architecture
					RfArchitecture rfArch = resolveArchitecture(entity, architecture);
					if (rfArch == null) {
						return xielList;
					}
					RfNamedElementActionHyperlink archLink = createOpenAction(rfArch, project, region);
					if (archLink == null) {
						return xielList;
					}
					xielList.add(archLink);
				}
				return xielList;
			}

			// if the element is an IRfDesignElement but not an RfNamedElement
			if (xiel instanceof IRfDesignElement && !(xiel instanceof RfNamedElement)) {
				RfNamedElementActionHyperlink a1 = createOpenAction(xiel, project, region);
				if (a1 == null)
					return xielList;

				a1.setScope(scope);
				xielList.add(a1);
				return xielList;
			}

			// if the element is a vhdl entity
			if (DesignUtils.isVHDLEntity(xiel)) {
				RfEntity entity = (RfEntity) xiel;
				if (!entity.isPredefined() && !entity.isImplicit()) {
					// An explicit architecture is used only when it belongs to this entity;
					// otherwise the entity's own architecture is used, which may be null.
					RfArchitecture rfArch = resolveArchitecture((RfEntity) xiel, architecture);
					if (rfArch == null) {
						return xielList;
					}
					RfNamedElementActionHyperlink a1 = createOpenAction(rfArch, project, region);
					if (a1 == null)
						return xielList;

					a1.setScope(scope);
					xielList.add(a1);
				}
				return xielList;
			}

			// if the element is a vhdl architecture
			if (xiel instanceof RfArchitecture) {
				RfEntity entity = ((RfArchitecture) xiel).getEntity();
				if (entity == null || entity.isPredefined() || entity.isImplicit()) {
					return xielList;
				}
				RfNamedElementActionHyperlink a1 = createOpenAction(entity, project, region);
				if (a1 == null)
					return xielList;

				a1.setScope(scope);
				xielList.add(a1);
				return xielList;
			}

			// if the element is an instance
			if (xiel instanceof RfInstance) {
				// At most 2 instances are requested. That is enough to tell a unique instance from
				// an ambiguous one, and the count is passed on as the resolved flag.
				List<ELInstance> instances = DVTHyperlinkUtils.getInstance().findInstances((RfInstance) xiel, true,
						project, 2);

				// Instance links are added only outside a configuration scope, and only the first
				// found instance is used.
				if (scope != null && scope.getEnclosingScope(RfConfiguration.class) == null && !instances.isEmpty()) {
					addInstanceHyperlinks(xielList, instances.get(0), project, region, scope, instances.size() == 1);
				}
				return xielList;
			}
			return xielList;
		} catch (Exception e1) {
			DVTLogger.INSTANCE.logError(e1);
			return Collections.emptyList();
		}
	}

	/**
	 * Search RE Element under given position.
	 * 
	 * @param _textEditor
	 *            - text editor
	 * @param _iDocument
	 *            - document associated to given file
	 * @param _iOffset
	 *            - offset to search Rf Element
	 * @return founded Rf Element or null
	 */
	public static RfWNamedElementAndScope getRfElement(ITextEditor _textEditor, IDocument _iDocument, int _iOffset) {
		try {
			if (_textEditor == null) {
				return null;
			}
			if (_iDocument == null) {
				return null;
			}
			IFile iFile = RfUtils.getFile(_textEditor);
			if (iFile == null) {
				return null;
			}
			return getRfElement(iFile, _iDocument, _iOffset);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * 
	 * @param scope
	 * @param textEditor
	 * @param tooltipContent
	 * @param element
	 * @return the tooltip signature of the element
	 */
	protected static String buildTooltipSignature(
			final IRfNamedElementAndScope scope, final ITextEditor textEditor, 
			final DVTTooltipContent tooltipContent,
			final IRfNamedElement element) {

		int lineNumber = -1;
		// This cast requires the editor to be a DVTEditor; any other editor type throws
		// ClassCastException.
		IFile iFile = ((DVTEditor) textEditor).getFile2();
		lineNumber = tooltipContent.getLine();
		int offset = -1;
		if (lineNumber != -1 && iFile != null) {
			// getLineOffset is given lineNumber - 1, so tooltip lines are 1-based and the offset
			// value taken here is 0-based. The column is then added to it. Example: line 3, column
			// 5, where the offset value for index 2 is 40, gives an offset of 45. A line of -1
			// leaves the offset at -1.
			offset = DVTFileUtils.getInstance().getLineOffset(iFile, lineNumber - 1) + tooltipContent.getColumn();
		}

		// For an instance, the path is resolved against its enclosing scope rather than the
		// instance itself. That cast assumes the enclosing scope is an IRfNamedElement.
		return element.getTooltipSignature(scope.getScope(),
				DesignPathManager.getInstance().findElementPathAt(
						(DVTEditor) textEditor, offset,
						element instanceof RfInstance ? (IRfNamedElement) element.getEnclosingScope() : element, 
								scope.getScope(),  false, false, false), 
				scope.getHid(), true);
	}

	/**
	 * 
	 * @param element
	 * @param textEditor
	 * @return the comment to show in the tooltip
	 */
	protected static String getTooltipComment(IRfNamedElement element, ITextEditor textEditor) {
		String comment;
		// This condition must match the one in getTooltipFormattedText. There the raw, untrimmed
		// comment with expanded descriptions is passed to the comment formatter, while the plain
		// comment is escaped directly.
		if (element instanceof RfNamedElement && element.getRfProject() != null
				&& !CommentUtils.getInstance().isOldVerbatim()) {
			comment = element.getRawUntrimmedComment("\n\n");
			// If the raw comment is empty, the plain comment is used instead.
			if (comment.isEmpty()) {
				comment = element.getComment();
			}
			comment = WaveDromManager.getInstance().expandDescriptions(comment);
			
		} else {
			comment = element.getComment();
		}
		return comment;
	}

	/**
	 * Fills the given tooltip content with the signature, comment and wave
	 * value of the element.
	 * 
	 * @param scope
	 * @param textEditor
	 * @param tooltipContent
	 */
	public static void getTooltipFormattedText(final IRfNamedElementAndScope scope, final ITextEditor textEditor,
			final DVTTooltipContent tooltipContent) {
		if (scope == null) {
			return;
		}
		IRfNamedElement element = scope.getIRfNamedElement();
		if (element == null) {
			return;
		}

		// Function holders supply their own complete formatted text, so no signature, value or
		// comment is built for them.
		if (element instanceof RfFunctionsHolder) {
			tooltipContent.setContent(DVTTooltipContent.TooltipContent.COMMENT,
					((RfFunctionsHolder) element).getTooltipFormatedText());
			return;
		}

		String signature = buildTooltipSignature(scope, textEditor, tooltipContent, element);

		// A null signature leaves the tooltip content unchanged, even if a wave value could be
		// found.
		if (signature == null) {
			return;
		}

		// construct the variable current value
		String currentValue = getWaveValueText(textEditor, scope, tooltipContent.getLine(), tooltipContent.getColumn());
		// The wave value is set before the signature and comment, and only when it is not empty.
		if (currentValue != null && !currentValue.isEmpty()) {
			tooltipContent.setContent(DVTTooltipContent.TooltipContent.WAVE_VALUE, currentValue);
		}

		// display the tooltip comment (with hyperlinks if possible)
		String comment = getTooltipComment(element, textEditor);
		if (element instanceof RfNamedElement && element.getRfProject() != null
				&& !CommentUtils.getInstance().isOldVerbatim()) {
			DVTPair<String, String> specadorString = getSpecadorFormatting((RfNamedElement) element, comment,
					element.getRfProject().getProject(), textEditor);
			String specCom = specadorString.getKey();

			// generate the content
			tooltipContent.setContent(DVTTooltipContent.TooltipContent.SIGNATURE,
					RfUtils.encloseWithBoldTag(RfUtils.escapeSignature(signature)));
			tooltipContent.setContent(DVTTooltipContent.TooltipContent.COMMENT, specCom);
			tooltipContent.setContent(DVTTooltipContent.TooltipContent.PREFERENCE, specadorString.getValue());
		} else {

			String paragraphSeparator = "";
			// The line break is added only when a comment exists, so an element with no comment
			// gets no empty paragraph after its signature.
			if (!comment.isEmpty()) {
				paragraphSeparator = "<br>";
			}

			signature = RfUtils.encloseWithBoldTag(RfUtils.escapeSignature(signature));
			comment = paragraphSeparator + RfUtils.escapeSignature(comment);

			tooltipContent.setContent(DVTTooltipContent.TooltipContent.SIGNATURE, signature);
			tooltipContent.setContent(DVTTooltipContent.TooltipContent.COMMENT, comment);
		}
	}

	private static String getWaveValueText(ITextEditor textEditor, IRfNamedElementAndScope scope, int lineNumber,
			int lineOffset) {
		// A wave value is computed only for variables, and only in editors that can host a
		// breadcrumb.
		if (!(textEditor instanceof IDVTBreadcrumbHost)) {
			return null;
		}
		if (!(scope.getIRfNamedElement() instanceof RfVariable)) {
			return null;
		}
		// compute the offset in document
		int offset = -1;
		IFile iFile = RfUtils.getFile(textEditor);
		if (lineNumber != -1 && iFile != null) {
			offset = DVTFileUtils.getInstance().getLineOffset(iFile, lineNumber - 1) + lineOffset;
		}
		String valueDescription = DVTWaveViewIDEFactory.getInstance().getValueDescription((IDVTBreadcrumbHost) textEditor, scope,
				CommentUtils.getInstance().getStartMarker(), offset);
		if (valueDescription == null || valueDescription.isEmpty()) {
			return null;
		}

		String value = DVTStringUtil.textToHtml(valueDescription);
		String wrappedResult = CommentUtils.getInstance().wrapParagraph(value, true);
		// The start marker placed in front must be the same marker given to getValueDescription.
		return CommentUtils.getInstance().getStartMarker() + wrappedResult;
	}

	/**
	 * Holds a single entry: the last element found for one expression region in one document,
	 * valid only for closely spaced requests. It is not synchronized, and clearCaches swaps in a
	 * fresh instance instead of clearing this one.
	 */
	private static class RfElementCache {
		private IDocument document;
		private RfWNamedElementAndScope cachedScope;
		private IRegion cachedRegion;
		private long lastAccessTime;

		/**
		 * Switching to a different document (compared by reference) drops the cached region, scope
		 * and timestamp. Region equality alone cannot tell two documents apart, so a region must
		 * only be compared against entries from the same document.
		 */
		public void setDocument(IDocument document) {
			if (document == this.document) {
				return;
			}
			this.document = document;
			cachedRegion = null;
			cachedScope = null;
			lastAccessTime = 0L;
		}

		/**
		 * Returns null on any miss or on any exception, so a caller always falls back to a fresh
		 * lookup.
		 */
		public RfWNamedElementAndScope getCachedScope(IRegion region) {
			try {
				if (region == null || cachedRegion == null) {
					return null;
				}
				if (cachedScope == null) {
					return null;
				}
				if (region.getLength() == 0) {
					return null;
				}
				if (!region.equals(cachedRegion)) {
					return null;
				}
				long previousAccessTime = lastAccessTime;
				lastAccessTime = System.currentTimeMillis();
				// the cached element is only reused for requests closer than 200 ms
				if (lastAccessTime - previousAccessTime > 200L) {
					return null;
				}
				// A new wrapper is returned so callers can change their result without altering
				// the stored entry.
				return new RfWNamedElementAndScope(cachedScope);
			} catch (Exception e) {
				return null;
			}
		}

		public void storeScope(IRegion region, RfWNamedElementAndScope scope) {
			// The stored value is a new wrapper built from the given scope, so later changes the
			// caller makes to that object are not seen by the cache.
			cachedScope = new RfWNamedElementAndScope(scope);
			cachedRegion = region;
			lastAccessTime = System.currentTimeMillis();
		}
	}
}
