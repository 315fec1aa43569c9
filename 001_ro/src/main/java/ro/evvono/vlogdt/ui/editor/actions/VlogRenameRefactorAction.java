/*
 * Rename action for Verilog elements. It resolves the named element at the editor offset into
 * refactor info, then supplies the delegate, processor, wizard and preferences page through the
 * hooks of the inherited rename action. The processor, wizard and page switch to file-aware
 * variants only when the refactor info is a VlogRenameWithFileInfo; otherwise each defers to the
 * base class.
 */
package ro.evvono.vlogdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.RenameRefactorAction;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameDelegate;
import ro.evvono.dvt.ui.refactor.rename.DVTRenamePreferencesPage;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameProcessor;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactoring;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameWizard;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.RfBatchUtils;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.model.reflection.util.VlogRfReferencesUtils;
import ro.evvono.vlogdt.ui.refactor.rename.VlogRenameDelegate;
import ro.evvono.vlogdt.ui.refactor.rename.VlogRenameProcessor;
import ro.evvono.vlogdt.ui.refactor.rename.VlogRenameWithFileInfo;
import ro.evvono.vlogdt.ui.refactor.rename.VlogRenameWithFilePreferencesPage;
import ro.evvono.vlogdt.ui.refactor.rename.VlogRenameWizard;

/**
 * Vlog specific implementation of the Rename action
 */
public class VlogRenameRefactorAction extends RenameRefactorAction {

		/**
		 * Constructor
		 * @param bundle  the resource bundle
		 * @param prefix  the prefix for getting messages from the bundle
		 * @param editor  the DVTEditor
		 */
		public VlogRenameRefactorAction(ResourceBundle bundle, String prefix, DVTEditor editor) {
				super(bundle, prefix, editor);
		}

		protected String getUnsupportedElementMessage() {
				return "The operation is unavailable on the current selection "
						+ "(the scope could not be determined). "
						+ "Please select another Verilog Language element name or the same element from another location.";
		}

		protected String getPredefinedElementMessage() {
				return "The operation is not allowed on the current selection "
						+ "(the selected element is predefined). "
						+ "Please select another Verilog Language element.";
		}

		/**
		 * Resolves the target in a chain: resource, project, reflection project, then element and
		 * scope at the offset. Any missing link makes the method return null.
		 */
		protected DVTRenameRefactorInfo getRefactorinfo(final ITextEditor textEditor, final IDocument document, final int offset ) {
			
			try {
				
				//get the file resource in order to find the project and thus project manger
				final IResource resouce = (IResource) textEditor.getAdapter(IResource.class);
				if (resouce == null) {
					return null;
				}
				final IProject project = resouce.getProject();
				if (project == null) {
					return null;
				}
				final RfProject rfProject = RfManager.getInstance().getRfProject(project);
				if (rfProject == null) {
					return null;
				}	
				
				final RfWNamedElementAndScope namedElementAndScope = RfUtils.getNamedElementAndScope(rfProject, textEditor, document, offset);
				if (namedElementAndScope == null) {
					return null;
				}
				//check if it is a binding
				IRfNamedElement namedElement = namedElementAndScope.getIRfNamedElement();
				
				//check if it's a macro, could have been missed because an incomplete resolution because of scopes
				if (namedElement == null) {
					// When scope resolution gives no element, the offset is tried again as a macro
					// usage in the file's parser path, and that lookup may still give null.
					final ParserPath parserPath = DVTFileUtils.getInstance().toParserPath(resouce);
					if (parserPath == null) {
						return null;
					}
					namedElement = RfBatchUtils.getMacroAt(rfProject, parserPath, document, offset);
					
				}
				
				//filter out automatically generated declarations for range value elements
				if (namedElement instanceof RfField &&
						((RfField)namedElement).isEnumRangeGeneratedElement()) {
					// An element generated for an enum range value is replaced by its parent
					// declaration, so the rename acts on the declared name. The instanceof test is
					// false for null, so this step can run before the null check.
					namedElement = ((RfField)namedElement).getParentDeclarationNamedElement();
				}
				
				if (namedElement == null) {
					return null;
				}
				
				// The final element, which may be a macro or a parent declaration, is written back
				// into the scope holder, and the refactor info is built from that holder.
				namedElementAndScope.setNamedElement(namedElement);
				
				return VlogRfReferencesUtils.getRefactorInfo(namedElementAndScope, project, textEditor);
				
			} catch (Exception e) {//catch all exceptions that might occur for any reason so the action won't break
				// Any exception during resolution is logged, and the method then falls through to
				// return null instead of throwing.
				DVTLogger.INSTANCE.logError(e);			
			}
			
			return null;
		}

		protected DVTRenameDelegate getRefactorDelegate(DVTRenameRefactorInfo refactorInfo) {
			// Every delegate this action creates is a VlogRenameDelegate built with false as its
			// second argument.
			return new VlogRenameDelegate(refactorInfo, false);
		}
		
		@Override
		protected DVTRenameProcessor getRefactorProcessor(final DVTRenameDelegate delegate) {
		
			// File-aware info gets the Verilog processor. The cast holds for delegates from
			// getRefactorDelegate, which returns a VlogRenameDelegate.
			if (delegate.getRefactorInfo() instanceof VlogRenameWithFileInfo){
				return new VlogRenameProcessor((VlogRenameDelegate)delegate);
			}
			
			return super.getRefactorProcessor(delegate);
			
		}
		
		@Override
		protected DVTRenameWizard getRefactorWizard(final DVTRenameRefactoring refactoring,
				final DVTRenamePreferencesPage preferencesPage) {
			
			final DVTRenameRefactorInfo refactorInfo = preferencesPage.getRefactorInfo();
			// The refactor info is read back from the preferences page, so the wizard type follows
			// the info that getPage was given.
			if(refactorInfo instanceof VlogRenameWithFileInfo){
				return new VlogRenameWizard(refactoring, preferencesPage, (VlogRenameWithFileInfo)refactorInfo);
			} 
				
			return super.getRefactorWizard(refactoring, preferencesPage);
			
		}

		@Override
		public DVTRenamePreferencesPage getPage(final DVTRenameRefactorInfo refactorInfo) {
			// File-aware info gets a page that also receives the editor; any other info uses the
			// base page.
			if (refactorInfo instanceof VlogRenameWithFileInfo) {
				return new VlogRenameWithFilePreferencesPage("Rename Refactoring Preferences Page",
						(VlogRenameWithFileInfo)refactorInfo, dvtEditor);
			}			
			
			return super.getPage(refactorInfo);
		}

}
