/*
 * Lists a modport's ports as wrappers for the templates and places its output in the interfaces
 * folder.
 */
package ro.evvono.vlogdt.specador;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.specador.templates.IFreeMarkerWrapper;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.vlogdt.model.reflection.RfModport;
import ro.evvono.vlogdt.model.reflection.RfModportPort;
import ro.evvono.vlogdt.model.reflection.RfPort;

public class ModportWrapper extends Wrapper {

	/***************************************************** Modport model wrapper class *****************************************************/

	RfModport modport;

	/***************************************************** Modport model wrapper constructor *****************************************************/

	ModportWrapper(SpecadorModel model, RfModport ele) {
		super(model, ele);
		modport = ele;
	}

	/***************************************************** Modport model *****************************************************/

	public List<IFreeMarkerWrapper> getPortsList() {
		List<IFreeMarkerWrapper> portsList;
		// The query returns general RfPort objects; only those that are RfModportPort and pass the
		// contributor filter become PortWrappers, kept in query order without sorting.
		List<RfPort> modportPorts = modport.getPortsWithPrefix("", 2);

		portsList = modportPorts
				.stream()
				.filter(p -> p instanceof RfModportPort
						&& !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(p))
				.map(mPort -> new PortWrapper(getModel(), mPort))
				.collect(Collectors.toList());

		return portsList;

	}

	@Override
	public String getFullPath() {
		// Modports are always written under the base path's "interfaces" folder, with no
		// per-interface subfolder.
		return super.getFullPath() + "interfaces" + File.separator;
	}

}
