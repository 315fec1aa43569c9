package ro.evvono.pssdt.ui.editor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbConfiguration;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSerializerRepo;
import ro.evvono.dvt.ui.editor.breadcrumb.IBreadcrumbSerializer;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbConfiguration;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbSerializer;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbViewer;
import ro.evvono.pssdt.model.reflection.IRfAssociatedType;
import ro.evvono.pssdt.model.reflection.IRfClassType;
import ro.evvono.pssdt.model.reflection.RfCovergroup;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfEnumType;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfFileDef;
import ro.evvono.pssdt.model.reflection.RfManager;
import ro.evvono.pssdt.model.reflection.RfMembersContainer;
import ro.evvono.pssdt.model.reflection.RfMethod;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfPackage;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.RfTypeAlias;
import ro.evvono.pssdt.model.reflection.views.PSSQuickViewersUtil;

public class PSSScopeBreadcrumbUtils extends ScopeBreadcrumbUtils {

	private static PSSScopeBreadcrumbUtils INSTANCE;

	private static final Object SYNC_OBJECT = new Object();

	private int cachedLine;

	private RfFileDef cachedFileDef;

	private IRfBreadcrumbElement cachedScope;

	public static ScopeBreadcrumbUtils getInstance() {
		// The null check is outside the lock, so two threads may each create an instance; the last
		// assignment wins.
		if (INSTANCE == null) {
			synchronized (SYNC_OBJECT) {
				INSTANCE = new PSSScopeBreadcrumbUtils();
			}
		}
		return INSTANCE;
	}

	@Override
	public String getViewerId() {
		return ScopeBreadcrumbViewer.class.getName();
	}

	@Override
	public IRfBreadcrumbElement findElementAt(ITextEditor editor, int offset, boolean overrideCache) {

		IRfBreadcrumbElement scope = null;
		try {
			// validations
			if (editor == null) {
				return null;
			}
			IProject project = getProject(editor);
			if (project == null) {
				return null;
			}
			// Breadcrumbs are computed only when this project check passes; otherwise no scope is
			// returned.
			if (!DVTPlugin.getInstance().collect().isFeatureEnabled(project, "F707373")) {
				return null;
			}

			RfProject rfProject = RfManager.getInstance().getRfProject(project);
			if (rfProject == null) {
				return null;
			}

			IFile file = (IFile) editor.getAdapter(IResource.class);
			if (file == null) {
				return null;
			}

			IDocumentProvider documentProvider = editor.getDocumentProvider();
			if (documentProvider == null) {
				return null;
			}

			IEditorInput editorInput = editor.getEditorInput();
			if (editorInput == null) {
				return null;
			}

			IDocument document = documentProvider.getDocument(editorInput);
			if (document == null) {
				return null;
			}

			int docLength = document.getLength();
			// An offset equal to the document length is accepted, so a caret at the very end still
			// resolves a scope.
			if (offset < 0 || offset > docLength) {
				return null;
			}

			RfFileDef fileDef = rfProject.getFile(file);
			if (fileDef == null) {
				return null;
			}

			// check if the scope is cached for this line and file -> don't
			// recompute
			int line = document.getLineOfOffset(offset);

			// The scope is reused while the caret stays on the same line of the same file;
			// overrideCache forces a recompute.
			if (!overrideCache && line == cachedLine && fileDef == cachedFileDef && cachedScope != null) {
				return cachedScope;
			}

			// Line and file are recorded before the search, so a failed search still caches the
			// file-level fallback for this line.
			cachedLine = line;
			cachedFileDef = fileDef;

			Collection<RfDefElement> rfChildren = fileDef.getChildren();
			if (rfChildren == null || rfChildren.isEmpty()) {
				// Files with no children fall back to the file's own element as the scope.
				cachedScope = fileDef.getNamedElement_2();
				return cachedScope;
			}

			// copy children list - so we don't play with model
			Collection<RfDefElement> children = new ArrayList<>(rfChildren);
			RfDefElement scopeRecursiveForBreadcrumb = getScopeRecursiveForBreadcrumb(offset, null, children);
			if (scopeRecursiveForBreadcrumb == null) {
				cachedScope = fileDef.getNamedElement_2();
				return cachedScope;
			}
			// now we got some results, let's see what we have
			cachedScope = scopeRecursiveForBreadcrumb.getNamedElement_2();
			return cachedScope;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		// Reached only after an exception, so the caller then gets null.
		return scope;
	}

	/**
	 * Returns the innermost child that passes accepts and contains the offset,
	 * or the given result when none does.
	 */
	private RfDefElement getScopeRecursiveForBreadcrumb(int offset, RfDefElement result,
			Collection<RfDefElement> childList) {
		try {

			if (childList == null) {
				return result;
			}

			RfDefElement[] layers = childList.toArray(new RfDefElement[childList.size()]);
			// The step is at least 100 elements, or one hundredth of the list when larger: 250
			// children give 100, 20000 give 200.
			int adaptiveStep = Math.max(100, layers.length / 100);
			// Children are scanned from last to first, so the scan relies on them being ordered by
			// start offset.
			for (int i = layers.length - 1; i >= 0; i--) {

				RfDefElement child = null;

				if (i - adaptiveStep >= 0) {
					child = layers[i - adaptiveStep];
					if (child.getChildren() == childList) {
						// doesn't work, skip adaptive step different
						// assume we have just a few children so we can skip the
						// wrong layer
						continue;
					}
					// jump over the whole step if it starts after the offset
					if (child.getStartOffset() > offset) {
						// Together with the loop's decrement this skips the probe element and
						// everything after it, since a probe starting past the offset means all
						// later siblings do too.
						i = i - adaptiveStep;
						continue;
					}
				}

				// we pass over the first test -> we either skip this layer or
				// it is good
				child = layers[i];

				RfNamedElement childNamedElement = child.getNamedElement_2();

				if (!accepts(childNamedElement)) {
					continue;
				}

				// try to search in child
				if (child.getChildren() == childList) {
					// how is possible to be the same ???
					// this may be caused by bad parse
					// just skip
					continue;
				}

				// Scanning backwards, a child ending before the offset means every earlier sibling
				// also ends before it, so the current result is final.
				if (child.getEndOffset() < offset) {
					// means nothing else will match
					return result;
				}

				// from here, end offset is bigger - that means in worse case it
				// may match
				if (child.getStartOffset() > offset) {
					continue;
				}

				// child may contain offset
				if (result == null) {
					// means nothing previously
					result = child;
					RfNamedElement namedElement = result.getNamedElement_2();
					// getClass() is never null, so this branch is always taken and the search
					// always descends into the first containing child.
					if (namedElement == null || namedElement.getClass() != null) {
						// search inside it - if this offset
						result = getScopeRecursiveForBreadcrumb(offset, result, result.getChildren());
						namedElement = result.getNamedElement_2();
						if (namedElement == null || namedElement.getClass() != null) {
							// means it has to search in it's result
							return result;
						}
						// still we didn't find scope
						return result;
					}
				}

				// A later candidate replaces the result only when it lies wholly inside the
				// current result, so the deepest nesting wins.
				if (result.containsOffset(child.getStartOffset()) && result.containsOffset(child.getEndOffset())) {
					// same as above
					result = child;
					RfNamedElement namedElement = result.getNamedElement_2();
					if (namedElement == null || namedElement.getClass() != null) {
						// search inside it - if this offset
						result = getScopeRecursiveForBreadcrumb(offset, result, result.getChildren());
						namedElement = result.getNamedElement_2();
						if (namedElement == null || namedElement.getClass() != null) {
							// means it has to search in it's result
							return result;
						}
						// still we didn't find scope
						return result;
					}
				}

			}// recursive loop end
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return result;

	}

	/**
	 * Null and any other element types are rejected.
	 */
	public boolean accepts(IRfBreadcrumbElement elem) {
		// only non-main packages, structs, type aliases, covergroups and enums are scopes
		if ((elem instanceof RfPackage && !((RfPackage) elem).isMainPackage()) || elem instanceof RfStruct
				|| elem instanceof RfTypeAlias || elem instanceof RfCovergroup || elem instanceof RfEnumType) {
			return true;
		}
		return false;
	}

	/**
	 * Finds the project of the file opened in the editor.
	 */
	private IProject getProject(ITextEditor editor) {

		if (editor == null) {
			return null;
		}

		IEditorInput editorInput = editor.getEditorInput();
		if (editorInput == null) {
			return null;
		}

		IFile file = editorInput.getAdapter(IFile.class);

		if (file == null) {
			return null;
		}

		return file.getProject();
	}

	@Override
	public List<IRfBreadcrumbElement> getChildren(IRfBreadcrumbElement scope, IProject project, int limit) {
		if (project == null) {
			return Collections.emptyList();
		}
		// here delegate .. if selected scope is null use default
		RfProject rfProject = RfManager.getInstance().getRfProject(project);
		if (rfProject == null) {
			return Collections.emptyList();
		}

		// lets try an ugly hack
		if (((IRfNamedElement) scope).getSignature().equals("ro.evvono.pssdt.pssnature")) {
			// this means is actually project element
			return new ArrayList<>(rfProject.getLibraries());
		}

		List<IRfNamedElement> result = new ArrayList<>();

		((RfNamedElement) (scope)).getElementsWithPrefix(result, ((RfNamedElement) (scope)).getDeclaration(),
				RfPackage.ANY_DETERMINANT, "", 2, 1, false, null,
				getScopeElementFilter());
		// The unchecked double cast relies on every collected element also being a breadcrumb
		// element.
		return (List<IRfBreadcrumbElement>) (List) result;
	}

	/**
	 * Accepts declared, non-anonymous containers and elements with an associated type.
	 */
	private IRfElementFilter getScopeElementFilter() {
		return new IRfElementFilter() {

			@Override
			public boolean validElement(IRfNamedElement candidate) {
				if (candidate.getDeclaration() == null) {
					return false;
				}
				if (candidate instanceof RfMembersContainer && !((RfMembersContainer) candidate).isAnonymous()) {
					return true;
				}
				if (candidate instanceof IRfAssociatedType && ((IRfAssociatedType) candidate).getAssociatedType() != null) {
					return true;
				}
				return false;
			}

			@Override
			public int resultMaxSize() {
				return Integer.MAX_VALUE;
			}

			@Override
			public boolean allowEnumElement() {

				return false;
			}
		};
	}

	@Override
	protected List<BreadcrumbSegment> getSegments(AbstractBreadcrumbConfiguration scopeConfig) {
		List<BreadcrumbSegment> ancestors = new ArrayList<>();
		if (!(scopeConfig instanceof ScopeBreadcrumbConfiguration)) {
			return ancestors;
		}
		IFile file = ((ScopeBreadcrumbConfiguration) scopeConfig).getFile();
		if (file == null) {
			return ancestors;
		}
		IProject project = file.getProject();
		if (project == null) {
			return ancestors;
		}
		RfProject rfProject = RfManager.getInstance().getRfProject(project);
		if (rfProject == null) {
			return ancestors;
		}
		IRfBreadcrumbElement selectedScope = ((ScopeBreadcrumbConfiguration) scopeConfig).getBreadcrumbElement();
		if (selectedScope == null) {
			RfPackage mainPackage = rfProject.getMainPackage();
			// With no selected scope the trail is just the main package.
			ancestors.add(new BreadcrumbSegment(mainPackage));
			return ancestors;
		}

		// walk up the enclosing scopes; the main package is added as top parent
		while (selectedScope != null) {

			if (selectedScope instanceof RfDefElement) {
				// use the named element of the definition
				selectedScope = ((RfDefElement) selectedScope).getNamedElement_2();
			}

			// not all of them are breadcrumb elements, so need to do a test
			if (selectedScope instanceof RfTypeAlias || selectedScope instanceof RfCovergroup
					|| (selectedScope instanceof RfPackage && !((RfPackage) selectedScope).isMainPackage())
					|| selectedScope instanceof RfStruct || selectedScope instanceof RfEnumType) {
				ancestors.add(new BreadcrumbSegment(selectedScope));
			}
			IRfScopeElement enclosingScope = selectedScope.getEnclosingScope();
			// The walk stops at the first enclosing scope that is not a breadcrumb element, such
			// as the project.
			if (!(enclosingScope instanceof IRfBreadcrumbElement)) {
				break;
			}
			selectedScope = (IRfBreadcrumbElement) enclosingScope;
		}

		RfPackage mainPackage = rfProject.getMainPackage();
		ancestors.add(new BreadcrumbSegment(mainPackage));

		Collections.reverse(ancestors);

		return ancestors;
	}

	@Override
	public String formatName(IRfBreadcrumbElement element, boolean isForDropDown) {
		return null;
	}

	@Override
	public void updateHost(IDVTBreadcrumbHost editor, Object scopeElement) {
		DVTRfUtils.goToDeclaration((IRfNamedElement) scopeElement, true);
	}

	@Override
	public boolean isInstanceMember(Object element) {
		return false;
	}

	@Override
	public boolean isHidden(Object element) {
		if (!(element instanceof RfPackage)) {
			return false;
		}
		return ((RfPackage) element).isMainPackage();
	}

	@Override
	public boolean hasParameters(Object element) {
		return element instanceof RfMethod;
	}

	@Override
	public Image getIcon(Object element) {
		if (!(element instanceof RfNamedElement)) {
			return null;
		}
		if (isHidden(element)) {
			// the root item has no image
			return null;
		}
		return ((RfNamedElement) element).getImage();
	}

	@Override
	public boolean isLeafElement(IRfBreadcrumbElement selectedScope) {
		return (selectedScope instanceof IRfLibraryElement);
	}

	@Override
	public String getNatureId() {
		return "ro.evvono.pssdt.pssnature";
	}

	@Override
	public boolean isStaticMember(Object element) {
		return false;
	}

	@Override
	public IRfBreadcrumbElement getParentElement(IRfBreadcrumbElement selectedScope) {
		return selectedScope;
	}

	@Override
	protected List<IRfBreadcrumbElement> getElements(IProject project) {
		return null;
	}

	@Override
	public boolean isScopeCandidate(Object element) {
		return element instanceof IRfLibraryElement;
	}

	@Override
	public HistoryItem createHistoryItem(IProject project, IRfNamedElement element) {
		return PSSQuickViewersUtil.createViewUpdateEvent(((RfNamedElement) element), project, 0);
	}

	@Override
	protected IRfNamedElement resolveNamedElement(IRfBreadcrumbElement element) {
		if (element instanceof RfField) {
			element = ((RfField) element).getAssociatedType();
		}
		if (!(element instanceof IRfClassType)) {
			return null;
		}
		return (IRfNamedElement) element;
	}

	@Override
	public IBreadcrumbSerializer getSerializer() {
		return BreadcrumbSerializerRepo.getSerializer(LanguageKind.PSS, ScopeBreadcrumbSerializer.class);
	}

	@Override
	/**
	 * returns 
	 *  - true if the parent is Project or RootPackage
	 *  - false otherwise
	 */
	public boolean acceptsScope(IRfScopeElement elementParent) {

		// True only when the parent is the project or the main package, the root item.
		if (!(elementParent instanceof RfProject) && !(isHidden(elementParent))) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isShowingAll() {
		return false;
	}

	@Override
	public void setShowingAll(boolean value) {
	}

	@Override
	public String formatActionBlock(IRfActionBlockElement element, boolean isForDropDown) {
		return null;
	}

	@Override
	public String formatDefElement(Object element, boolean showAdditionalInfo) {
		return null;
	}

	@Override
	public boolean isExcluded(IRfBreadcrumbElement element) {
		return false;
	}

	@Override
	public boolean isActionBlock(Object element) {
		return false;
	}

	@Override
	public boolean isDefElement(Object element) {
		return false;
	}

}
