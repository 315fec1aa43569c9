/*
 * Runs the XSimVlog interpreter fixed to simulator mode, and builds one value holder factory that
 * is attached to the UVM-kind factory contributor of each vlog or vhdl sub-project in the
 * mixed-language project.
 */
package ro.evvono.vlogdt.interpreter;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.interpreter.IXValueHolderFactoryContributor;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;

public class XSimVlogXVMTestDebug extends XSimVlog {

	public XSimVlogXVMTestDebug(RfMixedLangProject rfMixedLangProject, ELManager manager, boolean isRunInBatch,
			IProgressMonitor progressMonitor) {
		// The mode is fixed here, so callers choose only the project, manager, batch flag and
		// progress monitor.
		super(rfMixedLangProject, IXSim.XSimMode.SIMULATOR, manager, isRunInBatch, progressMonitor);
	}

	@Override
	protected XValueHolderFactory createValueHolderFactory(RfMixedLangProject mixedLangProject, ELManager manager) {
		// This single instance is returned and shared by every contributor attached below.
		XValueHolderFactory factory = new XValueHolderFactory(manager, this, true);

		IXValueHolderFactoryContributor factoryContributor;
		IRfSingleLangProject vlogRfSingleLangProject = null;
		IRfSingleLangProject vhdlRfSingleLangProject = null;

		// The nature check alone is not enough, because the sub-project lookup can still give
		// null, and then no contributor is attached.
		if (mixedLangProject.hasNature("ro.evvono.vlogdt.VlogNature")) {
			vlogRfSingleLangProject = mixedLangProject.getSingleLangProject("ro.evvono.vlogdt.VlogNature");
			if (vlogRfSingleLangProject != null) {
				factoryContributor = vlogRfSingleLangProject
						.getFactoryContributor(IRfSingleLangProject.FactoryContributorKind.UVM, this);
				factoryContributor.setFactory(factory);
			}
		}

		// A project with both natures ends with the factory set on two contributors.
		if (mixedLangProject.hasNature("ro.evvono.vhdldt.VhdlNature")) {
			vhdlRfSingleLangProject = mixedLangProject.getSingleLangProject("ro.evvono.vhdldt.VhdlNature");
			if (vhdlRfSingleLangProject != null) {
				factoryContributor = vhdlRfSingleLangProject
						.getFactoryContributor(IRfSingleLangProject.FactoryContributorKind.UVM, this);
				factoryContributor.setFactory(factory);
			}
		}

		return factory;
	}

}
