/*
 * Adapts a reflected VHDL process for the documentation templates, together with the FSM entries
 * found for it. Each entry pairs a state field with its extracted FSM model. Entries are looked up
 * by field name and drive the diagram names, diagram file names, common-expression sets and
 * transition-table rows. Rows come from building a fresh diagram batch, running the SVG export on
 * it and then wrapping the rows of the batch's transition table. Output paths nest the process
 * under its architecture's entity name.
 */
package ro.evvono.vhdldt.specador;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.fsm.FSMDiagramBatch;
import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration;
import ro.evvono.dvt.diagrams.fsm.editor.FSMTransitionTableData;
import ro.evvono.dvt.diagrams.fsm.model.FSMModel;
import ro.evvono.dvt.diagrams.fsm.utils.FSMDiagramProcessors;
import ro.evvono.dvt.fsm.model.IFSMModel;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.specador.templates.IAlwaysBlockWrapper;
import ro.evvono.dvt.specador.templates.SpecadorConstants;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.dvt.wizards.specador.SpecadorSVGDiagramFactory;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfKind;
import ro.evvono.vhdldt.model.reflection.RfProcess;

public class ProcessWrapper extends Wrapper implements IAlwaysBlockWrapper {
	RfProcess process;
	/**
	 * Pairs of state field and FSM model. Lookups by name take the first entry whose field name
	 * matches.
	 */
	List<Map.Entry<IRfFieldElement, IFSMModel>> fsmEntries;
	
	ProcessWrapper(SpecadorModel model, RfProcess process, List<Map.Entry<IRfFieldElement, IFSMModel>> fsm) {
		super(model, process);
		this.process = process;
		fsmEntries = fsm;
	}
	
	@Override
	public String getKind() {
		return RfKind.of(process).getName();
	}
	
	@Override
	public String getName() {
		// Every anonymous process reports the same name "process", so such names are not unique.
		if (process.isAnonymous()) {
			return "process";
		} else {
			return process.getName();
		}
	}
	
	public String getSensitivityList() {
		StringBuilder sensitivity = new StringBuilder();
		List<IRfNamedElement> elements = process.getSensitivityListSignals();
		// Joins signal names with " or ". For example, [clk, rst] gives "clk or rst", and an empty
		// list gives "".
		for (IRfNamedElement var : elements) {
			sensitivity.append(var.getName());
			if (elements.indexOf(var) < elements.size() - 1) {
				sensitivity.append(" or ");
			}
		}
		return sensitivity.toString();
	}
	
	@Override
	public boolean containsFSMDiagrams() {
		// Entries may exist yet be ignored when the model has FSM diagrams turned off.
		if (!fsmEntries.isEmpty() && getModel().isFsmDiagram()) {
			return true;
		}
		return false;
	}
	
	@Override
	public List<String> getFSMDiagrams() {
		return fsmEntries.stream().map(entry -> entry.getKey().getName()).collect(Collectors.toList());
	}
	
	public String getFSMDiagramFileName(String fsmName) {
		// The entity name part is empty when the process has no enclosing entity. The message
		// template combines it with the FSM name.
		return SpecadorConstants.getMessage(SpecadorConstants.fsmDiagramFileName, (process.getEnclosingScope(RfEntity.class) != null ? process.getEnclosingScope(RfEntity.class).getName() : ""), fsmName);
	}
	
	public Set<String> getCommonExpressions(String fsmName) {
		// With the filter option off, nothing is collected, even for a known FSM.
		if (!getModel().isFsmFilterCommonExpressionsInConditions()) {
			return Collections.emptySet();
		}
		Optional<Map.Entry<IRfFieldElement, IFSMModel>> optFSM = fsmEntries.stream().filter(fsm -> fsm.getKey().getName().equals(fsmName)).findFirst();
		if (optFSM.isPresent()) {
			// The collector takes a monitor, but its progress is discarded through a null Eclipse
			// monitor.
			DProgressMonitor mon = DProgressMonitor.create(new NullProgressMonitor(), null, null);
			// The stored model is cast to the concrete FSMModel, so another IFSMModel
			// implementation would throw ClassCastException.
			return FSMDiagramProcessors.collectCommonExpressions((FSMModel) optFSM.get().getValue(), mon);
		}
		return Collections.emptySet();
	}
	
	public List<FSMRowWrapper> getFSMRows(String fsmName) {
		Optional<Map.Entry<IRfFieldElement, IFSMModel>> optFSM = fsmEntries.stream().filter(fsm -> fsm.getKey().getName().equals(fsmName)).findFirst();
		if (optFSM.isPresent()) {
			// The batch gets a new empty transition table and the configuration currently held in
			// preferences.
			FSMDiagramBatch diagramBatch = new FSMDiagramBatch(optFSM.get().getKey(), optFSM.get().getKey().getName(), (FSMModel) optFSM.get().getValue(),
					new FSMTransitionTableData(), FSMDiagramConfiguration.fromPreferences());
			// The export runs before the rows are read from the batch's transition-table data, and
			// its return value is ignored.
			SpecadorSVGDiagramFactory.exportDiagramToSvg(diagramBatch, "", false, null);
			return diagramBatch.getTransitionTableData().getRows()
					.stream()
					.map(row -> new FSMRowWrapper(getModel(), row, process))
					.collect(Collectors.toList());
		}
		return Collections.emptyList();
	}
	
	@Override
	public String getFullPath() {
		// Requires the enclosing scope to be an architecture, or the cast fails. For entity
		// "counter" on Unix, "counter/" is appended to the inherited path.
		RfArchitecture arch = (RfArchitecture) element.getEnclosingScope();
		return new StringBuilder(super.getFullPath()).append(arch.getEntityName()).append(File.separator).toString();
	}
	
	@Override
	public String getType() {
		// A process's type is its display name, so anonymous processes report "process".
		return getName();
	}
}
