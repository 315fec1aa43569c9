/*
 * Turns design elements and UML models into SVG text, or into files written through a given
 * exporter. Each render method builds one diagram type, most with an NLConfig made from
 * defaultNlConfiguration. It then hands the diagram to exportDiagramToSvg. That method builds the
 * drawable tree through generateDiagramObject, can attach hyperlinks relative to the first child's
 * URL by walking the tree, and exports with the embeddable flag and a fonts file.
 * renderFsmDiagrams converts a design into state machines and returns, for each field name, the
 * SVG and a tab-separated transition table. All members are static and no state is kept between
 * calls.
 */
package ro.evvono.dvt.wizards.specador;

import java.awt.Font;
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
import ro.evvono.dvt.diagrams.netlist.utils.NLFilterSet;
import ro.evvono.dvt.diagrams.uml.UMLDiagram;
import ro.evvono.dvt.diagrams.uml.draw.UMLDrawUtils;
import ro.evvono.dvt.diagrams.uml.draw.obj.DUMLContainer;
import ro.evvono.dvt.diagrams.uml.draw.obj.DUMLObject;
import ro.evvono.dvt.diagrams.uml.model.IUMLElement;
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

/**
 * Generates diagrams for Specador
 *
 */
public class SpecadorSVGDiagramFactory {

	/**
	 * Uses the default netlist configuration with no filter set, and never generates navigation
	 * links.
	 */
	public static String renderBlockDiagram(IRfNamedElement element, String fontsFile, LanguageKind lang) {
		NLConfig nlConfig = new NLConfig(defaultNlConfiguration());
		DBlockDiagram blockDiagram = new DBlockDiagram(element, nlConfig, null);
		return exportDiagramToSvg(blockDiagram, fontsFile, false, lang);
	}

	/**
	 * Unlike renderBlockDiagram, no netlist configuration is built; the diagram is constructed
	 * from the element alone.
	 */
	public static String renderBlockDiagram2(IRfNamedElement element, String fontsFile, LanguageKind lang) {
		DBlockDiagram2 blockDiagram2 = new DBlockDiagram2(element);
		return exportDiagramToSvg(blockDiagram2, fontsFile, false, lang);
	}

	public static String renderFlowDiagram(IRfNamedElement element, String fontsFile, boolean generateNavLinks,
			LanguageKind lang, NLFilterSet filteredNets) {
		NLConfig nlConfig = new NLConfig(defaultNlConfiguration(), filteredNets);
		DFlowDiagram blockDiagram = new DFlowDiagram(element, nlConfig, null, true);

		return exportDiagramToSvg(blockDiagram, fontsFile, generateNavLinks, lang);
	}

	public static String renderSchematicDiagramHidingGates(IRfNamedElement element, String fontsFile,
			boolean generateNavLinks, LanguageKind lang, NLFilterSet filteredNets) {
		NLConfig nlConfig = new NLConfig(defaultNlConfiguration(), filteredNets);
		// Hiding logic gates and turning on gate reduction, on top of the defaults, is the only
		// difference from renderSchematicDiagram.
		nlConfig.getConfigurations().add(NLConfiguration.SCHEMATIC_HIDE_LOGIC_GATES);
		nlConfig.setReduceGates(true);
		DSchematicDiagram blockDiagram = new DSchematicDiagram(1, element, nlConfig, null, true);

		return exportDiagramToSvg(blockDiagram, fontsFile, generateNavLinks, lang);
	}

	public static String renderSchematicDiagram(IRfNamedElement element, String fontsFile, boolean generateNavLinks,
			LanguageKind lang, NLFilterSet filteredNets) {
		NLConfig nlConfig = new NLConfig(defaultNlConfiguration(), filteredNets);
		DSchematicDiagram blockDiagram = new DSchematicDiagram(1, element, nlConfig, null, true);

		return exportDiagramToSvg(blockDiagram, fontsFile, generateNavLinks, lang);
	}

	public static String renderUMLDiagram(String name, UMLModel model, String fontsFile, boolean generateNavLinks,
			LanguageKind lang) {
		// The title is "UML of " followed by the name, so a name of "top" gives the title "UML of
		// top", while the bare name is passed as the second argument.
		UMLDiagram diag = new UMLDiagram("UML of " + name, name, model);
		return exportDiagramToSvg(diag, fontsFile, generateNavLinks, lang);
	}

	@SuppressWarnings("unchecked")
	public static Map<String, DVTPair<String, String>> renderFsmDiagrams(IRfNamedElement element, String fontsFile,
			IProgressMonitor monitor, SpecadorModel configuration) {
		// A null element or a conversion that yields no state machines gives an immutable empty
		// map. Otherwise the result keeps insertion order, and a later field with an already seen
		// name replaces the earlier value at its original position.
		if (element == null)
			return Collections.emptyMap();
		Map<IRfFieldElement, IFSMModel> fsms = FSMConverter.convertDesign(element, 4, 200L,
				monitor);
		if (fsms == null || fsms.isEmpty())
			return Collections.emptyMap();
		Map<String, DVTPair<String, String>> pairMap = new LinkedHashMap<>();
		FSMDiagramConfiguration fsmConfig = FSMDiagramConfiguration.fromModel(configuration);
		// This overrides whatever the model configuration sets for edge labels, so every diagram
		// made here labels edges with TransitionLabelType.INDEX.
		fsmConfig.put(FSMDiagramConfiguration.FSMDiagramConfigurationKey.showEdgeTransitionLabels,
				TransitionLabelType.INDEX);
		for (Map.Entry<IRfFieldElement, IFSMModel> fsm : fsms.entrySet()) {
			IFSMModel fsmModel = fsm.getValue();
			// Only the concrete FSMModel can be passed to FSMDiagramBatch. Other IFSMModel
			// implementations, and entries with a null key, are skipped and get no entry in the
			// result.
			if (!(fsmModel instanceof FSMModel)) {
				continue;
			}
			IRfFieldElement fieldElement = fsm.getKey();
			if (fieldElement == null) {
				continue;
			}
			FSMDiagramBatch fsmDiagram = new FSMDiagramBatch(fieldElement, fieldElement.getName(),
					(FSMModel) fsmModel, new FSMTransitionTableData(), fsmConfig);
			// Passing no language and false for links means addHyperlinks never runs for state
			// machine diagrams.
			String diagramSvg = exportDiagramToSvg(fsmDiagram, fontsFile, false, null);
			// Entities are unescaped in this order so that "&amp;lt;" becomes "&lt;" and not "<".
			// The result is no longer well-formed XML wherever a label contains those characters.
			diagramSvg = diagramSvg.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
			StringBuilder sb = new StringBuilder();
			for (FSMTransitionTableRow row : fsmDiagram.getTransitionTableData().getRows()) {
				// The list's string form carries enclosing brackets, which are stripped below; for
				// example "[start, en]" becomes "start, en".
				String value = row.getInput().getConditions().toString();
				// Each row becomes "source TAB target TAB conditions" plus a newline; a row from
				// IDLE to RUN on [start, en] gives "IDLE\tRUN\tstart, en\n".
				sb.append(row.getSourceState().getName()).append('\t');
				sb.append(row.getTargetState().getName()).append('\t');
				// strip the enclosing brackets of the list representation
				sb.append(value.substring(1, value.length() - 1)).append('\n');
			}
			pairMap.put(fieldElement.getName(), new DVTPair<>(diagramSvg, sb.toString()));
		}
		return pairMap;
	}

	/**
	 * Exports a diagram with the specified configuration into an in memory SVG
	 *
	 * @param netlistDiagram diagram to export
	 * @return the string of the SVG document
	 */
	public static String exportDiagramToSvg(DDiagram netlistDiagram, String fontsFile, boolean generateNavLinks,
			LanguageKind lang) {
		// A failed generation yields a text object instead of null, so the export below always
		// receives an object.
		DObject obj = generateDiagramObject(netlistDiagram);
		// An empty base path makes addHyperlinks keep the URLs exactly as the manager returns
		// them.
		String parentFile = "";
		if (generateNavLinks) {
			// The first child's URL becomes the base for every other link; Path.relativize treats
			// the base as a directory, so a base of "/doc/top.html" and a link "/doc/sub.html"
			// give "../sub.html".
			parentFile = findHyperlinkUrl(obj);
			addHyperlinks(obj, lang, parentFile);
		}

		// fontsFile must not be null, because new File throws NullPointerException for a null
		// path.
		DProperties dp = DProperties.of(DSVGExporter.EMBEDDABLE, true, DSVGExporter.FONTS_FILE, new File(fontsFile));
		return DExporter.SVG.export(obj, 1.0, dp);
	}

	/**
	 * Visits the object and then every descendant of DGroup nodes depth first. The module check
	 * and the UML check are applied independently to each node.
	 */
	private static void addHyperlinks(DObject obj, LanguageKind lang, String parentFile) {
		if (obj instanceof DModule && obj instanceof DSelectable) {
			DModule blockObj = (DModule) obj;
			NLAbstractBase graphElement = KLayDrawUtils.getModelOf(blockObj.getProperty(DDesignObject.GRAPH_ELEMENT));
			if (graphElement instanceof NLInstanceGate) {
				NLInstanceGate blockInstance = (NLInstanceGate) graphElement;

				IRfDesignElement design = blockInstance.getDesign();
				// A null language skips the lookup, so the node keeps no URL.
				if (design != null && lang != null) {
					String url = SpecadorManager.getHyperlinkForDiagrams(design, lang);
					if (url != null && url.isEmpty() == false) {
						// Path.relativize needs both paths to be of the same kind, either both
						// absolute or both relative; otherwise it throws IllegalArgumentException,
						// which propagates to the caller.
						if (!parentFile.isEmpty()) {
							url = Paths.get(parentFile).relativize(Paths.get(url)).toString();
						}
						if (url != null && url.isEmpty() == false) {
							blockObj.setProperty(DModule.url, url);
						}
					}
				}
			}
		}
		// Same linking rule for UML containers; a definition element is first unwrapped to its
		// named element, and any other kind of wrapped object gets no link.
		if (obj instanceof DUMLContainer && obj instanceof DSelectable) {
			DUMLContainer umlObj = (DUMLContainer) obj;
			IUMLElement umlElement = (IUMLElement) UMLDrawUtils
					.getWrappedObject(umlObj.getProperty(DUMLObject.ELEMENT));
			if (umlElement instanceof UMLNode) {
				IRfNamedElement element = null;
				Object namedElement = ((UMLNode) umlElement).getElement();
				if (namedElement instanceof IRfDefElement) {
					element = ((IRfDefElement) namedElement).getNamedElement();
				} else if (namedElement instanceof IRfNamedElement) {
					element = (IRfNamedElement) namedElement;
				}
				if (element != null && lang != null) {
					String url = SpecadorManager.getHyperlinkForDiagrams(element, lang);
					if (url != null && url.isEmpty() == false) {
						if (!parentFile.isEmpty()) {
							url = Paths.get(parentFile).relativize(Paths.get(url)).toString();
						}
						if (url != null && url.isEmpty() == false) {
							umlObj.setProperty(DUMLObject.URL, url);
						}
					}
				}
			}
		}
		// Recursion carries the same language and base path down to every child.
		if (obj instanceof DGroup) {
			List<DObject> children = ((DGroup) obj).getChildren();
			if (children != null) {
				for (DObject child : children) {
					addHyperlinks(child, lang, parentFile);
				}
			}
		}
	}

	/**
	 * Looks only at the first child of a top-level group. It returns "" when the root is not a
	 * group, the group is empty, or that child yields no design, element or contributor for its
	 * language.
	 */
	private static String findHyperlinkUrl(DObject obj) {
		if (obj instanceof DGroup) {
			List<DObject> children = ((DGroup) obj).getChildren();
			if (children != null && children.isEmpty() == false) {
				DObject child = children.get(0);
				if (child instanceof DModule && child instanceof DSelectable) {
					DModule blockObj = (DModule) child;
					NLAbstractBase graphElement = KLayDrawUtils
							.getModelOf(blockObj.getProperty(DDesignObject.GRAPH_ELEMENT));
					if (graphElement instanceof NLInstanceGate) {
						NLInstanceGate blockInstance = (NLInstanceGate) graphElement;
						IRfDesignElement design = blockInstance.getDesign();
						if (design == null) {
							return "";
						}
						// The contributor is chosen by the design's own language kind, not by the
						// language passed to addHyperlinks.
						ISpecadorContributor contributor = LanguageContributor.get(design.getLanguageKind());
						if (contributor == null)
							return "";

						return contributor.getURL(design);
					}
				} else if (child instanceof DUMLContainer && child instanceof DSelectable) {
					DUMLContainer umlObj = (DUMLContainer) child;
					IUMLElement umlElement = (IUMLElement) UMLDrawUtils
							.getWrappedObject(umlObj.getProperty(DUMLObject.ELEMENT));
					if (!(umlElement instanceof UMLNode)) {
						return "";
					}

					IRfNamedElement element = null;
					Object namedElement = ((UMLNode) umlElement).getElement();
					if (namedElement instanceof IRfDefElement) {
						element = ((IRfDefElement) namedElement).getNamedElement();
					} else if (namedElement instanceof IRfNamedElement) {
						element = (IRfNamedElement) namedElement;
					}

					if (element == null) {
						return "";
					}

					ISpecadorContributor contributor = LanguageContributor.get(element.getLanguageKind());
					if (contributor == null)
						return "";

					return contributor.getURL(element);
				}
			}
		}
		return "";
	}

	/**
	 * Generates the drawable object from the diagram
	 *
	 * @param netlistDiagram diagram that contains the model
	 * @return the diagram generated
	 */
	public static DObject generateDiagramObject(DDiagram netlistDiagram) {
		// Generation runs with a no-op progress monitor whose messages go to the info log and with
		// a debug object that does nothing.
		DObject obj = (DObject) netlistDiagram.getGenerator()
				.generate(DProgressMonitor.create(new NullProgressMonitor(), (s) -> DVTLogger.INSTANCE.logInfo(s),
						() -> new DNullDebug()));
		// The fallback is a message placed at the origin in a plain 32-point Sans font taken from
		// the extracted fonts.
		if (obj == null) {
			obj = new DText("Diagram generation failed!", 0, 0,
					FontFactory.extractFontsToTempDir().getFontData("Sans", 32, Font.PLAIN));
		}
		return obj;
	}

	/**
	 * Exports a diagram into an SVG
	 *
	 * @param netlistDiagram diagram to export
	 * @throws IOException
	 */
	public static void exportDiagram(String diagramName, DDiagram netlistDiagram, String fontsFile,
			DExporter exporter) throws IOException {

		// Generation and fallback are the same as in the SVG string path, but no hyperlinks are
		// added and the result is written to a file named diagramName by the given exporter.
		DObject obj = generateDiagramObject(netlistDiagram);

		DProperties dp = DProperties.of(DSVGExporter.EMBEDDABLE, true, DSVGExporter.FONTS_FILE, new File(fontsFile));
		exporter.export(new File(diagramName), obj, 1.0, dp);
	}

	/**
	 * Each call returns a new mutable EnumSet, so changing one result does not alter the defaults
	 * that later calls return.
	 */
	public static Set<NLConfiguration> defaultNlConfiguration() {
		return EnumSet.of(NLConfiguration.FOR_SPECADOR,
				NLConfiguration.FLOW_COLLAPSE_BIDIRECTIONAL_EDGES, NLConfiguration.FLOW_REDUCE_COMBINATIONAL_LOGIC_GATES,
				NLConfiguration.REDUCE_INTERFACES, NLConfiguration.REDUCE_EMPTY_BLOCKS,
				NLConfiguration.INSTANCE_GATE_LABELS_INSIDE,
				NLConfiguration.SCHEMATIC_SHOW_CONSTANTS);
	}

}
