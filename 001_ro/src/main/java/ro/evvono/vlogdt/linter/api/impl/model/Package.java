/*
 * Exposes an RfPackage through IPackage using only NamedElementWrapper's inherited queries, with
 * toString labelled "package: ".
 */
package ro.evvono.vlogdt.linter.api.impl.model;

import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.linter.api.model.IPackage;
import ro.evvono.vlogdt.model.reflection.RfPackage;

public class Package extends NamedElementWrapper<RfPackage> implements IPackage {

	public Package(APIFactory factory, RfPackage rp) {
		super(factory, rp);
	}
	
	@Override
	public String toString() {
		return "package: " + getName();
	}
}
