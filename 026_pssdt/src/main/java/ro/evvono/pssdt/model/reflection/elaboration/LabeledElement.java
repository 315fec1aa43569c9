/*
 * Holds the naming and array-position data shared by elaborated elements and derives their display
 * names from it. A negative array item index marks a plain named element. Any other index marks
 * one item of an array, and that element's names carry the index in brackets.
 */
package ro.evvono.pssdt.model.reflection.elaboration;

import java.io.Serializable;
import java.math.BigInteger;

import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;

public abstract class LabeledElement implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String name;
    protected int arraySize;
    protected int arrayItemIndex;
    protected BigInteger runtimeId;
    /**
     * The constructor sets this to -1. It is public and writable, unlike the other fields.
     */
    public int instanceIndex;

    protected LabeledElement(String name, 
                             int arraySize, 
                             int arrayItemIndex, 
                             BigInteger runtimeId) {
        this.name = name;
        this.arraySize = arraySize;
        this.arrayItemIndex = arrayItemIndex;
        this.instanceIndex = -1;
        this.runtimeId = runtimeId;
    }

    public String getName() {
        if (arrayItemIndex < 0) {
            return name;
        }
        // An array item returns only its bracketed index, so item 3 gives "[3]". getDiagramName
        // adds the name in front, giving "buf[3]".
        return Utils.append("[", arrayItemIndex, "]");
    }
    
    public String getDiagramName() {
        if (arrayItemIndex < 0) {
            return name;
        }
        return Utils.append(name, "[", arrayItemIndex, "]");
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRawName() {
        return name;
    }

    public boolean isArrayItem() {
        if (arrayItemIndex >= 0) {
            return true;
        }
        return false;
    }

    public int getInstanceIndex() {
        return instanceIndex;
    }

    public int getArrayItemIndex() {
        return arrayItemIndex;
    }

    public int getArraySize() {
        return arraySize;
    }

    @Override
    public String toString() {
        return getDiagramName();
    }

}
