package ro.evvono.dvt.ui.smartcopy.model;

/**
 * A copied Verilog user defined primitive: ports and parameters as a module has.
 */
public interface ISCPrimitive extends ISCModuleElement {
}
