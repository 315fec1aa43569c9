/*
 * Filters files during a listing and collects each accepted file into the shared lister state,
 * counting down its remaining quota; once the quota is spent or the time limit passes, it records
 * a marker and throws to abort the walk.
 */
package ro.evvono.edt.base.r2lparser;

import java.io.File;
import java.io.FileFilter;

import ro.evvono.dvt.utils.DVTFileUtils;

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
		if (lister.remainingFiles == 0) {
			// The marker is stored before throwing so the caller can tell the walk stopped at the
			// file limit.
			lister.results.add(R2LProposalManager.LIMIT_MARKER);
			throw new RuntimeException();
		}
		// time
		if (System.currentTimeMillis() - startTime > lister.timeLimitMs) {
			lister.results.add(R2LProposalManager.TIMEOUT_MARKER);
			throw new RuntimeException();
		}

		// files with an unaccepted extension are ignored, directories are kept
		if (!DVTFileUtils.getInstance().endsWithAnyExtension(lister.filterPatterns, file.getName()) && file.isFile()) {
			return false;
		}

		// Directories skip the extension check but still need the name fragment.
		if (!file.getName().contains(lister.nameFragment)) {
			return false;
		}

		//accept
		lister.remainingFiles--;
		lister.results.add(file);
		return true;
	}
}
