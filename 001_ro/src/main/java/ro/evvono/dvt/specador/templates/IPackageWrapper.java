package ro.evvono.dvt.specador.templates;

import java.util.Collections;
import java.util.List;

/**
 * An interface which declares methods to be used in freemarker templates in order to get all elements in package, for example:
 * 
 * <pre>
 * <code>
 * &lt;#list packages as pkg&gt;
 *  packages data can be retrieved here, e.g. package name can be retrieved as: ${pkg.name}
 * &lt;/#list&gt;
 * </code>
 * </pre>
 */
public interface IPackageWrapper extends IFreeMarkerWrapper {
	/**
	 * This is the only abstract method, so every package wrapper must supply a name while every
	 * list getter may keep its empty default.
	 */
	String getPackageName();

	/**
	 * Returns a List of typedefs(freemarker objects) representing type definitions for the tested design.
	 * 
	 */
	default List<IFreeMarkerWrapper> getTypedefs() {
		// The shared empty list is immutable; implementations that build results must return their
		// own list.
		return Collections.emptyList();
	}

	/**
	 * Returns a List of {@link IFreeMarkerWrapper} representing all enums defined for this package.
	 * 
	 * @return a List of {@link IFreeMarkerWrapper}, or an empty list otherwise.
	 */
	default List<IFreeMarkerWrapper> getEnums() {
		return Collections.emptyList();
	}

	/**
	 * Returns a List of {@link IFreeMarkerWrapper} representing all parameters defined for this package.
	 * 
	 * @return a List of all parameters defined for this package.
	 */

	default List<IFreeMarkerWrapper> getParameters() {
		// The default lists no parameters, kept separate from local parameters.
		return Collections.emptyList();
	}

	/**
	 * Returns a List of {@link IFreeMarkerWrapper} representing all local parameters defined for this package.
	 * 
	 * @return a List of all local parameters defined for this package.
	 */
	default List<IFreeMarkerWrapper> getLocalParameters() {
		// Local parameters default to empty as well, kept apart from getParameters.
		return Collections.emptyList();
	}

	/**
	 * Returns a List of all {@link IFreeMarkerWrapper} representing all structs defined for this package.
	 * 
	 * @return a List of all structs defined for this package.
	 */
	default List<IFreeMarkerWrapper> getStructs() {
		return Collections.emptyList();
	}

	/**
	 * Returns a List of {@link IFreeMarkerWrapper} representing all functions defined for this package.
	 * 
	 * @return a List of {@link IFreeMarkerWrapper}.
	 */
	default List<IFreeMarkerWrapper> getFunctions() {
		return Collections.emptyList();
	}

	/**
	 * Returns a List of {@link IFreeMarkerWrapper} representing all function DPI exports for this package.
	 * 
	 * @return a List of {@link IFreeMarkerWrapper}.
	 */
	default List<IFreeMarkerWrapper> getDPIExports() {
		return Collections.emptyList();
	}

	/**
	 * Returns a List of {@link IFreeMarkerWrapper} representing all function DPI imports for this package.
	 * 
	 * @return a List of {@link IFreeMarkerWrapper}.
	 */
	default List<IFreeMarkerWrapper> getDPIImports() {
		return Collections.emptyList();
	}

	/**
	 * Returns a List of {@link IFreeMarkerWrapper} representing all tasks defined for this package.
	 * 
	 * @return a List of {@link IFreeMarkerWrapper}.
	 */
	default List<IFreeMarkerWrapper> getTasks() {
		return Collections.emptyList();
	}

	/**
	 * Returns a List of all {@link IClassWrapper} representing all classes defined in this package.
	 * 
	 * @return a List of all {@link IClassWrapper}.
	 */
	default List<IClassWrapper> getClasses() {
		return Collections.emptyList();
	}

	/**
	 * Returns a List of all {@link IFreeMarkerWrapper} representing all variables defined in this package.
	 * 
	 * @return a List of all {@link IFreeMarkerWrapper}.
	 */
	default List<IFreeMarkerWrapper> getVariables() {
		return Collections.emptyList();
	}

	/**
	 * Returns a List of all {@link IFreeMarkerWrapper} representing all events defined in this package.
	 * 
	 * @return a List of all {@link IFreeMarkerWrapper}.
	 */
	default List<IFreeMarkerWrapper> getEvents() {
		return Collections.emptyList();
	}

	/**
	 * Returns a List of all {@link IFreeMarkerWrapper} representing all verification units defined in this package.
	 * 
	 * @return a List of all {@link IFreeMarkerWrapper}.
	 */
	default List<IFreeMarkerWrapper> getUnits() {
		return Collections.emptyList();
	}

	/**
	 * Returns a List of all {@link IFreeMarkerWrapper} representing all sequences defined in this package.
	 * 
	 * @return a List of all {@link IFreeMarkerWrapper}.
	 */
	default List<IFreeMarkerWrapper> getSequences() {
		return Collections.emptyList();
	}

	/**
	 * Returns the number of the classes defined in code.
	 * 
	 * @return the number of classes if applicable, or 0 otherwise.
	 */
	default int getNumberOfClasses() {
		// The zero default stays consistent with the empty default of getClasses.
		return 0;
	}

	/**
	 * Returns a List of all {@link IFreeMarkerWrapper} representing all constants defined in this package.
	 * 
	 * @return a List of all {@link IFreeMarkerWrapper}.
	 */
	default List<IFreeMarkerWrapper> getConstants() {
		return Collections.emptyList();
	}

	/**
	 * Returns a List of {@link IFreeMarkerWrapper} representing all types defined in this package.
	 * 
	 * @return a List of all types defined in the package declaration
	 */
	default List<IFreeMarkerWrapper> getTypes() {
		return Collections.emptyList();
	}

	/**
	 * Returns a List of all {@link IFreeMarkerWrapper} representing all records defined in this package.
	 * 
	 * @return a List of all {@link IFreeMarkerWrapper}.
	 */
	default List<IFreeMarkerWrapper> getRecords() {
		return Collections.emptyList();
	}

	/**
	 * Returns a List of all {@link IFreeMarkerWrapper} representing all procedures defined in this package.
	 * 
	 * @return a List of all {@link IFreeMarkerWrapper}.
	 */
	default List<IFreeMarkerWrapper> getProcedures() {
		return Collections.emptyList();
	}

	/**
	 * Returns a List of {@link IComponentWrapper} representing all components declared in this package.
	 * 
	 * @return a List of {@link IComponentWrapper} representing all components declared in this package.
	 */
	default List<IComponentWrapper> getComponents() {
		return Collections.emptyList();
	}

	@Override
	default String getLibraryName() {
		// The empty string stands for no library when a package type does not override this.
		return "";
	}

	/**
	 * Returns a List of {@link IFreeMarkerWrapper} representing all variables defined at package level.
	 * 
	 * @return a List of {@link IFreeMarkerWrapper} representing all variables.
	 */
	default List<IFreeMarkerWrapper> getScalars() {
		// Package level variables are also available through getVariables; both default to empty.
		return Collections.emptyList();
	}
}
