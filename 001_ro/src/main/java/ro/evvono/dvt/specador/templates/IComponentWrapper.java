/*
 * Component data for templates: its scope, library, ports and generics, plus block diagram output
 * to a file while reporting to a progress monitor.
 */
package ro.evvono.dvt.specador.templates;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IComponentWrapper extends IFreeMarkerWrapper {

	String getEnclosingScope();

	@Override
	String getLibraryName();

	List<IFreeMarkerWrapper> getPorts();

	List<IFreeMarkerWrapper> getGenerics();

	boolean generateBlockDiagram(File propertiesDiagramPath, IProgressMonitor monitor);

}
