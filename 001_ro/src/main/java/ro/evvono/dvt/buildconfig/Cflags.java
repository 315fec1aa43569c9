/*
 * Collects C compiler settings: defines keyed by macro name, plus ordered sets of include dirs,
 * library dirs, libraries, forced includes and imacros files. merge folds another instance in,
 * recreateFlags turns the collections back into command line flags, and equals and hashCode
 * compare all six collections. getCTopFiles gathers the CPP path properties of every invocation of
 * a project.
 */
package ro.evvono.dvt.buildconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.utils.DVTStringUtil;

public class Cflags implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The value is appended right after the key with no separator, so key FOO with value =1 gives
	 * -DFOO=1, and a null value gives -DFOO.
	 */
	public	Map<String, String> defines = new LinkedHashMap<String, String>();
	/**
	 * Linked sets drop duplicates while keeping first-insertion order, which recreateFlags
	 * preserves.
	 */
	public	Set<String> incdirs = new LinkedHashSet<String>();
	public	Set<String> libdirs = new LinkedHashSet<String>();
	public	Set<String> libs = new LinkedHashSet<String>();
	public	Set<String> includes = new LinkedHashSet<String>();
	public	Set<String> imacros = new LinkedHashSet<String>();
	
	@Override
	public String toString() {
		StringBuilder buff = new StringBuilder();
		buff
			.append("Cflags").append("\n\n")
			.append("=defines=").append("\n")
			.append(defines.toString().replaceAll(",", "\n")).append("\n\n")
			.append("=incdirs=").append("\n")
			.append(DVTStringUtil.joinIterable(incdirs, "\n")).append("\n\n")
			.append("=libdirs=").append("\n")
			.append(DVTStringUtil.joinIterable(libdirs, "\n")).append("\n\n")
			.append("=libs=").append("\n")
			.append(DVTStringUtil.joinIterable(libs, "\n")).append("\n\n")
			.append("=includes=").append("\n")
			.append(DVTStringUtil.joinIterable(includes, "\n")).append("\n\n")
			.append("=imacros=").append("\n")
			.append(DVTStringUtil.joinIterable(imacros, "\n"))
			;
		return buff.toString();
	}
	
	/**
	 * merges a cflags instance into the current one
	 * @param wrappedToolCflags
	 */
	public void merge(Cflags wrappedToolCflags) {
		// putAll lets the other instance's define values replace existing ones for the same key,
		// while the sets only gain entries they lack; the argument must be non-null.
		defines.putAll(wrappedToolCflags.defines);
		incdirs.addAll(wrappedToolCflags.incdirs);
		libdirs.addAll(wrappedToolCflags.libdirs);
		libs.addAll(wrappedToolCflags.libs);
		includes.addAll(wrappedToolCflags.includes);
		imacros.addAll(wrappedToolCflags.imacros);
	}
	
	public static List<String> getCTopFiles(IProject project) {
		// The linked set drops paths repeated across invocations and keeps the first-seen order.
		Set<String> cTopFiles = new LinkedHashSet<>();
    	
    	for(Invocation invocation : BuildConfigManager.getInvocations(project)) {
    		List<BuildConfigProperty> filterCProperties = filterCProperties(invocation);
    		
    		for (BuildConfigProperty buildConfigProperty : filterCProperties) {
    			cTopFiles.add(buildConfigProperty.getValue());
    		}
    	}
    	
		return new ArrayList<>(cTopFiles);
	}

	private static List<BuildConfigProperty> filterCProperties(Invocation invocation) {
		List<BuildConfigProperty> cTopFiles = new ArrayList<>();
		
    	Invocation[] invocations = new Invocation[]{invocation};
    	// Wraps the single invocation in a one-element list to reuse the list-based language
    	// filter.
    	List<BuildConfigProperty> cProperties = BuildConfigParser.filterPropertiesByLanguage(Arrays.asList(invocations), LanguageKind.CPP);
    	
    	for (BuildConfigProperty property : cProperties) {
			// Only PATH-kind properties count as top files.
			if (property.getKind() == BuildConfigProperty.PATH) {
				cTopFiles.add(property);
			}
		}
    	
		return cTopFiles;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Combines the same six collections that equals compares, so equal instances hash alike.
		result = prime * result + ((defines == null) ? 0 : defines.hashCode());
		result = prime * result + ((imacros == null) ? 0 : imacros.hashCode());
		result = prime * result + ((incdirs == null) ? 0 : incdirs.hashCode());
		result = prime * result + ((includes == null) ? 0 : includes.hashCode());
		result = prime * result + ((libdirs == null) ? 0 : libdirs.hashCode());
		result = prime * result + ((libs == null) ? 0 : libs.hashCode());
		return result;
	}

	/**
	 * Rebuilds the command line flags from the collected values.
	 */
	public List<String> recreateFlags() {
		// Emits defines, imacros, includes, incdirs, libdirs, then libs. Options taking a path
		// keep a space inside one string ("-I dir"), while -D and -l are joined directly ("-lm").
		List<String> crtCFlags = new ArrayList<>();
		
		for (Map.Entry<String, String> define : defines.entrySet()) {
			StringBuilder str = new StringBuilder();
			str.append("-D").append(define.getKey());
			
			String value = define.getValue();
			if (value != null) {
				str.append(value);
			}
			
			crtCFlags.add(str.toString());
		}
		
		for (String macro : imacros) {
			crtCFlags.add(new StringBuilder().append("-imacros ").append(macro).toString());
		}
		
		for (String include : includes) {
			crtCFlags.add(new StringBuilder().append("-include ").append(include).toString());
		}
		
		for (String incdir : incdirs) {
			crtCFlags.add(new StringBuilder().append("-I ").append(incdir).toString());
		}
		
		for (String libdir : libdirs) {
			crtCFlags.add(new StringBuilder().append("-L ").append(libdir).toString());
		}
		
		for (String lib : libs) {
			crtCFlags.add(new StringBuilder().append("-l").append(lib).toString());
		}
		
		return crtCFlags;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Uses instanceof, so a subclass instance with equal collections also compares equal.
		if (!(obj instanceof Cflags))
			return false;
		Cflags other = (Cflags) obj;
		if (defines == null) {
			if (other.defines != null)
				return false;
		} else if (!defines.equals(other.defines))
			return false;
		if (imacros == null) {
			if (other.imacros != null)
				return false;
		} else if (!imacros.equals(other.imacros))
			return false;
		if (incdirs == null) {
			if (other.incdirs != null)
				return false;
		} else if (!incdirs.equals(other.incdirs))
			return false;
		if (includes == null) {
			if (other.includes != null)
				return false;
		} else if (!includes.equals(other.includes))
			return false;
		if (libdirs == null) {
			if (other.libdirs != null)
				return false;
		} else if (!libdirs.equals(other.libdirs))
			return false;
		if (libs == null) {
			if (other.libs != null)
				return false;
		} else if (!libs.equals(other.libs))
			return false;
		return true;
	}
	
}
