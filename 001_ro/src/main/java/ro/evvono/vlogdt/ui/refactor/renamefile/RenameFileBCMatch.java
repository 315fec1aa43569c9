/*
 * Shared base for matches found inside build configuration files. It holds the parsed property and
 * its invocation, and works out how the renamed file should be written on that build configuration
 * line. computeBCNewName first forms the new full path by keeping the directory of the property
 * value and swapping in the new last segment. It keeps that path absolute if the token was
 * absolute; otherwise it makes the path relative to the first candidate root that prefixes the
 * original path. Subclasses call it from getChange.
 */
package ro.evvono.vlogdt.ui.refactor.renamefile;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ltk.core.refactoring.GroupCategory;

import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.BuildConfigToken;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.Invocation;

public abstract class RenameFileBCMatch extends RenameFileMatch {

	protected static final String INSIDE_BUILD_CONFIG = "Build Configuration";
	protected static final GroupCategory INSIDE_BUILD_CONFIG_MATCH = new GroupCategory(
			"ro.evvono.dvt.ui.refactor.INSIDE_BUILD_CONFIG_MATCH", INSIDE_BUILD_CONFIG, INSIDE_BUILD_CONFIG);

	protected BuildConfigProperty property;
	protected Invocation invocation;

	public RenameFileBCMatch(IFile includingFile, IRegion region, BuildConfigProperty property,
			Invocation invocation) {
		super(includingFile, region);
		this.property = property;
		this.invocation = invocation;
	}

	/**
	 * Returns null when the new name has no last segment; when no root matches, it falls back to
	 * the full new path.
	 */
	protected String computeBCNewName(String projectRelativeNewName) {
		IPath absoluteNewPath = computeBCAbsoluteNewPath(projectRelativeNewName);
		if (absoluteNewPath == null) {
			return null;
		}
		if (Path.fromOSString(getToken().getText()).isAbsolute()) {
			return absoluteNewPath.toOSString();
		} else {
			// Do the BC paths consideration
			List<IPath> relativePaths = new ArrayList<>();
			// Root order sets priority: first the including file's directory (only when
			// fToolCompat is in IUS_TOOLS), then fCompilationRootConsideringMinusF, then
			// fCompilationRoot.
			if (IBuildConfigParserConstants.IUS_TOOLS.contains(invocation.getState().fToolCompat)) {
				IPath fileLocation = getElement().getLocation();
				if (fileLocation != null) {
					relativePaths.add(fileLocation.removeLastSegments(1));
				}
			}
			String minusFCompilationRoot = invocation.getState().fCompilationRootConsideringMinusF;
			if (minusFCompilationRoot != null) {
				relativePaths.add(Path.fromOSString(minusFCompilationRoot));
			}
			String compilationRoot = invocation.getState().fCompilationRoot;
			if (compilationRoot != null) {
				relativePaths.add(Path.fromOSString(compilationRoot));
			}

			// The new name will be the path relative to the first prefix match
			IPath originalPath = getOriginalFilePath();
			// Example: original path /p/rtl/old.v, root /p and new last segment new.v give
			// rtl/new.v.
			for (IPath relativePath : relativePaths) {
				if (relativePath.isPrefixOf(originalPath)) {
					return absoluteNewPath.makeRelativeTo(relativePath).toOSString();
				}
			}
			return absoluteNewPath.toOSString();
		}
	}

	/**
	 * Keeps the original file's directory, so only the name changes; e.g. value /p/rtl/old.v and
	 * new name x/y/new.v give /p/rtl/new.v.
	 */
	private IPath computeBCAbsoluteNewPath(String projectRelativeNewName) {
		// Compute the full path for the new file
		String lastSegment = Path.fromOSString(projectRelativeNewName).lastSegment();
		if (lastSegment == null) {
			return null;
		}
		return getOriginalFilePath().removeLastSegments(1).append(lastSegment);
	}

	private IPath getOriginalFilePath() {
		// BC line
		return Path.fromOSString(property.getValue());
	}

	/**
	 * Reads the token the property keeps under ATTRIBUTE_TOKEN; callers use its text to tell
	 * absolute from relative paths and to test wildcard patterns.
	 */
	protected BuildConfigToken getToken() {
		return ((BuildConfigToken) property.getAttribute("ATTRIBUTE_TOKEN"));
	}

}
