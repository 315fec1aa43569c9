package ro.evvono.dvt.ui.editor.vhbreadcrumb;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IRegion;
import org.eclipse.lsp4j.Location;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.ch.CHDiagram2;
import ro.evvono.dvt.diagrams.ch.model.CHContainer;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.breadcrumb.BreadcrumbManager;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateBreadcrumbContext;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbConfiguration;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.breadcrumb.IBreadcrumbSerializer;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.vlogdt.ui.editor.VlogVHBreadcrumbUtils;

/**
 * VH Breadcrumb Utils
 */
public abstract class VHBreadcrumbUtils extends VHBreadcrumbUtilsCommon {
	/**
	 * Returns clearInput when the breadcrumb is disabled, a cached input if one exists, otherwise a
	 * computed one; the chosen input is also pushed to the host. Null means nothing could be
	 * computed or an error was logged.
	 */
	@Override
	public BreadcrumbInput createInput(IDVTBreadcrumbHost host, AbstractBreadcrumbConfiguration config, boolean forceRecompute) {

		try {
			if (!isEnabled(host.getProject())) {
				return BreadcrumbInput.clearInput;
			}

			//Use the cached breadcrumb if there is one, otherwise compute a new one.
			BreadcrumbInput cachedInput = getCachedInput(host);
			if (cachedInput != null) {
				host.setInput(cachedInput, VHBreadcrumbViewer.class);
				return cachedInput;
			}
			
			BreadcrumbInput input = computeInput(host, forceRecompute);
			if (input != null) {
				host.setInput(input, VHBreadcrumbViewer.class);
			} else {
				return null;
			}
			
			return input;
		} catch (Throwable t) {
			DVTLogger.INSTANCE.logError(t);
		}

		return null;
	}


	@Override
	protected BreadcrumbInput getCachedInput(IDVTBreadcrumbHost host) {
		// Rebuilds the cached segments with the host's project and the current VH viewer
		// serializer instead of returning the cached input itself.
		BreadcrumbInput cachedBreadcrumb = BreadcrumbManager.INSTANCE.getCachedBreadcrumb(host);

		if (cachedBreadcrumb != null) {
			List<BreadcrumbSegment> segments = cachedBreadcrumb.getSegments2();
			if (segments != null) {
				return new BreadcrumbInput(host.getProject(), segments,
						getSerializer());
			}
		}
		return null;
	}

	/**
	 * Computes the breadcrumb input for the given host.
	 * @param host - the breadcrumb host for this breadcrumb
	 * @param forceRecompute - whether the input should be recomputed
	 * @return the computed input, or null if none can be computed
	 */
	@Override
	protected BreadcrumbInput computeInput(IDVTBreadcrumbHost host, boolean forceRecompute) {

		// Diagram editors take segments from the root wrapper's tree path instead of the text
		// model, using the language-server project rather than the host's.
		if (host instanceof DDiagramEditor) {
			DDiagram dDiagram = ((DDiagramEditor) host).getDiagramEditorInput().getDiagram();
			if (dDiagram instanceof CHDiagram2) {
				CHDiagram2 chDiag = (CHDiagram2) dDiagram;
				Object treePath = chDiag.getWrapper().getAdditionalInfo(IDVTElementWrapper.Attribute.TREE_PATH);
				if (treePath instanceof TreePath) {
					List<BreadcrumbSegment> segments = VlogVHBreadcrumbUtils.getInstance().getTreeSegments((TreePath) treePath, true);
					IBreadcrumbSerializer serializer = getSerializer();

					return new BreadcrumbInput(LSManager.INSTANCE.getIProject(),
							segments, serializer);
				}
			}
			return null;
		} else {
			// No elements gives clearInput, unlike the other failures here, which return null.
			List<IRfBreadcrumbElement> segments = getBreadcrumbElements(host, 2);
			if (segments == null || segments.isEmpty()) {
				return BreadcrumbInput.clearInput;
			}

			IRfBreadcrumbElement element = segments.get(0);
			if (!(element instanceof IRfVHBreadcrumbElement)) {
				return null;
			}
			// Only the first element is used, and only the first path found builds the input.
			VHBreadcrumbInstancePathsResult pathsResult = computeInstancePaths(null, (IRfVHBreadcrumbElement)element, 2, new NullProgressMonitor());

			if (pathsResult != null && !pathsResult.isEmpty()) {
				VHBreadcrumbInstancePath path = pathsResult.paths.get(0);
				return createInputFromPath(host.getProject(),
						path,
						host.getViewer(VHBreadcrumbViewer.class));
			}
			return null;
		}
	}

	@Override
	public String getViewerId() {
		return VHBreadcrumbViewer.class.getName();
	}

	/**
	 * @return the input whose segments are those of the instance path
	 */
	protected BreadcrumbInput createInputFromPath(IProject project, VHBreadcrumbInstancePath path, AbstractBreadcrumbViewer viewer) {
		return new BreadcrumbInput(project, buildSegmentsFromInstance(path), getSerializer());
	}

	/**
	 * @return whether the VH breadcrumb is enabled for the project
	 */
	public abstract boolean isEnabled(IProject project);

	/**
	 * @return whether the host shows verification elements, so that the VH breadcrumb applies to it
	 */
	public abstract boolean isVerificationEditor(IDVTBreadcrumbHost host);

	/**
	 * @return at most max breadcrumb elements of the host, null when there is no project
	 */
	protected abstract List<IRfBreadcrumbElement> getBreadcrumbElements(IDVTBreadcrumbHost host, int max);

	/**
	 * @return the breadcrumb elements from the diagram component up to, without, its topmost
	 *         container; a file-generated diagram's components are themselves the elements
	 */
	public abstract List<IRfBreadcrumbElement> getPathSegmentsForDiagram(CHContainer component, boolean isSIMGenerated);

	/**
	 * @return the instance paths from root to the element, at most limit; null when cancelled
	 */
	public abstract VHBreadcrumbInstancePathsResult computeInstancePaths(IRfBreadcrumbElement root,
			IRfVHBreadcrumbElement element, int limit, IProgressMonitor monitor);

	public abstract void collectSegments(List<IRfBreadcrumbElement> segments, Object element);

	public abstract Location locateElement(IRfVHBreadcrumbElement element,
	                              List<BreadcrumbSegment> segments);

	public abstract String formatElementPath(IRfVHBreadcrumbElement element) ;

	/**
	 * @return the tree wrapper of the breadcrumb element, from which the breadcrumb lists its
	 *         children; null when there is none
	 */
	public abstract IDVTElementWrapper getElementWrapper(IProject project, IRfVHBreadcrumbElement element);

	public  abstract BreadcrumbInput updateInput(IProject iProject, BreadcrumbInput breadcrumbInput,
	                                    IRfNamedElement namedElement,
	                                    IRegion selectionRegion,
	                                    UpdateBreadcrumbContext breadcrumbContext);
	
	public abstract List<BreadcrumbSegment> getTreeSegments(TreePath treePath, boolean onlyIrrelevant);

	/**
	 * Returns the index of the given element within the input.
	 *
	 * @param treeElement the tree element
	 * @param input the breadcrumb input
	 *
	 * @return the index of <code>treeElement</code> in <code>input</code>, or -1 if there is no input
	 */
	public static int indexOf(IRfBreadcrumbElement treeElement, BreadcrumbInput input) {
		// A null input gives -1, the same value as an element that is not found.
		if (input == null)
			return -1;

			return input.indexOf(treeElement);
	}

}
