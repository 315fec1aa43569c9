/*
 * Builds a content-assist accuracy log for one class. It opens the class's file in an editor and
 * visits the class's hid holder with a LogContentAssistHidVisitor, which appends to the returned
 * builder and uses the inherited statistic. A predefined class, a failed editor open or a missing
 * hid holder each yield an empty log.
 */
package ro.evvono.vlogdt.ui.editor.contentassist;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vlogdt.model.reflection.RfClass;

@ForTestingOrDebuggingOnly
public class ExprInClassAccuracyBenchmark extends ClassAccuracyBenchmark {

	@Override
	public StringBuilder getLog(RfClass clazz, IProgressMonitor monitor, boolean fullLog, boolean closeEditor) {
		StringBuilder result = new StringBuilder();
		if (clazz.isPredefined()) {
			return result;
		}
		ParserPath classParserPath = clazz.getFile().getParserPath();
		DVTEditor currentDVTEditor = openEditor(classParserPath, clazz.getRfProject().getProject());
		if (currentDVTEditor == null) {
			return result;
		}
		IHidHolder  hidHolder = clazz.getHidHolder();
		if (hidHolder == null){
			return result;
		}
		checkAndFlush(monitor);
		hidHolder.visitHidObject(clazz.getRfProject(), 
				new ContentAssistAccuracyBenchmark.LogContentAssistHidVisitor(currentDVTEditor, classParserPath, result, fullLog, statistic));

		// When closeEditor is false the editor stays open after logging.
		if (closeEditor){
			TestHelper.closeEditorPart(currentDVTEditor);
		}
		return result;
	}

}
