/*
 * Shared state and behaviour for wrapper-based component-hierarchy diagrams. It holds the config,
 * model, project and wrapper, along with a title and component name that setWrapper recomputes
 * from the model on every call. showTreePath retargets a diagram to a node of the verification
 * hierarchy view. It resolves the requested path among the root's children, wraps the found node
 * with this project and its tree path, and passes that wrapper to setWrapper. createCopy always
 * produces a CHDiagram2.
 */
package ro.evvono.dvt.diagrams.ch;

import de.cau.cs.kieler.core.kgraph.KNode;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DGenerator;
import ro.evvono.dvt.diagrams.DPhase;
import ro.evvono.dvt.diagrams.DPhases;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDScene;
import ro.evvono.dvt.diagrams.ch.model.CHUVMComponent;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.IModel;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VerificationHierarchyView;

public abstract class CHDiagram2Common implements ICHDiagram {

	/**
	 * Typed to CHDiagram2, so only that subclass can build a generator from it.
	 */
	protected static final DGenerator.Builder<CHDiagram2, CHDScene> generatorBuilder = DGenerator.Builder
			.create(CHDiagram2.class).addPhase((DPhase<CHDiagram2, KNode>) CHPhases::buildGraph)
			.addPhase((DPhase<KNode, KNode>) DPhases::layoutGraph).addPhase((DPhase<KNode, CHDScene>) CHPhases::toScene);

	protected CHConfig config;
	protected ICHModel model;
	protected IProject project;
	protected IDVTElementWrapper wrapper;
	protected String title;
	protected String componentName;
	protected int depth;
	protected boolean activeView = true;
	/**
	 * Read and written only through isModified and setModified.
	 */
	protected boolean dirty;
	protected CHUVMComponent uvmComponent;

	@Override
	public IProject getProject2() {
		return project;
	}

	@Override
	public String getDisplayName() {
		return wrapper != null ? model.toLabel(wrapper.getRfElement()) : "";
	}

	@Override
	public String getName() {
		return title;
	}

	@Override
	public String getLabel() {
		return componentName != null ? "UVM Components of " + componentName
				: "";
	}

	@Override
	public ICHModel getModel() {
		return model;
	}

	@Override
	public void setUvmComponent(CHUVMComponent uvmComponent) {
		this.uvmComponent = uvmComponent;
	}

	@Override
	public CHUVMComponent getUvmComponent() {
		return uvmComponent;
	}

	@Override
	public int getDepth() {
		return depth;
	}

	@Override
	public CHConfig getConfig() {
		return config;
	}

	public boolean isActiveView() {
		return activeView;
	}

	public void setActiveView(boolean activeView) {
		this.activeView = activeView;
	}

	@Override
	public LanguageKind getLanguage() {
		return model.getLanguageKind();
	}

	public boolean isModified() {
		return dirty;
	}

	public void setModified(boolean modified) {
		this.dirty = modified;
	}

	@Override
	public IDVTElementWrapper getWrapper() {
		return wrapper;
	}

	/**
	 * Needs a non-null wrapper and an assigned model. Each call overwrites title and
	 * componentName.
	 */
	public void setWrapper(IDVTElementWrapper wrapper) {
		this.wrapper = wrapper;
		title = model.getElementLabel(wrapper, "");
		componentName = model.toLabel(wrapper.getRfElement());
	}

	@Override
	public ICHDiagram createCopy(CHConfig newConfig, int newDepth,
			boolean activeView) {
		return new CHDiagram2(getWrapper(), getProject2(), getModel(), newConfig != null ? newConfig
				: getConfig(), newDepth, activeView);
	}

	/**
	 * Returns without changes when the path is null, the view has no IModel, or the path cannot be
	 * resolved. In those cases the current wrapper stays in place.
	 */
	public void showTreePath(TreePath findTreePath, VerificationHierarchyView view) {
		// get the raw path
		if (findTreePath == null)
			return;

		// get the model
		if (!(view.getModel(IModel.class) instanceof IModel model)) {
			return;
		}

		// do search
		TreePath treePath = resolvePath(findTreePath, model, view);

		// if not found then nothing to do
		if (treePath == null) {
			return;
		}

		// make sure the wrapper has the project
		DVTTreeElementWrapper wrapper = new DVTTreeElementWrapper(
				treePath.getElement());
		wrapper.setProject(getProject2());
		wrapper.setAdditionalInfo(
				IDVTElementWrapper.Attribute.TREE_PATH, treePath);

		// set the root parent as the wrapper's parent
		TreePath topElement = treePath.getParentPath();
		// A parent wrapper is set only when the found node sits directly under the root. Deeper
		// nodes get none.
		if (topElement != null && topElement
				.equals(TreePath.ROOT)) {
			wrapper.setParentWrapper(new DVTTreeElementWrapper(topElement));
		}

		setWrapper(wrapper);
	}

	/**
	 * Seeds the search with the target path and an empty set of checked paths. It fetches every
	 * child of the root, from index 0 up to Integer.MAX_VALUE, with a progress monitor that does
	 * nothing, then hands the search to TreePathUtils.
	 */
	private TreePath resolvePath(TreePath path, IModel model,
			VerificationHierarchyView view) {

		Set<TreePath> elements = new HashSet<TreePath>();
		elements.add(path);

		// paths that were already checked
		Set<TreePath> checked = new HashSet<TreePath>();

		// get the children of the root
		List<TreePath> children = model.getChildren(TreePath.ROOT, 0, Integer.MAX_VALUE,
				new NullProgressMonitor());
		// An empty or null root yields null without running a search.
		if (children != null && !children.isEmpty()) {

			TreePath result = TreePathUtils.resolvePathInView(path, children, elements,
					checked, view, new NullProgressMonitor());
			if (result == null) {
				return null;
			}
			return result;
		}

		// not found
		return null;
	}


}
