/*
 * Represents an FSM diagram for a field element and hands out generators built from one shared,
 * static three-phase pipeline. The pipeline turns this diagram into a KIELER graph node, lays that
 * graph out, then converts it into an FSMDScene. Each diagram also holds a configuration, a second
 * named element and replaceable transition-table data, and its identity depends on the first two
 * only.
 */
package ro.evvono.dvt.diagrams.fsm;

import de.cau.cs.kieler.core.kgraph.KNode;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.DGenerator;
import ro.evvono.dvt.diagrams.DNamedElementDiagram;
import ro.evvono.dvt.diagrams.DPhase;
import ro.evvono.dvt.diagrams.DPhases;
import ro.evvono.dvt.diagrams.fsm.draw.obj.FSMDScene;
import ro.evvono.dvt.diagrams.fsm.editor.FSMTransitionTableData;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

public class FSMDiagram extends DNamedElementDiagram {

    /**
     * Static, so every FSMDiagram shares one builder, and phase order matters because each phase's
     * output type is the next one's input: FSMDiagram to KNode, KNode to KNode, then to FSMDScene.
     */
    private static final DGenerator.Builder<FSMDiagram, FSMDScene> generatorBuilder = DGenerator.Builder.create(FSMDiagram.class)
            .addPhase((DPhase<FSMDiagram, KNode>) FSMDiagramPhases::makeDiagram)
            .addPhase((DPhase<KNode, KNode>) DPhases::layoutGraph)
            .addPhase(FSMDiagramPhases::convertToScene);

    private final FSMDiagramConfiguration configuration;
    private final IRfNamedElement namedElement;
    private FSMTransitionTableData transitionTableData;

	public FSMDiagram(final IRfFieldElement fieldElement,
                      final IRfNamedElement namedElement,
                      final FSMTransitionTableData transitionTableData,
                      final FSMDiagramConfiguration configuration) {
        super(fieldElement, "FSM of ", null);
        this.configuration = configuration;
        this.namedElement = namedElement;
        this.transitionTableData = transitionTableData;
	}

	@Override
	public DGenerator<? extends DDiagram, ? extends DObject> getGenerator() {
        // Binds the shared builder to this instance on each call rather than keeping a generator
        // in a field.
        return generatorBuilder.build(this);
	}

    public FSMDiagramConfiguration getConfiguration() {
        return configuration;
    }
    
    public IRfFieldElement getFieldElement() {
    	// The cast succeeds only while the superclass's named element is the field element passed
    	// to the constructor.
    	return (IRfFieldElement)getNamedElement();
    }
    
    public IRfNamedElement getNamedElement2() {
        return namedElement;
    }

    /**
     * transitionTableData is left out of both hashCode and equals, so replacing it through
     * setTransitionTableData keeps an instance's hash and equality unchanged, and two diagrams
     * differing only in table data are equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((configuration == null) ? 0 : configuration.hashCode());
        result = prime * result + ((namedElement == null) ? 0 : namedElement.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        // Requires an exact class match, so a subclass instance never equals an FSMDiagram even
        // with matching fields.
        if (getClass() != obj.getClass()) {
            return false;
        }
        FSMDiagram other = (FSMDiagram) obj;
        if (configuration == null) {
            if (other.configuration != null) {
                return false;
            }
        } else if (!configuration.equals(other.configuration)) {
            return false;
        }
        if (namedElement == null) {
            if (other.namedElement != null) {
                return false;
            }
        } else if (!namedElement.equals(other.namedElement)) {
            return false;
        }
        return true;
    }
	
    public FSMTransitionTableData getTransitionTableData() {
		return transitionTableData;
	}
    
    /**
     * Set the transition table data for this diagram.
     */
    public void setTransitionTableData(FSMTransitionTableData transitionTableData) {
		this.transitionTableData = transitionTableData;
	}
}
