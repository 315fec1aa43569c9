/*
 * Association edge between two UML nodes that records an optional label text, optional navigation
 * targets (GoToInfo) and a layout KLabel. The constructor builds the edge's base name from both
 * node names and the label. Equality and hashing add the label and GoToInfo lists to the base
 * edge's, and leave the KLabel out.
 */
package ro.evvono.dvt.diagrams.uml.model;

import de.cau.cs.kieler.core.kgraph.KLabel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import ro.evvono.dvt.model.reflection.GoToInfo;

/**
 * Class used for holding all associations related data
 * <p>
 * 		Model element corresponding to an association egde in an UML diagram.
 */
public class UMLAssociationEdge extends UMLAbstractEdge implements IUMLElement, IUMLViewSelectable {

    private List<String>  labels    = new ArrayList<String>(4);
    private List<GoToInfo> goToInfos = new ArrayList<>(4);
    private KLabel        label;

    public UMLAssociationEdge(UMLNode source, UMLNode target, String label, GoToInfo goToInfo) {
        // For source A, target B and label owner, the base name is A -> B : owner; a null label
        // gives A -> B : null while labels stays empty.
        super(buildLabel(source.getName(), target.getName(), label), source, target);

        if (label != null) {
            labels.add(label);
        }

        if (goToInfo != null) {
            goToInfos.add(goToInfo);
        }
    }

    private static String buildLabel(String n1, String n2, String l) {
        return n1 + " -> " + n2 + " : " + l;
    }

    @Override
    public boolean isAssociation() {
        return true;
    }
    
    public GoToInfo getGoToInfo() {
        // A single target is unambiguous; with none or several this returns null, and the full
        // list is available from getGoToInfos.
        if(goToInfos.size() == 1) {
            return goToInfos.get(0);
        } else {
            return null;
        }
    }

    public void setLabel(final KLabel label) {
        this.label = label;
    }

    public KLabel getLabel() {
        return label;
    }

    public String getFirstLabel() {
        // Empty string when the constructor received a null label.
        return labels.isEmpty() ? "" : labels.get(0);
    }
    
    @Override
    public Collection<GoToInfo> getGoToInfos() {
        // Returns the backing list itself, so changes made through it alter equals and hashCode.
        return goToInfos;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((goToInfos == null) ? 0 : goToInfos.hashCode());
        result = prime * result + ((labels == null) ? 0 : labels.hashCode());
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
        if (getClass() != obj.getClass()) {
            return false;
        }
        UMLAssociationEdge other = (UMLAssociationEdge) obj;
        if (goToInfos == null) {
            if (other.goToInfos != null) {
                return false;
            }
        } else if (!goToInfos.equals(other.goToInfos)) {
            return false;
        }
        if (labels == null) {
            if (other.labels != null) {
                return false;
            }
        } else if (!labels.equals(other.labels)) {
            return false;
        }
        return true;
    }

	public String getLabelText() {
		// Same result as getFirstLabel.
		return labels.isEmpty() ? "" : labels.get(0);
	}

}
