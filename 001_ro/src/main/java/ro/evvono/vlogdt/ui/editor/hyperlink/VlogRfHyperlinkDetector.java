/*
 * Computes editor hyperlinks for the element under the cursor in a VlogEditor.
 * detectHyperlinksInternal checks the editor, document, file, project and reflection project,
 * builds the word hyperlink at the cursor, and then gathers an open-declaration link followed by
 * type-declaration and super-implementation links. For an RfInstance outside a configuration that
 * has more than one elaborated instance, it appends a "+ Show more..." link. That link's non-GUI
 * step collects every instance, and its GUI step opens a dialog of "Open Module Declaration"
 * links. When the project's debug setting is on, both phases report their elapsed time.
 */
package ro.evvono.vlogdt.ui.editor.hyperlink;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.model.reflection.IDVTHyperlink;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.editor.DVTWordFinder;
import ro.evvono.dvt.ui.editor.hyperlink.DVTHyperlinkMessages;
import ro.evvono.dvt.ui.editor.hyperlink.DVTHyperlinkUtils;
import ro.evvono.dvt.ui.editor.hyperlink.HyperlinkWrapper;
import ro.evvono.dvt.ui.editor.hyperlink.MultipleHyperlinksDialog;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.RfConfigurationDef;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.ui.editor.VlogEditor;
import ro.evvono.vlogdt.ui.editor.VlogWordFinder;

public class VlogRfHyperlinkDetector extends RfHyperlinkDetector {

	/**
	 * Lazily created by getInstance with a null editor.
	 */
	private static VlogRfHyperlinkDetector instance;

	public VlogRfHyperlinkDetector(ITextEditor editor) {
		fTextEditor = editor;

	}

	/**
	 * One shared detector without an editor, for the callers that pass the editor to each call.
	 */
	public static VlogRfHyperlinkDetector getInstance() {
		// Creation happens under the class lock, so concurrent first calls create a single
		// detector.
		synchronized (VlogRfHyperlinkDetector.class) {
			if (instance == null) {
				instance = new VlogRfHyperlinkDetector(null);
			}
		}
		return instance;
	}

	public IDVTHyperlink[] detectHyperlinksInternal(ITextViewer textViewer, IRegion region,
			boolean canShowMultipleHyperlinks) {
		long start;

		if (region == null) {
			return null;
		}
		if (!(fTextEditor instanceof VlogEditor)) {
			return null;
		}

		IDocument document = textViewer.getDocument();
		if (document == null) {
			return null;
		}
		if (!(fTextEditor.getEditorInput() instanceof FileEditorInput)) {
			return null;
		}

		IFile file = ((FileEditorInput) fTextEditor.getEditorInput()).getFile();
		if (file == null) {
			return null;
		}
		IProject project = file.getProject();
		if (project == null) {
			return null;
		}
		// One past the region start, clamped to the last character index; e.g. region offset 10 in
		// a 100-character document gives 11, and offset 99 gives min(100, 99) = 99.
		int offset = Math.min(region.getOffset() + 1, document.getLength() - 1);
		RfProject rfProject = RfManager.getInstance().getRfProject(project);
		if (rfProject == null) {
			return null;
		}

		// Single-slot array passed to createWordHyperlink so a scope can be handed back; it is
		// later passed to computeHyperlinksForElementUnderMacro.
		IRfScope[] currentScope = new IRfScope[1];

		RfNamedElementActionHyperlink currentNamedHyperlink;

		// Read once, so both benchmark reports follow the same setting for this call.
		boolean isHyperlinkRunTimeInfoEnabled = BuildConfigManager.isDebugHyperlinkRunTimeInfo(project);

		// First timed phase: finding the element under the cursor.
		start = System.currentTimeMillis();
		currentNamedHyperlink = RfUtils.createWordHyperlink(rfProject, fTextEditor, document, offset,
				false, currentScope, false);
		if (isHyperlinkRunTimeInfoEnabled) {
			DVTHyperlinkUtils.getInstance().reportHyperlinkElementFromCursorBenchmark(System.currentTimeMillis() - start);
		}

		if (currentNamedHyperlink == null) {
			return null;
		}

		// Second timed phase: building the link list; it is reported in the finally block, so it
		// covers every return path and exceptions.
		start = System.currentTimeMillis();
		try {
			List<IDVTHyperlink> links;

			links = getHyperlinkForElementUnderMacro(currentNamedHyperlink, offset, file, document, region, rfProject,
					canShowMultipleHyperlinks, textViewer, true);

			if (links == null) {
				return null;
			}

			// Appends after the declaration link, so "open declaration" stays first in the list.
			computeHyperlinksForElementUnderMacro(links, currentNamedHyperlink, document, file, region, offset,
					rfProject, canShowMultipleHyperlinks, textViewer, currentScope);

			IRfNamedElement namedElement = currentNamedHyperlink.getElement();
			// Non-instance elements, and instances whose scope is a configuration, return the
			// collected links without an instance lookup.
			if (!(namedElement instanceof RfInstance)) {
				return links.toArray(new IDVTHyperlink[links.size()]);
			} else {
				if (currentNamedHyperlink.getScope() instanceof RfConfigurationDef) {
					return links.toArray(new IDVTHyperlink[links.size()]);
				}
			}

			// look up at most two instances, only to know whether there is more than one
			List<ELInstance> instances = DVTHyperlinkUtils.getInstance().findInstances((IRfInstanceElement) namedElement,
					true, project, 2);
			// With zero or one instance there is nothing to choose from, so no "Show more" entry
			// is added.
			if (instances.size() <= 1) {
				/* skip additional items */
				return links.toArray(new IDVTHyperlink[links.size()]);
			}

			// Add the hyperlink to IRfInstanceElement 'namedElement' open all instances from scope
			links.add(new IDVTHyperlink() {

				// Set in updateNonGuiPart and read in updateGuiPart, so the non-GUI part must run
				// first.
				private List<ELInstance> allInstances;

				@Override
				public void updateGuiPart() {
					// updated elements list and open dialog for selection on UI thread
					new MultipleHyperlinksDialog(getOpenModuleDeclarationHyperlinks(allInstances)).open();
				}

				@Override
				public boolean updateNonGuiPart() {
					// Unlike the two-instance probe above, this search has no practical limit.
					allInstances = DVTHyperlinkUtils.getInstance().findInstances((IRfInstanceElement) namedElement,
							true, project, Integer.MAX_VALUE);

					// False when no instances are found or when none of them yields a link, so
					// there is nothing to show in the dialog.
					if (allInstances.isEmpty()) {
						return false;
					} else {
						// This list only decides the result; updateGuiPart builds the wrappers
						// again from allInstances.
						List<HyperlinkWrapper> links = getOpenModuleDeclarationHyperlinks(allInstances);
						return !links.isEmpty();
					}

				}

				@Override
				public String getTypeLabel() {
					return "+ Show more...";
				}

				@Override
				public String getHyperlinkText() {
					return "+ Show more...";
				}

				@Override
				public IRegion getHyperlinkRegion() {
					// Reuses the word's region so the entry highlights the same text as the other
					// links.
					return currentNamedHyperlink.getHyperlinkRegion();
				}

				// Keeps design instances that have a non-null element and a creatable hyperlink.
				// Each link points at the instance's bound named element, with scope set to the
				// element's enclosing scope and path set to the instance path. The result may be
				// empty.
				private List<HyperlinkWrapper> getOpenModuleDeclarationHyperlinks(List<ELInstance> instances) {

					final List<HyperlinkWrapper> multipleOpenModuleHyperlinkList = new ArrayList<HyperlinkWrapper>(5);

					for (final ELInstance instance : instances) {
						if (!ELUtils.isDesignInstance(instance)) {
							continue;
						}
						IRfNamedElement binding = instance.getNamedElement(true);
						IRfInstanceElement description = instance.getElement();

						if (description == null) {
							continue;
						}

						RfNamedElementActionHyperlink createOpenAction = RfUtils.createHyperlink(binding, project,
								region);

						if (createOpenAction == null) {
							continue;
						}

						createOpenAction.setScope(description.getEnclosingScope());
						createOpenAction.setPath(instance.getPath());

						IDVTHyperlink newLink = VlogRfHyperlinkDetector.this.createHyperlink(createOpenAction,
								"Open Module Declaration");

						multipleOpenModuleHyperlinkList.add(new HyperlinkWrapper(newLink, createOpenAction));
					}
					return multipleOpenModuleHyperlinkList;
				}

			});
			return links.toArray(new IDVTHyperlink[links.size()]);
		} finally {
			if (isHyperlinkRunTimeInfoEnabled) {
				DVTHyperlinkUtils.getInstance().reportHyperlinkProposalsBenchmark(System.currentTimeMillis() - start);
			}
		}
	}

	/**
	 * Starts the link list with the open-declaration link of the element under the cursor (also
	 * when the cursor is inside a macro call); null when no link can be made.
	 */
	private List<IDVTHyperlink> getHyperlinkForElementUnderMacro(RfNamedElementActionHyperlink hyperlink, int offset,
			IFile file, IDocument document, IRegion region, RfProject rfProject, boolean canShowMultipleHyperlinks,
			ITextViewer textViewer, boolean withDeclaration) {
		// A null declaration link makes the whole detection return null.
		IDVTHyperlink declarationLink = createHyperlink(hyperlink, DVTHyperlinkMessages.openDeclaration);
		if (declarationLink == null) {
			return null;
		}
		List<IDVTHyperlink> links = new ArrayList<IDVTHyperlink>();
		// With withDeclaration false the list starts empty; the single caller shown passes true.
		if (withDeclaration) {
			links.add(declarationLink);
		}
		return links;
	}

	/**
	 * Adds the type declaration links and the super implementation link of the element under the
	 * cursor.
	 */
	private void computeHyperlinksForElementUnderMacro(List<IDVTHyperlink> links,
			RfNamedElementActionHyperlink hyperlink, IDocument document, IFile file, IRegion region, int offset,
			RfProject rfProject, boolean canShowMultipleHyperlinks, ITextViewer textViewer, IRfScope[] currentScope) {
		// Without an element the list is left unchanged.
		IRfNamedElement element = hyperlink.getElement();
		if (element == null) {
			return;
		}
		addTypeDeclarationLinks(links, hyperlink, rfProject, element, fTextEditor, true);
		// The super implementation is looked up by the element's name within the file's project.
		addSuperImplementationLink(hyperlink.getHyperlinkRegion(), file.getProject(), links, element,
				element.getName());
	}

	public DVTWordFinder getWordFinder() {
		return VlogWordFinder.getInstance();
	}

	public List<String> getDefaultHyperlinks() {
		return DVTHyperlinkMessages.getVLOGDefaultHyperlinks();
	}

}
