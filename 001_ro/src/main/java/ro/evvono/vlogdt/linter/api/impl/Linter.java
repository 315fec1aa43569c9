package ro.evvono.vlogdt.linter.api.impl;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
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
 * <p>
 * The class that will be exposed to the users of the Linter API. This class will store details on the used rule.
 * </p>
 */
public class Linter implements ILinter {

	/**
	 * Stores the callback object used for passing and failing hits or pushing console output.
	 */
	private final CustomRuleWrapper wrapper;

	/**
	 * Stores the API Factory used to generate wrappers.
	 */
	private final APIFactory factory;

	/**
	 * This is the standard Constructor (which must be used).
	 * 
	 * @param wrapper
	 *            a {@link CustomRuleWrapper} instance
	 */
	public Linter(final CustomRuleWrapper wrapper) {
		super();
		this.wrapper = wrapper;
		// The factory is captured once at construction, so the wrapper's project must be set
		// before a Linter is created.
		factory = this.wrapper.onElement().getApiFactory();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public void passHit(final String path, final int line, final String hitMessage) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void failHit(final String path, final int line, final String hitMessage) {
		// Path-based hits carry no reparse info and a null status, so the wrapper decides how they
		// are displayed.
		wrapper.addHitAtPath(path, line, hitMessage, null, null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public void passHit(final IElement violationLocation, final String hitMessage) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void failHit(final IElement violationLocation, final String hitMessage) {
		reportHit(violationLocation, hitMessage, CheckStatus.ERROR);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void infoHit(final IElement violationLocation, final String hitMessage) {
		reportHit(violationLocation, hitMessage, CheckStatus.INFO);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, String> getProperties() {
		return wrapper.getRulesetValues();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IModel getModel() {
		return factory.getModel();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void print(final String text) {
		final OVMProject project = wrapper.onElement();
		if ( project == null ) {
			return;
		}

		DVTBuildConsoleRegistry.getConsole(project.getProject()).println(wrapper.getId() + ": " + text);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String printToFile(final String path, final String content) throws IllegalArgumentException, FileNotFoundException {
		BufferedWriter writer = null;
		// initialize to a space
		String writtenPath = " "; //$NON-NLS-1$
		try {
			// resolve the path
			final File file = resolveOutputFile(path);
			// create parent folder if needed
			final File parentFile = file.getParentFile();
			if ( parentFile != null && !parentFile.exists() ) {
				parentFile.mkdirs();
			}
			// create writer and write
			writer = new BufferedWriter(new FileWriter(file));
			writer.write(content);
			// The writer is closed here so that a flush failure surfaces as an IOException before
			// the path is recorded; the close in finally then repeats it.
			writer.close();
			writtenPath = file.getAbsolutePath();
		} catch ( FileNotFoundException e ) {
			// get message from exception
			throw new FileNotFoundException("File '" + e.getMessage() + "' is read-only!"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch ( IOException e ) {
			// we should not get this
			DVTLogger.INSTANCE.logError(e.getMessage());
		} finally {
			DVTUtilsCommon.INSTANCE.closeClosable(writer);
		}

		return writtenPath;
	}

	/**
	 * Resolves a file from a given path.
	 * 
	 * @param path
	 *            path where to write output
	 * @return the resolved {@link File}
	 * @throws IllegalArgumentException
	 *             if the {@code path} is invalid (as, for example, the path is a directory)
	 * 
	 */
	private File resolveOutputFile(final String path) throws IllegalArgumentException {
		// Environment variables in the path are expanded; unknown variables are left as written.
		final String writePath = DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(path, DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED, (final String variable) -> System.getenv(variable));

		// get the file that will be used
		File resultFile = new File(writePath);
		// check if the writePath is a folder
		if ( resultFile.isDirectory() ) {
			// Rejected before resolution, so a relative path naming a directory is checked against
			// the working directory, not the project.
			throw new IllegalArgumentException("Specified path is a directory!"); //$NON-NLS-1$
		}
		// check if we have an absolute path
		if ( resultFile.isAbsolute() ) {
			// return this file as it is absolute
			return resultFile;
		}

		// resolve the relative path relative to the project path
		return new File(resolveRelativePath(writePath));
	}

	/**
	 * Resolves the relative path and creates the missing directories, if necessary.
	 * 
	 * @param relativePath
	 *            a relative path
	 * @return the absolute path
	 */
	private String resolveRelativePath(String relativePath) {
		// get destination
		String projectBaseDir = "."; //$NON-NLS-1$
		// obtain the project
		final IProject project = wrapper.onElement().getProject();
		if ( project != null ) {
			// get project location as base dir
			projectBaseDir = project.getLocation().toOSString();
		}
		// create base dir
		final File baseDir = new File(projectBaseDir);
		if ( !baseDir.exists() ) {
			// Creates only the base directory; the file's own parent folders are created by
			// printToFile.
			baseDir.mkdirs();
		}
		// return absolute path
		return projectBaseDir + File.separator + relativePath;
	}

	/**
	 * Creates a hit model object and passes the data to the check.
	 * 
	 * @param violationLocation
	 *            location hit
	 * @param message
	 *            fail message
	 * @param status
	 *            hit status
	 */
	private void reportHit(final Object violationLocation, final String message, CheckStatus status) {
		// obtain the reparse info
		ReparseInfo reparseInfo = null;
		if ( violationLocation instanceof NamedElementWrapper ) {
			// obtain the element
			final RfNamedElement element = ((NamedElementWrapper) violationLocation).getElement();
			if ( element != null && element.getDeclaration() != null ) {
				// obtain the reparse info
				reparseInfo = element.getDeclaration().getReparseInfo();
			}
		}
		// check if we have a method call
		if ( violationLocation instanceof MethodCallWrapper ) {
			// get the method call
			final IHidObject hid = ((MethodCallWrapper) violationLocation).getCall().methodHidObject;
			if ( hid != null && hid instanceof RfHid ) {
				// use it to get the reparse info
				reparseInfo = (ReparseInfo) ((RfHid) hid).getReparseInfo();
			}
		}

		// obtain the path and line of a source element
		String path = "none"; //$NON-NLS-1$
		int line = 0;
		// Locations that are not source elements, or have no file, are reported at path "none" and
		// line 0.
		if ( violationLocation != null && violationLocation instanceof ISourceElement ) {
			final ISourceFile file = ((ISourceElement) violationLocation).getFile();
			if ( file != null ) {
				// get the path to the file
				path = file.getPath();
				// get the line
				line = ((ISourceElement) violationLocation).getStartLine();
			}
		}
		wrapper.addHitAtPath(path, line, message, reparseInfo, status);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void runPredefinedRule(final String ruleID, final Map<String, String> parameters) throws CustomRuleException {
		// create the rule from the ruleID.
		final OVMComplianceCheck createdCheck = RuleFactory.INSTANCE.createRule(ruleID, wrapper.onElement(), wrapper.getCategory());
		// A check for an unknown ID may still have been added to the category, so it is removed
		// before throwing; a null check is passed to removeCheck as is.
		if ( createdCheck == null || createdCheck instanceof NonExistentIdErrorCheck ) {
			// The ruleID was pointing to a wrong or obsolete rule implementation. remove it and return an error.
			wrapper.getCategory().removeCheck(createdCheck);
			throw new InternalRuleIdException(ruleID);
		}
		// check if we have parameters
		if ( parameters != null ) {
			// Each key must name a parameter field of the check; the first unknown key aborts the
			// run and the check is removed.
			for ( final Map.Entry<String, String> entry : parameters.entrySet() ) {
				// the parameter was not found. Remove the check and report the error
				if ( !createdCheck.hasParameterField(entry.getKey()) ) {
					// it's invalid. Remove the rule and report an error
					wrapper.getCategory().removeCheck(createdCheck);
					throw new InternalRuleParameterException("Invalid key for parameter: " + entry.getKey(), ruleID); //$NON-NLS-1$
				}
				// it's valid, set the new value
				createdCheck.setRulesetValue(entry.getKey(), entry.getValue());
			}
		}
		// validate and check for configuration error
		createdCheck.validateParameters();
		if ( createdCheck.hasConfigError() ) {
			// Invalid and missing parameter messages are joined one per line into a single
			// exception.
			final StringBuilder error = new StringBuilder();
			List<String> invalid = createdCheck.getInvalidParameterErrors();
			if ( invalid != null ) {
				for ( final String string : invalid ) {
					error.append(string).append("\n"); //$NON-NLS-1$
				}
			}
			invalid = createdCheck.getMissingParameterErrors();
			if ( invalid != null ) {
				for ( final String string : invalid ) {
					error.append(string).append("\n"); //$NON-NLS-1$
				}
			}
			wrapper.getCategory().removeCheck(createdCheck);
			throw new InternalRuleParameterException(error.toString(), ruleID);
		}

		createdCheck.run();

		// copy the hits to the check and highlight them
		for ( final OVMComplianceCheckHit hit : createdCheck.getAllHits(false) ) {
			// Hits are moved to the wrapper and take its status, so the predefined rule's own
			// severity is overridden.
			hit.setCheck(wrapper);
			wrapper.addHit(hit, wrapper.getStatus());
		}
		// The temporary check is always removed on success, so the category lists only the custom
		// rule.
		wrapper.getCategory().removeCheck(createdCheck);
	}
}
