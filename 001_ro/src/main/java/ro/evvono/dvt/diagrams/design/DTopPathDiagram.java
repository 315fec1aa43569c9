/*
 * Ties a diagram to a named element plus an optional elaboration path, and supplies the
 * elaboration memory the diagram reads. The constructor converts the path to elaboration form and
 * decides once whether elaboration runs locally. createMemoryAccessor then either elaborates the
 * unresolved element on its own or reuses the project's shared memory. Element lookups follow the
 * path through the project's elaboration manager and fall back to the stored element whenever a
 * step is missing. Labels for instance elements add the dotted path and, in parentheses, the path
 * of the resolved design.
 */
package ro.evvono.dvt.diagrams.design;

import java.util.EnumSet;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.diagrams.DNamedElementDiagram;
import ro.evvono.dvt.diagrams.netlist.DMemoryAccessor;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.elaboration.core.ELBuildPhase;
import ro.evvono.dvt.elaboration.core.ELConstantsManager;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.ELManagerConfiguration;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

/**
 * Diagram bound to an element and, optionally, to an elaboration path. Equality and hash cover the
 * base state plus config and path, so two diagrams on the same element with different paths or
 * configs differ.
 * <p>
 * Base for diagrams rooted at an element or an elaboration path. Equality includes config and the
 * elaboration-form path, but not the elaborate flag.
 */
public abstract class DTopPathDiagram extends DNamedElementDiagram {

	private final NLConfig config;
	private final ElementPath elementPath;
	private final boolean elaborateLocally;

	protected DTopPathDiagram(IRfNamedElement elem, String label, NLConfig config, ElementPath elementPath, boolean createElabMap) {
		super(elem, label, elementPath);
		this.config = config;
		// Stored in elaboration form so that equals, hashCode and memory lookups all compare the
		// same form. The label call on the next line still gets the path exactly as the caller
		// passed it.
		this.elementPath = elementPath == null ? null : elementPath.toElaborationForm();
		this.niceLabel = describeInstance(niceLabel, label, elem, elementPath);
		// Fixed at construction. It is true only when the caller asked for an elaboration map, the
		// element is a design element, and its raw semantic-enable value is below 3.
		this.elaborateLocally = createElabMap && elem instanceof IRfDesignElement && ((IRfDesignElement)elem).getSemanticEnableRaw() < 3;
	}

	/**
	 * For instance elements, builds the label, then the path joined with "." (or the element name
	 * when there is no path), then the design path of the element shown, in parentheses. Any other
	 * element keeps the given description.
	 */
	protected String describeInstance(String description, String label, IRfNamedElement elem, ElementPath elementPath) {
		if (elem instanceof IRfInstanceElement) {
			StringBuilder sb = new StringBuilder().append(label);
			final Object showName = elementPath != null ? elementPath.toString(".") : elem.getName();
			sb.append(NLUtils.getPlainLabel(showName));
			Object displayElement = elem;
			final IRfSingleLangProject rfProject = elem.getRfProject();
			if (rfProject != null) {
				IELMemory memory = RfMixedLangManager.getInstance().getELMemory(rfProject.getProject());
				if (memory != null) {
					// When the project has an elaboration memory, the instance at the path
					// replaces the element as the source of the design path.
					displayElement = memory.getInstance(elementPath);
				}
			}
			final IRfNamedElement rfDisplayElement = NLUtils.resolveDesignElement(displayElement);
			final RfElementPath designPath = rfDisplayElement != null ? RfElementPath.path(rfDisplayElement) : null;
			// The parenthesized part is left out when no design element resolves.
			if (designPath != null) {
				sb.append(" (").append(designPath.toNiceString()).append(")");
			}
			return sb.toString();
		}
		return description;
	}
	public NLConfig getConfig() {
		return config;
	}
	public ElementPath getElementPath() {
		return elementPath;
	}
	
	public DMemoryAccessor createMemoryAccessor(final int elaborationLimit, IProgressMonitor progress) {
		// Calls super.getNamedElement() directly because the override below may swap in the
		// path-resolved instance. Local elaboration must start from the unresolved element.
		IRfNamedElement rfElem = elaborateLocally ? super.getNamedElement() : resolveElement();
		IELMemory mem = null;
		if (elaborateLocally) {
			// The cast holds because the flag is only set for design elements. The elaboration
			// limit matters only on this branch.
			mem = elaborateMemory((IRfDesignElement) rfElem, elaborationLimit, getProject2(), progress);
		} else {
			mem = RfMixedLangManager.getInstance().getELMemory(getProject2());
		}
		// A null memory, which comes from a null element or project, is still wrapped.
		return new DMemoryAccessor(mem);
	}
	
	private static IELMemory elaborateMemory(IRfDesignElement elem, int elaborationLimit, IProject project, IProgressMonitor progress) {
		if (elem == null || project == null) {
			return null;
		}
		// Combines the caller's limit with the project's build-config values and elaboration
		// controls. An empty EnumSet turns off every debug zone.
		final ELManagerConfiguration config = ELManagerConfiguration.forProjectWithOverrides(
				project, elaborationLimit, (byte) 0, false,
				BuildConfigManager.getIntCT(project), BuildConfigManager.getIntCU(project), false,
				BuildConfigManager.getElaborationControls(project));
		return elem.elaborateLocal(ELBuildPhase.NONE, config, new ELConstantsManager(), EnumSet.noneOf(ElaborationDebugZone.class), progress);
	}
	
	/**
	 * Checks the path, then the project's manager, then the instance in its memory, then that
	 * instance's element. It returns the stored element as soon as any step is null.
	 */
	public IRfNamedElement resolveElement() {
		if (elementPath == null) {
			return super.getNamedElement();
		}
		ELManager manager = RfMixedLangManager.getInstance().getELManager(project);
		if (manager == null) {
			return super.getNamedElement();
		}
		ELInstance instance = manager.getMemory().getInstance(elementPath);
		if (instance == null) {
			return super.getNamedElement();
		}
		final IRfInstanceElement element = instance.getElement();
		if (element == null) {
			return super.getNamedElement();
		}
		return element;
	}
	public boolean isElaborateLocally() {
		return elaborateLocally;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		// Folds in the same two fields that equals compares. A null field adds 0, so the two
		// methods stay consistent.
		int result = super.hashCode();
		result = prime * result + ((config == null) ? 0 : config.hashCode());
		result = prime * result + ((elementPath == null) ? 0 : elementPath.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (!super.equals(obj)) {
			return false;
		} else if (getClass() != obj.getClass()) {
			return false;
		}
		DTopPathDiagram other = (DTopPathDiagram) obj;
		if (config == null) {
			if (other.config != null) {
				return false;
			}
		} else if (!config.equals(other.config)) {
			return false;
		}
		if (elementPath == null) {
			if (other.elementPath != null) {
				return false;
			}
		} else if (!elementPath.equals(other.elementPath)) {
			return false;
		}
		return true;
	}

	/**
	 * Same steps as describeInstance, but the path or name is formatted through
	 * NLUtils.toDisplayString. Non-instance elements get niceLabel.
	 */
	protected String buildTitle(String niceLabel, String label, IRfNamedElement namedElement, ElementPath path) {
		if (namedElement instanceof IRfInstanceElement) {
			StringBuilder sb = new StringBuilder();

			sb.append(label);
			sb.append(NLUtils.toDisplayString(path != null ? (Object) path.toString(".") : (Object) namedElement.getName()));

			Object object = namedElement;
			IRfSingleLangProject project = namedElement.getRfProject();
			if (project != null) {
				IELMemory elm = RfMixedLangManager.getInstance().getELMemory(project.getProject());
				if (elm != null) {
					object = elm.getInstance(path);
				}
			}

			IRfNamedElement resultedNamedElement = NLUtils.resolveDesignElement(object);
			RfElementPath elPath = resultedNamedElement != null ? RfElementPath.path(resultedNamedElement) : null;

			if (elPath != null) {
				sb.append(" (").append(elPath.toNiceString()).append(")");
			}

			return sb.toString();
		}

		return niceLabel;
	}

	public ElementPath getElaborationPath() {
		return elementPath;
	}

	/**
	 * Uses the project's default elaboration configuration with no limit override. A null element
	 * or project yields null.
	 */
	private static IELMemory elaborate(IRfDesignElement namedElement, int timeOut, IProject project,
			IProgressMonitor monitor) {
		if (namedElement == null || project == null) {
			return null;
		}

		ELManagerConfiguration configuration = ELManagerConfiguration.forProject(project);

		return (namedElement).elaborateLocal(ELBuildPhase.NONE, configuration, new ELConstantsManager(),
				EnumSet.noneOf(ElaborationDebugZone.class), monitor);
	}

	/**
	 * Overridden so callers get the instance element at the elaboration path when the project's
	 * manager knows it, and the stored element otherwise.
	 */
	@Override
	public IRfNamedElement getNamedElement() {
		if (elementPath == null) {
			return super.getNamedElement();
		}

		ELManager manager = RfMixedLangManager.getInstance().getELManager(project);
		if (manager == null) {
			return super.getNamedElement();
		}

		ELInstance instance = manager.getMemory().getInstance(elementPath);
		if (instance == null) {
			return super.getNamedElement();
		}

		IRfInstanceElement element = instance.getElement();
		if (element == null) {
			return super.getNamedElement();
		}

		return element;
	}

	/**
	 * Reports the same flag as isElaborateLocally.
	 */
	public boolean isElaborated() {
		return elaborateLocally;
	}

}
