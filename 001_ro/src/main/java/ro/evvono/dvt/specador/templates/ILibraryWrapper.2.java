package ro.evvono.dvt.specador.templates;

import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.wizards.specador.SpecadorModel;

/**
 * Every query has a default that returns an empty list or false, so a library wrapper only
 * overrides the parts its language has, and templates can iterate any of them without a null
 * check.
 */
public interface ILibraryWrapper extends IFreeMarkerWrapper {

	public String getFileName();

	public default List<IEntityWrapper> getEntities(SpecadorModel model) {
		return Collections.emptyList();
	}

	/**
	 * The filtered flag is ignored here; the default reports no entities whether or not filters
	 * apply.
	 */
	public default boolean hasEntities(boolean filtered) {
		return false;
	}

	public default List<IPackageWrapper> getPackages(SpecadorModel model) {
		return Collections.emptyList();
	}

	public default List<IModuleWrapper> getModules(SpecadorModel model) {
		return Collections.emptyList();
	}

	public default boolean hasModules(boolean filtered) {
		return false;
	}

	public default boolean hasInterfaces(boolean filtered) {
		return false;
	}

	/**
	 * Returns package names only; the wrapper objects come from getPackages.
	 */
	public default List<String> getPackageNames(boolean filtered) {
		return Collections.emptyList();
	}

	public default List<IClassWrapper> getClasses() {
		return Collections.emptyList();
	}

	public default List<IInterfaceWrapper> getInterfaces(SpecadorModel model) {
		return Collections.emptyList();
	}

	public default List<IFreeMarkerWrapper> getTypedefs() {
		return Collections.emptyList();
	}

	public default List<IFreeMarkerWrapper> getEnums() {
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

	public default List<IFreeMarkerWrapper> getEvents() {
		return Collections.emptyList();
	}
}
