/*
 * Declares a signal next to an existing member of the enclosing scope, or inside that scope when
 * no suitable member exists, by applying a template proposal at a computed offset. initDocument
 * picks the enclosing element, either from a hierarchical path stored on the marker or from the
 * surrounding struct. It then chooses an anchor declaration and may retarget the fix to the
 * anchor's file. prepareChange turns the anchor into a line-based insert offset, and finishChange
 * applies the template there. initDocument must run first, because the later steps do nothing
 * while declaration is null.
 */
package ro.evvono.msdldt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateProposal;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.msdldt.model.reflection.RfDefElement;
import ro.evvono.msdldt.model.reflection.RfField;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfStruct;

public class DeclareSignalQuickFix extends AbstractVariableQuickFix {

	static class NamedElementsComparator implements Comparator<RfNamedElement> {

		// orders the elements by the offset of their declaration in *descending* order (from the element with the
		// higher offset down to the element with the lower offset); elements without a declaration compare as equal
		@Override
		public int compare(RfNamedElement o1, RfNamedElement o2) {
			IRfDefElement e1 = o1.getDeclaration();
			IRfDefElement e2 = o2.getDeclaration();

			if (e1 == null || e2 == null) {
				return 0;
			}

			// Example: declarations at 30 and 80 give 80 - 30 = 50, so the element at 80 sorts
			// first.
			return e2.getStartOffset() - e1.getStartOffset();
		}

	}

	private String fReplacementString;
	private int fInsertOffset;
	/**
	 * Anchor declaration chosen by initDocument; while it is null, no change is prepared or
	 * applied.
	 */
	protected IRfDefElement declaration;
	/**
	 * True when no member anchor was found and the enclosing element's own declaration is used
	 * instead; prepareChange then inserts at the end of that line.
	 */
	protected boolean declareInside;
	/**
	 * Scope the signal is declared in; both getDisplayString and initDocument set it.
	 */
	private RfNamedElement enclosingElement;

	public DeclareSignalQuickFix(IMarker marker, ITextViewer viewer) {
		super(marker, viewer);
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_SIGNAL);
	}

	@Override
	public String getDisplayString() {
		boolean isHierarchical =
				marker.getAttribute("QUICKFIX_HIERARCHICAL_ID", false);
		// Resolves the enclosing element the same way initDocument does, so building the label
		// also refreshes enclosingElement.
		if (isHierarchical) {
			String elementPathString =
					marker.getAttribute("QUICKFIX_SCOPE_ELEMENT_PATH",
							null);
			RfElementPath elementPath =
					RfElementPath.fromString(elementPathString, DeclareSignalQuickFix.class);
			// The path is resolved within the marker resource's project; a missing or unparsable
			// path leaves the enclosing element null.
			IRfNamedElement tempEnclosing =
					(elementPath == null) ? null : elementPath.toNamedElement(marker.getResource().getProject());
			// Only an RfNamedElement result is kept; any other result counts as no enclosing
			// scope.
			enclosingElement = (tempEnclosing instanceof RfNamedElement) ? (RfNamedElement) tempEnclosing : null;
		} else {
			// Without a hierarchical id, the nearest enclosing RfStruct of the definition element
			// is used.
			enclosingElement = getEnclosingScope((RfDefElement) defElement, RfStruct.class);
		}
		return new StringBuilder("Declare signal '").append(sourcePath).append("'").toString();
	}

	@Override
	public void initDocument(IDocument document) throws Exception {
		boolean isHierarchical =
				marker.getAttribute("QUICKFIX_HIERARCHICAL_ID", false);
		if (isHierarchical) {
			String elementPathString =
					marker.getAttribute("QUICKFIX_SCOPE_ELEMENT_PATH",
							null);
			RfElementPath elementPath =
					RfElementPath.fromString(elementPathString, DeclareSignalQuickFix.class);
			IRfNamedElement tempEnclosing =
					(elementPath == null) ? null : elementPath.toNamedElement(marker.getResource().getProject());
			enclosingElement = (tempEnclosing instanceof RfNamedElement) ? (RfNamedElement) tempEnclosing : null;
		} else {
			enclosingElement = getEnclosingScope((RfDefElement) defElement, RfStruct.class);
		}

		if (enclosingElement != null) {
			IRfDefElement variableDeclaration = null;
			if (variableDeclaration == null) {
				// Copies the members into a new list, so sorting does not reorder the enclosing
				// element's own collection.
				Collection<RfNamedElement> localMembers = enclosingElement.getChildMembers();
				List<RfNamedElement> members = Collections.emptyList();
				if (localMembers != null) {
					members = new ArrayList<RfNamedElement>(localMembers);
				}
				// The members are sorted and scanned only when the last member, in its original
				// order, is not predefined.
				if (members != null && !members.isEmpty() && !members.get(members.size() - 1).isPredefined()) {
					Collections.sort(members, new NamedElementsComparator());
					for (RfNamedElement member : members) {
						// choose the declaration that is from the same file as the marker and is the closest to the
						// marker offset itself
						if (member != null && !member.isPredefined()) {
							variableDeclaration = member.getDeclaration();
							if (variableDeclaration != null) {
								// A declaration in a different file is accepted at once, as the
								// first one met in descending offset order.
								if (variableDeclaration.getDefFile().getAdapter(IResource.class) == marker.getResource()) {
									// right resource, check for the closeness of declaration
									if (variableDeclaration.getStartOffset() > position.getOffset()) {
										// same resource but the declaration is after the offset so don't place the
										// declaration after the marker
										variableDeclaration = null;
										continue;
									}
								}
								// Reached when the declaration is in another file or starts at or
								// before the marker. Example: same-file members at 120, 80 and 30
								// with the marker at 100 skip 120 and choose 80. A member with no
								// declaration is passed over, because variableDeclaration stays
								// null and the loop continues.
								break;
							}
						}
					}
				}
			}

			// if not found, declare inside the scope
			if (variableDeclaration == null) {
				declareInside = true;
				// The enclosing element's own declaration becomes the anchor.
				variableDeclaration = enclosingElement.getDeclaration();
			}

			if (variableDeclaration != null && variableDeclaration.getDefFile() != null) {
				// get the actual declaration and maybe re-target if different resource
				IResource resourceToApplyFix =
						(IResource) variableDeclaration.getDefFile().getAdapter(IResource.class);
				// Only a different file replaces resource; the same file leaves it unchanged.
				if (resourceToApplyFix != marker.getResource()) {
					resource = resourceToApplyFix;
				}

				declaration = variableDeclaration;
			}
		}
	}

	@Override
	public void prepareChange(IDocument document, boolean editorChanged) throws Exception {
		marker.getAttribute("QUICKFIX_HIERARCHICAL_ID", false);
		// Requires initDocument to have set a declaration; otherwise no change is prepared.
		if (declaration == null) {
			return;
		}
		int declOffset = declaration.getStartOffset();
		fInsertOffset = declOffset;

		String indent = DVTDocumentUtils.getLineIndent(fInsertOffset, document);
		if (indent.isEmpty()) {
			// we don't have any indent on (we're at the top level) so use some default
			indent = TextUtils.makeIndent(true, caretOffset);
		}

		IRegion lineInfo = document.getLineInformationOfOffset(fInsertOffset);

		fReplacementString = null;
		// After a non-field anchor, the insert goes to the start of the anchor's line; inside the
		// scope or after a field, it goes to the end of that line. Example: a line at offset 200
		// with length 25 gives 200 or 225.
		if (!(declareInside || declaration.getNamedElement() instanceof RfField)) {
			fInsertOffset = lineInfo.getOffset();
		} else {
			fInsertOffset = lineInfo.getOffset() + lineInfo.getLength();
		}
	}

	@Override
	public void finishChange(IDocument document, boolean editorChanged) throws Exception {
		if (declaration == null) {
			return;
		}
		// A zero-length region, so the template is inserted and no text is replaced.
		Region region = new Region(fInsertOffset, 0);

		// build the template context for parameter completion
		TemplateContext context = createTemplateContext(document, region);
		Template template =
				new Template("", getDisplayString(), "ro.evvono.msdldt.templates.contextType.unknown", fReplacementString, false); //$NON-NLS-1$ //$NON-NLS-2$
		TemplateProposal templateProposal = new TemplateProposal(template, context, region, getImage(), 1);
		// Applying the proposal through the viewer performs the edit at fInsertOffset.
		templateProposal.apply(viewer, '\0', 0, fInsertOffset);

	}

	@Override
	public IFile[] getAffectedFiles() throws Exception {
		if (declaration == null) {
			return null;
		}
		// The affected file is the anchor's file, which can differ from the marker's file.
		IResource elementResource = declaration.getFileAdapter();
		if (elementResource != null && elementResource instanceof IFile) {
			List<IFile> affectedFiles = new ArrayList<IFile>();
			affectedFiles.add((IFile) elementResource);
			return affectedFiles.toArray(new IFile[1]);
		}
		return null;
	}

}
