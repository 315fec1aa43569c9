/*
 * Adapts a procedural always block, with the FSM models found for its fields, into the values the
 * documentation templates read. The label, qualifier and sensitivity list come straight from the
 * block element. The FSM methods pick an entry from fsmEntries by the field's name and take the
 * first match. Diagrams also need the isFsmDiagram setting, and common expressions need the
 * common-expression filter setting.
 */
package ro.evvono.vlogdt.specador;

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
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.specador.templates.IAlwaysBlockWrapper;
import ro.evvono.dvt.specador.templates.SpecadorConstants;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.dvt.wizards.specador.SpecadorSVGDiagramFactory;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

public class AlwaysBlockWrapper extends Wrapper implements IAlwaysBlockWrapper {

	IRfActionBlockElement blockElement;
	List<Map.Entry<IRfFieldElement, IFSMModel>> fsmEntries;

	AlwaysBlockWrapper(SpecadorModel project, IRfActionBlockElement blockElement,List<Map.Entry<IRfFieldElement, IFSMModel>> fsmEntries) {
		// The block element must also be an RfNamedElement, or this cast throws
		// ClassCastException.
		super(project, (RfNamedElement) blockElement);
		this.blockElement = blockElement;
		this.fsmEntries = fsmEntries;
	}

	@Override
	public String getKind() {
		return "always-block";
	}
	

	@Override
	public String getName() {
		// A named block gives e.g. "blk : ", so the name and separator come together; an anonymous
		// or empty-named block gives "".
		if (!blockElement.isAnonymous() && !blockElement.getName().isEmpty()) {
			return blockElement.getName() + " : ";
		} else {
			return "";
		}
	}
	
	@Override
	public String getMarkdownHeaderName() {
		return blockElement.getName();
	}

	@Override
	public String getType() {
		// The qualifiers are tested in this order and the first one present wins, returned as the
		// lower-case enum name such as "always_ff". A block with none of them yields "".
		if (blockElement.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.ALWAYS)) {
			return IRfActionBlockElement.BlockQualifier.ALWAYS.name().toLowerCase();
		} else
			if (blockElement.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.ALWAYS_COMB)) {
				return IRfActionBlockElement.BlockQualifier.ALWAYS_COMB.name().toLowerCase();
			} else
				if (blockElement.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.ALWAYS_FF)) {
					return IRfActionBlockElement.BlockQualifier.ALWAYS_FF.name().toLowerCase();
				} else
					if (blockElement.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.ALWAYS_LATCH)) {
						return IRfActionBlockElement.BlockQualifier.ALWAYS_LATCH.name().toLowerCase();
					}
		return "";
	}

	public String getSensitivityList() {
		if (!blockElement.isAlways()) {
			return "";
		}

		// Each event-control operator's left-hand value text is appended with no separator. Every
		// comma in the result is then replaced by " or", so "clk, rst" becomes "clk or rst".
		List<? extends IHidOperator> sensitivity = blockElement.getHidOperators(DesignUtils.EVENT_CONTROL_QUALIFIERS, false, true);

		if (sensitivity == null || sensitivity.isEmpty()) {
			return ""; // no event controls found
		}

		StringBuilder list = new StringBuilder();

		for (IHidOperator sens : sensitivity) {
			list.append(sens.getLHValue().toString());
		}

		return list.toString().replace(",", " or");
	}

	/**
	 *
	 * @return {@code true} if there are associated FSMs and FSM diagram
	 *         generation is enabled
	 */
	@Override
	public boolean containsFSMDiagrams() {
		if (!fsmEntries.isEmpty() && getModel().isFsmDiagram()) {
			return true;
		}
		return false;
	}

	public Set<String> getCommonExpressions(String fsmName) {
		if (!getModel().isFsmFilterCommonExpressionsInConditions()) {
			return Collections.emptySet();
		}
		// Takes the first entry whose field name equals fsmName; an unknown name gives the empty
		// set.
		Optional<Map.Entry<IRfFieldElement, IFSMModel>> entry = fsmEntries.stream().filter((e) -> {return e.getKey().getName().equals(fsmName);}).findFirst();
		if (entry.isPresent()) {
			// The stored model is cast to FSMModel, so it must be that class. The null progress
			// monitor means no progress is reported.
			return FSMDiagramProcessors.collectCommonExpressions((FSMModel) (entry.get().getValue()), DProgressMonitor.create(new NullProgressMonitor(), null, null));
		}
		return Collections.emptySet();
	}

	/**
	 * @return The list with FSM Rows with columns
	 */
	public List<FSMRowWrapper> getFSMRows(String fsmName) {
		Optional<Map.Entry<IRfFieldElement, IFSMModel>> entry = fsmEntries.stream().filter((e) -> {return e.getKey().getName().equals(fsmName);}).findFirst();
		if (entry.isPresent()) {
			// Builds a batch for the named FSM with a fresh, empty transition table and the
			// configuration read from preferences.
			FSMDiagramBatch batch = new FSMDiagramBatch(entry.get().getKey(), entry.get().getKey().getName(), (FSMModel) entry.get().getValue(), new FSMTransitionTableData(), FSMDiagramConfiguration.fromPreferences());
			// The rows are read from the batch only after this export call, which gets the batch
			// and an empty target string. Each row is then wrapped together with this block.
			SpecadorSVGDiagramFactory.exportDiagramToSvg(batch, "", false, null);
		return batch.getTransitionTableData().getRows().stream().map((row) -> {return new FSMRowWrapper(getModel(), blockElement, row);}).collect(Collectors.toList());
			
		}
		return Collections.emptyList();
	}
	
	/**
	 * @param module the name of the FSM
	 * @return File name for the FSM diagram
	 */
	public String getFSMDiagramFileName(String module) {
		// Fills the fsmDiagramFileName message with the name of the block's enclosing scope and
		// the given FSM name.
		return SpecadorConstants.getMessage(SpecadorConstants.fsmDiagramFileName, blockElement.getEnclosingScope().getName(), module);
	}

	@Override
	public String getFullPath() {
		return super.getFullPath() + "modules" + File.separator;
	}

	/**
	 * @return names of all diagrams for this module
	 */
	@Override
	public List<String> getFSMDiagrams() {
		// Gives one name per entry in list order, so duplicate field names stay duplicated.
		return fsmEntries.stream().map((entry) -> entry.getKey().getName()).collect(Collectors.toList());
	}
}
