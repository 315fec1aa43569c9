package ro.evvono.vlogdt.ui.search.importpakcage;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.search.ui.text.Match;

import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.ui.search.LineElement;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.ui.search.text.FileMatch;

/**
 * This class is a visitor for {@link RfHidOperator} objects. It searches all the import operators 
 * and registers only the imports matching {@link RfPackage} this class is initialized with
 */
public class ImportOperatorVisitor implements IHidVisitor<RfHidOperator> {
	/**
	 * Set by setHolder before visiting starts; visit dereferences it without a null check, so a
	 * visit with no holder set throws.
	 */
	private IRfScopeElement fScope;
	private ParserPath fParserPath;
	private RfPackage fPackage;
	private ImportSearchResult fResult;

	/**
	 * The enclosing project.
	 */
	private RfProject fRfProject;

	/**
	 * The package must have an enclosing RfProject, because visit uses it to resolve files.
	 */
	public ImportOperatorVisitor(RfPackage pack, ImportSearchResult result) {
		this.fPackage = pack;
		this.fRfProject = pack.getEnclosingScope(RfProject.class);
		this.fResult = result;
	}

	/**
	 * Always returns true so the traversal continues past operators that are skipped.
	 */
	public boolean visit(RfHidOperator hidOperator) {
		// we are only interested in IMPORT operators
		if (!hidOperator.hasOccurrence(HidOperatorQualifier.IS_IMPORT)) {
			return true;
		}
		IHidObject pkgHidObject = hidOperator.getLHValue();
		if (!(pkgHidObject instanceof RfHidImplicit)) {
			// this is not an implicit: very strange, you can't import a package via this
			return true;
		}
		// recompute the search package and see if this operator imports the current package
		List<? extends IRfPackageElement> packages = fScope.getPackagesWithPrefix(((RfHidImplicit) pkgHidObject)
				.getName(), 1);
		// Only operators whose implicit name resolves to the searched package are reported. The
		// resolution looks up packages by name prefix, with a limit of 1, in the current holder
		// scope.
		if (!packages.contains(fPackage)) {
			return true;
		}

		// The parser path comes from setParserPath, so it has to be set for the file being
		// visited.
		IFile file = DVTFileUtils.getInstance().getFile(fRfProject.getProject(), fParserPath.path);

		// the file is needed to register the match
		if (file == null) {
			return true;
		}

		HidOccurrence firstImportOccurrence = hidOperator.getOccurrence(HidOperatorQualifier.IS_IMPORT.value());
		if (firstImportOccurrence == null) {
			return true;
		}

		// compute line, line offset and length based on the hidoccurrence
		int line = firstImportOccurrence.getLine();
		// A line of -1 means the occurrence has no position, so no match is registered.
		if (line == -1) {
			return true;
		}

		// compute the line offset
		int lineStart = DVTFileUtils.getInstance().getLineOffset(file, line);
		if (lineStart == -1) {
			return true;
		}

		// compute line length
		int lineLength = DVTFileUtils.getInstance().getLineLength(file, line);
		if (lineLength == -1) {
			return true;
		}

		// compute line text contents
		String lineContents = DVTFileUtils.getInstance().getLineText(file, line);

		// register search match in the result
		LineElement lineEntry = new LineElement(file, line, lineStart, lineContents);

		// The match ends at the import occurrence offset and starts one package-name length before
		// it. For example, with an offset of 50 and the package "pkg", the highlight covers 47 to
		// 50.
		Match match = new FileMatch(file, firstImportOccurrence.getOffset() - fPackage.getName().length(), fPackage
				.getName().length(), false, lineEntry);
		fResult.addMatch(match);
		return true;
	}

	public Class<RfHidOperator> getType() {
		return RfHidOperator.class;
	}

	@Override
	public void setHolder(IHidHolder holder) {
		// A null holder keeps the previous scope in place.
		if (holder != null) {
			this.fScope = ((RfHidHolder) holder).getScope();
		}
	}

	@Override
	public void setParserPath(ParserPath parserPath) {
		this.fParserPath = parserPath;
	}
}
