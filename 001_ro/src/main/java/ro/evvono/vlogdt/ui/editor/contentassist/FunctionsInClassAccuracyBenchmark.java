/*
 * Logs content-assist accuracy for the functions and tasks declared locally in one class. Each
 * method's hid holder is visited with a LogContentAssistHidVisitor against an editor opened on the
 * class's file. The static logClass is also called by FunctionsInPackageAccuracyBenchmark, which
 * passes its own statistic so that results accumulate across classes.
 */
package ro.evvono.vlogdt.ui.editor.contentassist;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;

@ForTestingOrDebuggingOnly
public class FunctionsInClassAccuracyBenchmark extends ClassAccuracyBenchmark {

	@Override
	public StringBuilder getLog(RfClass clazz, IProgressMonitor monitor, boolean fullLog, boolean closeEditor) {
		return logClass(clazz, monitor, fullLog, closeEditor, this.statistic);
	}

	/**
	 * Returns an empty builder for a predefined class or when no editor opens. A null function
	 * list or task list is treated as empty, and functions come before tasks in the log.
	 */
	public static StringBuilder logClass(RfClass clazz, IProgressMonitor monitor, boolean fullLog, boolean closeEditor, ContentAssistAccuracyBenchmark.CABenchmarkStatistic statistic) {
		StringBuilder result = new StringBuilder();
		if (clazz.isPredefined()) {
			return result;
		}
		ParserPath classParserPath = clazz.getFile().getParserPath();
		DVTEditor currentDVTEditor = openEditor(classParserPath, clazz.getRfProject().getProject());
		if (currentDVTEditor == null) {
			return result;
		}
		List<RfFunction> allMethods = new ArrayList<>();
		List<RfFunction> functions = clazz.getLocalFunctions();
		List<RfFunction> tasks     = clazz.getLocalTasks();

		if (functions != null){
			allMethods.addAll(functions);
		}
		if (tasks != null){
			allMethods.addAll(tasks);
		}
		for (RfFunction function : allMethods){
			checkAndFlush(monitor);
			RfFileDef fileDef = function.getFile();
			if (fileDef == null){
				continue;
			}
			ParserPath fileParserPath = fileDef.getParserPath();
			// Only methods defined in the same file as the class are logged, because the visitor
			// is given the editor and parser path of the class file. Methods with no file, no
			// parser path or no hid holder are skipped.
			if (fileParserPath == null || !fileParserPath.equals(classParserPath)){
				continue;
			}
			IHidHolder hidHolder = function.getHidHolder();
			if (hidHolder == null){
				continue;
			}
			hidHolder.visitHidObject(clazz.getRfProject(), new ContentAssistAccuracyBenchmark.LogContentAssistHidVisitor(currentDVTEditor, classParserPath, result, fullLog, statistic));			
		}
		// Closing happens once, after all methods of the class have been visited.
		if (closeEditor){
			TestHelper.closeEditorPart(currentDVTEditor);
		}
		return result;
	}

}
