/*
 * Connects MSDL projects and editor documents to a generic search view. It reports whether a
 * project has the MSDL nature, turns a name separated by dots or "::" into a reflection element,
 * installs and checks the MSDL document partitioning, and decides whether an offset lies in
 * default-content text. It also looks up the model file for a workspace file. getElementFromString
 * first tries a library named by the first token, then, for each library, a local member, then
 * each local member as a package prefix. The partition checks need a document implementing
 * IDocumentExtension3 that carries the "__msdl_partitioning" partitioning set up by
 * installPartitionerForFile.
 */
package ro.evvono.msdldt.model.reflection.views;

import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;

import ro.evvono.dvt.model.IDVTFile;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.ui.views.ISearchContributor;
import ro.evvono.msdldt.model.IMSDLModel;
import ro.evvono.msdldt.model.MSDLModelManager;
import ro.evvono.msdldt.model.reflection.RfLibrary;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.util.RfEnclosingScopeUtils;
import ro.evvono.msdldt.ui.editor.MSDLDocumentSetupParticipant;
import ro.evvono.msdldt.utils.Utils;

/**
 * MSDL implementation for {@link ISearchContributor}. One can look at this
 * class in order to implement an {@link ISearchContributor} for another
 * language.
 * 
 * <p>
 * MSDL Search Contributor class.
 * </p>
 * 
 */
public class MSDLSearchContributor implements ISearchContributor {

	@Override
	public boolean isEnabled(IProject project) {
		// Eclipse's hasNature throws when the project does not exist or is closed; any exception
		// here becomes false.
		try {
			return project.hasNature("ro.evvono.msdldt.msdlnature");
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public String getNature() {
		return "ro.evvono.msdldt.msdlnature";
	}

	@Override
	public boolean isInstantiable(IRfNamedElement element) {
		// No element is ever reported as instantiable by this contributor.
		return false;
	}

	@Override
	public String getScopeInfo(IProject project, ParserPath parserPath,
	                           int line, int offset) {
		// The line argument is not used; only the offset is passed on to the scope lookup.
		return RfEnclosingScopeUtils.getScopeInfo(project, parserPath, offset);
	}

	@Override
	public IRfNamedElement getElementFromString(IProject project,
	                                            String elementString) {
		RfProject rfProject = Utils.getRfProject(project);

		if (rfProject == null) {
			return null;
		}

		// Both separators become single spaces, so "lib::pkg.x" turns into "lib pkg x" before
		// splitting.
		String remainingElements = elementString.replace(".", " ").replace("::",
		                                                                   " ");

		// A limit of 2 yields the first token and everything after it as one string.
		String[] first2ELements = RfElementPath.SPLIT_PATTERN.split(
		                                                            remainingElements,
		                                                            2);
		RfLibrary foundLibrary = rfProject.getLibraryWithPrefix(
		                                                        first2ELements[0],
		                                                        1);
		if (foundLibrary != null) {
			// When only a library name is given, the library itself is the result.
			if (first2ELements.length == 1 || first2ELements[1].isEmpty()) {
				return foundLibrary;
			}

			// we found a library and now we try to parse the ROOT:: scope
			RfElementPath rootPackagePath = RfElementPath.fromString(getNature().concat(
			                                                                            " ").concat(
			                                                                                         foundLibrary.getName()).concat(
			                                                                                                                        " ").concat(
			                                                                                                                                    first2ELements[1]));
			return rootPackagePath.toNamedElement(project);
		}

		// Reached only when no library matched the first token. The split and the local-member
		// lookup below do not depend on lib; only libraryName in the built paths changes from one
		// library to the next.
		for (RfLibrary lib : rfProject.getLibraries()) {
			String libraryName = lib.getName() + " ";

			// A limit of 3 gives the first token, the second token and the unsplit remainder.
			first2ELements = RfElementPath.SPLIT_PATTERN.split(remainingElements,
			                                                   3);

			IRfNamedElement foundFirstElement = rfProject.getLocalMember(null,
			                                                             first2ELements[0],
			                                                             null);

			if (foundFirstElement != null) {
				// With a single token, or nothing after it, the first element found is returned
				// without resolving deeper.
				if (first2ELements.length == 1 || first2ELements[1].isEmpty()) {
					return foundFirstElement;
				}

				// Builds "<nature> <library> <first> <second> <rest>"; with only two tokens the
				// path ends in a space because the third part is empty.
				RfElementPath convertedPath = RfElementPath.fromString(getNature().concat(
				                                                                          " ").concat(
				                                                                                       libraryName).concat(
				                                                                                                           first2ELements[0]).concat(
				                                                                                                                                     " ").concat(
				                                                                                                           first2ELements[1]).concat(
				                                                                                                                                     " ").concat(
				                                                                                                                                                 (first2ELements.length == 3 ? first2ELements[2] : "")));
				return convertedPath.toNamedElement(project);
			}

			// check if a package matches
			Collection<RfNamedElement> packages = rfProject.getLocalMembers();
			// Without local members there is no package to try, so the next library is checked.
			if (packages == null || packages.isEmpty()) {
				continue;
			}

			for (RfNamedElement pkg : packages) {
				String packageName = pkg.getName() + " ";

				// Each local member is tried as a package placed before the whole normalized text,
				// e.g. "<nature> lib pkg a b"; the first member whose path resolves wins.
				RfElementPath convertedPath = RfElementPath.fromString(getNature().concat(
				                                                                          " ").concat(
				                                                                                       libraryName).concat(
				                                                                                                           packageName).concat(
				                                                                                                                               remainingElements));

				foundFirstElement = convertedPath.toNamedElement(project);

				if (foundFirstElement != null) {
					break;
				}
			}

			// A package match ends the search; otherwise the loop moves on to the next library.
			if (foundFirstElement != null) {
				return foundFirstElement;
			}
		}

		// Null when neither a library, a local member nor a package prefix resolves the text.
		return null;
	}

	@Override
	public void installPartitionerForFile(IDocument document) {
		MSDLDocumentSetupParticipant setupParticipant = new MSDLDocumentSetupParticipant();
		// The setup participant installs the MSDL partitioner on the document, which
		// hasValidPartitioner and validContentType later look for.
		setupParticipant.setup(document);
	}

	@Override
	public boolean hasValidPartitioner(IDocument document) {
		IDocumentPartitioner partitioner;
		try {
			// A document that is not an IDocumentExtension3 throws ClassCastException here, caught
			// below.
			IDocumentExtension3 docExt3 = (IDocumentExtension3) document;
			partitioner = docExt3.getDocumentPartitioner("__msdl_partitioning");
		} catch (Exception e) {
			// document does not support IDocumentExtension3;
			return false;
		}

		if (partitioner == null) {
			// document does not have a partitioner of the asked type;
			return false;
		}

		return true;
	}

	@Override
	public boolean validContentType(IDocument document, int offset) {
		try {
			// Offsets at or past the end of the document, and -1, are rejected without querying
			// the partitioner; other negative offsets reach getContentType and end in
			// IndexOutOfBoundsException.
			if (offset >= document.getLength()) {
				return false;
			}

			if (offset == -1) {
				return false;
			}

			// The partitioning must be registered first, since asking for the content type of an
			// unknown partitioning throws BadPartitioningException.
			String[] supportedPartitionings = ((IDocumentExtension3) document).getPartitionings();

			if (supportedPartitionings == null) {
				return false;
			}

			boolean hasMSDLPartition = false;
			for (String partitioning : supportedPartitionings) {
				if (partitioning.equals("__msdl_partitioning")) {
					hasMSDLPartition = true;
					break;
				}
			}

			if (!hasMSDLPartition) {
				return false;
			}

			String contentType;
			// With preferOpenPartitions false, at a boundary the delimited partition starting at
			// offset is used rather than an open one ending there.
			contentType = ((IDocumentExtension3) document).getContentType("__msdl_partitioning",
			                                                              offset,
			                                                              false);

			// Only text in the default content type counts as valid; every other partition type of
			// the MSDL partitioning gives false.
			if (contentType.equals(IDocument.DEFAULT_CONTENT_TYPE)) {
				return true;
			} else {
				return false;
			}
		} catch (BadLocationException e) {
			// The checked JFace exceptions are rethrown as an unchecked IndexOutOfBoundsException
			// without the original cause.
			throw new IndexOutOfBoundsException();
		} catch (BadPartitioningException e) {
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public IDVTFile getIDVTFile(IFile file) {
		// The model comes from the singleton manager; when it is not available yet, no file can be
		// found and null is returned.
		IMSDLModel model = MSDLModelManager.getInstance().getMSDLModel();

		if (model == null) {
			return null;
		}

		return model.getMSDLFile(file);
	}
}
