package ro.evvono.vlogdt.r2lparser;

import java.io.File;
import java.io.FileFilter;

import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * file filter used in proposal manager to collect the matching files and directories
 */
class R2LProposalFileFilter implements FileFilter {
	/**
	 * Shared lister whose counters and result list this filter updates during listing.
	 */
	final R2LProposalManager.SafeFileLister lister;
	private final long startTime;

	R2LProposalFileFilter(R2LProposalManager.SafeFileLister lister, long startTime) {
		this.lister = lister;
		this.startTime = startTime;
	}
	
	@Override
	public boolean accept(File file) {
		// the exceptions abort the listing once the file count or time limit is reached
		if (lister.remainingFiles == 0) {
			lister.results.add(R2LProposalManager.LIMIT_MARKER_FILE);
			throw new RuntimeException();
		}
		// Elapsed time is measured from startTime given by the caller, so the limit spans the
		// whole listing.
		if ((System.currentTimeMillis() - startTime) > lister.timeLimitMillis) {
			lister.results.add(R2LProposalManager.TIMEOUT_MARKER_FILE);
			throw new RuntimeException();
		}

		// collect folders and files matching one of the file extensions,
		// if their name contains the match string
		if (DVTFileUtils.getInstance().endsWithAnyExtension(lister.sourcePatterns,file.getName()) || ! file.isFile()) {
			// Names not containing matchString are skipped but still accepted; the filter returns
			// true either way and collects through the lister.
			if (! file.getName().contains(lister.nameFilter)) {
				return true;
			}
			// Each collected entry uses up one slot of the remaining count.
			lister.remainingFiles--;
			lister.results.add(file);
		}
		return true;
	}
}
