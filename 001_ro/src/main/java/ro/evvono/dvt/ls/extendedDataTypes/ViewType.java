/*
 * Lists six view kinds as plain constants, with no fields or behavior.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

public enum ViewType {
    DESIGN_HIERARCHY,
    VERIFICATION_HIERARCHY,
    REGISTERS,
    CONFIG_DB,
    FACTORY_OVERRIDES,
    LAYERS_VIEW

}
