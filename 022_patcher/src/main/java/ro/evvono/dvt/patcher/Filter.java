/*
 * One platform variant of a patchset; a null os, arch or ws matches any platform.
 */
package ro.evvono.dvt.patcher;

import java.util.List;

class Filter
	{
	final String os;

	final String arch;

	final String ws;

	final List<Clazz> classes;

	public Filter(String os, String arch, String ws, List<Clazz> classes)
		{
		super();
		this.os = os;
		this.arch = arch;
		this.ws = ws;
		this.classes = classes;
		}
	}
