/*
 * Names a package scope in the diagram, with optional go-to info, and keeps one shared instance
 * named Global Scope. equals and hash use only the raw name, so two packages with the same name
 * are interchangeable as map keys even if their go-to info differs.
 */
package ro.evvono.dvt.diagrams.uml.model;

import java.util.Collection;
import java.util.Collections;

import ro.evvono.dvt.model.reflection.GoToInfo;

/**
 * Used to represent the namespace constraints
 */
public class UMLPackage implements IUMLElement, IUMLViewSelectable {

	private String name;
	private GoToInfo goToInfo;

	public UMLPackage(String name, GoToInfo goToInfo) {
		this.name = name;
		this.goToInfo = goToInfo;
	}

	@Override
	public Collection<GoToInfo> getGoToInfos() {
		return goToInfo != null ? Collections.singleton(goToInfo)
				: Collections.<GoToInfo> emptyList();
	}

	@Override
	public String getName() {
		// Prefixed form: the name uvm_pkg gives package_uvm_pkg, while getName2 returns the bare
		// name.
		return "package_" + name;
	}

	public String getName2() {
		return name;
	}

	private static UMLPackage globalScope;

	/**
	 * Created on the first call with no go-to info, so its getGoToInfos is empty; later calls
	 * return the same object.
	 */
	public static UMLPackage getGlobalScope() {
		if (globalScope == null) {
			globalScope = new UMLPackage("Global Scope", null);
		}
		return globalScope;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UMLPackage other = (UMLPackage) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}
}
