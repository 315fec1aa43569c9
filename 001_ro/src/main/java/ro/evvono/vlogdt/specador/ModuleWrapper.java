/*
 * Wraps a module of the VLOG language kind so documentation templates can list its always blocks,
 * type aliases, struct aliases, assertions and classes as wrapper objects. It also writes the
 * module's block, flow, sub-instance, schematic and FSM diagram files. Each diagram method follows
 * the same sequence: check model options and module content, build the file name, report a
 * progress subtask, render, create the folder, then write. getAlwaysBlocks rebuilds its list on
 * every call and is used by both addLinks and generateFSMDiagrams. The anchor ids built from that
 * list depend on its order staying stable between calls.
 */
package ro.evvono.vlogdt.specador;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.netlist.utils.NLFilterSet;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.fsm.convert.FSMConverter;
import ro.evvono.dvt.model.reflection.ErrorDesignElement;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.specador.SpecadorProgressMonitor;
import ro.evvono.dvt.specador.templates.FreeMarkerFileGenerator;
import ro.evvono.dvt.specador.templates.IAlwaysBlockWrapper;
import ro.evvono.dvt.specador.templates.IClassWrapper;
import ro.evvono.dvt.specador.templates.IFreeMarkerWrapper;
import ro.evvono.dvt.specador.templates.IModuleWrapper;
import ro.evvono.dvt.specador.templates.IStructWrapper;
import ro.evvono.dvt.specador.templates.SpecadorConstants;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.dvt.wizards.specador.SpecadorManager;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.dvt.wizards.specador.SpecadorSVGDiagramFactory;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfForwardTypedef;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfPrimitive;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;

@SuppressWarnings("restriction")
public class ModuleWrapper extends DesignElementWrapper implements IModuleWrapper {

	/**
	 * The same object handed to the superclass, kept with its concrete RfModule type so
	 * module-specific queries need no casts.
	 */
	RfModule module;

	public ModuleWrapper(SpecadorModel model, RfModule module) {
		super(model, module);
		this.module = module;
	}

	@Override
	public List<IAlwaysBlockWrapper> getAlwaysBlocks() {
		List<IAlwaysBlockWrapper> alwaysBlocks = new ArrayList<>();
		Collection<? extends IRfActionBlockElement> blocks = module.getLocalActionBlocks();
		// Returns early with an empty list, which skips the FSM conversion of the whole module
		// when there are no action blocks.
		if (blocks == null || blocks.isEmpty()) {
			return alwaysBlocks;
		}
		// The conversion runs once per call for the entire module, and each block then looks up
		// its own FSM model in this shared map.
		Map fsmMap = FSMConverter.convertDesign(module, 4, 200, new NullProgressMonitor());
		for (IRfActionBlockElement block : blocks) {
			// Only always blocks are documented, and blocks inside encrypted regions are never
			// exposed.
			if (!block.isAlways() || block.isInsideEncrypted()) {
				continue;
			}
			// Unnamed always blocks are kept only when the model's export option allows them.
			if (block.isAnonymous() && !getModel().isExportUnnamedAlwaysBlocks()) {
				continue;
			}
			List rfFSMModel = LanguageContributor.get(block.getLanguageKind())
					.getFSMModelForBlock(block, fsmMap);
			// A block with neither a comment nor an FSM model has nothing to show, so it is
			// dropped; getComment must not return null here.
			if (block.getComment().isEmpty() && rfFSMModel.isEmpty()) {
				continue;
			}
			alwaysBlocks.add(new AlwaysBlockWrapper(getModel(), block, rfFSMModel));
		}
		return alwaysBlocks;
	}

	/**
	 * Plain typedef aliases come first and enum aliases follow, all wrapped as TypedefWrapper.
	 */
	@Override
	public List<IFreeMarkerWrapper> getTypeAliases() {
		// Enum aliases are listed with the plain ones: a module page has no enumerations list of its own.
		return Stream.concat(filterTypeAliases(TypedefKinds.TYPEDEF).stream(), filterTypeAliases(TypedefKinds.ENUM).stream())
				.map(ta -> new TypedefWrapper(getModel(), ta))
				.collect(Collectors.toList());
	}

	@Override
	public List<IStructWrapper> getStructTypeAliases() {
		// Only aliases that resolve to a struct or union are wrapped here, as TypeWrapper.
		return filterTypeAliases(TypedefKinds.STRUCT).stream().map(ta -> new TypeWrapper(getModel(), ta))
				.collect(Collectors.toList());
	}

	/**
	 * Returns a new mutable list that is empty for a null module, null kind or null alias
	 * collection. An alias is kept only if the VLOG contributor does not filter it, it is not a
	 * forward typedef, its kind matches, and it is either user-declared or predefined with its
	 * name inside a macro.
	 */
	private List<RfTypeAlias> filterTypeAliases(TypedefKinds kind) {
		if (module == null || kind == null) {
			return new ArrayList<>();
		}
		Collection<RfTypeAlias> typeAliases = module.getTypeAliases();
		if (typeAliases == null) {
			return new ArrayList<>();
		}
		return typeAliases.stream()
				.filter(ta -> !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(ta)
						&& !(ta instanceof RfForwardTypedef) && kind.equals(getTypedefKind(ta))
						&& (!ta.isPredefined() || ta.getDeclaration().hasNameInsideMacro()))
				.collect(Collectors.toList());
	}

	/**
	 * Resolves an alias to its translated type before classifying it. Enum is tested before struct
	 * or union, and any RfStruct that is none of these falls back to TYPEDEF. For example, an
	 * alias of an enum translates to an RfStruct whose isEnum is true, which gives ENUM.
	 */
	private TypedefKinds getTypedefKind(IRfNamedElement ta) {
		if (ta instanceof RfTypeAlias) {
			ta = ((RfTypeAlias) ta).getTranslatedType();
		}
		if (!(ta instanceof RfStruct)) {
			return TypedefKinds.TYPEDEF;
		}
		if (((RfStruct) ta).isEnum()) {
			return TypedefKinds.ENUM;
		}
		if (((RfStruct) ta).isStruct() || ((RfStruct) ta).isUnion()) {
			return TypedefKinds.STRUCT;
		}
		return TypedefKinds.TYPEDEF;
	}

	@Override
	public void addLinks(List<String> codeLines, List<String> ids, File baseOutput) {
		// The superclass adds its links first; the always-block anchors are then split into the
		// lines that result.
		super.addLinks(codeLines, ids, baseOutput);
		addAlwaysBlockLinks(codeLines, ids, getAlwaysBlocks(), baseOutput);
	}

	/**
	 * Treats codeLines as consecutive slices of the source, so offsets are measured against the
	 * summed string lengths of the entries. For example, with lines "abc" and "defgh" and offset
	 * 5, the first line is passed, leaving offsetDif 3 and index 1. Since 2 ≤ 5, "defgh" becomes
	 * "de" and "fgh", and the link is inserted into ids at index 1.
	 */
	private void addAlwaysBlockLinks(List<String> codeLines, List<String> ids, List<IAlwaysBlockWrapper> childBlocks,
			File baseOutput) {
		for (IFreeMarkerWrapper childBlock : childBlocks) {
			// The scan restarts from the top for every block. Earlier splits keep the total length
			// unchanged, so later offsets still land correctly.
			int offsetDif = 0;
			int elementOffset = childBlock.getOffset();
			int lineIdx = 0;
			for (String line : codeLines) {
				// With a strict greater-than, an offset equal to a line's length stays in that
				// line and yields an empty second half. An offset past the end of all lines adds
				// no split and no link.
				if (elementOffset - offsetDif > line.length()) {
					offsetDif += line.length();
					lineIdx++;
				} else {
					// split the line at the block's offset and register an anchor link for the block
					int codeIdx = lineIdx;
					codeLines.remove(codeIdx);
					codeLines.add(codeIdx, line.substring(0, elementOffset - offsetDif));
					codeLines.add(codeIdx + 1, line.substring(elementOffset - offsetDif));
					// The anchor number is the block's position in the getAlwaysBlocks order, so
					// the templates must number always-block anchors in that same order.
					ids.add(codeIdx, SpecadorConstants.getMessage(SpecadorConstants.linkToCodeWithAnchor,
							getDocumentationLocation(baseOutput),
							SpecadorConstants.getMessage(SpecadorConstants.elementID, "always-block",
									childBlocks.indexOf(childBlock))));
					break;
				}
			}
		}
	}

	@Override
	public boolean generateBlockDiagram(File outputFolder, IProgressMonitor progressMonitor) {
		// A module with no ports and no parameters gets no block diagram, and nothing is written
		// to disk.
		if (getPorts().isEmpty() && getParameters().isEmpty()) {
			return false;
		}
		File blockFile = new File(outputFolder,
				SpecadorConstants.getMessage(SpecadorConstants.diagramFileName, "block", getName()));

		String message = SpecadorConstants.getMessage(SpecadorConstants.generateFileMessage,
				SpecadorProgressMonitor.SpecadorLanguageKind.VLOG.getName(), blockFile.getName());
		progressMonitor.subTask(message);
		String blockContent = SpecadorSVGDiagramFactory.renderBlockDiagram2(module, "", LanguageKind.VLOG);
		outputFolder.mkdirs();
		// The method's result is the write result from FreeMarkerFileGenerator.
		return FreeMarkerFileGenerator.writeFileContent(getModel(), blockFile, blockContent, progressMonitor, 0);
	}

	@Override
	public boolean generateFlowDiagram(File outputFolder, IProgressMonitor progressMonitor, NLFilterSet filters) {
		// A flow diagram is produced only for modules that contain sub-instances.
		if (!hasSubInstances()) {
			return false;
		}
		// In PDF output, too many sub-instances log an error and skip the diagram. For example,
		// with a limit of 50, a module with 51 sub-instances is logged and returns false.
		if (getModel().isPdfFormat() && getNumberOfSubInstances() > model.getMaxNofElaboratedInstances()) {
			SpecadorManager.INSTANCE.logError(model.getProject(), new Exception(
					"Overflowing Flow diagram with >" + model.getMaxNofElaboratedInstances() + " sub-instances!(" //$NON-NLS-1$ //$NON-NLS-2$
							+ getName() + ")")); //$NON-NLS-1$

			return false;
		}
		File flowFile = new File(outputFolder,
				SpecadorConstants.getMessage(SpecadorConstants.diagramFileName, "flow", getName()));

		String message = SpecadorConstants.getMessage(SpecadorConstants.generateFileMessage,
				SpecadorProgressMonitor.SpecadorLanguageKind.VLOG.getName(), flowFile.getName());
		progressMonitor.subTask(message);
		String flowContent = SpecadorSVGDiagramFactory.renderFlowDiagram(module, "", true, LanguageKind.VLOG, filters);
		outputFolder.mkdirs();
		return FreeMarkerFileGenerator.writeFileContent(getModel(), flowFile, flowContent, progressMonitor, 0);
	}

	@Override
	public boolean generateSubInstancesDiagram(File outputFolder, IProgressMonitor progressMonitor,
			NLFilterSet filters) {
		// Needs both the sub-instances option and non-PDF output, and is checked before the
		// sub-instance lookup.
		if (!getModel().isSubinstancesDiagram() || getModel().isPdfFormat()) {
			return false;
		}
		if (!hasSubInstances()) {
			return false;
		}
		File subInstancesFile = new File(outputFolder,
				SpecadorConstants.getMessage(SpecadorConstants.diagramFileName, "subinstances", getName()));

		String message = SpecadorConstants.getMessage(SpecadorConstants.generateFileMessage,
				SpecadorProgressMonitor.SpecadorLanguageKind.VLOG.getName(), subInstancesFile.getName());
		progressMonitor.subTask(message);
		// Same schematic rendering as generateSchematicDiagram, but with gates hidden.
		String subInstancesContent = SpecadorSVGDiagramFactory.renderSchematicDiagramHidingGates(module, "", true,
				LanguageKind.VLOG, filters);
		outputFolder.mkdirs();
		return FreeMarkerFileGenerator.writeFileContent(getModel(), subInstancesFile, subInstancesContent,
				progressMonitor, 0);
	}

	@Override
	public boolean generateSchematicDiagram(File outputFolder, IProgressMonitor progressMonitor, NLFilterSet filters) {
		// Like the sub-instances diagram, this diagram needs both its own option and non-PDF
		// output.
		if (!getModel().isSchematicDiagram() || getModel().isPdfFormat()) {
			return false;
		}
		if (!hasSubInstances()) {
			return false;
		}
		File schematicFile = new File(outputFolder,
				SpecadorConstants.getMessage(SpecadorConstants.diagramFileName, "schematic", getName()));

		String message = SpecadorConstants.getMessage(SpecadorConstants.generateFileMessage,
				SpecadorProgressMonitor.SpecadorLanguageKind.VLOG.getName(), schematicFile.getName());
		progressMonitor.subTask(message);
		String schematicContent = SpecadorSVGDiagramFactory.renderSchematicDiagram(module, "", true, LanguageKind.VLOG,
				filters);
		outputFolder.mkdirs();
		return FreeMarkerFileGenerator.writeFileContent(getModel(), schematicFile, schematicContent, progressMonitor,
				0);
	}

	@Override
	public boolean isValidInstance(IRfNamedElement instance) {
		// Accepts only design elements that are not blocks, error placeholders or primitives.
		return instance instanceof IRfDesignElement && !DesignUtils.isBlock(instance)
				&& !(instance instanceof ErrorDesignElement) && !(instance instanceof RfPrimitive);
	}

	@Override
	public void generateFSMDiagrams(File outputFolder, IProgressMonitor progressMonitor) {
		// The timer covers rendering of all FSM diagrams, and the total is later spread evenly
		// over the files written.
		long startTime = System.nanoTime();
		Map<String, DVTPair<String, String>> fsmMap = SpecadorSVGDiagramFactory.renderFsmDiagrams(module, "",
				new NullProgressMonitor(), getModel());
		// When unnamed blocks are excluded, only diagram ids owned by blocks returned from
		// getAlwaysBlocks survive. removeIf changes the returned map in place, so that map must be
		// modifiable.
		if (!getModel().isExportUnnamedAlwaysBlocks()) {
			List<String> anonymousIDs = getAlwaysBlocks().stream()
					.filter(IAlwaysBlockWrapper::containsFSMDiagrams)
					.flatMap(block -> block.getFSMDiagrams().stream()).collect(Collectors.toList());
			fsmMap.keySet().removeIf(elemId -> !anonymousIDs.contains(elemId));
		}

		// Returning here avoids creating an empty folder and avoids dividing by zero below.
		if (fsmMap.entrySet().isEmpty()) {
			return;
		}
		outputFolder.mkdirs();

		// Average nanoseconds per diagram; for example, 3 diagrams rendered in 900 ns give 300
		// each, and this is reported before each write.
		long duration = (System.nanoTime() - startTime) / fsmMap.entrySet().size();

		for (Map.Entry<String, DVTPair<String, String>> elem : fsmMap.entrySet()) {
			// The first element of the pair is the diagram text that gets written; the second is
			// not used here.
			String svg = elem.getValue().getKey();
			String id = elem.getKey();
			File elemDir = new File(outputFolder,
					SpecadorConstants.getMessage(SpecadorConstants.fsmDiagramFileName, getName(), id));
			progressMonitor.subTask(SpecadorConstants.getMessage(SpecadorConstants.generateFileMessage,
					SpecadorProgressMonitor.SpecadorLanguageKind.VLOG.getName(), elemDir.getName()));
			if (progressMonitor instanceof SpecadorProgressMonitor) {
				((SpecadorProgressMonitor) progressMonitor).overwriteDuration(duration);
			}
			// Write results are not collected, so one failed file does not stop the others.
			FreeMarkerFileGenerator.writeFileContent(getModel(), elemDir, svg, progressMonitor, 0);
		}
	}

	@Override
	public String getFullPath() {
		// Module pages sit in a "modules" folder under the parent path.
		return super.getFullPath() + "modules" + File.separator; //$NON-NLS-1$
	}

	@Override
	public List<IFreeMarkerWrapper> getAssertions() {

		// Scans all assertions in the project and keeps those whose enclosing module is this exact
		// object, compared by identity, and that are not encrypted.
		return Arrays.asList(module.getRfProject().getAllAssertExpects()).stream()
				.filter(a -> !a.isInsideEncrypted() && a.getEnclosingScope(RfModule.class) == module)
				.map(a -> new AssertWrapper(getModel(), a)).collect(Collectors.toList());
	}

	/**
	 * Shared by getClasses and getNumberOfClasses so both work on the same filtered set.
	 */
	private Stream<RfClass> streamClasses() {
		return module.getClassesWithPrefix("", 2, 1).stream() //$NON-NLS-1$
				.filter(element -> !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(element));
	}

	@Override
	public List<IClassWrapper> getClasses() {

		List<IClassWrapper> classWrapperList = streamClasses()
				.map(element -> new ClassWrapper(getModel(), element))
				.collect(Collectors.toList());
		// The collected list is sorted in place by the shared alphabetic comparator.
		classWrapperList.sort(SpecadorConstants.ALPHABETIC_COMPARATOR);
		return classWrapperList;
	}

	@Override
	public int getNumberOfClasses() {
		// Counts inner classes too, through the contributor, so the total can exceed
		// getClasses().size().
		return streamClasses()
				.mapToInt(element -> LanguageContributor.get(LanguageKind.VLOG).getNumberOfClassesWithInner(element))
				.sum();
	}

	@Override
	public List<ELInstance> getInstancesFromMemory() {
		// Hands out the inherited instances list itself rather than a copy.
		return instances;
	}

	@Override
	public IRfDesignElement getDesignElement() {
		return module;
	}
}
