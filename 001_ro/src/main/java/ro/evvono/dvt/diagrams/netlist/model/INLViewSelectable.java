/*
 * Declares what a selectable view element exposes: selectability, go-to targets, input and output
 * ports, and inner and outer gates.
 */
package ro.evvono.dvt.diagrams.netlist.model;

import java.util.Collection;

import ro.evvono.dvt.model.reflection.GoToInfo;

public interface INLViewSelectable {

    boolean isSelectable();

    Collection<GoToInfo> getGoToInfos();

    Collection<NLPort> getInputPorts();

    Collection<NLPort> getOutputPorts();

    Collection<NLGate> getInnerGates();

    Collection<NLGate> getOuterGates();

}
