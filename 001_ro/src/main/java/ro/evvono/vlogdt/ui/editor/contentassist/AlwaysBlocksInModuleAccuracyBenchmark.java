/*
 * Measures how well content assist ranks identifiers used inside a module's always blocks. getLog
 * opens the module's file in an editor, keeps only the module's local action blocks that are
 * always blocks declared in that same file, and walks each block with a logging visitor. The
 * visitor appends CSV rows to one shared StringBuilder and counts results into the inherited
 * statistic. recursivelyVisitBlock descends through declaration children, so nested elements are
 * visited too.
 */
package ro.evvono.vlogdt.ui.editor.contentassist;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@ForTestingOrDebuggingOnly
public class AlwaysBlocksInModuleAccuracyBenchmark extends ModuleAccuracyBenchmark {

	@Override
	public StringBuilder getLog(RfModule module, IProgressMonitor monitor, boolean fullLog, boolean closeEditor) {
		StringBuilder result = new StringBuilder();

		ParserPath moduleParserPath = module.getFile().getParserPath();
		DVTEditor currentDVTEditor = openEditor(moduleParserPath, module.getRfProject().getProject());
		if (currentDVTEditor == null) {
			return result;
		}
		// Pauses two seconds after the editor opens, before any proposals are requested against
		// it.
		TestHelper.delay(2000L);

		// A null list ends the run with an empty log, and the editor is left open even when
		// closeEditor is set.
		List<RfActionBlock> actionBlocks = module.getLocalMembers(RfActionBlock.class);
		if (actionBlocks == null) {
			return result;
		}
		List<RfActionBlock> alwaysBlocks = actionBlocks.stream().filter(RfActionBlock::isAlways).collect(Collectors.toList());

		for (RfActionBlock alwaysBlock : alwaysBlocks) {
			// Throws OperationCanceledException out of getLog when the user cancels, and otherwise
			// dispatches pending UI events between blocks.
			checkAndFlush(monitor);
			RfFileDef fileDef = alwaysBlock.getFile();
			if (fileDef == null) {
				continue;
			}
			ParserPath fileParserPath = fileDef.getParserPath();
			// Skips blocks from other files, because the visitor converts offsets using the text
			// of the editor opened for the module file.
			if (fileParserPath == null || !fileParserPath.equals(moduleParserPath)) {
				continue;
			}

			// A new visitor for each block means that, when fullLog is false, the same element can
			// still be logged once per block.
			RfHidVisitor visitor =
				new ContentAssistAccuracyBenchmark.LogContentAssistHidVisitor(currentDVTEditor, moduleParserPath, result,
					fullLog, statistic);
			recursivelyVisitBlock(alwaysBlock, visitor);
		}

		if (closeEditor) {
			TestHelper.closeEditorPart(currentDVTEditor);
		}

		return result;
	}

	/**
	 * Visits the element's HIDs first and then recurses into the named element of each child
	 * declaration. A null element, declaration, HID holder or child list ends only that branch of
	 * the walk, not the whole traversal.
	 */
	public void recursivelyVisitBlock(RfNamedElement namedElement, RfHidVisitor visitor) {
		if (namedElement == null || visitor == null) {
			return;
		}

		RfDefElement declaration = namedElement.getDeclaration();
		if (declaration == null) {
			return;
		}

		IHidHolder hidHolder = namedElement.getHidHolder();
		if (hidHolder == null) {
			return;
		}

		hidHolder.visitHidObject(namedElement.getRfProject(), visitor);

		Collection<RfDefElement> children = declaration.getChildren();
		if (children == null) {
			return;
		}
		for (RfDefElement child : children) {
			RfNamedElement childNamedElement = child.getNamedElement();
			recursivelyVisitBlock(childNamedElement, visitor);
		}
	}

}
