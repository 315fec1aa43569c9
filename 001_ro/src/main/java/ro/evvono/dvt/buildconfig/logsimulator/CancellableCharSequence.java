/*
 * Wraps a CharSequence so that each length, charAt and subSequence call first checks an Eclipse
 * progress monitor. Once the monitor is canceled, the call throws CharSequenceCancelledException,
 * which lets a regex Matcher scanning the wrapped text stop partway through.
 */
package ro.evvono.dvt.buildconfig.logsimulator;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Wrapper for a {@link CharSequence} that supports cancelation.
 */
public class CancellableCharSequence implements CharSequence {

	/**
	 * Unchecked, so it can pass through Matcher calls that declare no checked exceptions; callers
	 * catch it to stop the scan.
	 */
	public static class CharSequenceCancelledException extends RuntimeException {
		private static final long serialVersionUID = 1L;
	}

	private CharSequence sequence;
	private IProgressMonitor monitor;

	public CancellableCharSequence(CharSequence sequence, IProgressMonitor monitor) {
		this.sequence = sequence;
		this.monitor = monitor;
	}

	@Override
	public int length() {
		// A null monitor is handled like a canceled one, so every read throws when no monitor was
		// given.
		if (monitor == null || monitor.isCanceled()) {
			throw new CharSequenceCancelledException();
		} else
			return sequence == null ? -1 : sequence.length();
	}

	@Override
	public char charAt(int index) {
		if (monitor == null || monitor.isCanceled()) {
			throw new CharSequenceCancelledException();
		} else
			return sequence == null ? 0 : sequence.charAt(index);
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		if (monitor == null || monitor.isCanceled()) {
			throw new CharSequenceCancelledException();
		}
		// The returned subsequence is not wrapped, so reads from it no longer check the monitor.
		return sequence == null ? null : sequence.subSequence(start, end);
	}

	
	private CharSequence seq;

}
