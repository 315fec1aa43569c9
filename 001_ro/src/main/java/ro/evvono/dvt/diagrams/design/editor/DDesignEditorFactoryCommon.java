package ro.evvono.dvt.diagrams.design.editor;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorFactory;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfiguration;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * Shared base for design editor factories; subclasses decide how each diagram variant is built
 * from element, config and path.
 */
public abstract class DDesignEditorFactoryCommon extends DDiagramEditorFactory {

	/************************** General NL editor factory functions **************************/

	public abstract DDesignEditorFactory createEditor(IRfNamedElement element, NLConfig config, ElementPath path);

	public abstract DDesignEditorFactory createTopPathEditor(IRfNamedElement element, NLConfig config, ElementPath path);

	public abstract DDesignEditorFactory createFlowEditor(IRfNamedElement element, NLConfig config, ElementPath path);

	/**
	 * The index overloads place the new editor at a given position instead of the default one.
	 */
	public abstract DDesignEditorFactory createEditorAt(int index, IRfNamedElement element, NLConfig config, ElementPath path);

	public abstract DDesignEditorFactory createSchematicEditor(IRfNamedElement element, NLConfig config, ElementPath path);

	public abstract DDesignEditorFactory createEditorWithBases(final IRfNamedElement element, final NLConfig config,
			final ElementPath path, final List<NLAbstractBase> gl);

	public abstract DDesignEditorFactory createTopPathEditorAt(final int index, final IRfNamedElement element,
			final NLConfig config, final ElementPath path);

	public abstract DDesignEditorFactory createEditorAtWithBases(final int index, final IRfNamedElement element,
			final NLConfig config, final ElementPath path, final List<NLAbstractBase> gl);

	/**
	 * Returns a fresh EnumSet on each call, so callers may add or remove flags without affecting
	 * later calls.
	 */
	public Set<NLConfiguration> getDefaultConfigurations() {
		Set<NLConfiguration> result = EnumSet.of(
				NLConfiguration.FLOW_COLLAPSE_BIDIRECTIONAL_EDGES,
				NLConfiguration.FLOW_REDUCE_COMBINATIONAL_LOGIC_GATES,
				NLConfiguration.REDUCE_INTERFACES,
				NLConfiguration.REDUCE_EMPTY_BLOCKS,
				NLConfiguration.INSTANCE_GATE_LABELS_INSIDE);

		// Each preference below is read at call time, so changes apply to editors created
		// afterwards, not to open ones.
		if (DVTPlugin.getInstance().getLsPreferenceStore().getBoolean("designdiagrams.schematic_show_details_in_always_blocks")) {
			result.add(NLConfiguration.DETAILED_ALWAYS_BLOCK_LOGIC);
		}

		if (DVTPlugin.getInstance().getLsPreferenceStore().getBoolean("designdiagrams.schematic_show_waveform_info")) {
			result.add(NLConfiguration.SCHEMATIC_SHOW_WAVEFORM_INFO);
		}

		if (DVTPlugin.getInstance().getLsPreferenceStore().getBoolean("designdiagrams.schematic_hide_logic_gates")) {
			result.add(NLConfiguration.SCHEMATIC_HIDE_LOGIC_GATES);
		}

		if (DVTPlugin.getInstance().getLsPreferenceStore().getBoolean("designdiagrams.schematic_show_constants")) {
			result.add(NLConfiguration.SCHEMATIC_SHOW_CONSTANTS);
		}

		// The port label preference maps to the port width flag, not a flag of the same name.
		if (DVTPlugin.getInstance().getLsPreferenceStore().getBoolean("designdiagrams.diagram_port_label_infos")) {
			result.add(NLConfiguration.DIAGRAM_SHOW_PORT_WIDTH);
		}

		if (DVTPlugin.getInstance().getLsPreferenceStore().getBoolean("designdiagrams.diagram_show_fully_qualified_type")) {
			result.add(NLConfiguration.DIAGRAM_SHOW_FULLY_QUALIFIED_TYPE);
		}
		return result;
	}

}
