package ro.evvono.dvt.specador.templates;

import java.util.Collections;
import java.util.List;

/**
 * All members default to empty results, so a language needing only a few of these categories
 * overrides just those.
 */
public interface IPackageWrapper extends IFreeMarkerWrapper {

	public String getPackageName();

	public default List<IFreeMarkerWrapper> getTypedefs() {
		return Collections.emptyList();
	}

	public default List<IFreeMarkerWrapper> getEnums() {
		return Collections.emptyList();
	}

	public default List<IFreeMarkerWrapper> getParameters() {
		return Collections.emptyList();
	}

	public default List<IFreeMarkerWrapper> getLocalParameters() {
		return Collections.emptyList();
	}

	public default List<IFreeMarkerWrapper> getStructs() {
		return Collections.emptyList();
	}

	public default List<IFreeMarkerWrapper> getFunctions() {
		return Collections.emptyList();
	}

	public default List<IFreeMarkerWrapper> getDPIExports() {
		return Collections.emptyList();
	}

	public default List<IFreeMarkerWrapper> getDPIImports() {
		return Collections.emptyList();
	}

	public default List<IFreeMarkerWrapper> getTasks() {
		return Collections.emptyList();
	}

	public default List<IClassWrapper> getClasses() {
		return Collections.emptyList();
	}

	public default List<IFreeMarkerWrapper> getVariables() {
		return Collections.emptyList();
	}

	public default List<IFreeMarkerWrapper> getEvents() {
		return Collections.emptyList();
	}

	public default List<IFreeMarkerWrapper> getUnits() {
		return Collections.emptyList();
	}

	public default List<IFreeMarkerWrapper> getSequences() {
		return Collections.emptyList();
	}

	/**
	 * @return the number of classes for that package
	 */
	public default int getNumberOfClasses() {
		// The default of 0 matches the empty default of getClasses; an override of one should keep
		// the other in step.
		return 0;
	}
	
	public default List<IFreeMarkerWrapper> getConstants() {
		return Collections.emptyList();
	}
	
	public default List<IFreeMarkerWrapper> getTypes() {
		return Collections.emptyList();
	}
	
	public default List<IFreeMarkerWrapper> getRecords() {
		return Collections.emptyList();
	}
	
	public default List<IFreeMarkerWrapper> getProcedures() {
		return Collections.emptyList();
	}

	public default List<IComponentWrapper> getComponents() {
		return Collections.emptyList();
	}

	/**
	 * A package outside any library reports an empty library name rather than null.
	 */
	@Override
	public default String getLibraryName() {
		return "";
	}

	public default List<IFreeMarkerWrapper> getScalars() {
		return Collections.emptyList();
	}
}
