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
 * Base for diagrams rooted at an element or an elaboration path. Equality includes config and the
 * elaboration-form path, but not the elaborate flag.
 */
public abstract class DTopPathDiagram extends DNamedElementDiagram {

	private final NLConfig config;

	private final ElementPath elaborationPath;

	private final boolean elaborate;

	protected DTopPathDiagram(IRfNamedElement namedElement, String label, NLConfig config, ElementPath path,
			boolean elaborate) {
		super(namedElement, label, path);
		this.config = config;
		// The elaboration form is stored so that getNamedElement and equality both work on that
		// form.
		this.elaborationPath = path == null ? null : path.toElaborationForm();
		// niceLabel is set by the superclass constructor and is replaced here only for instance
		// elements.
		this.niceLabel = buildTitle(niceLabel, label, namedElement, path);
		// Local elaboration is requested only for design elements whose raw semantic enable value
		// is below 3; otherwise the shared project memory is used.
		this.elaborate = elaborate && namedElement instanceof IRfDesignElement
				&& ((IRfDesignElement) namedElement).getSemanticEnableRaw() < 3;
	}

	/**
	 * For an instance element, builds the label plus the dotted path, or the name when there is no
	 * path, followed by the nice path of the resolved element in parentheses when one is found.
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
					// The looked-up instance replaces the element only when a memory exists; a
					// null path or a missing instance is left to NLUtils.toNamedElement to
					// resolve.
					object = elm.getInstance(path);
				}
			}

			IRfNamedElement resultedNamedElement = NLUtils.toNamedElement(object);
			RfElementPath elPath = resultedNamedElement != null ? RfElementPath.path(resultedNamedElement) : null;

			if (elPath != null) {
				sb.append(" (").append(elPath.toNiceString()).append(")");
			}

			return sb.toString();
		}

		return niceLabel;
	}

	public NLConfig getConfig() {
		return config;
	}

	public ElementPath getElaborationPath() {
		return elaborationPath;
	}

	public DMemoryAccessor createMemoryAccessor(int timeOut, IProgressMonitor monitor) {
		IRfNamedElement namedElement = getNamedElement();

		IELMemory elMemory = null;
		if (elaborate) {
			// The cast holds because the constructor sets elaborate only for design elements.
			elMemory = elaborate((IRfDesignElement) namedElement, timeOut, getProject2(), monitor);
		} else {
			elMemory = RfMixedLangManager.getInstance().getELMemory(getProject2());
		}

		return new DMemoryAccessor(elMemory);
	}

	private static IELMemory elaborate(IRfDesignElement namedElement, int timeOut, IProject project,
			IProgressMonitor monitor) {
		if (namedElement == null || project == null) {
			return null;
		}

		ELManagerConfiguration configuration = ELManagerConfiguration.create(project, timeOut, (byte) 0,
				false, BuildConfigManager.getElaborationSettings(project), BuildConfigManager.getElaborationOverrides(project),
				false, BuildConfigManager.getElaborationOptions(project));

		return ((IRfDesignElement) namedElement).elaborateLocal(ELBuildPhase.NONE, configuration, new ELConstantsManager(),
				EnumSet.noneOf(ElaborationDebugZone.class), monitor);
	}

	/**
	 * Prefers the element of the instance currently at the elaboration path, so the diagram
	 * follows the latest elaboration; any missing step falls back to the stored element.
	 */
	@Override
	public IRfNamedElement getNamedElement() {
		if (elaborationPath == null) {
			return super.getNamedElement();
		}

		ELManager manager = RfMixedLangManager.getInstance().getELManager(project);
		if (manager == null) {
			return super.getNamedElement();
		}

		ELInstance instance = manager.getMemory().getInstance(elaborationPath);
		if (instance == null) {
			return super.getNamedElement();
		}

		IRfInstanceElement element = instance.getElement();
		if (element == null) {
			return super.getNamedElement();
		}

		return element;
	}

	public boolean isElaborated() {
		return elaborate;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + (config == null ? 0 : config.hashCode());
		result = prime * result + (elaborationPath == null ? 0 : elaborationPath.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		DTopPathDiagram other = (DTopPathDiagram) obj;
		if (config == null) {
			if (other.config != null)
				return false;
		} else if (!config.equals(other.config))
			return false;
		if (elaborationPath == null) {
			if (other.elaborationPath != null)
				return false;
		} else if (!elaborationPath.equals(other.elaborationPath))
			return false;
		return true;
	}

}
