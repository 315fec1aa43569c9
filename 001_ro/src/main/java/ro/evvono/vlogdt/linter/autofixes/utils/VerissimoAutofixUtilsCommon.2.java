package ro.evvono.vlogdt.linter.autofixes.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.ITypedRegion;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.EditParameters;
import ro.evvono.vlogdt.linter.autofixes.InsertEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.utils.LintUtils;

/**
 * 
 * Verissimo autofix utility class to be used when implementing autofixes for
 * Verissimo Linter Checks.<br>
 * This class exposes helper methods for automatic waivers insertion, string
 * edits insertion etc.
 *
 */
public abstract class VerissimoAutofixUtilsCommon {

	// --------------------------------- Abstract API

	/**
	 * in host eclipse localized code, get/build IFile from ParserPath
	 * @param project
	 * @param path
	 */
	public abstract IFile resolveFile(IProject project, ParserPath path);

	// --------------------------------- Utility methods

	/**
	 * will open the document if not already open and return the IDocument
	 * instance containing the document content
	 * @param input
	 * @return the open document
	 */
	public IDocument getDocument(IFile input) {
		if (input == null) {
			return null;
		}

		// A null file returns null before it is resolved to a parser path.
		return openDocument(input.getProject(), DVTFileUtils.getInstance().toParserPath(input));
	}

	/**
	 * will open the document if not already open and return the IDocument
	 * instance containing the document content
	 * @param p
	 * @param path
	 * @return the open document
	 */
	public IDocument openDocument(IProject p, ParserPath path) {
		if (p == null || path == null) {
			return null;
		}

		DocumentManager manager = new DocumentManager();
		// The manager is deactivated even when fetching the document throws. The returned document
		// stays in use after that.
		try {
			manager.activate();
			return manager.getDocumentWithPartitioner(path, true, p);
		} finally {
			manager.deactivate();
		}
	}

	// --------------------------------- common utility methods

	/**
	 * get compliance check String parameter by name
	 * @param check
	 * @param parameterName
	 * @return String parameter value
	 */
	public String getStringParameter(OVMComplianceCheck check, String parameterName) {
		return resolveParameterValue(check, parameterName);
	}

	/**
	 * get compliance check integer parameter by name
	 * @param check
	 * @param parameterName
	 * @return integer parameter value
	 */
	public int getIntParameter(OVMComplianceCheck check, String parameterName) {
		// This throws NumberFormatException when the value is missing or not an integer.
		return Integer.parseInt(resolveParameterValue(check, parameterName));
	}

	/**
	 * get compliance check boolean parameter by name
	 * @param check
	 * @param parameterName
	 * @return boolean parameter value
	 */
	public boolean getBooleanParameter(OVMComplianceCheck check, String parameterName) {
		// A missing value parses as false.
		return Boolean.parseBoolean(resolveParameterValue(check, parameterName));
	}

	/**
	 * Explicit parameters win over defaults. After them comes the last matching override default
	 * that is not the inherited marker, then the definition default. A missing definition throws
	 * here.
	 */
	private String resolveParameterValue(OVMComplianceCheck check, String parameterName) {
		if (check == null || parameterName == null) {
			return null;
		}

		Map<String, String> params = check.getParameters();

		if (params != null && params.containsKey(parameterName)) {
			return params.get(parameterName);
		}

		//not found in specified parameters, try defaults
		Map<String, CheckParameter> definitions = check.getParameterDefinitions();

		List<CheckParameterOverride> overrides = Arrays
				.asList(check.getClass().getAnnotationsByType(CheckParameterOverride.class));

		CheckParameter definition = definitions.get(parameterName);
		String toReturn = definition.defaultValue();

		for (CheckParameterOverride override : overrides) {
			if (definition.name().equals(override.name())
					&& !override.defaultValue().equals("<<<DVT_INHERITED_PARAMETER_DEFAULT_VALUE>>>")) {
				toReturn = override.defaultValue();
			}
		}
		return toReturn;
	}

	/**
	 * will return true if this compliance check has an autofix implementation
	 * attached
	 * @param check the check to check :)
	 * @return true if an autofix is attached
	 */
	public boolean hasAutofix(OVMComplianceCheck check) {
		if (check == null) {
			return false;
		}

		CheckAutofix annotation = check.getClass().getAnnotation(CheckAutofix.class);

		if (annotation == null) {
			return false;
		}

		Class<? extends VerissimoAutofix> declaredAutofixClass = annotation.value();

		if (declaredAutofixClass == null) {
			return false;
		}

		// Anonymous and local classes have no canonical name, so they do not count as autofixes.
		String canonicalPath = declaredAutofixClass.getCanonicalName();

		if (canonicalPath == null || canonicalPath.isEmpty()) {
			return false;
		}

		return true;
	}

	/**
	 * will return all checks that have autofix implementations
	 * @param p the {@link OVMProject} instance to search in
	 * @return the list of checks with autofixes, or an empty list
	 */
	public List<OVMComplianceCheck> getAutofixChecks(OVMProject p) {
		if (p == null) {
			return new ArrayList<>(0);
		}

		ArrayList<OVMComplianceCheck> allChecks = p.getChecks();

		if (allChecks == null || allChecks.isEmpty()) {
			return new ArrayList<>(0);
		}

		ArrayList<OVMComplianceCheck> toReturn = new ArrayList<>();

		for (OVMComplianceCheck check : allChecks) {
			if (hasAutofix(check)) {
				toReturn.add(check);
			}
		}

		return toReturn;
	}

	/**
	 * will add an automatic waiver for the hit found in the file passed: a
	 * trailing waiver, or a start/end range waiver when the end of the hit line
	 * is inside a comment
	 * @param autofix
	 * @param error
	 * @param hit
	 * @param input
	 * @param doc
	 * @param associations 
	 * @throws BadLocationException
	 * @throws BadPartitioningException
	 */
	public void addWaiverEdits(VerissimoAutofix autofix, VerissimoAutofixError error, OVMComplianceCheckHit hit, IFile input, IDocument doc,
			Map<OVMComplianceCheckHit, List<EditParameters>> associations) throws BadLocationException, BadPartitioningException {

		// Hit lines are 1-based while IDocument lines are 0-based, so the offset is the end of the
		// hit line, including its delimiter.
		int lineOffset = doc.getLineOffset(hit.getLine() - 1) + doc.getLineLength(hit.getLine() - 1);

		//check the case where we might be at the last line
		if (hit.getLine() < doc.getNumberOfLines()) {
			//we're not at the last line
			lineOffset--;
		}

		String indent = DVTDocumentUtils.getLineIndent(lineOffset, doc);
		// The partition is looked up at the end of the hit line, so a trailing comment there
		// decides whether a range waiver or a trailing waiver is inserted.
		ITypedRegion partition = ((IDocumentExtension3) doc).getPartition("__vlog_partitioning", lineOffset, false);

		// The waiver text is the check id, '@', the waiver path, '-' and the line, then a closing
		// quote, DISABLE and the check id again. The opening quote is added by each waiver prefix
		// below.
		String waiverId = autofix.getCheck().getId() + "@" + LintUtils.toWaiverPath(hit.getLocation().path) + "-"
				+ hit.getLine() + "\" DISABLE " + autofix.getCheck().getId();

		String partitionType = partition.getType();
		// A trailing waiver placed inside a comment would be absorbed by that comment, so the hit
		// is wrapped in start and end waivers on lines of their own.
		if ("__vlog_sl_comment".equals(partitionType) || "__vlog_ml_comment".equals(partitionType)) {
			//we are inside a comment
			//addRangeWaiver
			InsertEditParameters params1 = new InsertEditParameters(autofix, doc.getLineOffset(hit.getLine() - 1),
					"// @DVT_LINTER_WAIVER_START \"" + waiverId, indent, "\n");
			// The end waiver goes right after the comment partition ends, which can be past the
			// hit line when a multi-line comment continues.
			InsertEditParameters params2 = new InsertEditParameters(autofix,
					partition.getOffset() + partition.getLength(), "// @DVT_LINTER_WAIVER_END \"" + waiverId,
					indent, "\n");
			registerEdits(autofix, hit, input, Arrays.asList(params1, params2));

			if (associations != null) {
				// For a range waiver the edits are keyed by the hit, while the trailing branch
				// keys them by error.getHit() and skips this when error is null. putIfAbsent keeps
				// any edits already associated.
				associations.putIfAbsent(hit, Arrays.asList(params1, params2));
			}
		} else {
			//trailing waiver
			InsertEditParameters params = new InsertEditParameters(autofix, lineOffset,
					"// @DVT_LINTER_WAIVER \"" + waiverId, " ", "");
			registerEdits(autofix, hit, input, Arrays.asList(params));

			if (associations != null && error != null) {
				associations.putIfAbsent(error.getHit(), Arrays.asList(params));
			}
		}
	}

	/**
	 * creates an insert edit. the edit is not registered.
	 * @param autofix 
	 * @param hit  
	 * @param doc  
	 * @param txt the text to insert
	 * @return the insert edit, or null if the hit line is not in the document
	 */
	public EditParameters createInsertEdit(VerissimoAutofix autofix, OVMComplianceCheckHit hit, IDocument doc, String txt) {
		// This stays null when the hit line lies outside the document. The error is logged, not
		// thrown.
		EditParameters params = null;

		int lineOffset;
		try {
			lineOffset = doc.getLineOffset(hit.getLine() - 1);
			String indent = DVTDocumentUtils.getLineIndent(lineOffset, doc);
			params = new InsertEditParameters(autofix, lineOffset, txt, indent, "\n");
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return params;
	}
	
	
	/**
	 * make eligible for application by registering an autofix
	 * @param autofix 
	 * @param hit 
	 * @param file 
	 * @param toAdd 
	 */
	public void registerEdits(VerissimoAutofix autofix, OVMComplianceCheckHit hit, IFile file, List<EditParameters> toAdd) {
		if (hit == null || file == null || toAdd == null) {
			return;
		}

		// This creates the per-hit and per-file maps on first use, then appends. Registering the
		// same edits twice duplicates them.
		autofix.getEdits().putIfAbsent(hit, new HashMap<>());
		autofix.getEdits().get(hit).putIfAbsent(file, new ArrayList<>());

		autofix.getEdits().get(hit).get(file).addAll(toAdd);
	}

}
