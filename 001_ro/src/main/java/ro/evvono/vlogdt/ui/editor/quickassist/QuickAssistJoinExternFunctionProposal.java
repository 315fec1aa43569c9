/*
 * Supplies the task- and function-specific parts for joining an extern prototype with its
 * out-of-body implementation. These parts are the prototype lookup, the template that renders the
 * joined definition, the character that ends the header, the closing keyword that bounds the
 * deleted implementation, and the label and icon, each switching on whether the element is a task.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;
import ro.evvono.vlogdt.ui.views.templates.VlogMethodTemplateConfig;
import ro.evvono.vlogdt.ui.views.templates.VlogMethodTemplateInserter;

public class QuickAssistJoinExternFunctionProposal extends QuickAssistJoinExternProposal {
	private boolean isTask;

	public QuickAssistJoinExternFunctionProposal(RfDefElement functionDef) {
		super(functionDef, ((RfFunctionDef) functionDef).isPrototype());
		isTask = ((RfFunction) functionDef.getNamedElement()).isTask();
	}

	@Override
	protected RfDefElement getPrototypeFromNamedElement(RfDefElement defElement) {
		return VlogQuickFixUtil.getInstance().findPrototypeDeclaration(defElement.getNamedElement());
	}

	@Override
	protected String getJoinedImplementation(int startReplaceOffset, String indent,
			String body, String bodyRelativeIndent) {
		RfFunction function = (RfFunction) prototype.getNamedElement();
		VlogMethodTemplateConfig config = new VlogMethodTemplateConfig().setPrefix("method_implementation")
				.setEditor(prototypeEditor).setDocument(prototypeDocument)
				.setOffset(startReplaceOffset)
				.configureFunction(RfTypesResolver.forProject(function, function.getRfProject(), 14), function)
				.setLineText(indent)
				.formatResult(body, false, true, true)
				.setVirtualFirst(true).setTrailer("")
				.setTrailingBlankLines(-1);

		return new VlogMethodTemplateInserter(config).expand();
	}

	@Override
	protected char getStartBodyChar() {
		// A task or function header ends with ';', so the base class locates the body region
		// relative to this character.
		return ';';
	}

	@Override
	protected int getElementEndOffset() {
		int functionEndOffset = implementation.getEndOffset();
		// Searches for the closing keyword within 100 characters past the element's end offset, so
		// an end offset of 500 gives a window of 500 to 600. The result bounds the last line the
		// base class deletes.
		return VlogQuickFixUtil.getInstance().findTokenEnd(implementationDocument,
				isTask ? "endtask" : "endfunction", functionEndOffset, functionEndOffset + 100, false);
	}

	@Override
	protected String getElementKind() {
		// The trailing space separates the kind from the next word of the display string.
		return isTask ? "task " : "function ";
	}

	@Override
	protected String getChangeName() {
		return "Quick assist join extern method";
	}

	@Override
	public Image getImage() {
		return isTask ? DVTImages.imageCache.getImage(DVTImages.OUTLINE_TASK) : DVTImages.imageCache.getImage(DVTImages.OUTLINE_FUNCTION);
	}
}
