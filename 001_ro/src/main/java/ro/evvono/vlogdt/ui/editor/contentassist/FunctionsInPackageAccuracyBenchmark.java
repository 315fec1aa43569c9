/*
 * Runs the per-method accuracy log of FunctionsInClassAccuracyBenchmark over the classes returned
 * for a package. It concatenates the class logs in order and feeds them all into this benchmark's
 * statistic.
 */
package ro.evvono.vlogdt.ui.editor.contentassist;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfPackage;

@ForTestingOrDebuggingOnly
public class FunctionsInPackageAccuracyBenchmark extends PackageAccuracyBenchmark {

	@Override
	public StringBuilder getLog(RfPackage pack, IProgressMonitor monitor, boolean fullLog, boolean closeEditor) {
		StringBuilder result = new StringBuilder();
		List<RfClass> classes = pack.getClassesWithPrefix("", 2, 1);
		for (RfClass clazz : classes){
			// Each class opens its own editor and, when closeEditor is set, closes it.
			result.append(FunctionsInClassAccuracyBenchmark.logClass(clazz, monitor, fullLog, closeEditor, this.statistic));
		}
		return result;
	}

}
