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
 * <p>
 * Declares the editor creators that return DDesignEditorFactory, plus the preference-driven
 * default netlist configuration they fall back on.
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



	/**
	 * Creates a Block editor for the IRfElement
	 *
	 * @param target
	 *            Target of the Block diagram
	 * @param config
	 *            Netlist configuration, or null for the defaults
	 * @param elementPath
	 *            The path that points to the design element
	 * @return EditorFactory
	 */
	public abstract DDesignEditorFactory createBlockEditor( final IRfNamedElement target, final NLConfig config, ElementPath elementPath );


	/**
	 * Creates a Schematic editor for the IRfElement at certain level
	 *
	 * @param levels
	 *            With the levels of the graph
	 * @param target
	 *            Target of the diagram
	 * @param config
	 *            Netlist configuration, or null for the defaults
	 * @param elementPath
	 *            The path that points to the design element
	 * @return EditorFactory
	 */
	public abstract DDesignEditorFactory createSchematicEditorAtLevel( int levels, final IRfNamedElement target, final NLConfig config, ElementPath elementPath );


	/**
	 * Creates an Action Flow editor for the IRfElement
	 *
	 * @param target
	 *            Target of the Action Flow diagram
	 * @param config
	 *            Netlist configuration, or null for the defaults
	 * @param elementPath
	 *            The path that points to the design element
	 * @return EditorFactory
	 */
	public abstract DDesignEditorFactory createActionFlowEditor( final IRfNamedElement target, final NLConfig config, ElementPath elementPath );


	/**
	 * Creates an Action Flow editor for the IRfElement populated with the given action objects
	 *
	 * @param target
	 *            Target of the Action Flow diagram
	 * @param config
	 *            Netlist configuration, or null for the defaults
	 * @param elementPath
	 *            The path that points to the design element
	 * @param actionObjects
	 *            The action objects shown in the diagram
	 * @return EditorFactory
	 */
	public abstract DDesignEditorFactory createActionFlowEditor( final IRfNamedElement target, final NLConfig config, ElementPath elementPath,
			final List<NLAbstractBase> actionObjects );


	/**
	 * Creates an Action Schematic editor for the IRfElement at certain level
	 *
	 * @param levels
	 *            With the levels of the graph
	 * @param target
	 *            Target of the diagram
	 * @param config
	 *            Netlist configuration, or null for the defaults
	 * @param elementPath
	 *            The path that points to the design element
	 * @return EditorFactory
	 */
	public abstract DDesignEditorFactory createActionSchematicEditorAtLevel( int levels, final IRfNamedElement target, final NLConfig config,
			ElementPath elementPath );


	/**
	 * Creates an Action Schematic editor for the IRfElement at certain level populated with the given actions object
	 *
	 * @param levels
	 *            With the levels of the graph
	 * @param target
	 *            Target of the diagram
	 * @param config
	 *            Netlist configuration, or null for the defaults
	 * @param elementPath
	 *            The path that points to the design element
	 * @param actionObjects
	 *            The action objects shown in the diagram
	 * @return EditorFactory
	 */
	public abstract DDesignEditorFactory createActionSchematicEditorAtLevel( int levels, final IRfNamedElement target, final NLConfig config,
			ElementPath elementPath, final List<NLAbstractBase> actionObjects );


	/**
	 * Creates the default configuration set, extended according to the preferences
	 *
	 * @return the default configurations
	 */
	public Set<NLConfiguration> defaultConfigurations() {

		// These five options are always on; the preference checks below can only add options,
		// never remove these.
		Set<NLConfiguration> config = EnumSet.of( NLConfiguration.FLOW_COLLAPSE_BIDIRECTIONAL_EDGES,
				NLConfiguration.FLOW_REDUCE_COMBINATIONAL_LOGIC_GATES, NLConfiguration.REDUCE_INTERFACES, NLConfiguration.REDUCE_EMPTY_BLOCKS,
				NLConfiguration.INSTANCE_GATE_LABELS_INSIDE );

		// Each preference is read afresh on every call, so the defaults reflect the preference
		// values at the moment an editor is created.
		if( DVTPlugin.getInstance().getPreferenceStore().getBoolean( "designdiagrams.schematic_show_details_in_always_blocks" ) ) {
			config.add( NLConfiguration.DETAILED_ALWAYS_BLOCK_LOGIC );
		}

		if( DVTPlugin.getInstance().getPreferenceStore().getBoolean( "designdiagrams.schematic_show_waveform_info" ) ) {
			config.add( NLConfiguration.SCHEMATIC_SHOW_WAVEFORM_INFO );
		}

		if( DVTPlugin.getInstance().getPreferenceStore().getBoolean( "designdiagrams.schematic_hide_logic_gates" ) ) {
			config.add( NLConfiguration.SCHEMATIC_HIDE_LOGIC_GATES );
		}

		if( DVTPlugin.getInstance().getPreferenceStore().getBoolean( "designdiagrams.schematic_show_constants" ) ) {
			config.add( NLConfiguration.SCHEMATIC_SHOW_CONSTANTS );
		}

		// The port label infos preference controls the port width option, so the preference key
		// and the enum name differ.
		if( DVTPlugin.getInstance().getPreferenceStore().getBoolean( "designdiagrams.diagram_port_label_infos" ) ) {
			config.add( NLConfiguration.DIAGRAM_SHOW_PORT_WIDTH );
		}

		if( DVTPlugin.getInstance().getPreferenceStore().getBoolean( "designdiagrams.diagram_show_fully_qualified_type" ) ) {
			config.add( NLConfiguration.DIAGRAM_SHOW_FULLY_QUALIFIED_TYPE );
		}

		// The set is a new mutable EnumSet on every call, so callers may change it without
		// affecting later defaults.
		return config;
	}
}
