/*
 * Implements the linter API handed to a custom rule, sending every report through the
 * CustomRuleWrapper it was built with. Element hits are turned into a file path, start line and
 * ReparseInfo before reaching the wrapper's reportHit. printToFile expands environment variables
 * in the name and places relative names under the Eclipse project location. runPredefinedRule
 * builds a predefined check through RuleFactory, applies and validates the given parameters, runs
 * it and moves its hits onto the wrapper, removing the check from the wrapper's category before it
 * returns or throws its own exceptions.
 */
package ro.evvono.vlogdt.linter.api.impl;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.vlogdt.linter.CheckStatus;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.api.ILinter;
import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.linter.api.impl.model.MethodCallWrapper;
import ro.evvono.vlogdt.linter.api.impl.model.NamedElementWrapper;
import ro.evvono.vlogdt.linter.api.model.CustomRuleException;
import ro.evvono.vlogdt.linter.api.model.IElement;
import ro.evvono.vlogdt.linter.api.model.IModel;
import ro.evvono.vlogdt.linter.api.model.ISourceElement;
import ro.evvono.vlogdt.linter.api.model.ISourceFile;
import ro.evvono.vlogdt.linter.api.model.InternalRuleIdException;
import ro.evvono.vlogdt.linter.api.model.InternalRuleParameterException;
import ro.evvono.vlogdt.linter.ruleset.NonExistentIdErrorCheck;
import ro.evvono.vlogdt.linter.ruleset.RuleFactory;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.parser.ReparseInfo;

/**
 * API linter util helpers
 */
public class Linter implements ILinter {
	private final CustomRuleWrapper ruleWrapper;
	private final APIFactory apiFactory;

	/**
	 * API linter constructor
	 * 
	 * @param ruleWrapper the custom rule wrapper
	 */
	public Linter(CustomRuleWrapper ruleWrapper) {
		this.ruleWrapper = ruleWrapper;
		// The factory is read once here, so the wrapper's project must be set at construction;
		// getModel always answers from this factory.
		this.apiFactory = this.ruleWrapper.getProject().getApiFactory();
	}

	/**
	 * Deprecated and empty: passing hits are not recorded anywhere.
	 */
	@Override
	@Deprecated
	public void passHit(String rule, int line, String message) {
	}

	@Override
	public void failHit(String rule, int line, String message) {
		// Line-based hits carry no ReparseInfo and no status, so both are passed to reportHit as
		// null.
		ruleWrapper.reportHit(rule, line, message, null, null);
	}

	@Override
	@Deprecated
	public void passHit(IElement element, String message) {
	}

	@Override
	public void failHit(IElement element, String message) {
		reportElementHit(element, message, CheckStatus.ERROR);
	}

	@Override
	public void infoHit(IElement element, String message) {
		reportElementHit(element, message, CheckStatus.INFO);
	}

	@Override
	public Map<String, String> getProperties() {
		return ruleWrapper.getProperties();
	}

	@Override
	public IModel getModel() {
		return apiFactory.getModel();
	}

	@Override
	public void print(String message) {
		OVMProject pr = ruleWrapper.getProject();
		// Printing silently does nothing when the wrapper has no project.
		if (pr == null)
			return;
		pr.print(ruleWrapper.getRuleName(), message);
	}

	@Override
	public String printToFile(String fileName, String content) throws IllegalArgumentException, FileNotFoundException {
		// This placeholder is returned unchanged when writing fails with an IOException that is
		// only logged.
		String absolutePath = " ";
		BufferedWriter bw = null;

		try {
			File file = resolveFile(fileName);

			// If the file directory doesn't exist, create it
			File fileDir = file.getParentFile();
			if (fileDir != null && !fileDir.exists()) {
				fileDir.mkdirs();
			}

			bw = new BufferedWriter(new FileWriter(file));
			bw.write(content);
			// Closing here flushes the content before the absolute path is recorded; the finally
			// block covers the paths where writing failed.
			bw.close();

			absolutePath = file.getAbsolutePath();

		} catch (FileNotFoundException e) {
			// A FileNotFoundException reaches the caller with its message reported as a read-only
			// file, while any other IOException is logged and swallowed.
			throw new FileNotFoundException("File '" + e.getMessage() + "' is read-only!");
		} catch (IOException e1) {
			DVTLogger.INSTANCE.logError(e1.getMessage());
		} finally {
			DVTUtilsCommon.INSTANCE.closeClosable(bw);
		}
		return absolutePath;
	}

	/**
	 * Given a filename determine if it is absolute or relative to current project
	 * path, then return its corresponding File object.
	 * 
	 * @param fileName
	 * @return file object
	 * @throws IllegalArgumentException if the path represents a directory
	 */
	private File resolveFile(String fileName) throws IllegalArgumentException {
		// Variables without a value in the process environment stay in the name as written.
		fileName = DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(fileName, DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED, variable ->  System.getenv(variable));
		File file = new File(fileName);
		// The directory test runs on the expanded name before project resolution, so a relative
		// name is tested against the process working directory.
		if (file.isDirectory())
			throw new IllegalArgumentException("Specified path is a directory!");
		if (file.isAbsolute())
			return file;
		return new File(resolveProjectPath(fileName));
	}
	
	/**
	 * Return the absolute path of the current project along with the specified path. 
	 * 
	 * @param path
	 * @return updated absolute path
	 */
	private String resolveProjectPath(String path) {
		// Without an Eclipse project the path stays relative to the working directory; for a
		// project at /ws/p and path out/r.txt the result is /ws/p/out/r.txt.
		String fullPath = ".";
		IProject currProject = ruleWrapper.getProject().getEclipseProject();
		if (currProject != null)
			fullPath = currProject.getLocation().toOSString();
		File parentDir = new File(fullPath);
		if (!parentDir.exists())
			parentDir.mkdirs();

		return fullPath + File.separator + path;
	}

	private void reportElementHit(Object element, String message, CheckStatus status) {
		ReparseInfo reparseInfo = null;

		// RfNamedElement elements
		if (element instanceof NamedElementWrapper) {
			RfNamedElement elem = ((NamedElementWrapper) element).getElement();

			if (elem != null && elem.getDeclaration() != null)
				// Declaration objects
				reparseInfo = elem.getDeclaration().getReparseInfo();
		}

		// Method calls from wrapped RfNamedElements
		if (element instanceof MethodCallWrapper) {
			IHidObject methodHidObject = ((MethodCallWrapper) element).getCall().methodHidObject;
			if (methodHidObject != null && methodHidObject instanceof RfHid) {
				RfHid hid = (RfHid) methodHidObject;
				reparseInfo = (ReparseInfo) ((RfHid) hid).getReparseInfo();
			}
		}

		String path = "none";
		int line = 0;
		if (element != null && element instanceof ISourceElement) {
			ISourceFile file = ((ISourceElement) element).getFile();
			if (file != null) {
				path = file.getPath();
				line = ((ISourceElement) element).getStartLine();

			}
		}

		ruleWrapper.reportHit(path, line, message, reparseInfo, status);
	}


    /**
     * Call a predefined rule programmatically from within another rule
     * 
     * @param predefnedRuleId the ID of the rule to run
     * @param parameters corresponds to the parameters the rule requires.
     */
	@Override
	public void runPredefinedRule(String predefnedRuleId, Map<String, String> parameters) throws CustomRuleException {
		OVMComplianceCheck ovmComplianceCheck = RuleFactory.INSTANCE.createRule(predefnedRuleId, ruleWrapper.getProject(), ruleWrapper.getCategory());

		// RuleFactory may return null or a NonExistentIdErrorCheck for an unknown id; either way
		// the check is removed from the category before the id error is thrown.
		if ((ovmComplianceCheck == null) || (ovmComplianceCheck instanceof NonExistentIdErrorCheck)) {
			ruleWrapper.getCategory().removeCheck(ovmComplianceCheck);
			throw new InternalRuleIdException(predefnedRuleId);
		}

		if (parameters != null) {
			for (Map.Entry<String, String> entry : parameters.entrySet()) {
				// Keys are applied in map order and the first invalid key aborts, leaving earlier
				// keys already set on the discarded check.
				if (!ovmComplianceCheck.isValidParameter(entry.getKey())) {
					ruleWrapper.getCategory().removeCheck(ovmComplianceCheck);
					throw new InternalRuleParameterException(
							"Invalid key for parameter: " + entry.getKey(), predefnedRuleId);
				}
				ovmComplianceCheck.setParameter(entry.getKey(), entry.getValue());
			}
		}

		ovmComplianceCheck.validateParameters();

		// Only errors make the run fail, but warnings are appended to the same exception message
		// after the errors, one per line.
		if (ovmComplianceCheck.hasParameterErrors()) {
			// report the invalid parameters' errors
			StringBuilder sb = new StringBuilder();
			List<String> errors = ovmComplianceCheck.getParameterErrors();
			if (errors != null) {
				for (String error : errors) {
					sb.append(error).append("\n");
				}
			}
			List<String> warnings = ovmComplianceCheck.getParameterWarnings();
			if (warnings != null) {
				for (String warning : warnings) {
					sb.append(warning).append("\n");
				}
			}

			ruleWrapper.getCategory().removeCheck(ovmComplianceCheck);
			throw new InternalRuleParameterException(sb.toString(), predefnedRuleId);
		} else {
			ovmComplianceCheck.run();
			for (OVMComplianceCheckHit hit : ovmComplianceCheck.getHits()) {
				// Each hit is reassigned to the wrapper and added with its hit context, so results
				// appear under the calling custom rule rather than the predefined one.
				hit.setCheck(ruleWrapper);
				ruleWrapper.addHit(hit, ruleWrapper.getHitContext());
			}

			ruleWrapper.getCategory().removeCheck(ovmComplianceCheck);
		}
	}
}
