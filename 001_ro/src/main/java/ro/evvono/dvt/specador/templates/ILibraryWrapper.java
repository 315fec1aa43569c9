package ro.evvono.dvt.specador.templates;

import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.wizards.specador.SpecadorModel;

/**
 * An interface which declares methods to be used in freemarker templates in order to get all elements in library, for example:
 * 
 * <pre>
 * <code>
 * &lt;#list libraries as lib&gt;
 *  libraries data can be retrieved here, e.g. library name can be retrieved as: ${lib.name}
 * &lt;/#list&gt;
 * </code>
 * </pre>
 */
public interface ILibraryWrapper extends IFreeMarkerWrapper {
	/**
	 * Returns fully qualified name for this library.
	 * 
	 * @return fully qualified name for this library.
	 */
	String getFileName();

	/**
	 * Returns a List of {@link IEntityWrapper} representing all entities defined for this library.
	 * 
	 * @param model
	 *            used to filter only library's entities.
	 *
	 * @return a List of {@link IEntityWrapper}, or an empty list otherwise.
	 */
	default List<IEntityWrapper> getEntities(SpecadorModel model) {
		// The default gives no entities, so a library type without an override lists nothing even
		// when a model is passed.
		return Collections.emptyList();
	}

	/**
	 * Checks if library has entity definitions;
	 * 
	 * @return true if library has entities declared inside, otherwise false.
	 */
	default boolean hasEntities(boolean showPrivateDesign) {
		// The default reports no entities whatever the privacy flag, which keeps it consistent
		// with the empty default of getEntities.
		return false;
	}

	/**
	 * Returns a List of {@link IPackageWrapper} representing all packages declared for this library.
	 * 
	 * @param model
	 *            used to filter only library's packages.
	 * @return a List of {@link IPackageWrapper}, or an empty list otherwise.
	 */
	default List<IPackageWrapper> getPackages(SpecadorModel model) {
		// The default returns an immutable empty list, so callers must copy it before adding
		// packages.
		return Collections.emptyList();
	}

	/**
	 * Returns a List of {@link IModuleWrapper} representing all modules declared for this library.
	 * 
	 * @param model
	 *            used to filter only library's modules.
	 * @return a List of {@link IModuleWrapper}, or an empty list otherwise.
	 */
	default List<IModuleWrapper> getModules(SpecadorModel model) {
		// The default gives no modules; it agrees with hasModules, which also reports false unless
		// overridden.
		return Collections.emptyList();
	}

	/**
	 * Checks if library has modules.
	 * 
	 * @return true if library has modules declared inside, otherwise false.
	 */
	default boolean hasModules(boolean showPrivateDesign) {
		// The default ignores showPrivateDesign and returns false, so templates guarded by this
		// test skip the module section.
		return false;
	}

	/**
	 * Checks if the library has interfaces.
	 * 
	 * @return true if the library has interfaces.
	 */
	default boolean hasInterfaces(boolean showPrivateDesign) {
		// The default ignores showPrivateDesign and returns false, matching the empty default of
		// getInterfaces.
		return false;
	}

	/**
	 * Returns a List of package names for this library.
	 * 
	 * @param onlyVisible
	 *            indicate if only the visible elements should be returned.
	 * 
	 * @return a List of String representing all package names defined for this library, or an empty list otherwise.
	 */
	default List<String> getPackageNames(boolean onlyVisible) {
		// The default returns no names whatever the onlyVisible flag.
		return Collections.emptyList();
	}

	/**
	 * Returns a List of {@link IClassWrapper} representing all classes declared for this library.
	 * 
	 * @return a List of {@link IClassWrapper}, or an empty list otherwise.
	 */
	default List<IClassWrapper> getClasses() {
		// This variant takes no model, so an override cannot filter by model here.
		return Collections.emptyList();
	}

	/**
	 * Returns a List of {@link IInterfaceWrapper} representing all interfaces declared for this library.
	 * 
	 * @param model
	 *            used to filter only library's interfaces
	 * 
	 * @return a List of {@link IInterfaceWrapper}, or an empty list otherwise.
	 */
	default List<IInterfaceWrapper> getInterfaces(SpecadorModel model) {
		// The default gives no interfaces; the list it returns cannot be modified.
		return Collections.emptyList();
	}

	/**
	 * It is expected to return a List of {@link IFreeMarkerWrapper} which represent type definitions for the tested design.
	 * 
	 */
	default List<IFreeMarkerWrapper> getTypedefs() {
		// This list and the following getters share an empty immutable default, so a template
		// looping over them simply renders nothing.
		return Collections.emptyList();
	}

	/**
	 * It is expected to return a List of {@link IFreeMarkerWrapper} which represent enum definitions for the tested design.
	 * 
	 */
	default List<IFreeMarkerWrapper> getEnums() {
		return Collections.emptyList();
	}

	/**
	 * It is expected to return a List of {@link IFreeMarkerWrapper} which represent struct definitions for the tested design.
	 * 
	 */
	default List<IFreeMarkerWrapper> getStructs() {
		return Collections.emptyList();
	}

	/**
	 * It is expected to return a List of {@link IFreeMarkerWrapper} which represent function definitions for the tested design.
	 * 
	 */
	default List<IFreeMarkerWrapper> getFunctions() {
		return Collections.emptyList();
	}

	/**
	 * It is expected to return a List of {@link IFreeMarkerWrapper} which represent function DPI exports for the tested design.
	 * 
	 */
	default List<IFreeMarkerWrapper> getDPIExports() {
		return Collections.emptyList();
	}

	/**
	 * It is expected to return a List of {@link IFreeMarkerWrapper} which represent function DPI imports for the tested design.
	 * 
	 */
	default List<IFreeMarkerWrapper> getDPIImports() {
		return Collections.emptyList();
	}

	/**
	 * It is expected to return a List of {@link IFreeMarkerWrapper} which represent task definitions for the tested design.
	 * 
	 */
	default List<IFreeMarkerWrapper> getTasks() {
		return Collections.emptyList();
	}

	/**
	 * It is expected to return a List of {@link IFreeMarkerWrapper} which represent event(identifiers/labels) definitions for the tested design.
	 * 
	 */
	default List<IFreeMarkerWrapper> getEvents() {
		return Collections.emptyList();
	}
}
