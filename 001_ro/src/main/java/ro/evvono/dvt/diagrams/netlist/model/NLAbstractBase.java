/*
 * Common base for named netlist model elements: it holds a name, the owning gate, an optional
 * parameter set carrying flags, and a view label. The flag methods act through the parameters;
 * with no parameters they do nothing or report false. Equality and hashing use only the runtime
 * class and name, so two elements of the same class and name are equal even under different gates,
 * and maps that must tell them apart need identity keys.
 */
package ro.evvono.dvt.diagrams.netlist.model;

public abstract class NLAbstractBase implements INLViewLabeled {

    private String name;
    private NLGate gate;
    private NLParameters parameters;

    protected String viewLabel;

    protected NLAbstractBase(String name, NLGate gate) {
        this.name = name;
        this.gate = gate;
    }

    public NLGate getGate() { 
        return gate; 
    }

    /**
     * Climbs past BLOCK-kind gates, starting with the own gate, to the nearest non-block one; null
     * if the chain ends first.
     */
    public NLGate getNonBlockGate() { 
        NLGate g = gate;
        while (g != null && g.getKind2() == NLGateKind.BLOCK) {
            g = g.getParentGate();
        }
        return g;
    }

    public void setGate(NLGate gate) {
        this.gate = gate;
    }

    /**
     * Starting with the own gate, walks parents up to the first one whose isTopLevel is true; null
     * if none is.
     */
    public NLGate getVisibleGate() {  
        NLGate g = getGate();
        while (g != null && !g.isTopLevel()) {
            g = g.getParentGate();
        }
        return g;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return name;
    }

    @Override
    public String getViewLabel() {
        return viewLabel;
    }

    @Override
    public void setViewLabel(String label) {
        this.viewLabel = label;
    }

    public NLParameters getParameters() {
        return parameters;
    }

    public void setParameters(NLParameters parameters) {
        this.parameters = parameters;
    }

    public void setFlag(NLParameters.NLParametersFlag flag) {
        if (parameters != null) { 
            parameters.addFlag(flag);
        }
    } 

    public void clearFlag(NLParameters.NLParametersFlag flag) {
        if (parameters != null) { 
            parameters.removeFlag(flag);
        }
    }

    public void resetFlags() {
        if (parameters != null) { 
            parameters.clearFlags();
        }
    }

    public boolean hasFlag(NLParameters.NLParametersFlag flag) {
        if (parameters != null) { 
            return parameters.hasFlag(flag);
        }
        return false;
    }

    /**
     * True when the parameters have any bit of the mask set, as opposed to hasFlag, which tests a
     * single flag.
     */
    public boolean hasFlagMask(long flags) { 
        if (parameters != null) { 
            return parameters.hasAnyFlag(flags);
        }
        return false;
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        NLAbstractBase other = (NLAbstractBase) obj;
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }
        return true;
    }

    /**
     * Clears name, gate and parameters but keeps viewLabel. Afterwards the element equals any
     * other of its class whose name is null.
     */
    protected void reset() {
        name = null;
        gate = null;
        parameters = null;
    }
}
