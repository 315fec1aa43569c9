/*
 * Finds which struct, scalar-type, method or macro layer encloses a position in an e-language
 * editor, and turns that element into an ordered list of breadcrumb segments. findElementAt checks
 * in turn that the project, model manager, feature, model project, file, document and module are
 * available. It then walks the module's element tree through findInnermostElement and caches the
 * result, keyed by line and module. getSegments climbs from the chosen element through its
 * enclosing scopes, adds a package segment and the shared dummy root, and reverses the list so it
 * reads from root to innermost.
 */
package ro.evvono.edt.ui.editor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbConfiguration;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbConfiguration;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.edt.base.model.reflection.AbstractRfManager;
import ro.evvono.edt.base.model.reflection.DummyScopeBCElement;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfMacroLayer;
import ro.evvono.edt.base.model.reflection.RfMethodLayer;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfScalarTypeLayer;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.core.EPluginConfig;
import ro.evvono.edt.model.reflection.RfManager;

public abstract class EScopeBreadcrumbUtilsCommon extends ScopeBreadcrumbUtils {
	/**
	 * Dummy segment placed at the root of the breadcrumb.
	 */
	private static final BreadcrumbSegment dummySegment = new BreadcrumbSegment(
			new DummyScopeBCElement(null, "ro.evvono.edt.enature"));

	/** Last line identified by the previous invocation of a find method. */
	private int lastLine;
	/**
	 * Last RF module determined by the previous invocation of a find method.
	 */
	private RfModule cachedModule;
	/**
	 * Last element determined by the previous invocation of a find method.
	 */
	private IRfBreadcrumbElement cachedElement;

	/**
	 * Returns the scope element that corresponds to the specified absolute
	 * offset in the editor.
	 */
	@Override
	public IRfBreadcrumbElement findElementAt(ITextEditor editor, int globalOffset, boolean forceUpdate) {
		// Each missing prerequisite, and any offset outside the document, gives null. The cache
		// fields lastLine (one-based), cachedModule and cachedElement belong to this instance and
		// carry over between calls.
		try {
			IProject project = resolveProject(editor);
			if (project == null) {
				return null;
			}

			AbstractRfManager manager = EPluginConfig.getInstance().getRfManager();
			if (manager == null) {
				return null;
			}

			// The model is not queried until the feature named by this plugin's configuration is
			// enabled for the project.
			if (!DVTPlugin.getInstance().getSplash().isFeatureEnabled(project, manager.getPluginConfig().getConfigName())) {
				// The project is not ready yet.
				return null;
			}

			RfProject rfProject = manager.getRfProject(project);
			if (rfProject == null) {
				return null;
			}

			IFile file = (IFile) editor.getAdapter(IResource.class);
			if (file == null) {
				return null;
			}

			IDocument document = DVTFileUtils.getInstance().getDocument2(editor);
			if (document == null) {
				// The editor is probably not ready yet.
				return null;
			}

			int length = document.getLength();
			// An offset equal to the document length is allowed, so a caret at the very end still
			// resolves; negative or larger offsets give null.
			if (globalOffset < 0 || globalOffset > length) {
				return null;
			}

			RfModule module = rfProject.getModule(file);
			if (module == null) {
				return null;
			}

			int currentLine = document.getLineOfOffset(globalOffset) + 1;

			// The cache is keyed only by line and module. A move within the same line returns the
			// earlier element even if the offset now falls in a different element, unless
			// forceUpdate is set or nothing was cached yet.
			if (!forceUpdate && currentLine == lastLine && module == cachedModule && cachedElement != null) {
				// Nothing changed, return the cached element.
				return cachedElement;
			}

			// The keys are updated before the tree walk, and cachedElement is replaced after it.
			lastLine = currentLine;
			cachedModule = module;

			List<RfDefElement> moduleChildren = module.getChildren();

			// A module with no declarations is itself the result and is cached like any other
			// element.
			if (moduleChildren == null || moduleChildren.isEmpty()) {
				// Module without declarations
				cachedElement = module;
				return cachedElement;
			}

			// The search starts with nothing resolved, on a copy of the module's children, and
			// scans from the last child backward.
			RfDefElement eElement = findInnermostElement(currentLine, globalOffset, null,
					new ArrayList<>(moduleChildren));
			cachedElement = eElement;

			return cachedElement;
		} catch (ConcurrentModificationException | BadLocationException e) {
			// Quietly continue normally.
		} catch (Exception ex) {
			// Any other failure is logged; then the method falls through to return null.
			DVTLogger.INSTANCE.logError(ex);
		}

		// Reached only after an exception, since each successful path above returns directly.
		return null;
	}

	/**
	 * Determines the innermost scope element within an element tree.
	 */
	private RfDefElement findInnermostElement(int currentLine, int globalOffset, RfDefElement resolvedElement,
			List<RfDefElement> currentChildren) {
		// Scans the children from last to first and takes the first match met, which is the last
		// one in list order. A match is an accepted element whose offset range holds globalOffset
		// and fits inside the element resolved so far. The method then recurses into that child's
		// children and returns the deepest element found, or resolvedElement itself when no child
		// matches.
		try {
			// A null children list ends the recursion at the current element.
			if (currentChildren == null) {
				return resolvedElement;
			}
			RfDefElement[] currentElementArray = currentChildren.toArray(new RfDefElement[currentChildren.size()]);
			// The jump distance is at least 100 and grows to one percent of the list length for
			// lists longer than 10,000. For example, 5,000 children give 100 and 50,000 give 500.
			int skipIndex = Math.max(100, currentElementArray.length / 100);

			for (int i = currentElementArray.length - 1; i >= 0; i--) {
				RfDefElement jumpElement = null;

				// Before element i is examined, the element skipIndex positions earlier is probed.
				// If that probe starts after the caret, i drops by skipIndex, and the loop's own
				// decrement then lands one below the probe: with 300 children and skipIndex 100,
				// from i = 299 the probe is index 199 and the next i is 198.
				if (i - skipIndex >= 0) {
					jumpElement = currentElementArray[i - skipIndex];

					// If the probe's children list is the very list being scanned, the loop moves
					// on to i - 1 without examining element i.
					if (jumpElement.getChildren() == currentChildren) {
						continue;
					}

					// Offsets are compared only when the probe records them and globalOffset is
					// not negative; otherwise the probe's start line is compared with the
					// one-based currentLine.
					boolean usingOffsets = globalOffset >= 0 && jumpElement.isUsingOffsets();

					if ((usingOffsets && jumpElement.getStartOffset() > globalOffset)
							|| (!usingOffsets && jumpElement.getStartLine() > currentLine)) {
						// Step back skipIndex times
						i -= skipIndex;
						continue;
					}
				}

				RfDefElement currentElement = currentElementArray[i];

				// Skips elements that are not one of the accepted layer types, and elements whose
				// children list is the list being scanned, which keeps the recursion from
				// re-entering the same list.
				if (!accepts(currentElement) || currentElement.getChildren() == currentChildren) {
					continue;
				}

				// Both ends are inclusive, so an offset on an element's first or last character
				// counts as inside. Once an element is resolved, a candidate's start and end
				// offsets must both lie within it.
				if ((currentElement.getStartOffset() <= globalOffset && currentElement.getEndOffset() >= globalOffset)
						&& (resolvedElement == null
								|| (resolvedElement.containsOffset(currentElement.getStartOffset()))
										&& resolvedElement.containsOffset(currentElement.getEndOffset())))
				{
					resolvedElement = currentElement;
					// Only the first matching branch is followed, so a deeper match under another
					// sibling is never considered.
					resolvedElement = findInnermostElement(currentLine, globalOffset, resolvedElement,
							resolvedElement.getChildren());
					break;
				}
			}
		} catch (Exception ex) {
			// The failure is logged and the element resolved so far is returned.
			DVTLogger.INSTANCE.logError(ex);
		}

		return resolvedElement;
	}

	/**
	 * These four layer types are the only kinds the breadcrumb shows; getSegments applies the
	 * same filter.
	 */
	@Override
	public boolean accepts(IRfBreadcrumbElement elem) {
		// Any other element, including null, gives false.
		if (elem instanceof RfStructLayer || elem instanceof RfScalarTypeLayer || elem instanceof RfMethodLayer
				|| elem instanceof RfMacroLayer) {
			return true;
		}

		return false;
	}

	@Override
	protected List<BreadcrumbSegment> getSegments(AbstractBreadcrumbConfiguration config) {
		// Segments are collected innermost first and reversed at the end, so the list runs from
		// the dummy root down to the innermost layer. An unusable configuration, file, project or
		// model project gives an empty list.
		List<BreadcrumbSegment> segments = new ArrayList<>();

		if (!(config instanceof ScopeBreadcrumbConfiguration)) {
			return segments;
		}
		ScopeBreadcrumbConfiguration breadcrumbConfig = (ScopeBreadcrumbConfiguration) config;

		IFile file = breadcrumbConfig.getFile();

		if (file == null) {
			return segments;
		}

		IProject project = file.getProject();
		if (project == null) {
			return segments;
		}
		RfProject rfProject = RfManager.getInstance().getRfProject(project);
		if (rfProject == null) {
			return segments;
		}

		IRfBreadcrumbElement element = breadcrumbConfig.getBreadcrumbElement();

		// With no element selected, the list is the dummy root followed by the file's package,
		// already in root-first order, so it is not reversed.
		if (element == null) {
			segments.add(dummySegment);
			addPackageSegment(rfProject, segments, file);
			return segments;
		}

		IRfBreadcrumbElement orig = element;

		// Climbs through enclosing scopes and keeps only the four accepted layer types; the climb
		// stops at the first enclosing scope that is not a breadcrumb element.
		while (element != null) {
			if (element instanceof RfStructLayer || element instanceof RfScalarTypeLayer
					|| element instanceof RfMethodLayer || element instanceof RfMacroLayer) {
				BreadcrumbSegment segment = new BreadcrumbSegment(element);

				segments.add(segment);
			}

			IRfScopeElement parentScope = element.getEnclosingScope();
			if (parentScope instanceof IRfBreadcrumbElement) {
				element = (IRfBreadcrumbElement) parentScope;
			} else {
				element = null;
			}
		}

		// When the starting element is itself a package, it is added as its own segment in place
		// of the file's package. The dummy root goes last so that after reversal it comes first.
		if (RfStruct.isPackageElement(orig, true)) {
			segments.add(new BreadcrumbSegment(orig));
			segments.add(dummySegment);

			Collections.reverse(segments);

			return segments;
		}

		// For example, an innermost-first list of method and struct becomes dummy, package,
		// struct, method after these steps.
		addPackageSegment(rfProject, segments, file);
		segments.add(dummySegment);

		Collections.reverse(segments);

		return segments;
	}

	/**
	 * Adds the package named by the file's module; nothing is added when the model project or the
	 * module is missing.
	 */
	private void addPackageSegment(RfProject rfProject, List<BreadcrumbSegment> segments, IFile file) {
		if (rfProject == null) {
			return;
		}

		RfModule rfModule = rfProject.getModule(file);
		if (rfModule == null) {
			return;
		}

		RfStruct rfPackage = rfProject.getPackage(rfModule.getPackageName());
		segments.add(new BreadcrumbSegment(rfPackage));
	}

	/**
	 * Subclasses decide which project findElementAt uses for an editor; a null result makes
	 * findElementAt return null.
	 */
	protected abstract IProject resolveProject(ITextEditor editor);

}
