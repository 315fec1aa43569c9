/*
 * Ties one Hid occurrence to the parser path, Hid and RfClass where it was found. Equality and
 * hashing use only the occurrence and the path, so two hits that differ only in Hid or RfClass
 * count as one in sets and maps.
 */
package ro.evvono.vlogdt.linter;

import java.util.Objects;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.vlogdt.model.reflection.RfClass;

public class HidHit {
	
	private ParserPath path;
	private Hid hid;
	private HidOccurrence occurrence;
	private RfClass rfClass;

	public HidHit(ParserPath path, Hid hid, HidOccurrence occ, RfClass rfClass) {
		this.path = path;
		this.hid = hid;
		this.occurrence = occ;
		this.rfClass = rfClass;
	}

	public ParserPath getPath() {
		return path;
	}

	/**
	 * Changing path or occurrence while the object sits in a hash-based collection changes its
	 * hash code, and lookups then miss it.
	 */
	public void setPath(ParserPath path) {
		this.path = path;
	}

	public Hid getHid() {
		return hid;
	}

	public void setHid(Hid hid) {
		this.hid = hid;
	}

	public HidOccurrence getOccurrence() {
		return occurrence;
	}

	public void setOccurrence(HidOccurrence occurrence) {
		this.occurrence = occurrence;
	}

	public RfClass getRfClass() {
		return rfClass;
	}

	public void setRfClass(RfClass rfClass) {
		this.rfClass = rfClass;
	}

	@Override
	public int hashCode() {
		return Objects.hash(occurrence, path);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes means an instance of a subclass never equals a plain HidHit.
		if (getClass() != obj.getClass())
			return false;
		HidHit other = (HidHit) obj;
		if (Objects.equals(occurrence, other.occurrence) && Objects.equals(path, other.path))
			return true;
		return false;
	}
	
}
