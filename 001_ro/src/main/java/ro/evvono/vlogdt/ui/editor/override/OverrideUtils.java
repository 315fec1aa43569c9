/*
 * Connects a language-server override request to the Vlog reflection model. computeChanges
 * resolves the class enclosing the offset, lists its ancestors that have candidate members, and
 * calls createInsertChange. createInsertChange maps the insert option to declaration-only or
 * implementation mode and delegates to getInsertSignature, which implementers supply. The
 * interface also finds the enclosing class at an editor offset and shows info or error popups
 * worded with getElementKinds.
 */
package ro.evvono.vlogdt.ui.editor.override;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.contentAssist.LSOverrideUtils;
import ro.evvono.dvt.ls.extendedDataTypes.InsertOverrideParams;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.RfElementPathInProject;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;

public interface OverrideUtils<T extends RfNamedElement> extends LSOverrideUtils<T, RfClass>, OverrideUtilsCommon<T> {

	/**
	 * Creates the text change for methods/events/properties
	 */
	default CompositeChange createInsertChange(RfElementPathInProject editorElementPath, ITextEditor editor,
											   int offset, List<T> elements, List<RfClass> classesHierarchy, String insertOption, int prefixLength) {
		// Only the exact string "Implementation" turns on full bodies; any other option, including
		// null, gives declarations only.
		boolean declarationOnly = true;
		if ("Implementation".equals(insertOption)) {
			declarationOnly = false;
		}

		InsertSignaturesInfo textEditChange = getInsertSignature(editorElementPath, editor, offset, elements,
				classesHierarchy, declarationOnly, prefixLength);
		// Null means the implementer produced nothing; otherwise the result is the CompositeChange
		// held in InsertSignaturesInfo, which can itself be null when the inserter returned early.
		if (textEditChange == null) {
			return null;
		}
		return textEditChange.getChange();
	}

	/**
	 * Finds the enclosing class in which the signatures of the
	 * methods/events/properties are generated
	 */
	default RfClass findEnclosingClass(DVTEditor editor, int offset) {
		// Returns null at each failed step: no element at the offset, no scope, or a scope whose
		// named element is not a class; the cast requires the scope to be an RfDefElement.
		IRfNamedElementAndScope refElementsAtLine = LSUtils.INSTANCE.getNamedElementAndScopeAtOffset(editor.getDocument(), offset);
		if (refElementsAtLine == null) {
			return null;
		}
		IRfScopeElement enclosingContext = refElementsAtLine.getScope();
		if (enclosingContext == null) {
			return null;
		}
		RfNamedElement enclosingElement = ((RfDefElement) enclosingContext).getNamedElement();
		if (!(enclosingElement instanceof RfClass)) {
			return null;
		}
		return (RfClass) enclosingElement;
	}

	@Override
	default CompositeChange computeChanges(InsertOverrideParams params, DVTEditor editor, IDocument document, int offset,
										   Map<RfClass, List<T>> members, List<T> toOverride) {
		// Resolves the scope at the offset in the VLOG project with no null checks, so an offset
		// outside any scope throws here.
		RfNamedElement enclosingClass = ((RfDefElement) RfUtils.getNamedElementAndScope(LSManager.INSTANCE.getIRfProject(LanguageKind.VLOG), editor.getFile2(), document, offset, editor).getScope()).getNamedElement();

		RfElementPathInProject editorElementPath = RfElementPath.pathInProject(enclosingClass);
		List<RfClass> classesHierarchy = findClassHierarchyWithMembers((RfClass) enclosingClass, members);

		// The filter text length gives the prefix length, or 0 when there is no filter; e.g.
		// filter "pre_" gives 4, and with offset 120 the last argument becomes 116.
		int prefixLength = params.getFilterText() == null ? 0 : params.getFilterText().length();
		CompositeChange change = createInsertChange(editorElementPath, editor, prefixLength, toOverride, classesHierarchy, params.getInsertOption(), offset - prefixLength);
		return change;
	}

	/**
	 * Displays a message stating that all elements are overridden
	 */
	@Override
	default void popUpAllElementsOverriden() {
		// With getElementKinds returning "methods", the popup reads "All methods are overridden."
		LClient.INSTANCE.showPopupMessage(MessageType.Info, "All " + getElementKinds() + " are overridden.");
	}

	@Override
	default void popUpInvalidContext() {
		LClient.INSTANCE.showPopupMessage(MessageType.Error, "Cannot override " + getElementKinds() + " outside of a class!");
	}

	/**
	 * Plural element kind name placed in the popup messages.
	 */
	public String getElementKinds();

}
