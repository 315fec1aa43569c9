/*
 * Pairs a parser path with a count and a total, and derives the count's share of that total when
 * the total is positive; equality and hashing consider only path and count.
 */
package ro.evvono.dvt.builders;

import ro.evvono.dvt.model.reflection.ParserPath;

public class TopStatsFileInfo {

	private ParserPath path;
	private int count;
	private long total;
	/**
	 * Stays -1 when total is zero or negative, marking that no ratio was computed.
	 */
	private float ratio = -1;

	public TopStatsFileInfo(ParserPath path, int count, long total){
		this.path = path;
		this.count = count;
		this.total = total;

		if(total>0) {
			// The float cast avoids integer division: count 3, total 12 gives 0.25.
			this.ratio = (float)count / total;
		}
	}

	public ParserPath getPath() {
		return path;
	}

	public int getCount() {
		return count;
	}

	public long getTotal() {
		return total;
	}

	public float getRatio() {
		return ratio;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + count;
		result = prime * result + ((path == null) ? 0 : path.hashCode());
		return result;
	}

	/**
	 * Ignores total and ratio, consistent with hashCode.
	 */
	@Override
	public boolean equals(Object obj) {
		if(this == obj)
			return true;
		if(obj == null)
			return false;
		if(getClass() != obj.getClass())
			return false;
		TopStatsFileInfo other = (TopStatsFileInfo) obj;
		if(count != other.count)
			return false;
		if(path == null) {
			if(other.path != null)
				return false;
		} else if(!path.equals(other.path))
			return false;
		return true;
	}
}
