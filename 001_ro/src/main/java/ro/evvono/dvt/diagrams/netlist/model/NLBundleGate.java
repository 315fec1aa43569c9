/*
 * Instance gate of kind BUNDLE for an interface instance, interface port or composite signal
 * supplied as user data. resolveGate and copyFor both go through configureBundle. It returns the
 * gate unchanged if a kind is already set and null if the data is none of the three cases.
 * Otherwise it sets the kind and user data and branches: interface instances are expanded like
 * ordinary instances and, unless flagged as a block, connect their same-named signal. Other data
 * connects that signal and, for composite signals, labels its port and derives a bus name from the
 * width label.
 */
package ro.evvono.dvt.diagrams.netlist.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ro.evvono.dvt.diagrams.netlist.utils.NLBusUtils;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;

public class NLBundleGate extends NLInstanceGate {

    private String busName;
    private boolean split;

    protected NLBundleGate(String name, NLInstanceGate parentGate) {
        super(name, parentGate);
    }

    @Override
    protected NLInstanceGate resolveGate(Object userData) {
        return configureBundle(userData);
    }

    @Override
    protected NLInstanceGate expandInstance(Object userData) {
        return attachInstance(userData);
    }

    @Override
    protected NLGate copyFor(Object userData) {
       return configureBundle(userData);
    }

    /**
     * The hasKind check makes repeated resolves return the already-configured gate.
     */
    protected NLBundleGate configureBundle(Object userData) {
        if (hasKind()) {
            return this;
        }

        boolean isInterfaceInstance = DesignUtils.isInterfaceInstance(userData);
        boolean isInterfacePort = DesignUtils.isInterfacePort(userData);
        boolean isCompositeSignal = DesignUtils.isCompositeSignal(userData);

        if (!isInterfaceInstance && !isInterfacePort && !isCompositeSignal) {
            return null;
        }

        setKind(NLGateKind.BUNDLE);
        setUserData(userData);

        if (isInterfaceInstance) {
            return attachInstance(userData);
        }

        return configureCompositeSignal(userData);
    }

    /**
     * User data that is not an IRfInstanceElement leaves the gate unexpanded; a gate flagged
     * IS_GATE_AS_BLOCK is expanded but gets no same-named signal connection.
     */
    protected NLBundleGate attachInstance(Object userData) { 

        if (!(userData instanceof IRfInstanceElement)) {
            return this;
        } 

        super.expandInstance(userData);
        if (hasFlag(NLParameters.NLParametersFlag.IS_GATE_AS_BLOCK)) {
            return this;
        }
        connectSameNamedSignal(NLConnection.NLConnectionKind.BUNDLE_SIGNAL);
        return this;
    }
    
    private NLBundleGate configureCompositeSignal(Object userData) {

        connectSameNamedSignal(NLConnection.NLConnectionKind.BUNDLE_SIGNAL);
        if (!isCompositeSignal()) {
            return this;
        }

        applyPortLabel(userData);
        applyPortWidth(userData);

        return this;

    }

    /**
     * Caches the looked-up design in the design field; a null result is looked up again on the
     * next call.
     */
    @Override
    public IRfDesignElement getDesign() {
        
        if (design != null) {
            return design;
        }
        design = DesignUtils.getDesign(DesignUtils.DesignRequest.of(getUserDataAs(IRfInstanceElement.class)));
        return design;

    }

    /**
     * Works on a copy, so the caller's collection is untouched, and removes the same-named port so
     * it is left out of the port connections.
     */
    @Override
    protected void addPortConnections(Collection<NLPort> target) {
        
        List<NLPort> list = new ArrayList<NLPort>(target);
        list.remove(getSameNamedPort());
        super.addPortConnections(list);
        
    }

    /**
     * Builds an unexpanded copy under the new parent, carrying over name, label, kind, user data
     * and split flag, with parameters taken through NLParameters.copy.
     */
    @Override
    public NLGate copyWithParent(NLInstanceGate parent) {
        NLGate gate = new NLBundleGate(getName(), parent);
        gate.setParameters(getParameters().copy());
        gate.setViewLabel(getViewLabel());
        gate.setKind(getKind2());
        gate.setUserData(getUserData());
        ((NLBundleGate)gate).setSplit(isSplit());
        return gate;
    }

    public boolean isCompositeSignal() {
        return DesignUtils.isCompositeSignal(getUserData()); 
    }

    /**
     * Looks the port up by name: the gate name with the me-port suffix, mapped to its output name.
     * Returns null when the gate has no ports.
     */
    public NLPort getOutputPort() {
        if (ports == null || ports.isEmpty()) {
            return null;
        }
        return ports.get(NLBusUtils.getOutputPortOrConnectionName(NLUtils.addMePortSuffix(getName())));
    }

    private void applyPortLabel(Object userData) { 
        NLPortLabelOptions options = NLPortLabelOptions.fromParameters(this.getParameters());
        String label = NLUtils.getLabel2(userData, null, options);
        getSameNamedPort().setViewLabel(label);
    }

    private void applyPortWidth(Object userData) {
        String label = NLUtils.getLabel2(
            userData, 
            null,
            NLPortLabelOptions.ofFlags(NLPortLabelOptions.NLPortLabelOptionsFlag.DIAGRAM_SHOW_PORT_WIDTH));
        // Takes the second colon-separated piece, trimmed, as the bus name, so "x : y" gives "y"
        // and later pieces are ignored. A label with no colon leaves busName unchanged.
        String[] splits = label.split(":");
        if(splits.length < 2) {          
            return; 
        }
        setBusName(splits[1].trim());
    }

    public String getBusName() {
        return busName;        
    }

    public void setBusName(String busName) {
        this.busName = busName;
    }

    public boolean isSplit() {
        return split;
    }

    public void setSplit(boolean split) {
        this.split = split;
    }
}
