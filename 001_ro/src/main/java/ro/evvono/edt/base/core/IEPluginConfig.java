/*
 * Declares what a language plugin supplies to the shared editing code beyond IPluginConfig: its
 * managers for the reflection model, parsing, semantic errors, reparse events, styling and name
 * checks, its indexer class, and factories for reflection-tree and call-hierarchy wrappers.
 * ECHModel holds an implementation and builds its diagram trees through these factories. The only
 * default method, formatComment, screens its inputs and leaves the formatting to the shared
 * CommentFormatter instance.
 */
package ro.evvono.edt.base.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.comment.formatter.CommentFormatter;
import ro.evvono.dvt.core.IPluginConfig;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.edt.base.model.AbstractEModelManager;
import ro.evvono.edt.base.model.IEReparseListener;
import ro.evvono.edt.base.model.indexer.IdentifierIndexerEBase;
import ro.evvono.edt.base.model.reflection.AbstractRfManager;
import ro.evvono.edt.base.model.reflection.semantic.ISemanticErrorsManager;
import ro.evvono.edt.base.model.reflection.views.AbstractCallHierarchyTreeElementWrapper;
import ro.evvono.edt.base.model.reflection.views.AbstractRfTreeElementWrapper;
import ro.evvono.edt.base.ui.editor.IEStyle;
import ro.evvono.edt.base.ui.namechecker.AbstractNameCheckerWarningsManager;

public interface IEPluginConfig extends IPluginConfig {

	@NotNull
	AbstractRfManager getRfManager();
	
	@NotNull
	AbstractEModelManager getEModelManager();
	
	@NotNull
	ISemanticErrorsManager getSemanticErrorsManager();
	
	@NotNull
	IEReparseListener getReparseListener();
	
	@NotNull
	IEStyle getStyle();
	
	@NotNull
	AbstractNameCheckerWarningsManager getNameCheckerWarningsManager();
	
	@NotNull
	Class<? extends IdentifierIndexerEBase> getIndexerClass();

	AbstractRfTreeElementWrapper getRfTreeElementWrapper();

	/**
	 * ECHModel.createRoot builds its hierarchy root with this one-argument form, then fills the
	 * wrapper's children through VHViewUtil.getRecursiveInstances.
	 */
	AbstractRfTreeElementWrapper createRfTreeElementWrapper(Object rfElement);

	AbstractRfTreeElementWrapper createRfTreeElementWrapper(Object rfElement, boolean enabled);

	AbstractCallHierarchyTreeElementWrapper createCallHierarchyWrapper(Object callHierarchyElement, String label,
			AbstractCallHierarchyTreeElementWrapper.WrapperKind rootElementKind,
			IProject project);

	AbstractCallHierarchyTreeElementWrapper wrapCallHierarchyElement(AbstractCallHierarchyTreeElementWrapper delegate);

	@Override
	String getNatureId();

	DVTPair<String, String> createElementPair(IRfNamedElement rfElement, String targetSystem, IProject project,
			IAdaptable sourceElement);

	String getPluginIdentifier();


	/**
	 * The doc comment of an element formatted for a tooltip, with the formatting preferences
	 * used; a pair of empty strings when there is nothing to format.
	 */
	default DVTPair<String, String> formatComment(IRfNamedElement element, String comment, IProject project,
			ITextEditor editor) {
		// A null element, comment or project, or an empty comment, gives the empty pair without
		// calling the formatter; project is only checked here, and editor is passed on unchecked.
		if (element == null || comment == null || project == null || comment.isEmpty()) {
			return new DVTPair<>("", "");
		}
		return CommentFormatter.INSTANCE.format(comment, element, editor);
	}
}
