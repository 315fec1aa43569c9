package ro.evvono.dvt.buildconfig.logsimulator;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Utility class for regular expressions operations check to return instantly when user presses cancel
 *
 */
public class CancellableCharSequence implements CharSequence {
	
	/**
	 * Thrown from every accessor so a running regex match unwinds as soon as the monitor reports
	 * cancel; runSimulation catches it to set CANCELED or TIMEOUT.
	 */
	public static class CharSequenceCancelledException extends RuntimeException {
        private static final long serialVersionUID = 1L; 
    }
	
	private CharSequence seq;
	private IProgressMonitor monitor;
	
	public CancellableCharSequence(CharSequence sequence, IProgressMonitor monitor) {
		this.seq = sequence;
		this.monitor = monitor;
	}

	@Override
	public int length() {
		// A null monitor is treated the same as a cancelled one, so this wrapper always needs a
		// monitor.
		if (monitor != null && !monitor.isCanceled())
			return (seq == null) ? -1 : seq.length();
		else
			throw new CharSequenceCancelledException();
	}

	@Override
	public char charAt(int index) {
		if (monitor != null && !monitor.isCanceled())
			return (seq == null) ? 0 : seq.charAt(index);
		else
			throw new CharSequenceCancelledException();
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		if (monitor != null && !monitor.isCanceled())
			return (seq == null) ? null : seq.subSequence(start, end);
		else
			throw new CharSequenceCancelledException();
	}

}
