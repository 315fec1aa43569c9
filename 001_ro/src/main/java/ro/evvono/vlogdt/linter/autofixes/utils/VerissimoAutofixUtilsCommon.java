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

public abstract class VerissimoAutofixUtilsCommon {


	public abstract IFile toFile(IProject project, ParserPath path);


	public IDocument getDocument(IFile file) {
		if (file == null)
			return null;
		
		// The file's project and parser path are used to locate the document.
		return openDocument(file.getProject(), DVTFileUtils.getInstance().toParserPath(file));
	}


	public IDocument openDocument(IProject project, ParserPath path) {
		if (project == null || path == null)
			return null;
		
		DocumentManager manager = new DocumentManager();
		try {
			// The manager is deactivated in every case, even when getDocument throws.
			manager.activate();
			return manager.getDocument(path, true, project);
		} finally {
			manager.deactivate();
		}
	}
	
	/**
	 * Returns a String parameter of a check.
	 * 
	 * @param autofix the check of interest
	 * @param parameterName name of the parameter to get
	 * @return the value of the parameter
	 */
	public String getStringParameter(OVMComplianceCheck autofix, String parameterName) {
		return resolveParameter(autofix, parameterName);
	}
	
	/**
	 * Returns an int parameter of a check.
	 * 
	 * @param autofix the check of interest
	 * @param parameterName name of the parameter to get
	 * @return the value of the parameter
	 */
	public int getIntParameter(OVMComplianceCheck autofix, String parameterName) {
		// Throws NumberFormatException when the value is null or not an integer.
		return Integer.parseInt(resolveParameter(autofix, parameterName));
	}

	
	/**
	 * Returns a boolean parameter of a check.
	 * 
	 * @param autofix the check of interest
	 * @param parameterName name of the parameter to get
	 * @return the value of the parameter
	 */
	public boolean getBooleanParameter(OVMComplianceCheck autofix, String parameterName) {
		// Any value other than "true" (case ignored), null included, yields false.
		return Boolean.parseBoolean(resolveParameter(autofix, parameterName));
	}


	private String resolveParameter(OVMComplianceCheck autofix, String parameterName) {
		if (autofix == null || parameterName == null)
			return null;
		
		Map<String, String> parameterValues = autofix.getRulesetValues();
		// A value set by the user takes precedence over every declared default.
		if (parameterValues != null && parameterValues.containsKey(parameterName)) {
			return parameterValues.get(parameterName);
		} else {
			// if parameter was not set by user then take default, possibly overridden by the check class
			Map<String, CheckParameter> parameterDeclarations = autofix.getParameters();
			List<CheckParameterOverride> parameterOverrides = Arrays.asList(autofix.getClass().getAnnotationsByType(CheckParameterOverride.class));
			
			// Throws NullPointerException when no parameter is declared under this name.
			CheckParameter ap = parameterDeclarations.get(parameterName);
			String value = ap.defaultValue();
			
			// When several overrides match, the last one wins. The inherited marker keeps the
			// declared default.
			for (CheckParameterOverride cpo : parameterOverrides) {
				if (ap.name().equals(cpo.name()) && ! cpo.defaultValue().equals("<<<DVT_INHERITED_PARAMETER_DEFAULT_VALUE>>>")) {
					value = cpo.defaultValue();
				}
			}
			return value;
		}
	}

	
	public boolean hasAutofix(OVMComplianceCheck check) {
		if (check == null) return false;
		
		CheckAutofix cf = check.getClass().getAnnotation(CheckAutofix.class);
		if (cf == null) return false;
		
		Class<?> autofixClass = cf.value();
		if (autofixClass == null) return false;
		
		String autofixClassName = autofixClass.getCanonicalName();
		// A check counts as fixable only if its autofix class has a canonical name; anonymous and
		// local classes do not.
		return !(autofixClassName == null || autofixClassName.isEmpty());
	}
	
	
	public List<OVMComplianceCheck> getAutofixChecks(OVMProject ovmProject) {
		if (ovmProject == null) {
			return new ArrayList<>(0);
		}
		
		ArrayList<OVMComplianceCheck> checks = ovmProject.getChecks();
		if (checks == null || checks.isEmpty()) {
			return new ArrayList<>(0);
		}
		
		ArrayList<OVMComplianceCheck> result = new ArrayList<>();
		for (OVMComplianceCheck check : checks) {
			if (hasAutofix(check)) {
				result.add(check);
			}
		}
		
		return result;
	}
	
	
	public void addWaiver(VerissimoAutofix autofix, VerissimoAutofixError error,
			OVMComplianceCheckHit hit, IFile file, IDocument document,
			Map<OVMComplianceCheckHit, List<EditParameters>> waiverEdits)
			throws BadLocationException, BadPartitioningException
	{
		// FOR WHOLE LINE FIX, the end of the line will be inserted at position of line end 
		int insertOffset = document.getLineOffset(hit.getLine()-1) + document.getLineLength(hit.getLine()-1);
		
		// Every line except the last ends in a separator. Stepping back one keeps the waiver on
		// the same line, which assumes a single-character separator.
		if(hit.getLine()<document.getNumberOfLines()){
			// position will be set before the line separator if this is not the last line
			insertOffset--;
		}
		
		String lineKey = DVTDocumentUtils.getLineIndent(insertOffset, document);
		// An insert point inside a comment gets a start/end waiver pair instead of a trailing
		// one-line waiver.
		ITypedRegion region = ((IDocumentExtension3)document).getPartition("__vlog_partitioning", insertOffset, false);
		String waiverId = autofix.getCheck().getId() + "@" + LintUtils.getFileName(hit.getPath().path) + "-" + hit.getLine() + "\" DISABLE " + autofix.getCheck().getId();  
		
		if("__vlog_sl_comment".equals(region.getType()) || "__vlog_ml_comment".equals(region.getType())){
			// The start marker goes at the beginning of the hit line and the end marker right
			// after the comment region.
			InsertEditParameters param1 = new InsertEditParameters(autofix, document.getLineOffset(hit.getLine() - 1),
					"// @DVT_LINTER_WAIVER_START \"" + waiverId, lineKey, "\n");
			// insert waiver end after comment where failure occurred
			InsertEditParameters param2 = new InsertEditParameters(autofix, region.getOffset() + region.getLength(), "// @DVT_LINTER_WAIVER_END \"" + waiverId, lineKey, "\n");
	
			registerEdits(autofix, hit, file, Arrays.asList(param1, param2));
			if(waiverEdits != null) {
				// putIfAbsent keeps the first edits recorded for a hit. This branch keys on hit,
				// while the other branch keys on error.getHit() and needs a non-null error.
				waiverEdits.putIfAbsent(hit, Arrays.asList(param1, param2));
			}
		} else {
			InsertEditParameters param = new InsertEditParameters(autofix, insertOffset, "// @DVT_LINTER_WAIVER \"" + waiverId, " ", "");
			registerEdits(autofix, hit, file, Arrays.asList(param));
			if (waiverEdits != null && error != null) {
				waiverEdits.putIfAbsent(error.getHit(), Arrays.asList(param));
			}
		}
	}
	


	public EditParameters createInsertEdit(VerissimoAutofix autofix, OVMComplianceCheckHit hit, IDocument document, String string) {
		InsertEditParameters param = null;
		// On a bad line the failure is logged and null is returned.
		try {
			int insertOffset = document.getLineOffset(hit.getLine() - 1);
			String lineKey = DVTDocumentUtils.getLineIndent(insertOffset, document);
			param = new InsertEditParameters(autofix, insertOffset, string, lineKey, "\n");
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return param;
	}
	
	
	/**
	 * Registers a list of edits for a specific hit and file.
	 * 
	 * It's useful to refactor the code that adds edits to the autofix
	 * by using this method - otherwise it is standard boilerplate code
	 * to write the Map-within-Map structure of the autofix edits
	 * object by ourselves.
	 * 
	 * @param autofix   the autofix the edits are associated with
	 * @param hit       the hit the edits are associated with
	 * @param file      the file the edits are associated with
	 * @param newEdits  the edits to register
	 */
	public void registerEdits(VerissimoAutofix autofix,
			OVMComplianceCheckHit hit, IFile file, List<EditParameters> newEdits) {
		if (hit == null || file == null || newEdits == null)
			return;
		
		// Builds the nested hit-to-file-to-edits maps on demand and appends, so repeated calls add
		// to earlier edits rather than replacing them.
		autofix.getEdits().putIfAbsent(hit, new HashMap<>());
		autofix.getEdits().get(hit).putIfAbsent(file, new ArrayList<>());
		autofix.getEdits().get(hit).get(file).addAll(newEdits);
	}
	
}
