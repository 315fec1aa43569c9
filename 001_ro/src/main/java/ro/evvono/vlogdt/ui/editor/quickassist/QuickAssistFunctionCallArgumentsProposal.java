/*
 * Base for quick assists that act on the arguments of a function or task call. computeStatus
 * creates a multi-edit text change for the file, takes the function's formal arguments, computes
 * one region per actual argument and passes both to the subclass's matchArguments, whose boolean
 * selects OK or ERROR. buildChange then performs the collected text change under the display
 * string. prepare cancels when the file or element is missing, and element must be an RfFunction
 * for computeStatus and getImage to succeed.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.dvt.ui.editor.quickassist.util.CreateChangeStatus;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTTextChangePerformer;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;

public abstract class QuickAssistFunctionCallArgumentsProposal extends DVTAbstractQuickAssistProposal
{

	protected Region region;

	/**
	 * Actual argument objects, one per argument in call order; computeArgumentRegions yields
	 * regions in the same order.
	 */
	protected List<? extends IHidObject> operands;

	protected IRfNamedElement element;

	protected QuickAssistFunctionCallArgumentsProposal(IFile file, DVTEditor editor, IDocument document, Region region,
			List<? extends IHidObject> arguments, IRfNamedElement element)
	{
		super();
		this.file = file;
		this.editor = editor;
		this.document = document;
		this.region = region;
		this.operands = arguments;
		this.element = element;
	}

	@Override
	protected void prepare(IDocument document) throws Exception
	{
		if (file == null || element == null)
			throw new CoreException(Status.CANCEL_STATUS);
	}

	@Override
	public void buildChange(IDocument document)
	{
		runTextChange();
	}

	@Override
	protected CreateChangeStatus computeStatus() throws Exception
	{
		// The change is named by the file's project-relative path and starts as an empty multi
		// edit for subclasses to fill.
		textChange = new VlogTextFileChange(file.getProjectRelativePath().toOSString(), file);
		textChange.setEdit(new MultiTextEdit());
		
		List<RfField> formalArguments = ((RfFunction) element).getArgumentsWithPrefix("", 0);
		List<IRegion> regions = computeArgumentRegions();
		boolean status = matchArguments(formalArguments, regions);
		return status ? CreateChangeStatus.OK : CreateChangeStatus.ERROR;
	}

	/**
	 * Computes the region of each argument of the call; an empty argument gets a zero-length region.
	 */
	protected List<IRegion> computeArgumentRegions() throws BadLocationException
	{
		List<IRegion> arguments = new ArrayList<IRegion>();
		for (IHidObject argument : operands)
		{
			int open = MethodCallUtils.getOpenBoundary(argument);
			int close = MethodCallUtils.getClosedBoundary(argument);
			IRegion region = null;

			// An empty argument becomes a zero-length region just after its opening delimiter:
			// with open at 10 holding "(" and close at 11, the region is offset 11, length 0. A
			// non-empty one with open 10 and close 14 becomes offset 10, length 4, starting at the
			// delimiter.
			if (isEmptyArgument(open, close))
				region = new Region(open + 1, 0);
			else
				region = new Region(open, close - open);

			arguments.add(region);
		}
		return arguments;
	}

	/**
	 * Check if the operand is an empty argument
	 */
	private boolean isEmptyArgument(int open, int close) throws BadLocationException
	{
		// A span of one character that is an opening parenthesis or comma has nothing between its
		// boundaries; out-of-range offsets throw BadLocationException, which propagates out of
		// computeStatus.
		if ((close - open) == 1 && (document.get(open, 1).equals("(") || document.get(open, 1).equals(",")))
			return true;
		return false;
	}

	/**
	 * The method allows child classes to perform the correct change. It can be
	 * left empty or overridden in case no text change has to be performed.
	 */
	protected void runTextChange()
	{
		try
		{
			// The change is applied through the shared performer using this proposal's display
			// string; a CoreException is logged and not rethrown.
			DVTTextChangePerformer.getInstance().perform(editor, document, getDisplayString(), textChange);
		}
		catch (CoreException e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	protected IFile[] computeFiles() throws Exception
	{
		Object[] objects = textChange.getAffectedObjects();
		IFile[] files = new IFile[objects.length];
		for (int i = 0; i < objects.length; ++i)
		{
			Object o = objects[i];
			// Keeps one slot per affected object, null where the object is not an IFile.
			files[i] = o instanceof IFile ? (IFile) o : null;
		}

		return files;
	}

	@Override
	public Image getImage()
	{
		// Tasks and functions get different outline icons.
		return ((RfFunction) element).isTask() ? DVTImages.imageCache.getImage(DVTImages.OUTLINE_TASK) : DVTImages.imageCache
				.getImage(DVTImages.OUTLINE_FUNCTION);
	}

	/**
	 * Check the arguments of the function call against the arguments of the called function.
	 */
	public abstract boolean matchArguments(List<RfField> formalArguments, List<IRegion> actualRegions);
}
