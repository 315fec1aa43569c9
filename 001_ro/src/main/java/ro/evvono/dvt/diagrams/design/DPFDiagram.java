package ro.evvono.dvt.diagrams.design;

import java.util.Objects;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import de.cau.cs.kieler.core.kgraph.KNode;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.DGenerator;
import ro.evvono.dvt.diagrams.DPhase;
import ro.evvono.dvt.diagrams.DPhases;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.netlist.NLDiagramEngine;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.design.DDesignScene;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.power.format.DVTPFModel;

/**
 * Power format diagram of a project: the power domains of its power format model (or only the
 * relevant ones), their switches and the supply nets between them.
 */
public class DPFDiagram implements DDiagram {

	private static final DGenerator.Builder<DPFDiagram, DDesignScene> GENERATOR_BUILDER = DGenerator.Builder
			.create(DPFDiagram.class)
			.addPhase((DPhase<DPFDiagram, KNode>) DPFDiagram::collectPFDiagram)
			.addPhase((DPhase<KNode, KNode>) DPhases::layoutGraph).addPhase(DDesignPhases::convertToScene);

	private final IProject project;
	private final NLConfig config;
	/**
	 * When this is null, no domain set is given and the name adds nothing for it.
	 */
	private final Set<String> relevantDomains;

	/**
	 * @param relevantDomains the names of the power domains to focus on
	 */
	public DPFDiagram(IProject project, NLConfig config, Set<String> relevantDomains) {
		this.project = project;
		this.config = config;
		this.relevantDomains = relevantDomains;
	}

	private static KNode collectPFDiagram(DPFDiagram diagram, DProgressMonitor monitor) throws DCanceledException {
		monitor.subTask("Collecting information");
		// Without a reflection project the engine gets a null power format model.
		RfMixedLangProject rfProject = RfMixedLangManager.getInstance().getRfMixedLangProject(diagram.project, false);
		DVTPFModel pfModel = rfProject != null ? rfProject.getPFModel() : null;
		return NLDiagramEngine.INSTANCE.makePFDiagram(pfModel, diagram.config, diagram.relevantDomains, monitor);
	}

	@Override
	public IProject getProject2() {
		return project;
	}

	@Override
	public String getName() {
		// For example, project "soc" with domains {PD1} gives "Power format of soc [PD1]". Element
		// order follows the set's own iteration order.
		return "Power format of " + (project != null ? project.getName() : "") //$NON-NLS-1$ //$NON-NLS-2$
				+ (relevantDomains != null ? " " + relevantDomains : ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String getLabel() {
		return getName();
	}

	@Override
	public DGenerator<? extends DDiagram, ? extends DObject> getGenerator() {
		return GENERATOR_BUILDER.build(this);
	}

	@Override
	public int hashCode() {
		// Diagrams with the same project, config and domain set are equal. The config takes part
		// through its own equals, which ignores root and breadcrumb.
		return Objects.hash(project, config, relevantDomains);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		DPFDiagram other = (DPFDiagram) obj;
		return Objects.equals(project, other.project) && Objects.equals(config, other.config)
				&& Objects.equals(relevantDomains, other.relevantDomains);
	}
}
