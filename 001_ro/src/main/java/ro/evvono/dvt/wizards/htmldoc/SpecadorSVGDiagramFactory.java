/*
 * Builds design, UML and state-machine diagrams for documentation and renders each one to an
 * embeddable SVG string. Every public builder creates a DDiagram, and exportDiagram runs its
 * generator through exportDObject to get a DObject tree. It can then walk that tree to attach
 * links to other documentation pages, and exports it at scale 1 with the given font subset file.
 * newFSMDiagrams also returns, for each state machine, a tab-separated transition table read from
 * the diagram after export.
 */
package ro.evvono.dvt.wizards.htmldoc;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.design.DBlockDiagram;
import ro.evvono.dvt.diagrams.design.DBlockDiagram2;
import ro.evvono.dvt.diagrams.design.DFlowDiagram;
import ro.evvono.dvt.diagrams.design.DSchematicDiagram;
import ro.evvono.dvt.diagrams.fsm.FSMDiagramBatch;
import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration;
import ro.evvono.dvt.diagrams.fsm.editor.FSMTransitionTableData;
import ro.evvono.dvt.diagrams.fsm.editor.FSMTransitionTableRow;
import ro.evvono.dvt.diagrams.fsm.editor.actions.TransitionLabelType;
import ro.evvono.dvt.diagrams.fsm.model.FSMModel;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfiguration;
import ro.evvono.dvt.diagrams.uml.UMLDiagram;
import ro.evvono.dvt.diagrams.uml.draw.UMLDrawUtils;
import ro.evvono.dvt.diagrams.uml.draw.obj.DUMLContainer;
import ro.evvono.dvt.diagrams.uml.draw.obj.DUMLObject;
import ro.evvono.dvt.diagrams.uml.model.UMLModel;
import ro.evvono.dvt.diagrams.uml.model.UMLNode;
import ro.evvono.dvt.draw.DExporter;
import ro.evvono.dvt.draw.debug.DNullDebug;
import ro.evvono.dvt.draw.obj.base.DGroup;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.design.DDesignObject;
import ro.evvono.dvt.draw.obj.design.DModule;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.draw.obj.primitive.DText;
import ro.evvono.dvt.draw.obj.utils.DProperties;
import ro.evvono.dvt.draw.render.svg.DSVGExporter;
import ro.evvono.dvt.draw.utils.FontFactory;
import ro.evvono.dvt.fsm.convert.FSMConverter;
import ro.evvono.dvt.fsm.model.IFSMModel;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.specador.templates.ISpecadorContributor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTPair;

public class SpecadorSVGDiagramFactory {

	public static String newBlockDiagram(IRfNamedElement element, String fontSubsetFileAbsolutePath, LanguageKind kind) {
		DDiagram diagram;
		diagram = new DBlockDiagram(element, new NLConfig(getNLConfiguration()), null);
		return exportDiagram(diagram, fontSubsetFileAbsolutePath, false, kind);
	}
	
	public static String newBlockDiagram2(IRfNamedElement element, String fontSubsetFileAbsolutePath, LanguageKind kind) {
		DDiagram diagram;
		diagram = new DBlockDiagram2(element);
		return exportDiagram(diagram, fontSubsetFileAbsolutePath, false, kind);
	}
	
	public static String newFlowDiagram(IRfNamedElement element, String fontSubsetFileAbsolutePath, boolean addHyperlinks, LanguageKind kind) {
		DDiagram diagram;
		diagram = new DFlowDiagram(element, new NLConfig(getNLConfiguration()), null, true);
		return exportDiagram(diagram, fontSubsetFileAbsolutePath, addHyperlinks, kind);
	}
	
	/**
	 * Starts from a fresh set from getNLConfiguration, so adding the hide-logic-gates option here
	 * cannot leak into the other diagram builders.
	 */
	public static String newSubInstancesDiagram(IRfNamedElement element, String fontSubsetFileAbsolutePath, boolean addHyperlinks, LanguageKind kind) {
		DDiagram diagram;
		NLConfig config = new NLConfig(getNLConfiguration());
		config.getConfigurations().add(NLConfiguration.SCHEMATIC_HIDE_LOGIC_GATES);
		config.setSubInstancesOnly(true);
		diagram = new DSchematicDiagram(1, element, config, null, true);
		return exportDiagram(diagram, fontSubsetFileAbsolutePath, addHyperlinks, kind);
	}
	
	public static String newSchematicDiagram(IRfNamedElement element, String fontSubsetFileAbsolutePath, boolean addHyperlinks, LanguageKind kind) {
		DDiagram diagram;
		diagram = new DSchematicDiagram(1, element, new NLConfig(getNLConfiguration()), null, true);
		return exportDiagram(diagram, fontSubsetFileAbsolutePath, addHyperlinks, kind);
	}
	
	public static String newUMLDiagram(String diagramName, UMLModel model, String fontSubsetFileAbsolutePath, boolean addHyperlinks, LanguageKind kind) {
		DDiagram diagram;
		diagram = new UMLDiagram("UML of " + diagramName, diagramName, model); //$NON-NLS-1$
		return exportDiagram(diagram, fontSubsetFileAbsolutePath, addHyperlinks, kind);
	}
	
	/**
	 * Returns an empty map when there is no element or the converter finds no state machines. Each
	 * result is keyed by the state field's name, in the converter's iteration order, and the pair
	 * holds the SVG and the transition table. Entries whose model is not an FSMModel or whose
	 * field is null are skipped. A later field with the same name replaces an earlier one.
	 */
	public static Map<String, DVTPair<String,String>> newFSMDiagrams(IRfNamedElement element, String fontSubsetFileAbsolutePath,
			IProgressMonitor monitor, SpecadorModel model) {
		if (element == null) {
			return Collections.emptyMap();
		}
		
		Map<IRfFieldElement, IFSMModel> fsmList = FSMConverter.buildStateMachines(element, 4, 200L, monitor);
		
		if (fsmList == null || fsmList.isEmpty()) {
			return Collections.emptyMap();
		}
		
		Map<String, DVTPair<String,String>> svgFSMs = new LinkedHashMap<>();
		FSMDiagramConfiguration configuration = FSMDiagramConfiguration.create(model);
		// This one configuration, with index transition labels, is shared by every diagram built
		// in the loop.
		configuration.set(FSMDiagramConfiguration.FSMDiagramConfigurationKey.TRANSITION_LABEL_TYPE,TransitionLabelType.INDEX);		
		for (Map.Entry<IRfFieldElement, IFSMModel> entry : fsmList.entrySet()) {
			
			IFSMModel fsmModel = entry.getValue();
			
			if (!(fsmModel instanceof FSMModel)) {
				continue;
			}
			IRfFieldElement fsmField = entry.getKey();
			if (fsmField == null) {
				continue;
			}
			FSMDiagramBatch diagram = new FSMDiagramBatch(fsmField, fsmField.getName(), (FSMModel)fsmModel,new FSMTransitionTableData(),configuration);
			// No hyperlinks and no language kind are passed, so applyHyperlinks never runs for
			// state machines.
			String svgDiagram =  exportDiagram(diagram, fontSubsetFileAbsolutePath,false, null);
			// Replace HTML entities
			svgDiagram = svgDiagram.replace("&lt;", "<"); //$NON-NLS-1$ //$NON-NLS-2$
			svgDiagram = svgDiagram.replace("&gt;", ">"); //$NON-NLS-1$ //$NON-NLS-2$
			// &amp; is replaced last so that escaped entity text is decoded only once. "&amp;lt;"
			// becomes "&lt;" here, whereas replacing &amp; first would turn it into "<".
			svgDiagram = svgDiagram.replace("&amp;", "&"); //$NON-NLS-1$ //$NON-NLS-2$
			
			StringBuilder sb = new StringBuilder();
			// Each row becomes source, tab, target, tab, conditions and a newline. The first and
			// last characters of the conditions' string form are dropped, so "[a, b]" becomes "a,
			// b". The rows are read only after exportDiagram has run the diagram's generator.
			for (FSMTransitionTableRow it : diagram.getTransitionTableData().getRows()) {		
				String s = it.getConditions().toString();
				sb.append(it.getSourceState().getName()).append('\t')
					.append(it.getTargetState().getName()).append('\t')
					.append(s.substring(1, s.length() - 1))
					.append('\n');
			}
			
			svgFSMs.put(fsmField.getName(), new DVTPair<>(svgDiagram, sb.toString()));
		}
		
		return svgFSMs;
	}
	
	/**
	 * Links are made relative to the page of the diagram's first element, found by findDiagramUrl.
	 * When that page is unknown, links stay as getHyperlinkForDiagrams returns them. The font file
	 * path is wrapped in a File and passed as DSVGExporter.FONTS_FILE.
	 */
	public static String exportDiagram(DDiagram diagram, String fontSubsetFileAbsolutePath, boolean addHyperlinks, LanguageKind kind) {
		DObject gr = exportDObject(diagram);
		
		//Applying the hyperlinks
		if(addHyperlinks) {
			String docUrl = findDiagramUrl(gr);
			applyHyperlinks(gr, kind, docUrl);
		}
		
		DProperties properties = DProperties.of(DSVGExporter.EMBEDDABLE, true, DSVGExporter.FONTS_FILE, new File(fontSubsetFileAbsolutePath));
		return DExporter.SVG.export(gr, 1, properties);
	}
	
	//recursive alg.
	private static void applyHyperlinks(DObject dobject , LanguageKind kind, String docUrl) {
		if(dobject instanceof DModule && dobject instanceof DSelectable) {
			NLAbstractBase nlElement = KLayDrawUtils.getNLElement(((DModule)dobject).getProperty(DDesignObject.NL_ELEMENT));
			if(nlElement instanceof NLInstanceGate) {
				IRfDesignElement design = ((NLInstanceGate)nlElement).getDesign();
				if(design != null && kind != null) {
					String url = SpecadorManager.getHyperlinkForDiagrams(design, kind);
					if(url != null && !url.isEmpty()) {
						// For example, with docUrl "/d/a/x.html" and url "/d/b/y.html",
						// Paths.relativize yields "../../b/y.html".
						if(!docUrl.isEmpty()) {
							//Getting a url that is relative to the output doc dir and not to the root dir
							url = Paths.get(docUrl).relativize(Paths.get(url)).toString();
						}
						if(url != null && !url.isEmpty())
							((DModule)dobject).setProperty(DModule.HYPERLINK, url);
					}
				}
			}
		}
		if(dobject instanceof DUMLContainer && dobject instanceof DSelectable) {
			Object node = UMLDrawUtils.getUMLElement(((DUMLContainer)dobject).getProperty(DUMLObject.UML_ELEMENT));
			if(node instanceof UMLNode) {
				IRfNamedElement element = null;
				Object obj = ((UMLNode)node).getElement();
				if(obj instanceof IRfDefElement) {
					element = ((IRfDefElement)obj).getNamedElement();
				} else if(obj instanceof IRfNamedElement) {
					element = (IRfNamedElement)obj;
				}
				
				if(element != null && kind != null) {
					String url = SpecadorManager.getHyperlinkForDiagrams(element, kind);
					if(url != null && !url.isEmpty()) {
						if(!docUrl.isEmpty()) {
							//Getting a url that is relative to the output doc dir and not to the root dir
							url = Paths.get(docUrl).relativize(Paths.get(url)).toString();
						}
						if(url != null && !url.isEmpty())
							((DUMLContainer)dobject).setProperty(DUMLObject.HYPERLINK, url);
					}
				}
			}
		}
		if(dobject instanceof DGroup) {
			List<DObject> children = ((DGroup)dobject).getChildren();
			if(children != null) {
				for(DObject dobj : children) {
					applyHyperlinks(dobj, kind, docUrl);
				}
			}
		}
	}
	
	/**
	 * Looks only at the first child of the root group, resolved the same way applyHyperlinks
	 * resolves modules and UML containers. Its page comes from the contributor for its language
	 * kind. Each step that finds nothing returns an empty string: not a group, no children, an
	 * unhandled first child, no design or element, or no contributor.
	 */
	private static String findDiagramUrl(DObject dobject) {
		if(!(dobject instanceof DGroup)) 
			return ""; //$NON-NLS-1$

		List<DObject> children = ((DGroup)dobject).getChildren();
		if(children == null || children.isEmpty())
			return ""; //$NON-NLS-1$
		
		DObject first = children.get(0);
		if(first instanceof DModule && first instanceof DSelectable) {
			NLAbstractBase nlElement = KLayDrawUtils.getNLElement(((DModule)first).getProperty(DDesignObject.NL_ELEMENT));
			if(!(nlElement instanceof NLInstanceGate)) {
				return ""; //$NON-NLS-1$
			}
			IRfDesignElement design = ((NLInstanceGate)nlElement).getDesign();
			if(design == null) {
				return ""; //$NON-NLS-1$
			}
			ISpecadorContributor contributor = LanguageContributor.get(design.getLanguageKind());
			if(contributor == null) {
				return ""; //$NON-NLS-1$
			}
			return contributor.getURL(design);
		} else if(first instanceof DUMLContainer && first instanceof DSelectable) {
			Object node = UMLDrawUtils.getUMLElement(((DUMLContainer)first).getProperty(DUMLObject.UML_ELEMENT));
			if(!(node instanceof UMLNode)) {
				return ""; //$NON-NLS-1$
			}
			IRfNamedElement element = null;
			Object obj = ((UMLNode)node).getElement();
			if(obj instanceof IRfDefElement) {
				element = ((IRfDefElement)obj).getNamedElement();
			} else if(obj instanceof IRfNamedElement) {
				element = (IRfNamedElement)obj;
			}
			if(element == null) {
				return ""; //$NON-NLS-1$
			}
			ISpecadorContributor contributor = LanguageContributor.get(element.getLanguageKind());
			if(contributor == null) {
				return ""; //$NON-NLS-1$
			}
			return contributor.getURL(element);
		} 
		
		return ""; //$NON-NLS-1$
	}

	/**
	 * The generator runs with a NullProgressMonitor, wrapped to send progress messages to the info
	 * log, and a DNullDebug handler. When generation yields null, a "Diagram generation failed!"
	 * text in 32-point Sans is returned instead, so callers always get an object to export.
	 */
	public static DObject exportDObject(DDiagram diagram) {
		DObject gr = (DObject) diagram.getGenerator().generate(DProgressMonitor.create(new NullProgressMonitor(), (s)
				-> DVTLogger.INSTANCE.logInfo(s), DNullDebug::new));
		
		//DObject group creation failed!
		if(gr == null) { 
			gr = new DText("Diagram generation failed!", 0, 0, FontFactory.getInstance().getFont("Sans", 32, 0));; //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return gr;
	}

	
	/**
	 * Renders the same way as exportDiagram but without hyperlinks, and the given exporter writes
	 * the result to the destination file instead of returning a string.
	 */
	public static void testExportDiagramToFile(String destination, DDiagram diagram, String fontSubsetFileAbsolutePath, DExporter exporter) throws IOException {
		DObject gr = exportDObject(diagram);
		//Export to the given destination
		DProperties properties = DProperties.of(DSVGExporter.EMBEDDABLE, true, DSVGExporter.FONTS_FILE, new File(fontSubsetFileAbsolutePath));
		File destFile = new File(destination);
		exporter.export(destFile, gr, 1, properties);
	}

	/**
	 * A new EnumSet is built on each call, so a caller can add options to its copy without
	 * affecting other diagrams.
	 */
	public static Set<NLConfiguration> getNLConfiguration() {
		return EnumSet.of(NLConfiguration.FOR_SPECADOR,
				NLConfiguration.FLOW_COLLAPSE_BIDIRECTIONAL_EDGES,
				NLConfiguration.FLOW_REDUCE_COMBINATIONAL_LOGIC_GATES,
				NLConfiguration.REDUCE_INTERFACES,
				NLConfiguration.REDUCE_EMPTY_BLOCKS,
				NLConfiguration.INSTANCE_GATE_LABELS_INSIDE);
	}
	
}
