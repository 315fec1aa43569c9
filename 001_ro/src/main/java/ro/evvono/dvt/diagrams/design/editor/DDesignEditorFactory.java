/*
 * Builds editors for designs: each create method wraps a new block, flow, schematic or action
 * diagram in a new factory, and createInput pairs a diagram with this package's menu, selection
 * and focus contributors. General and top-path requests both resolve to schematic diagrams, while
 * the forms taking netlist base lists resolve to action schematics. Every method that builds a
 * diagram substitutes a configuration made from defaultConfigurations() when the caller passes a
 * null config. A shared instance is kept for callers that hold no factory of their own.
 */
package ro.evvono.dvt.diagrams.design.editor;

import java.util.List;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.design.DActionFlowDiagram;
import ro.evvono.dvt.diagrams.design.DActionSchematicDiagram;
import ro.evvono.dvt.diagrams.design.DBlockDiagram;
import ro.evvono.dvt.diagrams.design.DFlowDiagram;
import ro.evvono.dvt.diagrams.design.DSchematicDiagram;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorInput;
import ro.evvono.dvt.diagrams.editor.DFocusContributor;
import ro.evvono.dvt.diagrams.editor.DMenuContributor;
import ro.evvono.dvt.diagrams.editor.DSelectionContributor;
import ro.evvono.dvt.diagrams.editor.DTransitionTableContributor;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * Factory through DVT opens editors on designs
 */
public class DDesignEditorFactory extends DDesignEditorFactoryCommon {

	/**
	 * Shared factory handed out by getInstance; null until the first call creates it.
	 */
	private static DDesignEditorFactory instance = null;

	/**
	 * Monitor held while getInstance constructs the shared factory.
	 */
	private static final Object lock = new Object();

	/**
	 * Returns the shared factory, constructing one when none is stored yet; later calls return the
	 * stored object.
	 */
	public static DDesignEditorFactory getInstance() {

		if( instance == null ) {

			synchronized( lock ) {

				instance = new DDesignEditorFactory();
			}
		}

		return instance;
	}


	/**
	 * Creates a new EditorFactory
	 */
	public DDesignEditorFactory() {}

	/**
	 * Wraps an already-built diagram. The create methods return such new wrappers and leave the
	 * receiving factory's diagram unchanged.
	 */
	public DDesignEditorFactory( DDiagram d ) {
		this.diagram = d;
	}


	/**
	 * The general editors are schematics: the index is the number of levels shown, 1 when not
	 * given; the base-taking forms show the given netlist objects as an action schematic.
	 */
	@Override
	public DDesignEditorFactory createEditor( IRfNamedElement element, NLConfig config, ElementPath path ) {

		// Defaults to one level, so createEditor(e, c, p) becomes createSchematicEditorAtLevel(1,
		// e, c, p).
		return createEditorAt( 1, element, config, path );
	}


	@Override
	public DDesignEditorFactory createTopPathEditor( IRfNamedElement element, NLConfig config, ElementPath path ) {

		// Defaults to one level, like createEditor.
		return createTopPathEditorAt( 1, element, config, path );
	}


	@Override
	public DDesignEditorFactory createEditorAt( int index, IRfNamedElement element, NLConfig config, ElementPath path ) {

		// The config is passed on as given, possibly null; the callee substitutes the default.
		return createSchematicEditorAtLevel( index, element, config, path );
	}


	@Override
	public DDesignEditorFactory createTopPathEditorAt( int index, IRfNamedElement element, NLConfig config, ElementPath path ) {

		// Same call as createEditorAt, so a top-path request yields the same schematic as a
		// general one.
		return createSchematicEditorAtLevel( index, element, config, path );
	}


	@Override
	public DDesignEditorFactory createEditorWithBases( IRfNamedElement element, NLConfig config, ElementPath path, List<NLAbstractBase> gl ) {

		// Defaults to one level while keeping the caller's bases list.
		return createEditorAtWithBases( 1, element, config, path, gl );
	}


	@Override
	public DDesignEditorFactory createEditorAtWithBases( int index, IRfNamedElement element, NLConfig config, ElementPath path,
			List<NLAbstractBase> gl ) {

		// The bases list becomes the action objects of a DActionSchematicDiagram.
		return createActionSchematicEditorAtLevel( index, element, config, path, gl );
	}


	@Override
	public DDesignEditorFactory createBlockEditor( IRfNamedElement target, NLConfig config, ElementPath elementPath ) {

		// A null config becomes a new NLConfig over defaultConfigurations(), so the diagram never
		// receives null.
		return new DDesignEditorFactory( new DBlockDiagram( target, ( config != null ) ? config : new NLConfig( defaultConfigurations() ), elementPath ) );
	}


	@Override
	public DDesignEditorFactory createFlowEditor( IRfNamedElement target, NLConfig config, ElementPath elementPath ) {

		// The trailing true is passed to the flow diagram unchanged, as the schematic constructor
		// below also receives.
		return new DDesignEditorFactory( new DFlowDiagram( target, ( config != null ) ? config
				: new NLConfig( defaultConfigurations() ), elementPath, true ) );
	}


	@Override
	public DDesignEditorFactory createSchematicEditor( IRfNamedElement target, NLConfig config, ElementPath elementPath ) {

		// A plain schematic is the one-level case of createSchematicEditorAtLevel.
		return this.createSchematicEditorAtLevel( 1, target, config, elementPath );
	}


	@Override
	public DDesignEditorFactory createSchematicEditorAtLevel( int levels, IRfNamedElement target, NLConfig config, ElementPath elementPath ) {

		return new DDesignEditorFactory( new DSchematicDiagram( levels, target, ( config != null ) ? config : new NLConfig( defaultConfigurations() ),
				elementPath, true ) );
	}


	@Override
	public DDesignEditorFactory createActionFlowEditor( IRfNamedElement target, NLConfig config, ElementPath elementPath ) {

		return new DDesignEditorFactory( new DActionFlowDiagram( target, ( config != null ) ? config : new NLConfig( defaultConfigurations() ), elementPath ) );
	}


	@Override
	public DDesignEditorFactory createActionFlowEditor( IRfNamedElement target, NLConfig config, ElementPath elementPath,
			List<NLAbstractBase> actionObjects ) {

		// Same as the overload above, but the action flow also gets the caller's netlist objects.
		return new DDesignEditorFactory( new DActionFlowDiagram( target, ( config != null ) ? config : new NLConfig( defaultConfigurations() ), elementPath, actionObjects ) );
	}


	@Override
	public DDesignEditorFactory createActionSchematicEditorAtLevel( int levels, IRfNamedElement target, NLConfig config, ElementPath elementPath ) {

		// Action schematic without explicit action objects; the overload below adds them.
		return new DDesignEditorFactory( new DActionSchematicDiagram( levels, target, ( config != null ) ? config : new NLConfig( defaultConfigurations() ),
				elementPath ) );
	}


	@Override
	public DDesignEditorFactory createActionSchematicEditorAtLevel( int levels, IRfNamedElement target, NLConfig config, ElementPath elementPath,
			List<NLAbstractBase> actionObjects ) {

		// The caller's netlist objects go to the diagram along with the level count.
		return new DDesignEditorFactory( new DActionSchematicDiagram( levels, target, ( config != null ) ? config : new NLConfig( defaultConfigurations() ),
				elementPath, actionObjects ) );
	}


	@Override
	public DDiagramEditorInput createInput( final DDiagram d ) {

		// Each lambda forwards the editor and initial value to the matching static method of
		// DDesignEditorContributors, which fixes the design contributors this input uses.
		DSelectionContributor s = ( editor, initial ) -> {

			return DDesignEditorContributors.contributeSelection( editor, initial );
		};

		DMenuContributor m = ( editor, initial ) -> {

			return DDesignEditorContributors.contributeMenu( editor, initial );
		};

		DFocusContributor f = ( editor, initial ) -> {

			return DDesignEditorContributors.contributeFocus( editor, initial );
		};

		// Arguments go in the order diagram, menu, selection, transition table, focus; the
		// transition table uses the shared default contributor instead of a design-specific one.
		return new DDiagramEditorInput( d, m, s, DTransitionTableContributor.defaultContributor, f );
	}


	/**
	 * Wraps an existing diagram without building a new one, the same as calling the one-argument
	 * constructor.
	 */
	public DDesignEditorFactory wrapDiagram( DDiagram d ) {

		return new DDesignEditorFactory( d );
	}
}
