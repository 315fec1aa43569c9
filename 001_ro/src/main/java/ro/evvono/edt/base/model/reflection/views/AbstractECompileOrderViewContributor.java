package ro.evvono.edt.base.model.reflection.views;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.symbolcollector.ISymbolCollectorPrerequisite;
import ro.evvono.dvt.symbolcollector.SymbolCollectorConfigurator;
import ro.evvono.dvt.ui.editor.hyperlink.IActionHyperlink;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.utils.GoToImportUtils;
import ro.evvono.edt.core.EPluginConfig;

/**
 * Base contributor for Compile Order View.
 *
 */
public abstract class AbstractECompileOrderViewContributor extends AbstractECompileOrderViewContributorCommon {

	/**
	 * The hyperlinks of the imported locations computed by the last
	 * {@link #gotoImport(IProject, IDVTElementWrapper)} call.
	 * 
	 */
	private List<IActionHyperlink> importedLocations;

	@Override
	public void gotoImport(IProject project, IDVTElementWrapper importWrapper) {
		if (!(importWrapper instanceof AbstractRfTreeElementWrapper))
			return;

		// The check after this also rejects null, since instanceof is false for null.
		Object rfElement = importWrapper.getRfElement();
		if (rfElement == null || !(rfElement instanceof RfModule))
			return;

		RfModule importedModule = (RfModule) rfElement;

		// The module's parser path is a file URI and must be turned into a plain file path before
		// a Path is built from it.
		String fileName = LSUtils.INSTANCE.convertFileURIToFilePath(importedModule.getParserPath().path);

		// create navigation hyperlinks
		importedLocations = GoToImportUtils.createImportHyperlinks(EPluginConfig.getInstance(), project, new Path(fileName));
	}

	@Override
	public List<IActionHyperlink> getImportedLocations() {
		return importedLocations;
	}

	@Override
	public List<ISymbolCollectorPrerequisite> getSymbolsPrerequisites(SymbolCollectorConfigurator configurator) {
		// The compile order gives no symbols to the symbol collector (as the build config compile
		// order does); the collector skips a null list.
		return null;
	}
}
