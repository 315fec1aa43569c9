/*
 * Offers a quick fix that rewrites an overriding method's signature so it matches the virtual
 * method it overrides, and switches between task and function keywords when the two kinds differ.
 * The two-definition constructor builds the "Class.method" labels and rejects definitions that are
 * not inside a class. initDocument records whether the kinds differ. prepareChange first lets the
 * base class add its signature edits, then appends the keyword replacements to the same
 * textChange. The popup text comes from getAdditionalProposalInfo, which shows both signatures and
 * falls back to the display string when either signature is empty.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.text.edits.ReplaceEdit;

import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;

public class UpdateVirtualMethodSignatureQuickFix extends	BaseUpdateMethodSignatureQuickFix {

	// parent class name and virtual method name
	private String virtualMethodName;
	// child class name and overriding method name
	private String overrideMethodName;
	//virtual is a function and overriding is a task or the other way around
	private boolean isTaskVsFunction;

	public UpdateVirtualMethodSignatureQuickFix(IMarker qfMarker, ITextViewer textViewer) {
		super(qfMarker, textViewer);
	}
	
	/**
	 * Labels take the form enclosing class name, a dot, then the method name, such as "Base.run".
	 * If either definition has no enclosing RfClass, the constructor throws a CoreException
	 * carrying CANCEL_STATUS.
	 */
	public UpdateVirtualMethodSignatureQuickFix(IMarker qfMarker, ITextViewer viewer, 
			RfFunctionDef virtualFunctionDef,  RfFunctionDef overridingFunctionDef) throws Exception {
		super(qfMarker, viewer, virtualFunctionDef, overridingFunctionDef);
		final RfClass virtualClass = virtualFunctionDef.getEnclosingScope(RfClass.class);
		final RfClass overrideClass = overridingFunctionDef.getEnclosingScope(RfClass.class);
		if( virtualClass != null && overrideClass != null) {
			virtualMethodName = virtualClass.getName() + "." + virtualFunctionDef.getName();
			overrideMethodName = overrideClass.getName() + "." +overridingFunctionDef.getName();
		} else {
			throw new CoreException(Status.CANCEL_STATUS);
		}
	}


	/**
	 * The XOR is true only when exactly one of the two methods is a task. It must run before
	 * prepareChange, which reads isTaskVsFunction.
	 */
	@Override
	public void initDocument(IDocument document) throws Exception {
		final RfFunction overrideMethod = (RfFunction) targetElement;
		RfFunction virtualMethod = (RfFunction) sourceElement;
		//one method is a task and the other one is a function
		isTaskVsFunction = (overrideMethod.isTask() ^ virtualMethod.isTask());
		
		super.initDocument(document);
	}
	
	/**
	 * Builds an HTML snippet with the overriding signature under "Update:" and the virtual
	 * signature under "To match:". Newlines are stripped so each signature stays on one line.
	 */
	public String getAdditionalProposalInfo() {
		String overrideMethodStr = "";
		String virtualMethodStr = "";
		boolean addTaskOrFunction = false;
		overrideMethodStr = ((RfFunction) targetElement)
				.getSignature(RfTypesResolver.forProject(targetElement, targetElement.getRfProject(),
				14), addTaskOrFunction);
		if (overrideMethodStr != null && !overrideMethodStr.isEmpty()) {
			overrideMethodStr = overrideMethodStr.replace("\n", "");
		} else {
			return getDisplayString();
		}
		virtualMethodStr = ((RfFunction) sourceElement).getSignature(RfTypesResolver.forProject(sourceElement,
				sourceElement.getRfProject(), 14), addTaskOrFunction);
		if (virtualMethodStr != null && !virtualMethodStr.isEmpty()) {
			virtualMethodStr = virtualMethodStr.replace("\n", "");
		} else {
			return getDisplayString();
		}
		final StringBuilder sb = new StringBuilder();
		sb.append("<b>Update:</b><br/>");
		sb.append(overrideMethodStr + "<br/>");
		sb.append("<b>To match:</b><br/>");
		sb.append(virtualMethodStr);
		return sb.toString();
	}

	/**
	 * Gives, for example, "Update 'Child.run()' signature to match 'Base.run()' definition".
	 */
	@Override
	public String getDisplayString() {
		return "Update '" + overrideMethodName + "()' signature to match '"
				+ virtualMethodName + "()' definition";
	}

	/**
	 * The base edits are added first, and the keyword edits go into the same textChange after
	 * them.
	 */
	@Override
	public void prepareChange(IDocument document, boolean execute) throws Exception {
		super.prepareChange(document, execute);
		if( isTaskVsFunction) {
			changeToTaskOrFunction(document);
		}
	}	
	
	//changes the overriding method's keywords to match the virtual method's kind (task or function)
	private void changeToTaskOrFunction(IDocument doc) throws Exception {
		//find end of the overriding method
		final int methodEndOffset =  targetInfo.definition.getEndOffset();
		// IDocument counts lines from zero, so the definition's end line is lowered by one. The
		// search limit is set five characters past the end of that line.
		final IRegion methodEndLineInfo = targetInfo.document.getLineInformation(targetInfo.definition.getEndLine() - 1);
		final int startSearchOffset = methodEndLineInfo.getOffset() + methodEndLineInfo.getLength() + 5;
		int end = -1;
		//transform from function to task
		if( ((RfFunction) sourceElement).isTask()) {
			end = VlogQuickFixUtil.getInstance().findTokenEnd(doc, "endfunction", methodEndOffset, startSearchOffset, false);
			// A result equal to the search limit is taken as "end keyword not found", and the
			// method then adds no edits.
			if( end == startSearchOffset) {
				return;
			}
			// This turns the token's end offset into its start offset. For example, an end of 120
			// minus the 11 characters of "endfunction" gives 109.
			end -= "endfunction".length();
			final int functionOrTaskKwLength = "function".length();
			// Replaces the eight characters just before anchorOffset, the length of "function",
			// with "task".
			textChange.addEdit(new ReplaceEdit(targetInfo.anchorOffset - functionOrTaskKwLength,
					functionOrTaskKwLength, "task"));
			textChange.addEdit(new ReplaceEdit(end, "endfunction".length(),
					"endtask"));
			//transform from task to function
		} else {
			end = VlogQuickFixUtil.getInstance().findTokenEnd(doc, "endtask", methodEndOffset, startSearchOffset, false);
			if( end == startSearchOffset) {
				return;
			}
			end -= "endtask".length();
			final int functionOrTaskKwLength = "task".length();
			// Replaces the four characters just before anchorOffset, the length of "task", with
			// "function".
			textChange.addEdit(new ReplaceEdit(targetInfo.anchorOffset - functionOrTaskKwLength, 
					functionOrTaskKwLength, "function"));
			textChange.addEdit(new ReplaceEdit(end,"endtask".length(), 
					"endfunction"));
		}
    }
	

}
