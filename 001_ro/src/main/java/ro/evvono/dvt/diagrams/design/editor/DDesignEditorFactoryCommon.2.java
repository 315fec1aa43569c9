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
 * Declares the editor creators that return DDesignEditorFactory, plus the preference-driven
 * default netlist configuration they fall back on.
 */
public abstract class DDesignEditorFactoryCommon extends DDiagramEditorFactory {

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
	 * Creates a Flow editor for the IRfElement
	 *
	 * @param target
	 *            Target of the Flow diagram
	 * @param config
	 *            Netlist configuration, or null for the defaults
	 * @param elementPath
	 *            The path that points to the design element
	 * @return EditorFactory
	 */
	public abstract DDesignEditorFactory createFlowEditor( final IRfNamedElement target, final NLConfig config, ElementPath elementPath );


	/**
	 * Creates a Schematic editor for the IRfElement
	 *
	 * @param target
	 *            Target of the Schematic diagram
	 * @param config
	 *            Netlist configuration, or null for the defaults
	 * @param elementPath
	 *            The path that points to the design element
	 * @return EditorFactory
	 */
	public abstract DDesignEditorFactory createSchematicEditor( final IRfNamedElement target, final NLConfig config, ElementPath elementPath );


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
		if( DVTPlugin.getDefault().getPreferences().getBoolean( "designdiagrams.schematic_show_details_in_always_blocks" ) ) {
			config.add( NLConfiguration.DETAILED_ALWAYS_BLOCK_LOGIC );
		}

		if( DVTPlugin.getDefault().getPreferences().getBoolean( "designdiagrams.schematic_show_waveform_info" ) ) {
			config.add( NLConfiguration.SCHEMATIC_SHOW_WAVEFORM_INFO );
		}

		if( DVTPlugin.getDefault().getPreferences().getBoolean( "designdiagrams.schematic_hide_logic_gates" ) ) {
			config.add( NLConfiguration.SCHEMATIC_HIDE_LOGIC_GATES );
		}

		if( DVTPlugin.getDefault().getPreferences().getBoolean( "designdiagrams.schematic_show_constants" ) ) {
			config.add( NLConfiguration.SCHEMATIC_SHOW_CONSTANTS );
		}

		// The port label infos preference controls the port width option, so the preference key
		// and the enum name differ.
		if( DVTPlugin.getDefault().getPreferences().getBoolean( "designdiagrams.diagram_port_label_infos" ) ) {
			config.add( NLConfiguration.DIAGRAM_SHOW_PORT_WIDTH );
		}

		if( DVTPlugin.getDefault().getPreferences().getBoolean( "designdiagrams.diagram_show_fully_qualified_type" ) ) {
			config.add( NLConfiguration.DIAGRAM_SHOW_FULLY_QUALIFIED_TYPE );
		}

		// The set is a new mutable EnumSet on every call, so callers may change it without
		// affecting later defaults.
		return config;
	}
}
