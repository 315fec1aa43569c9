/*
 * Documents an interface: it lists its modports that pass the language filter as ModportWrapper
 * objects, collects the assertions declared in it, renders its block diagram as SVG, and files its
 * pages under an "interfaces" folder of the base path. addLinks adds links for the modports after
 * the inherited links. It reports no design element and no in-memory instances, and returns null
 * for both.
 */
package ro.evvono.vlogdt.specador;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.specador.SpecadorProgressMonitor;
import ro.evvono.dvt.specador.templates.FreeMarkerFileGenerator;
import ro.evvono.dvt.specador.templates.IFreeMarkerWrapper;
import ro.evvono.dvt.specador.templates.IInterfaceWrapper;
import ro.evvono.dvt.specador.templates.SpecadorConstants;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.dvt.wizards.specador.SpecadorSVGDiagramFactory;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModport;

public class InterfaceWrapper extends DesignElementWrapper implements IInterfaceWrapper{
	
	RfInterface element;
	
	InterfaceWrapper(SpecadorModel model, RfInterface wrapped) {
		super(model, wrapped );
		element = wrapped;
	}

	@Override
	public List<IFreeMarkerWrapper> getModports() {
		// Only modports declared directly in this interface are taken; a null or empty list gives
		// an empty result.
		List<? extends IRfNamedElement> modportsList = element.getLocalMembers(RfModport.class);

		if (modportsList == null || modportsList.isEmpty()) {
			return Collections.emptyList();
		}
		
		return modportsList.stream()
				.filter(i->!LanguageContributor.get(LanguageKind.VLOG).shouldFilter(i))
				.map(x -> new ModportWrapper( getModel(), (RfModport)x))
				.collect(Collectors.toList());
	}

	@Override
	public boolean generateBlockDiagram(File dir, IProgressMonitor monitor) {
		// With neither ports nor parameters there is nothing to draw, so nothing is written and
		// false is returned.
		if (getPorts().isEmpty() && getParameters().isEmpty())
			return false;
		
		File f = new File(dir, SpecadorConstants.getMessage(SpecadorConstants.diagramFileName, "block", getName()));

		monitor.subTask(SpecadorConstants.getMessage(SpecadorConstants.generateFileMessage, SpecadorProgressMonitor.SpecadorLanguageKind.VLOG.getName(), f.getName()));
		String diagramSVGData = SpecadorSVGDiagramFactory.renderBlockDiagram2(element, "", LanguageKind.VLOG);
		// The directory is created before the write so that a missing output folder does not make
		// the write fail.
		dir.mkdirs();
		
		return FreeMarkerFileGenerator.writeFileContent(getModel(), f, diagramSVGData, monitor, 0);
	}

	@Override
	public void addLinks(List<String> names, List<String> urls, File path) {
		super.addLinks(names, urls, path);
		addLinksToAPI(names, urls, getModports(), path);
	}

	@Override
	public List<IFreeMarkerWrapper> getAssertions() {
		// Every assert and expect in the project is scanned, and one is kept only when it is not
		// encrypted and its enclosing interface is this very object, compared by identity.
		return Arrays.asList( element.getRfProject().getAllAssertExpects() ).stream()
				.filter(x -> !x.isInsideEncrypted() && x.getEnclosingScope(RfInterface.class) == element)
				.map(x -> new AssertWrapper(getModel(), x)).collect(Collectors.toList());
	}
	
	@Override
	public String getFullPath() {
		// Interface pages go under base path + "interfaces" + separator.
		return new StringBuilder()
			.append(super.getFullPath())
			.append("interfaces")
			.append(File.separator)
			.toString();
	}

	@Override
	public IRfDesignElement getDesignElement() {
		return null;
	}

	@Override
	public List<ELInstance> getInstancesFromMemory() {
		return null;
	}

}
