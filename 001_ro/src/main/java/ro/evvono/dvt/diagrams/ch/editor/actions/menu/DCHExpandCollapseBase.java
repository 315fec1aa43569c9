package ro.evvono.dvt.diagrams.ch.editor.actions.menu;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.ch.ICHDiagram;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDContainer;
import ro.evvono.dvt.diagrams.ch.editor.CHEditorFactory;
import ro.evvono.dvt.diagrams.ch.model.CHContainer;
import ro.evvono.dvt.diagrams.ch.model.CHRoot;
import ro.evvono.dvt.diagrams.ch.model.CHUVMComponent;
import ro.evvono.dvt.diagrams.ch.utils.CHAdapters;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;

/**
 * Base for expand and collapse. The constructor keeps the selected components that pass the
 * subclass filter; run rebuilds the diagram on a copied model with those components.
 */
public abstract class DCHExpandCollapseBase extends DMenuAction {
	
	private Set<CHContainer> containers = new HashSet<>();

	/**
	 * Gets the selection and populates a set of {@link CHContainer} that will be displayed
	 * 
	 * @param diagram
	 * @param title
	 * @param set
	 */
	protected DCHExpandCollapseBase(DDiagram diagram, String title, Set<DSelectable> set) {
		super(diagram, title);
	
		for (DSelectable s : set) {
			if (!(s instanceof CHDContainer)) {
				continue;
			}
			
			CHUVMComponent component = CHAdapters.adaptTo((CHDContainer) s, CHUVMComponent.class);
			if (component == null) {
				continue;
			}
	
			// skip components under design
			if (component.isInDesign()) {
				continue;
			}
	
			//subclasses might reject some containers based on custom filters
			if (!isApplicable(component)) {
				continue;
			}
	
			containers.add(component);
		}
	}
	
	abstract boolean isApplicable(CHContainer container);
	
	/**
	 * Gets the menu visibility status.
	 * 
	 * @return {@code false} if no applicable component was selected,
	 *         {@code true} otherwise.
	 */
	@Override
	public boolean isVisible() {
		//if no components were selected, dont display the action
		return !getContainers().isEmpty();

	}

	public Set<CHContainer> getContainers() {
		return containers;
	}

	@Override
	public void run() {
		//get base config
		ICHDiagram chDiagram = (ICHDiagram) diagram;
		CHConfig baseConfig = chDiagram.getConfig();
		if (baseConfig == null) {
			return;
		}

		//update global model

		CHRoot root = baseConfig.getRoot();
		if (root == null) {
			return;
		}

		// The config and the root are copied so the current diagram is not changed by the new
		// action flag or root.
		CHConfig newConfig = baseConfig.copy();
		applyFlag(newConfig);
		
		root = root.copyWithConnections();
		
		newConfig.setRoot(root);

		// The selection refers to the old model; after copying, it is swapped for the matching
		// containers in the copied tree. This depends on copies matching originals under equals
		// and hashCode.
		this.containers = collectMatching(root);

		//we have the new configuration, replace existing editor

		replaceEditor(CHEditorFactory.forContainers(
				(ICHDiagram) diagram, 
				newConfig, containers), 
				(DDiagramEditor) getBreadcrumbHost());
	}

	abstract void applyFlag(CHConfig config);

	private Set<CHContainer> collectMatching(CHRoot root) {
		// Nothing selected, or no component at the root, yields an empty set.
		if (root == null || containers == null || containers.isEmpty()) {
			return new HashSet<>();
		}
		
		CHUVMComponent component = root.getComponent();
		if (component == null) {
			return new HashSet<>();
		}
		
		Set<CHContainer> retVal = new HashSet<>();
		collectInto(component, retVal);
		
		return retVal;
	}
	
	private void collectInto(CHContainer container, Set<CHContainer> set) {
		if (container == null) {
			return;
		}
		
		if (containers.contains(container)) {
			set.add(container);
		}
		
		for (CHContainer c : container.getChildren()) {
			collectInto(c, set);
		}
	}
	
}
