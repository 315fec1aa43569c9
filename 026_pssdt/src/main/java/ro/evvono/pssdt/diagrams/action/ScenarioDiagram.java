package ro.evvono.pssdt.diagrams.action;

import de.cau.cs.kieler.core.kgraph.KNode;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.DGenerator;
import ro.evvono.dvt.diagrams.DPhases;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.pssdt.diagrams.action.draw.obj.DActionDiagramScene;
import ro.evvono.pssdt.diagrams.action.model.IActionDiagramElement;
import ro.evvono.pssdt.diagrams.action.model.ScenarioDiagramModel;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.elaboration.ActionInstance;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;

/**
 * Scenario diagram.
 */
public class ScenarioDiagram implements DDiagram {

	/** The Constant SCENE_GENERATOR. */
	private static final DGenerator.Builder<ScenarioDiagram, DActionDiagramScene> SCENE_GENERATOR = DGenerator.Builder
			.create(ScenarioDiagram.class)
			.addPhase((final ScenarioDiagram given0, final DProgressMonitor given1) -> ScenarioDiagramPhases
					.createKNode(given0, given1))
			.addPhase((final KNode given0, final DProgressMonitor given1) -> DPhases.layoutGraph(given0, given1))
			.addPhase((final KNode given0, final DProgressMonitor given1) -> ScenarioDiagramPhases
					.createScene(given0, given1));

	/** The title. */
	private final String title;

	/** The name. */
	private final String name;

	/** The seed history. */
	private final List<Long> seedHistory;

	/** The rf project. */
	private final RfProject rfProject;

	/** The root action element path. */
	private final RfElementPath rfActionElementPath;
	/** The instance of root action element path. */
	private final RfElementPath rfInstanceElementPath;
	/** The component element path. */
	private final RfElementPath rfComponentElementPath;

	/** The instance. */
	private final ActionInstance instance;

	/** The model. */
	private final ScenarioDiagramModel model;

	/** The perference settings bundle. */
	private final ADPreferenceBundle bundle;

	/** introduced actions for each node, not fixed ones. */
	private EnumMap<IActionDiagramElement.MemberActionKind, Set<Integer>> individualNodeActions;

	/**
	 * Instantiates a new scenario diagram.
	 *
	 * @param rootDescriptor
	 *            the rf components wrapper
	 * @param instance
	 *            the instance
	 * @param model
	 *            the model
	 * @param name
	 *            the name
	 * @param title
	 *            the title
	 * @param bundle
	 *            the settings bundle
	 * @param seedHistory
	 *            the constraint solving seed history
	 * @param actionMap
	 *            the action map
	 * @param rfProject
	 *            the specific project
	 */
	public ScenarioDiagram(ScenarioUtils.RootDescriptor rootDescriptor, ActionInstance instance,
							ScenarioDiagramModel model, String name, String title, ADPreferenceBundle bundle,
							List<Long> seedHistory,
							EnumMap<IActionDiagramElement.MemberActionKind, Set<Integer>> actionMap,
							RfProject rfProject) {
		// The descriptor's elements are stored as paths and resolved again in getRootDescriptor.
		// The descriptor must have all three of action, instance and component set.
		super();

		this.rfActionElementPath = RfElementPath.path(rootDescriptor.rfAction);
		this.rfInstanceElementPath = RfElementPath.path(rootDescriptor.rfInstance);
		this.rfComponentElementPath = RfElementPath.path(rootDescriptor.rfComponent);

		this.instance = instance;
		this.model = model;
		this.name = name;
		this.title = title;
		this.bundle = bundle;
		// The caller's map is stored without copying. The add and remove methods change it in
		// place, so the caller sees those changes.
		this.individualNodeActions = actionMap;
		this.rfProject = rfProject;
		this.seedHistory = seedHistory;
	}

	/**
	 * Get the {@code RootDescriptor} of properly initialized Pss project elements
	 *
	 * @return {@code RootDescriptor}
	 */
	public ScenarioUtils.RootDescriptor getRootDescriptor() {
		// The resolved elements are cast without a type check. If a path now points to an element
		// of another type, this throws ClassCastException.
		IProject project = rfProject.getProject();
		RfStruct rfAction = (RfStruct) rfActionElementPath.toNamedElement(project);
		RfField rfInstance = (RfField) rfInstanceElementPath.toNamedElement(project);
		RfStruct rfComponent = (RfStruct) rfComponentElementPath.toNamedElement(project);

		return new ScenarioUtils.RootDescriptor(rfProject, rfInstance, rfComponent, rfAction);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see ro.evvono.dvt.diagrams.DDiagram#getProject2()
	 */
	@Override
	public IProject getProject2() {
		return this.rfProject.getProject();
	}

	/**
	 * Return the project wrapper used fot his.
	 *
	 * @return the rf project
	 */
	public RfProject getRfProject() {
		return rfProject;
	}

	/**
	 * Gets the title.
	 *
	 * @return the title
	 */
	public String getLabel() {
		return this.title;
	}

	/**
	 * Gets the seed.
	 *
	 * @return the seed
	 */
	public Long getSeed() {
		// The current seed is the last entry in the history. A non-null history is expected to
		// hold at least one entry.
		return this.seedHistory != null ? this.seedHistory.get(this.seedHistory.size() - 1) : null;
	}

	/**
	 * Returns a list with all the seeds from the history.
	 *
	 * @return a {@code List<Long>} with all the seeds
	 */
	public List<Long> getSeedHistory() {
		// A null history is reported as an empty immutable list, so callers must not add to the
		// returned list.
		return this.seedHistory != null ? this.seedHistory : Collections.emptyList();
	}

	/**
	 * Gets the model.
	 *
	 * @return the model
	 */
	public ScenarioDiagramModel getModel() {
		return this.model;
	}

	/**
	 * Gets the preference bundle.
	 *
	 * @return the bundle
	 */
	public ADPreferenceBundle getPreferenceBundle() {
		return this.bundle;
	}

	/**
	 * Get individually added actions implied by inserted nodes.
	 *
	 * @return the nodeActions
	 */
	public EnumMap<IActionDiagramElement.MemberActionKind, Set<Integer>> getIndividualNodeActions() {
		return this.individualNodeActions;
	}

	/**
	 * Adds the individual node action.
	 *
	 * @param action
	 *            the action
	 * @param nodeId
	 *            the node id
	 */
	public void addIndividualNodeAction(IActionDiagramElement.MemberActionKind action, int nodeId) {
		// The map and each per-kind set are created on first use. Adding the same node id twice
		// leaves one entry, because these are sets.
		if (individualNodeActions == null) {
			individualNodeActions = new EnumMap<>(IActionDiagramElement.MemberActionKind.class);
		}
		if (individualNodeActions.get(action) == null) {
			individualNodeActions.put(action, new HashSet<>());
		}
		individualNodeActions.get(action).add(nodeId);
	}

	/**
	 * Removes the individual node action.
	 *
	 * @param action
	 *            the action
	 * @param nodeId
	 *            the node id
	 */
	public void removeIndividualNodeAction(IActionDiagramElement.MemberActionKind action, int nodeId) {
		// Removing from a kind that has no set is a no-op. An emptied set stays in the map and
		// still takes part in equals and hashCode.
		if (individualNodeActions == null || individualNodeActions.get(action) == null) {
			return;
		}
		// The node id is boxed to Integer, so Set.remove removes by value, not by position.
		individualNodeActions.get(action).remove(nodeId);
	}

	/**
	 * Gets the instance.
	 *
	 * @return the instance
	 */
	public ActionInstance getInstance() {
		return this.instance;
	}

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Gets the generator that builds the scene of this diagram.
	 *
	 * @return the scene generator
	 */
	public DGenerator<? extends DDiagram, ? extends DObject> getGenerator() {
		// Each call builds a new generator. The phases match the activity diagram's, but the KNode
		// comes from this diagram's own model.
		return SCENE_GENERATOR.build(this);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// The derived element paths are left out of equality. The instance, model, project, bundle
		// and seed history stand for the diagram's identity.
		final int prime = 31;
		int result = 1;
		result = prime * result + (this.bundle == null ? 0 : this.bundle.hashCode());
		// The node action map is mutable, so adding or removing node actions changes this hash. Do
		// not mutate a diagram while it is a key in a hashed collection.
		result = prime * result + (this.individualNodeActions == null ? 0 : this.individualNodeActions.hashCode());
		result = prime * result + (this.instance == null ? 0 : this.instance.hashCode());
		result = prime * result + (this.model == null ? 0 : this.model.hashCode());
		result = prime * result + (this.name == null ? 0 : this.name.hashCode());
		result = prime * result + (this.rfProject == null ? 0 : this.rfProject.hashCode());
		result = prime * result + (this.seedHistory == null ? 0 : this.seedHistory.hashCode());
		result = prime * result + (this.title == null ? 0 : this.title.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		ScenarioDiagram other = (ScenarioDiagram) obj;
		// The bundle is compared with equals, which ADPreferenceBundle does not override in its
		// shown code, so bundles match only by identity.
		if (this.bundle == null) {
			if (other.bundle != null) {
				return false;
			}
		} else if (!this.bundle.equals(other.bundle)) {
			return false;
		}
		if (this.individualNodeActions == null) {
			if (other.individualNodeActions != null) {
				return false;
			}
		} else if (!this.individualNodeActions.equals(other.individualNodeActions)) {
			return false;
		}
		if (this.instance == null) {
			if (other.instance != null) {
				return false;
			}
		} else if (!this.instance.equals(other.instance)) {
			return false;
		}
		if (this.model == null) {
			if (other.model != null) {
				return false;
			}
		} else if (!this.model.equals(other.model)) {
			return false;
		}
		if (this.name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!this.name.equals(other.name)) {
			return false;
		}
		if (this.rfProject == null) {
			if (other.rfProject != null) {
				return false;
			}
		} else if (!this.rfProject.equals(other.rfProject)) {
			return false;
		}
		// The seed histories are compared by list content, so two diagrams that differ only in
		// earlier seeds are not equal.
		if (this.seedHistory == null) {
			if (other.seedHistory != null) {
				return false;
			}
		} else if (!this.seedHistory.equals(other.seedHistory)) {
			return false;
		}
		if (this.title == null) {
			if (other.title != null) {
				return false;
			}
		} else if (!this.title.equals(other.title)) {
			return false;
		}
		return true;
	}
}
