/*
 * Groups wrapped members into separate lists: structs, units and sequences come back as unit
 * wrappers, scalars as plain wrappers.
 */
package ro.evvono.dvt.specador.templates;

import java.util.List;

public interface ITestWrapper extends IFreeMarkerWrapper {

	public List<? extends IFreeMarkerWrapper> getSubtypes();

	public List<IUnitWrapper> getStructs();

	public List<IUnitWrapper> getUnits();

	public List<IUnitWrapper> getSequences();

	public List<IFreeMarkerWrapper> getScalars();
}
