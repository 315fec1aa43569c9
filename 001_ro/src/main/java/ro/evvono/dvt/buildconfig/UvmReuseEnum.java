/*
 * Lists the UVM and OVM library variants a build configuration can name.
 */
package ro.evvono.dvt.buildconfig;

public enum UvmReuseEnum {
	UVM,
	OVM,
	UVM_ML,
	UVM_QUESTA,
	UVM_CDNS;
}
