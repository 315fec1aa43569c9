package ro.evvono.vhdldt.ui.editor.contentassist;

import org.eclipse.core.internal.resources.File;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistant;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.vhdldt.model.reflection.RfFileDef;
import ro.evvono.vhdldt.model.reflection.RfManager;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.ui.editor.VhdlEditor;
import ro.evvono.vhdldt.ui.editor.VhdlWordFinder;

/**
 * Manager for the VHDL content-assist processors.
 */
public class VhdlContentAssistProcessorManager
		extends
		VhdlContentAssistProcessorManagerCommon {

	/**
	 * Create the VHDL content assist manager.
	 * 
	 * @param vhdlEditor
	 *            the VHDL editor
	 * @param assistant
	 *            the content assistant
	 */
	public VhdlContentAssistProcessorManager(VhdlEditor vhdlEditor,
			ContentAssistant assistant) {
		super(vhdlEditor, assistant);
	}

	/**
	 * Get the current file.
	 * 
	 * @return the current file
	 * 
	 */
	@Override
	protected IFile getCurrentFile() {
		IFile file = null;
		if(this.editor != null && this.editor.getDocument() instanceof LSDocument) {
			LSDocument document = (LSDocument) this.editor.getDocument();
			String filePath = document.getFilePath();
			// The file handle is built against the batch project from the document path, not taken
			// from the workspace; it is null for documents that are not language-server documents.
			file = new File(filePath, RfMixedLangManager.BATCH_PROJECT);
		}
		
		return file;
	}

	/**
	 * Refresh the project, scope and word state for the given offset.
	 */
	@Override
	public boolean updateForViewer(ITextViewer viewer, int offset) {
		// While updates are suppressed, the previously computed project and scope are kept, and
		// the method reports success.
		if(this.skipUpdate) return true;
		document = this.editor.getDocument();
		if(!(document instanceof LSDocument)) return false;
		IProject project = RfMixedLangManager.BATCH_PROJECT;
		String filePath = ((LSDocument)document).getFilePath(); 
		File file = new File(filePath, project);
		
		boolean enabled = DVTPlugin.getInstance().getSplash()
		.isFeatureEnabled(project, "F7668646C");
		
		// When the feature check fails, no project or scope is refreshed and false is returned.
		if(!enabled) return false;
		
		this.project = RfManager.getInstance().getRfProject(project);
		if(this.project != null ) {
			RfFileDef fileDef = this.project.getFile(file);
			if(fileDef != null) {
				this.currentScope = fileDef.getScope(offset);
				// The current and enclosing scopes are both set to the scope at the offset. If the
				// file is unknown to the project, both keep their previous values.
				contextScope = fileDef.getScope(offset);
			}
		}
		
		this.hasWordAtOffset = VhdlWordFinder.getInstance().findExpressionRegion(document, offset).getLength() == 0 ? false : true;
		return true;
	}

	/**
	 * Get the project to use in building the proposals.
	 * 
	 * @return the project to use in building the proposals
	 * 
	 */
	@Override
	protected RfProject getProject() {
		return this.project;
	}

	
	/**
	 * Whether the auto instance feature is disabled.
	 * 
	 * @return always {@code false}
	 */
	public boolean isAutoInstanceDisabled() {
		return false;
	}

	/**
	 * The language server answers invoked requests only, so the mode is never 0, the mode of an
	 * automatic activation (as the SystemVerilog manager counts its requests as explicitly invoked).
	 */
	public int getAssistMode() {
		return 1;
	}
}
