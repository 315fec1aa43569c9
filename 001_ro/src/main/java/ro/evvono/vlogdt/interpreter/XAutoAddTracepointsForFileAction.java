/*
 * Editor action that finds the action blocks in the file open in a DVT editor whose named element
 * reports isAlwaysComb, and puts a conditional line breakpoint at each block's start line with a
 * $display call as its condition. run first resolves the file, parser path, reflection project,
 * document and file definition, returning quietly if one is missing. A visitor then walks the file
 * definition and collects the breakpoints, numbering them with a shared counter. After the walk,
 * they are added to the breakpoint manager.
 */
package ro.evvono.vlogdt.interpreter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTargetExtension;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.debug.core.model.breakpoints.LineBreakpoint;
import ro.evvono.dvt.debug.ui.breakpoints.ToggleLineBreakpointAdapter;
import ro.evvono.dvt.debug.ui.breakpoints.TracepointsUtils;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.model.reflection.IRfDefElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfActionBlockDef;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;

public class XAutoAddTracepointsForFileAction extends TextEditorAction {

	/**
	 * String.format fills in the tracepoint number, the block's start line and the parser path;
	 * the \\n in source is a backslash-n pair, which $display prints as a newline.
	 */
	private final String TRACE_PREFIX_TEXT = "*** Error: Tracepoint %d \\n    at line %d in %s";
	
	public XAutoAddTracepointsForFileAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}
	
	@Override
	public void run() {
		try {
			if (! (getTextEditor() instanceof DVTEditor))
				return;
			DVTEditor editor = (DVTEditor) getTextEditor();
			
			editor.getFile();
			IFile file = (IFile) editor.getAdapter(IResource.class);
			if (file == null)
				return;
			
			final ParserPath parserPath = DVTFileUtils.getInstance().toParserPath(file);
			if (parserPath == null)
				return;
			
			RfProject rfProject = RfManager.getInstance().getRfProject(editor.getProject());
			
			if (rfProject == null)
				return;
			
			IDocument document = editor.getDocument();
			if (document == null)
				return;
			
			IResource resource = (IResource) editor.getEditorInput().getAdapter(IResource.class);
			
			RfFileDef fDef = rfProject.getFileDefUsingParserPath(parserPath);
			// An AtomicInteger is used because the anonymous visitor can only capture effectively
			// final locals but must advance the count; it goes up only when a breakpoint is built,
			// so numbers run 0, 1, 2 in visit order.
			AtomicInteger tracepointCounter = new AtomicInteger();
			
			// The selection is used only to look up this editor's toggle target and, below, to
			// check that the target can toggle breakpoints.
			ITextSelection textSelection = TracepointsUtils.getTextSelection(document, 0, editor);
			IToggleBreakpointsTarget target = DebugUITools.getToggleBreakpointsTargetManager().getToggleBreakpointsTarget(editor, textSelection);
			IToggleBreakpointsTargetExtension toggleExtension = (IToggleBreakpointsTargetExtension) DebugPlugin.getAdapter(target, IToggleBreakpointsTargetExtension.class);
			final List<LineBreakpoint> newBP = new ArrayList<>();
			
			// visit returns true for every element; all the work happens in preVisit.
			fDef.visit(new IRfDefElementVisitor() {
				
				@Override
				public boolean visit(RfDefElement defElement) throws Exception {
					return true;
				}
				
				@Override
				public void preVisit(RfDefElement defElement) throws Exception {
					if (!(defElement instanceof RfActionBlockDef))
						return;
					RfActionBlockDef actionBlockDef = (RfActionBlockDef) defElement;
					if (!(actionBlockDef.getNamedElement() instanceof RfActionBlock))
						return;
					RfActionBlock actionBlockNamedElement = (RfActionBlock) actionBlockDef.getNamedElement();
					if (!actionBlockNamedElement.isAlwaysComb())
						return;
					
					try {
						int startLine = Math.max(0, actionBlockDef.getStartLine() - 1);
						String traceText = "$display(\"" + String.format(TRACE_PREFIX_TEXT, tracepointCounter.get(), actionBlockDef.getStartLine(), parserPath.path)+ "\")";
						// If the target is not the DVT line-breakpoint adapter or rejects the
						// selection, the block is skipped and the counter does not move.
						if (target != null && toggleExtension instanceof ToggleLineBreakpointAdapter 
								&& toggleExtension.canToggleBreakpoints(editor, textSelection)) {
							LineBreakpoint lb = new LineBreakpoint(resource, null, null, startLine + 1);
							lb.setConditionEnabled(true);
							lb.setCondition(traceText);
							tracepointCounter.set(tracepointCounter.get() + 1);
							newBP.add(lb);
						}
					} catch (Exception ce) {
						DVTLogger.INSTANCE.logError(ce);
						return;
					}
					
				}
				
				@Override
				public void postVisit(RfDefElement defElement) throws Exception {
					
				}
			});
			// List.contains compares with equals, so a new breakpoint equal to an existing one is
			// not added again.
			List<IBreakpoint> asList = Arrays.asList(DebugPlugin.getDefault().getBreakpointManager().getBreakpoints());
			for (LineBreakpoint lb : newBP) {
				if (asList.contains(lb))
					continue;
				DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(lb);
			}
		} catch(Exception e){
			DVTLogger.INSTANCE.logError(e);
		}
		
	}

}
