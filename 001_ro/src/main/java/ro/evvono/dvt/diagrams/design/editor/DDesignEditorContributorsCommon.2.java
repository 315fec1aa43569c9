package ro.evvono.dvt.diagrams.design.editor;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.design.DTopPathDiagram;
import ro.evvono.dvt.diagrams.design.editor.actions.menu.DMenuActionFactory;
import ro.evvono.dvt.diagrams.design.editor.actions.menu.DMenuActionKind;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DMenuItem;
import ro.evvono.dvt.diagrams.editor.DSelectionContributor;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.design.DDesignObject;
import ro.evvono.dvt.draw.obj.design.DDesignScene;
import ro.evvono.dvt.draw.obj.design.DEdge;
import ro.evvono.dvt.draw.obj.design.DLabel;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;

/**
 * Static selection, menu and focus contributors for design diagram editors.
 */
public abstract class DDesignEditorContributorsCommon {

	/** The menu kinds used for a full diagram */
	private static final List<DMenuActionKind> fullMenuKinds = Arrays.asList(DMenuActionKind.STEP_INTO, DMenuActionKind.SHOW_DESTINATIONS, DMenuActionKind.SHOW_SOURCES,
			DMenuActionKind.SEPARATOR, DMenuActionKind.EXPAND, DMenuActionKind.COLLAPSE, DMenuActionKind.SEPARATOR, DMenuActionKind.GO_TO_SOURCE,
			DMenuActionKind.GO_TO_DECLARATION, DMenuActionKind.SEPARATOR, DMenuActionKind.SHOW_CONNECTIONS, DMenuActionKind.SHOW_CONNECTIONS_BETWEEN,
			DMenuActionKind.SHOW_CONNECTIONS_BETWEEN_FLOW_TO_SCHEMATIC, DMenuActionKind.SEPARATOR, DMenuActionKind.TRACE_DRIVE_AND_LOAD, DMenuActionKind.SEPARATOR,
			DMenuActionKind.DELETE, DMenuActionKind.SEPARATOR,
			DMenuActionKind.SHOW_IN_PF_DIAGRAM );

	/** The menu kinds used for a top path diagram */
	private static final List<DMenuActionKind> topPathMenuKinds = Arrays.asList(DMenuActionKind.GO_TO_SOURCE, DMenuActionKind.GO_TO_DECLARATION,
			DMenuActionKind.SEPARATOR, DMenuActionKind.DELETE);


	/**
	 * Contributes the actual selection for this editor.
	 *
	 * @param editor
	 *            Editor that contributes
	 * @param initial
	 *            Put what the editor have selected.
	 * @return Map of selection pairs name->elements
	 */
	public static Map<String, Set<DSelectable>> contributeSelection( DDiagramEditor editor, DSelectable initial ) {

		DObject scene = editor.getCanvas().getScene();

		// Edge selections are resolved against the scene, so the result depends on what the scene
		// finds for that edge.
		if( scene instanceof DDesignScene && initial instanceof DEdge.DSelectableEdge ) {

			return DSelectionContributor.toSelectionMap( KLayDrawUtils.findSelectable( (DDesignScene) scene, (DEdge.DSelectableEdge) initial ) );
		} else if( initial instanceof DLabel.DSelectableLabel ) {

			Set<DSelectable> newSelected = new HashSet<>();

			DLabel.DSelectableLabel label = (DLabel.DSelectableLabel) initial;
			// The owner may be null; that case falls through and yields an empty selection set.
			DDesignObject source = label.getOwner();

			// A label on an edge selects both the edge and the label together.
			if( source instanceof DEdge.DSelectableEdge ) {

				newSelected.add( (DSelectable) source );
				newSelected.add( label );
			} else {

				// The cast to DDesignScene is unchecked here; this branch assumes the scene is a
				// design scene whenever the owner has a selectable.
				if( KLayDrawUtils.hasSelectable( source ) ) {

					newSelected.add( KLayDrawUtils.findSelectable( (DDesignScene) scene, source ) );
				} else if( source == null || source.getChildren() == null ) {
					// do nothing
				} else {

					// Without a selectable owner, all selectable labels sharing that owner are
					// selected as a group.
					for( DObject o : source.getChildren() ) {

						if( o instanceof DLabel.DSelectableLabel ) {
							newSelected.add( (DLabel.DSelectableLabel) o );
						}
					}
				}
			}

			return DSelectionContributor.toSelectionMap( newSelected );
		}

		// Any other selection passes through unchanged.
		return DSelectionContributor.toSelectionMap( initial );
	}


	public static List<DMenuItem> contributeMenu( DDiagramEditor editor, Set<DSelectable> selections ) {

		DDiagram diagram = editor.getDiagramInput().getDiagram();

		// The full menu is the default; only a path-only top path diagram gets the reduced menu.
		List<DMenuActionKind> kinds = fullMenuKinds;

		if( diagram instanceof DTopPathDiagram ) {

			DTopPathDiagram d = (DTopPathDiagram) diagram;

			if( d.isPathOnly() ) {
				kinds = topPathMenuKinds;
			}
		}

		// Separators in the kind lists are kept in order, so reordering a list changes the menu
		// layout.
		return DMenuActionFactory.getInstance().createMenuItems( kinds, selections, diagram );
	}


	/**
	 * The editor argument is not used; focus depends only on the initial object.
	 */
	public static DObject[] contributeFocus( DDiagramEditor editor, DObject initial ) {

		return KLayDrawUtils.getFocusObjects( initial );
	}
}
