/*
 * Finds the innermost breadcrumb scope around a caret offset in an editor's file, builds the
 * breadcrumb segments from that scope out to the project's main package, and answers the scope
 * breadcrumb viewer's queries about children, icons and navigation. findElementAt resolves editor,
 * project, RfProject, file definition and line in turn, then descends the file's definition
 * elements through getScopeRecursiveForBreadcrumb. At each level it keeps only the element kinds
 * that accepts allows. getSegments walks enclosing scopes with the same type test and reverses the
 * list, so the main package comes first. Many viewer hooks return fixed values, and one shared
 * instance is reached through getInstance.
 */
package ro.evvono.msdldt.ui.editor;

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
import ro.evvono.msdldt.model.reflection.IRfAssociatedType;
import ro.evvono.msdldt.model.reflection.IRfClassType;
import ro.evvono.msdldt.model.reflection.RfCovergroup;
import ro.evvono.msdldt.model.reflection.RfDefElement;
import ro.evvono.msdldt.model.reflection.RfEnumType;
import ro.evvono.msdldt.model.reflection.RfField;
import ro.evvono.msdldt.model.reflection.RfFileDef;
import ro.evvono.msdldt.model.reflection.RfManager;
import ro.evvono.msdldt.model.reflection.RfMembersContainer;
import ro.evvono.msdldt.model.reflection.RfMethod;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfPackage;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.RfStruct;
import ro.evvono.msdldt.model.reflection.RfTypeAlias;
import ro.evvono.msdldt.model.reflection.views.MSDLQuickViewersUtil;

public class MSDLScopeBreadcrumbUtils extends ScopeBreadcrumbUtils {
	/**
	 * Volatile so that double-checked locking in getInstance publishes a fully constructed
	 * instance to other threads.
	 */
	private static volatile MSDLScopeBreadcrumbUtils INSTANCE = null;
	private static final Object SYNC_OBJECT = new Object();

	/**
	 * The three cache fields are written together in findElementAt; a hit needs the same line, the
	 * same RfFileDef object (compared by identity) and a non-null cached scope.
	 */
	private int cachedLine;
	private RfFileDef cachedFileDef;
	private IRfBreadcrumbElement cachedScope;

	public static ScopeBreadcrumbUtils getInstance() {
		if (INSTANCE == null) {
			synchronized (SYNC_OBJECT) {
				if (INSTANCE == null) {
					INSTANCE = new MSDLScopeBreadcrumbUtils();
				}
			}
		}
		return INSTANCE;
	}

	@Override
	public String getViewerId() {
		return ScopeBreadcrumbViewer.class.getName();
	}

	/**
	 * Returns the innermost accepted scope containing the offset, or the file's own named element
	 * when none contains it. It returns null when any editor, project, file or document piece is
	 * missing, when the feature check fails, when the offset is out of range, or when an exception
	 * is logged. Passing overrideCache as true forces a fresh search on the same line.
	 */
	public IRfBreadcrumbElement findElementAt(final ITextEditor editor, int offset, boolean overrideCache) {

		IRfBreadcrumbElement scope = null;

		try {
			if (editor == null) {
				return null;
			}

			IProject project = getProject(editor);
			if (project == null) {
				return null;
			}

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

			// An offset equal to the document length is allowed, so a caret placed after the last
			// character still resolves to a line.
			if (offset < 0 || offset > docLength) {
				return null;
			}

			RfFileDef fileDef = rfProject.getFile(file);
			if (fileDef == null) {
				return null;
			}

			// The cache is per line, so offsets 10 and 25 on the same line share one result: the
			// second call returns the cached scope without scanning, even if a scope boundary
			// falls between them.
			int line = document.getLineOfOffset(offset);

			if (!overrideCache && line == cachedLine && fileDef == cachedFileDef && cachedScope != null) {
				return cachedScope;
			}

			cachedLine = line;
			cachedFileDef = fileDef;

			// A file with no definition children maps straight to the file's named element.
			Collection<RfDefElement> rfChildren = fileDef.getChildren();
			if (rfChildren == null || rfChildren.isEmpty()) {
				cachedScope = cachedFileDef.getNamedElement();
				return cachedScope;
			}

			Collection<RfDefElement> children = new ArrayList<RfDefElement>(rfChildren);

			RfDefElement scopeRecursiveForBreadcrumb = getScopeRecursiveForBreadcrumb(offset, null, children);
			if (scopeRecursiveForBreadcrumb == null) {
				cachedScope = cachedFileDef.getNamedElement();
				return cachedScope;
			} else {
				cachedScope = scopeRecursiveForBreadcrumb.getNamedElement();
				return cachedScope;
			}

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return scope;
	}

	/**
	 * Searches one level of children and recurses into the matching element's children, carrying
	 * the enclosing match as result. A level with no deeper match therefore returns its parent
	 * unchanged. The backward scan relies on children being ordered by offset: it skips elements
	 * that start after the offset and stops at the first accepted element that ends before it.
	 */
	private RfDefElement getScopeRecursiveForBreadcrumb(int offset, RfDefElement result,
			Collection<RfDefElement> childList) {
		try {
			if (childList == null) {
				return result;
			}

			RfDefElement[] layers = childList.toArray(new RfDefElement[childList.size()]);

			// Probe distance for skipping is at least 100; with 25,000 children it grows to 250.
			// With 150 children and the offset inside child 10, the first probe at index 49 starts
			// after the offset, so i becomes 49 and the loop's decrement moves on to index 48.
			int adaptiveStep = Math.max(100, layers.length / 100);

			children: for (int i = layers.length - 1; i >= 0; i--) {

				RfDefElement child = null;

				// Skip ahead over elements that start after the offset
				if (i - adaptiveStep >= 0) {
					child = layers[i - adaptiveStep];

					// A probe element whose children collection is the very list being scanned is
					// passed over, and the loop steps back by one only.
					if (child.getChildren() == childList) {
						continue children;
					}

					if (child.getStartOffset() > offset) {
						i -= adaptiveStep;
						continue children;
					}
				}

				child = layers[i];

				IRfNamedElement childNamedElement = child.getNamedElement();

				// Elements rejected by accepts, such as methods, are skipped and their children
				// are not searched, so scopes nested inside them are never reached.
				if (!accepts(childNamedElement)) {
					continue;
				}

				if (child.getChildren() == childList) {
					continue;
				}

				// Scope already passed
				if (child.getEndOffset() < offset) {
					return result;
				}

				// The first element that starts at or before the offset and has not yet ended
				// becomes the match. The search then continues into its children.
				if (child.getStartOffset() <= offset) {
					if (result == null) {
						result = child;
						IRfNamedElement namedElement = result.getNamedElement();
						if (namedElement != null && namedElement.getClass() == null) {
							return result;
						}

						result = getScopeRecursiveForBreadcrumb(offset, result, result.getChildren());

						namedElement = result.getNamedElement();
						if (namedElement != null && namedElement.getClass() == null) {
							return result;
						}

						return result;
					}

					// Inside a recursive call, a candidate must lie entirely within the carried
					// parent's range, from start to end offset, or it is ignored.
					if (!result.containsOffset(child.getStartOffset()) || !result.containsOffset(child.getEndOffset())) {
						continue;
					}

					// Result is always the innermost scope
					result = child;
					IRfNamedElement namedElement = result.getNamedElement();
					if (namedElement != null && namedElement.getClass() == null) {
						return result;
					}

					result = getScopeRecursiveForBreadcrumb(offset, result, result.getChildren());

					namedElement = result.getNamedElement();
					if (namedElement != null && namedElement.getClass() == null) {
						return result;
					}

					return result;

				}

			}

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return result;
	}

	/**
	 * Java precedence binds && before ||, so the main-package exclusion applies only to RfPackage;
	 * a null element yields false.
	 */
	public boolean accepts(IRfBreadcrumbElement elem) {
		if (elem instanceof RfPackage && !((RfPackage) elem).isMainPackage() || elem instanceof RfStruct
				|| elem instanceof RfTypeAlias || elem instanceof RfCovergroup || elem instanceof RfEnumType) {
			return true;
		} else {
			return false;
		}

	}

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
			return new ArrayList<IRfBreadcrumbElement>();
		}

		// Get the RfProject
		RfProject rfProject = RfManager.getInstance().getRfProject(project);
		if (rfProject == null) {
			return new ArrayList<IRfBreadcrumbElement>();
		}

		if (((IRfNamedElement) scope).getSignature().equals("ro.evvono.pssdt.pssnature")) {
			return new ArrayList<IRfBreadcrumbElement>(rfProject.getLibraries());
		}

		// Get the child elements
		List<IRfNamedElement> result = new ArrayList<IRfNamedElement>();

		((RfNamedElement) scope).collectElements(result, RfPackage.TOP_DETERMINANT, "", 2, 1, false, null,
				getScopeElementFilter());

		return (List<IRfBreadcrumbElement>) (List) result;

	}

	/**
	 * Accepts only declared elements that are either named, non-anonymous member containers or
	 * associated-type elements with a resolved associated type. It applies no result size cap and
	 * excludes enum elements.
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

				if (candidate instanceof IRfAssociatedType) {
					if (((IRfAssociatedType) candidate).getAssociatedType() != null) {
						return true;
					}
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

	/**
	 * Returns an empty list for a non-scope configuration or a missing file, project or RfProject,
	 * and only the main package when no scope is selected. For a struct S in package P, the walk
	 * collects [S, P]; main is appended and the list is reversed to [main, P, S].
	 */
	protected List<BreadcrumbSegment> getSegments(AbstractBreadcrumbConfiguration scopeConfig) {
		List<BreadcrumbSegment> ancestors = new ArrayList<BreadcrumbSegment>();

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
			ancestors.add(new BreadcrumbSegment(mainPackage));
			return ancestors;
		}

		while (selectedScope != null) {
			// Definition elements are replaced by their named element before the type test, so
			// segments always hold named elements.
			if (selectedScope instanceof RfDefElement) {
				selectedScope = ((RfDefElement) selectedScope).getNamedElement();
			}

			// This must stay in sync with accepts, or the ancestors will not
			// match the computed scope.
			if (selectedScope instanceof RfTypeAlias || selectedScope instanceof RfCovergroup
					|| selectedScope instanceof RfPackage && !((RfPackage) selectedScope).isMainPackage()
					|| selectedScope instanceof RfStruct || selectedScope instanceof RfEnumType) {
				ancestors.add(new BreadcrumbSegment(selectedScope));
			}

			// The walk ends at the first enclosing scope that is not a breadcrumb element.
			IRfScopeElement enclosingScope = selectedScope.getEnclosingScope();
			if (enclosingScope instanceof IRfBreadcrumbElement) {
				selectedScope = (IRfBreadcrumbElement) enclosingScope;
			} else {
				break;
			}
		}

		// The type test above never adds the main package, so it appears exactly once, first after
		// the reverse.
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
	public boolean isShowingAll() {
		return false;
	}

	@Override
	public void setShowingAll(boolean value) {
		// no-op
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
	public void updateHost(IDVTBreadcrumbHost editor, Object scopeElement) {
		// Selecting a segment opens the declaration of the chosen element, which must be an
		// IRfNamedElement.
		DVTRfUtils.goToDeclaration((IRfNamedElement) scopeElement, true);
	}

	@Override
	public boolean isActionBlock(Object element) {
		return false;
	}

	@Override
	public boolean isDefElement(Object element) {
		return false;
	}

	@Override
	public boolean isInstanceMember(Object element) {
		return false;
	}

	/**
	 * Only the main package is hidden; getIcon returns null for it, and acceptsScope accepts it.
	 */
	public boolean isHidden(Object element) {
		if (!(element instanceof RfPackage)) {
			return false;
		}

		return ((RfPackage) element).isMainPackage();
	}

	public boolean hasParameters(Object element) {
		return element instanceof RfMethod;
	}

	@Override
	public Image getIcon(Object element) {
		if (!(element instanceof RfNamedElement)) {
			return null;
		}

		if (isHidden(element)) {
			return null;
		}

		return ((RfNamedElement) element).getImage();
	}

	@Override
	public boolean isLeafElement(IRfBreadcrumbElement selectedScope) {
		return selectedScope instanceof IRfLibraryElement;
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
		// Returns the given element itself rather than an enclosing one.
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
		// The element must be an RfNamedElement; the event is created with 0 as its last argument.
		return MSDLQuickViewersUtil.createViewUpdateEvent((RfNamedElement) element, project, 0);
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
	public boolean acceptsScope(IRfScopeElement elementParent) {
		if (!(elementParent instanceof RfProject) && !isHidden(elementParent)) {
			return false;
		}
		return true;
	}
}
