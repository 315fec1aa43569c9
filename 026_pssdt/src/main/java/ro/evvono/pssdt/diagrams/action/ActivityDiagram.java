package ro.evvono.pssdt.diagrams.action;

import de.cau.cs.kieler.core.kgraph.KNode;

import java.util.Objects;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.DGenerator;
import ro.evvono.dvt.diagrams.DPhases;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.pssdt.diagrams.action.draw.obj.DActionDiagramScene;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;

/**
 * Activity diagram.
 */
public class ActivityDiagram implements DDiagram {
	/** The Constant DIAGRAM_NAME_PREFIX. */
	private static final String DIAGRAM_NAME_PREFIX = "Activity of ";

	/** The Constant SCENE_GENERATOR. */
	private static final DGenerator.Builder<ActivityDiagram, DActionDiagramScene> SCENE_GENERATOR = DGenerator.Builder
			.create(ActivityDiagram.class)
			.addPhase((final ActivityDiagram given0, final DProgressMonitor given1) -> ActivityDiagramPhases
					.createKNode(given0, given1))
			.addPhase((final KNode given0, final DProgressMonitor given1) -> DPhases.layoutGraph(given0, given1))
			.addPhase((final KNode given0, final DProgressMonitor given1) -> ActivityDiagramPhases
					.createScene(given0, given1));

	/** The action element path. */
	private final RfElementPath actionElementPath;

	/** The project. */
	private final IProject project;

	/** The title. */
	private final String title;

	/** The name. */
	private final String name;

	/** The preference bundle. */
	private final ADPreferenceBundle preferenceBundle;

	/**
	 * Instantiates a new activity diagram.
	 *
	 * @param rootAction
	 *            the root action
	 * @param preferenceBundle
	 *            the preference bundle
	 */
	public ActivityDiagram(final RfStruct rootAction, final ADPreferenceBundle preferenceBundle) {
		// Only a path to the action is kept, not the RfStruct itself. getRootAction resolves it
		// again against the project on each call.
		this.actionElementPath = RfElementPath.path(rootAction);
		this.project = rootAction.getRfProject().getProject();
		// Example: an action named "a" gives the title "Activity of [a]". The name is always
		// identical to the title.
		this.title = Utils.append(DIAGRAM_NAME_PREFIX, "[", rootAction.getNameForDiagram(), "]");
		this.name = this.title;
		this.preferenceBundle = preferenceBundle;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see ro.evvono.dvt.diagrams.DDiagram#getProject2()
	 */
	@Override
	public IProject getProject2() {
		return this.project;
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
		// Each call builds a new generator bound to this diagram. The phases run in order: collect
		// into a KNode, lay it out, then convert it to a scene.
		return SCENE_GENERATOR.build(this);

	}

	/**
	 * Gets the action element path.
	 *
	 * @return the action element path
	 */
	public RfElementPath getActionElementPath() {
		return this.actionElementPath;
	}

	/**
	 * Gets the root action.
	 *
	 * @return the root action
	 */
	public RfStruct getRootAction() {
		// This returns null when the path no longer resolves to an RfStruct, for example after the
		// project model has changed.
		IRfNamedElement actionNamedElement = this.actionElementPath.toNamedElement(this.project);
		if (!(actionNamedElement instanceof RfStruct)) {
			return null;
		}
		return (RfStruct) actionNamedElement;
	}

	/**
	 * Gets the preference bundle.
	 *
	 * @return the preferenceBundle
	 */
	public ADPreferenceBundle getPreferenceBundle() {
		return this.preferenceBundle;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// ADPreferenceBundle does not override equals or hashCode in its shown code, so two
		// diagrams match only when they share the same bundle instance.
		return Objects.hash(this.actionElementPath, this.project, this.title, this.name, this.preferenceBundle);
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
		ActivityDiagram other = (ActivityDiagram) obj;
		if (Objects.equals(this.actionElementPath, other.actionElementPath)
				&& Objects.equals(this.project, other.project) && Objects.equals(this.title, other.title)
				&& Objects.equals(this.name, other.name)
				&& Objects.equals(this.preferenceBundle, other.preferenceBundle)) {
			return true;
		}
		return false;
	}

}
