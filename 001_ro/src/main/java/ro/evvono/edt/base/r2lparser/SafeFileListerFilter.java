package ro.evvono.edt.base.r2lparser;

import java.io.File;
import java.io.FileFilter;

import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Filters a directory listing while collecting results into the lister, aborting the listing by
 * throwing once the file budget or time limit is spent.
 */
class SafeFileListerFilter implements FileFilter {

	final R2LProposalManager.SafeFileLister lister;
	private final long startTime;

	SafeFileListerFilter(R2LProposalManager.SafeFileLister lister, long startTime) {
		this.lister = lister;
		this.startTime = startTime;
	}

	@Override
	public boolean accept(File file) {
		//max number
		if (lister.maxNofFilesToReturn == 0) {
			// The marker entry tells callers the result was cut short by the file count limit.
			lister.listResult.add(R2LProposalManager.DUMMY_NUMBER_FILE);
			throw new RuntimeException();
		}
		// time
		if (System.currentTimeMillis() - startTime > lister.timeToLiveMillis) {
			// The marker entry tells callers the result was cut short by the time limit.
			lister.listResult.add(R2LProposalManager.DUMMY_TIMEOUT_FILE);
			throw new RuntimeException();
		}

		// files with an unaccepted extension are ignored, directories are kept
		if (!DVTFileUtils.getInstance().endsWithAnyExtension(lister.fileExtensions, file.getName()) && file.isFile()) {
			return false;
		}

		// Matching is a plain substring test, so an empty matchString accepts every name.
		if (!file.getName().contains(lister.matchString)) {
			return false;
		}

		//accept
		lister.maxNofFilesToReturn--;
		lister.listResult.add(file);
		return true;
	}
}
