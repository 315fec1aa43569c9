/*
 * Holds one content-assist measurement row: the IdOperationTimePair fields plus a score and a
 * distance from offset. It provides header and line formatting, equality over all these fields,
 * and its own ordering. ContentAssistLogger fills the score with the proposal rank and the
 * distance with the cursor offset, and passes the measured elapsed time as the timestamp.
 */
package ro.evvono.dvt.exploratory.contentassist;

import java.util.regex.Pattern;

import ro.evvono.dvt.exploratory.IdOperationTimePair;

public class ContentAssistEntryPair extends IdOperationTimePair {

	/**
	 * Matches any single character, newlines included because of (?s), so masking turns each
	 * character into x.
	 */
	private static final Pattern ANY_CHAR_PATTERN = Pattern.compile("(?s).");

	public static String getHeader2() {
		return buildHeader2(", ");
	}

	/**
	 * The column names follow the order in which formatLine writes its values, and the header ends
	 * with the platform line separator.
	 */
	public static String buildHeader2(String delimiter) {
		return "Time" + delimiter + "Word" + delimiter + "File Name" + delimiter + "Line" + delimiter + "Column"
				+ delimiter + "Full Path" + delimiter + "Score" + delimiter + "Distance From Offset"
				+ System.lineSeparator();
	}

	private int score;
	private int distanceFromOffset;

	public ContentAssistEntryPair(long timestamp, String word, String fileName, int line, int column, String fullPath,
			int score, int distanceFromOffset) {
		super(timestamp, word, fileName, line, column, fullPath);
		this.score = score;
		this.distanceFromOffset = distanceFromOffset;
	}

	public int getScore() {
		return score;
	}

	public int getDistanceFromOffset() {
		return distanceFromOffset;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// Compares every base field exposed by the getters plus score and distance; a null path,
		// file name or word equals only another null.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ContentAssistEntryPair other = (ContentAssistEntryPair) obj;
		if (getColumn() != other.getColumn())
			return false;
		if (getFullPath() == null) {
			if (other.getFullPath() != null)
				return false;
		} else if (!getFullPath().equals(other.getFullPath()))
			return false;
		if (getLine() != other.getLine())
			return false;
		if (getFileName() == null) {
			if (other.getFileName() != null)
				return false;
		} else if (!getFileName().equals(other.getFileName()))
			return false;
		if ((getTimestamp() != other.getTimestamp()))
			return false;
		if (getWord() == null) {
			if (other.getWord() != null)
				return false;
		} else if (!getWord().equals(other.getWord()))
			return false;
		if (score != other.score)
			return false;
		if (distanceFromOffset != other.distanceFromOffset)
			return false;
		return true;
	}

	@Override
	public String formatLine(String separator, boolean masked) {
		// Example: the word "foo" masked becomes "xxx", which keeps its length while hiding the
		// text.
		return getTimestamp() + separator + (masked ? ANY_CHAR_PATTERN.matcher(getWord()).replaceAll("x") : getWord())
				+ separator + getFileName() + separator + getLine() + separator + getColumn() + separator + getFullPath()
				+ separator + score + separator + distanceFromOffset + System.lineSeparator();
	}

	@Override
	public int compareTime(IdOperationTimePair other) {
		if (this == other) {
			return 0;
		} else if (other instanceof ContentAssistEntryPair) {
			ContentAssistEntryPair otherItem = (ContentAssistEntryPair) other;
			// Example: with scores 5 and 2, the pair scoring 5 sorts first, and an unmatched rank
			// of -1 sorts after every match.
			int diffScore = Integer.compare(otherItem.score, score);
			if (diffScore != 0) {
				return diffScore;
			}

			int diffDistance = Integer.compare(otherItem.distanceFromOffset, distanceFromOffset);
			if (diffDistance != 0) {
				return diffDistance;
			}

			long diffTime = Long.compare(otherItem.getTimestamp(), getTimestamp());
			if (diffTime != 0) {
				// Long.compare yields only -1, 0 or 1, so the cast to int keeps the sign.
				return (int) diffTime;
			}

			return 0;
		} else {
			return super.compareTime(other);
		}
	}
}
