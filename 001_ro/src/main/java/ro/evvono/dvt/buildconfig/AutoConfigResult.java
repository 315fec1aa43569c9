package ro.evvono.dvt.buildconfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.LanguageKind;

/**
 * This class represents the result of an Auto-config operation in the plugin.
 *
 */
public class AutoConfigResult {

	/**
	 * A few banners, across the file, to signal where the {@link LanguageKind}
	 * autoConf results start
	 */
	private static final String BANNER_BAR = "################";

	/**
	 * A comment header that gets printed for results that timed out.
	 */
	public static final String TIMEOUT_NOTICE = "# Auto-Config timed out, the results below may be incomplete!";

	/**
	 * Class representing the possible results of an Auto-config operation.
	 */
	public enum Status {
		/**
		 * Declaration order matters: merge keeps the highest status by ordinal, so TIMEOUT
		 * outranks CANCELED, which outranks ERROR, then OK, then EMPTY.
		 */
		EMPTY, OK, ERROR, CANCELED, TIMEOUT;
	}

	/**
	 * Class enumerating the possible algorithms of an Auto-config operation.
	 */
	public enum AlgorithmKind {
		UNKNOWN, ALTERA, XILINX;
	}

	/**
	 * A generic result indicating a canceled operation.
	 */
	public final static AutoConfigResult CANCELED_RESULT = new AutoConfigResult(Status.CANCELED);

	/**
	 * A generic result indicating that no files were found, or no directives
	 * could be obtained.
	 */
	public final static AutoConfigResult EMPTY_RESULT = new AutoConfigResult(Status.EMPTY);

	/**
	 * The generated build config content
	 */
	private StringBuilder output = new StringBuilder();
	/**
	 * The current status of the config operation
	 */
	private Status status = Status.EMPTY;
	/**
	 * A list of messages.
	 */
	private List<String> messages = new ArrayList<>();

	/**
	 * The language if the result is associated to a language.
	 */
	private LanguageKind language = LanguageKind.UNKNOWN;

	/**
	 * The algorithm type
	 */
	private AlgorithmKind algorithm = AlgorithmKind.UNKNOWN;

	/**
	 * @param status_
	 *            - Sets the status of this parsing
	 */
	public AutoConfigResult(final Status status_) {
		super();
		this.status = status_;
	}

	/**
	 * This constructor sets also the language kind of the result.
	 *
	 * @param status_
	 *            The new status of the object
	 * @param languageKind
	 *            The language kind represented by the results
	 */
	public AutoConfigResult(final Status status_, final LanguageKind languageKind) {
		this.status = status_;
		this.language = languageKind;
	}

	/**
	 * This constructor sets also the algorithm kind of the result.
	 *
	 * @param status_
	 *            The new status of the object
	 * @param algoKind
	 *            The algorithm kind represented by the results
	 */
	public AutoConfigResult(final Status status_, final AlgorithmKind algoKind) {
		this.status = status_;
		this.algorithm = algoKind;
	}

	/**
	 * @return the output
	 */
	public StringBuilder getOutput() {
		return this.output;
	}

	/**
	 * @param output
	 *            the output to set
	 */
	public void setOutput(final StringBuilder output) {
		this.output = output;
	}

	/**
	 * @return the status
	 */
	public Status getStatus() {
		return this.status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(final Status status) {
		this.status = status;
	}

	/**
	 * @return the messages
	 */
	public List<String> getMessages() {
		return this.messages;
	}

	/**
	 * @param message
	 *            the message to add
	 */
	public AutoConfigResult addMessage(final String message) {
		this.messages.add(message);
		return this;
	}

	/**
	 * Merges another result into this one.
	 *
	 * @param some
	 *            - Another AutoConfigResult
	 * @return this AutoConfigResult, after merging
	 */
	public AutoConfigResult merge(final AutoConfigResult some) {
		// do some banner printing for the autoconf results
		if (some.getStatus() == Status.OK) {
			if (some.language != LanguageKind.UNKNOWN) {
				final String banner = BANNER_BAR + " " + some.language.DISPLAY_NAME + " Auto-config Directives " + BANNER_BAR;
				this.append(banner).append(IBuildConfigParserConstants.lineSeparator);
			} else if (some.algorithm != AlgorithmKind.UNKNOWN) {
				final String banner = BANNER_BAR + " " + some.algorithm + " Auto-config Directives " + BANNER_BAR;
				this.append(banner).append(IBuildConfigParserConstants.lineSeparator);
			}
		}
		// inject a comment
		if (some.getStatus() == Status.TIMEOUT) {
			if (some.language != LanguageKind.UNKNOWN) {
				final String banner = BANNER_BAR + " " + some.language.DISPLAY_NAME + " Auto-config Directives " + BANNER_BAR;
				this.append(banner).append(IBuildConfigParserConstants.lineSeparator)
						.append(TIMEOUT_NOTICE).append(IBuildConfigParserConstants.lineSeparator);
			} else if (some.algorithm != AlgorithmKind.UNKNOWN) {
				final String banner = BANNER_BAR + " " + some.algorithm + " Auto-config Directives " + BANNER_BAR;
				this.append(banner).append(IBuildConfigParserConstants.lineSeparator)
						.append(TIMEOUT_NOTICE).append(IBuildConfigParserConstants.lineSeparator);
			}
		}
		// An EMPTY result adds only a "No files found" banner, and its output is dropped.
		if (some.getStatus() != Status.EMPTY) {
			this.output = this.output.append(some.output);
		} else {
			this.append(BANNER_BAR + " No files found. " + BANNER_BAR).append(IBuildConfigParserConstants.lineSeparator);
		}
		// The merged status becomes the more severe of the two, e.g. OK merged with TIMEOUT yields
		// TIMEOUT.
		this.status = Collections.max(Arrays.asList(this.status, some.status));
		this.messages.addAll(some.messages);
		return this;
	}

	public AutoConfigResult append(final CharSequence str) {
		this.output.append(str);
		return this;
	}

	@Override
	public String toString() {
		// Shows at most the first ten characters of the output, and fewer when the output is
		// shorter.
		return "[" + this.status + "] " + this.output.substring(0, Math.min(10, this.output.length()));
	}

	/**
	 * Returns the language that corresponds to the result.
	 *
	 * @return the language
	 */
	public LanguageKind getLanguage() {
		return this.language;
	}

	/**
	 * @param language
	 *            the language to set
	 */
	public void setLanguage(final LanguageKind language) {
		this.language = language;
	}

	/**
	 * @return the algorithm
	 */
	public AlgorithmKind getAlgorithm() {
		return this.algorithm;
	}

	/**
	 * @param algorithm
	 *            the algorithm to set
	 */
	public void setAlgorithm(final AlgorithmKind algorithm) {
		this.algorithm = algorithm;
	}
}
