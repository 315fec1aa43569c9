package ro.evvono.vlogdt.linter.api.impl.model;

import java.util.Set;

import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.linter.api.model.ILibrary;
import ro.evvono.vlogdt.linter.api.model.IPackage;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfPackage;

public class Library extends NamedElementWrapper<RfLibrary> implements ILibrary {

	public Library(APIFactory factory, RfLibrary library) {
		super(factory, library);
	}

	public String toString() {
		return new StringBuilder("library: ").append(getName()).toString();
	}

	/**
	 * Only local package members that are not predefined are returned, not every package
	 * visible from the library.
	 */
	@Override
	public Set<IPackage> getPackages() {
		return getFactory().getPackageFactory().createAllValid(getElement().getLocalMembers(RfPackage.class), userDefinedFilter);
	}
}
