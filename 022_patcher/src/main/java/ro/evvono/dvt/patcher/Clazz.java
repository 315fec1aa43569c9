/*
 * Immutable description of one replacement class: the class name, the bundle symbolic name and
 * version range it applies to, the replacement bytecode, and packages to add as dynamic imports.
 */
package ro.evvono.dvt.patcher;

import java.util.Set;

import org.eclipse.osgi.service.resolver.VersionRange;

class Clazz
	{
	final String name;

	final String bundle;

	final VersionRange version;

	final byte[] replacement;

	final Set<String> dynamicImports;

	public Clazz(String name, String bundle, VersionRange version, byte[] replacement, Set<String> dynamicImports)
		{
		super();
		this.name = name;
		this.bundle = bundle;
		this.version = version;
		this.replacement = replacement;
		this.dynamicImports = dynamicImports;
		}
	}
