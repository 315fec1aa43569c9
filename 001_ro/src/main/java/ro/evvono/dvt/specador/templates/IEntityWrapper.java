/*
 * Entity data for templates: library, architectures, configurations, ports, generics, types,
 * functions and procedures, plus block diagram output to a file.
 */
package ro.evvono.dvt.specador.templates;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.model.reflection.IRfDesignElement;

public interface IEntityWrapper extends IFreeMarkerWrapper {

	@Override
	String getLibraryName();

	/**
	 * Unlike the other getters, this one needs a caller-supplied IRfDesignElement list and returns
	 * the narrower IArchitectureWrapper type.
	 */
	List<IArchitectureWrapper> getArchitectures(List<IRfDesignElement> allELElements);

	List<IFreeMarkerWrapper> getConfigurations();

	List<IFreeMarkerWrapper> getPorts();

	List<IFreeMarkerWrapper> getGenerics();

	List<IFreeMarkerWrapper> getTypes();

	List<IFreeMarkerWrapper> getFunctions();

	List<IFreeMarkerWrapper> getProcedures();

	boolean generateBlockDiagram(File file, IProgressMonitor monitor);

}
