/*
 * Connects C/C++ to the reflection framework: it is enabled for projects carrying the C/C++
 * nature, creates the Persistence and RfProject objects for them, and opens source locations from
 * view nodes. gotoElement chooses a path by node type: a tree wrapper holding an index node goes
 * through showInEditor, and a macro wrapper holding type info is resolved to its macro element and
 * revealed with the CDT editor utilities. Members input comes from whichever types-view
 * contributor is registered for the wrapper. The incremental-build and search hooks return null or
 * false, or do nothing.
 */
package ro.evvono.dvt.cdt.model.reflection;

import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.eclipse.cdt.core.browser.ITypeReference;
import org.eclipse.cdt.core.browser.IndexTypeInfo;
import org.eclipse.cdt.core.dom.IPDOMNode;
import org.eclipse.cdt.core.index.IIndexName;
import org.eclipse.cdt.core.index.IndexLocationFactory;
import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.internal.ui.util.EditorUtility;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.buildconfig.BCFileInstance;
import ro.evvono.dvt.cdt.model.persistence.Persistence;
import ro.evvono.dvt.cdt.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.dvt.cdt.model.reflection.views.TypesViewLabelProvider;
import ro.evvono.dvt.cdt.utils.CDTUtils;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.persistence.PersistenceBase;
import ro.evvono.dvt.model.reflection.IReflectionContributor;
import ro.evvono.dvt.model.reflection.IRfKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IMembersLabelProvider;
import ro.evvono.dvt.ui.views.MembersViewInput;
import ro.evvono.dvt.ui.views.lazy.views.macros.CDTMacroWrapper;
import ro.evvono.dvt.ui.views.lazy.views.types.ITypesViewContributor;
import ro.evvono.dvt.utils.StringMatcher;

public class CDTReflectionContributor implements IReflectionContributor {
	
    /**
     * Both hasHits variants return false, so no file is reported as matching.
     */
    public boolean hasHits(IFile file, String[] prefixes, Matcher postfixMatcher, boolean asRegexp) {
        return false;
    }

    public boolean hasHits(ParserPath rootPath, IProject proj, String[] prefixes, Matcher postfixMatcher,
            boolean asRegexp) {
        return false;
    }

    /**
     * hasNature throws when the project is closed or missing; any exception counts as not enabled.
     */
    public boolean isEnabled(IProject project) {
        try {
            return project.hasNature("ro.evvono.dvt.cdt.cppnature");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * This nature id must stay equal to the one tested in isEnabled.
     */
    public String getNature() {
        return "ro.evvono.dvt.cdt.cppnature";
    }

    /**
     * Each call builds a new instance.
     */
    public PersistenceBase makePersistence(IProject project) {
        return new Persistence(project);
    }

    public IRfSingleLangProject makeRfProject(IProject project, RfMixedLangProject mle) {
        return new RfProject(project, mle);
    }

    public IRfNamedElementAndScope getRfElement(IFile file, IDocument document, int level, boolean includeMapWrapper) {
        return null;
    }

    public DVTSourceViewerConfiguration getSourceViewerConfiguration() {
        return null;
    }

    public boolean gotoSelectedMember(IProject proj, IDVTElementWrapper wrapper) {
        return gotoElement(proj, wrapper);
    }

    /**
     * Returns true whenever the node type matched and nothing threw, even if showInEditor returned
     * early without opening anything.
     */
    public boolean gotoElement(IProject proj, Object wrapperNode) {
        try {
        	if (wrapperNode instanceof RfTreeElementWrapper) {
        		
	        	RfTreeElementWrapper wrapper = (RfTreeElementWrapper)wrapperNode;
	            if (! (wrapper.getRfElement() instanceof IPDOMNode) ) {
	                return false;
	            }
	
	            // The index name may be null, in which case showInEditor does nothing.
	            showInEditor(CDTUtils.indexNameFromPDOMNode((IPDOMNode) wrapper.getRfElement()));
        	}
        	else if (wrapperNode instanceof CDTMacroWrapper){
        		CDTMacroWrapper wrapper = (CDTMacroWrapper)wrapperNode;
        		
        		if (! (wrapper.getRfElement() instanceof IndexTypeInfo) ) {
	                return false;
	            }
        		IndexTypeInfo iti = (IndexTypeInfo)wrapper.getRfElement();
        		// A null resolved reference means the type info has no location to open.
        		ITypeReference reference = iti.getResolvedReference();
        		if (reference == null) {
        			return false;
        		}
        			
        		// Picks the macro out of the referenced C elements; if none is a macro, navigation
        		// fails.
        		ICElement macroDef = CDTUtils.getMacroFromCElements(reference.getCElements());
        		if (macroDef == null) {
        			return false;
        		}
                    
        		IEditorPart iep = EditorUtility.openInEditor(macroDef);
                EditorUtility.revealInEditor(iep, macroDef);
        	}
        	else {
        		return false;
        	}
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);

            return false;
        }

        return true;
    }

    /**
     * Opens the file holding the index name in the CDT C editor and selects the name's range; each
     * missing value on the way (name, path, accessible file, editor) ends the method quietly.
     */
    private void showInEditor (IIndexName name) throws CModelException, PartInitException, CoreException {
        if (name == null) {
            return;
        }

        // Converts the index file location to a path; if none is available, nothing is opened.
        IPath path = IndexLocationFactory.getPath(name.getFile().getLocation());
        if (path == null) {
            return;
        }

        // Needs an active workbench window; without one getActiveWorkbenchWindow() returns null
        // and the resulting NullPointerException reaches gotoElement's catch.
        IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        // The path is looked up as a workspace file, so a file not accessible in the workspace is
        // not opened.
        IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
        if (!file.isAccessible()) {
            return;
        }

        // Forces the CDT C editor; the cast throws ClassCastException if the opened editor is not
        // a text editor.
        ITextEditor editor = (ITextEditor)IDE.openEditor(activePage, file, "org.eclipse.cdt.ui.editor.CEditor");
        if (editor == null) {
            return;
        }

        int offset = name.getNodeOffset();
        int length = name.getNodeLength();

        try {
            if (length == -1) {
                // the offset holds a line number, select the whole line
                IDocument doc = editor.getDocumentProvider().getDocument(editor.getEditorInput());

                int line = offset;
                offset = doc.getLineOffset(line);
                length = doc.getLineLength(line);
            }

            editor.selectAndReveal(offset, length);
        } catch (BadLocationException e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }
    
    /**
     * Only the matcher is forwarded; labelProv and preserveOrder are ignored.
     */
    public MembersViewInput getMembersInput(IDVTElementWrapper wrapper, StringMatcher matcher,
            IMembersLabelProvider labelProv, boolean preserveOrder) {
    	ITypesViewContributor contributor = DVTViewContributors.getInstance()
                .findContributor(wrapper, ITypesViewContributor.class);
        // Null when no types-view contributor is registered for this wrapper.
        if (contributor == null)
            return null;

        return contributor.getMembersInput(wrapper, matcher);
    }

    public IRfKind getKind(IRfNamedElement element) {
        return null;
    }

    public IMembersLabelProvider getMembersLabelProvider() {
        // A new label provider is created on every call.
        return new TypesViewLabelProvider();
    }
    
    /***********************************************************
     * 
     * Related to incremental build - Not required in CDT
     * 
     ***********************************************************/
    
	public void clearBacklogElements(IProject project) {
    	
    }
    
	public void addBacklogElement(IProject project, FileCompileInfo fileCompileProperties) {
    	
    }

	/**
	 * Returns null rather than an empty set, so callers must handle null.
	 */
	public Set<FileCompileInfo> getChangedElements(IProject project) {
    	return null;
    }
    
    public void cbIncrementalBuild(IProgressMonitor monitor, FileCompileInfo fileCompileProperties, IDocument document, IProject proj) {
    	
    }
    
	/**
	 * No invocation information is restored for C/C++; the compiled files map is left untouched.
	 */
	public void restoreInvocationsInfo(IProject project, Map<String, BCFileInstance> compiledFiles) {

    }
}
