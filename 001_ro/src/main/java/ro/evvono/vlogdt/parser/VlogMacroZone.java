/*
 * Models a link in a backward chain of macro zones joined through fPrevZone, each holding macro
 * definitions in a map that is created lazily and an optional included file. getIndex caches a
 * zone's distance from the head of the chain in fIndex, where -1 means not yet computed;
 * setPrevZone, deepClean and clearAllPreviousIndices reset it. getInvocNumber and getParserPath
 * also walk backwards through fPrevZone. Because the map is transient, writeObject and readObject
 * serialize its values by hand as a count followed by the objects.
 */
package ro.evvono.vlogdt.parser;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.precompiled.PrecompiledAutoDebugUtils;
import ro.evvono.dvt.utils.DVTLinkedHashMap;

public class VlogMacroZone implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private transient DVTLinkedHashMap<String, VlogMacroInfo> macroInfoMap;
	private VlogFileInstance fIncludedFile;
	private VlogMacroZone fPrevZone;
	private volatile int fIndex;

	public VlogMacroZone(VlogMacroZone prevZone) {
		fPrevZone = prevZone;
		fIndex = -1;
	}

	public void setPrevZone(VlogMacroZone prevZone) {
		fPrevZone = prevZone;
		fIndex = -1;
	}

	public VlogMacroZone getPrevZone() {
		return fPrevZone;
	}

	public void setIncludedFile(VlogFileInstance includedFile) {
		this.fIncludedFile = includedFile;
	}

	public VlogFileInstance getIncludedFile() {
		return fIncludedFile;
	}

	public VlogMacroInfo getMacroInfo(String macroName) {
		if(macroInfoMap == null) {
			return null;
		}
		return macroInfoMap.get(macroName);
	}

	public void putMacroInfo(String macroName, VlogMacroInfo info) {
		if(macroInfoMap == null) {
			macroInfoMap = new DVTLinkedHashMap<String, VlogMacroInfo>();
		}
		macroInfoMap.put(macroName, info);
	}

	public void putAllMacroInfo(Collection<VlogMacroInfo> macroInfos) {
		if(macroInfoMap == null) {
			macroInfoMap = new DVTLinkedHashMap<String, VlogMacroInfo>();
		}
		for (VlogMacroInfo macroInfo : macroInfos) {
			// Values are stored under a null key, the same way readObject rebuilds the map.
			macroInfoMap.put(null, macroInfo);
		}
	}

	public Collection<VlogMacroInfo> getMacroInfos() {
		if(macroInfoMap == null) {
			return Collections.<VlogMacroInfo> emptyList();
		}
		return macroInfoMap.values();
	}

	public void clear() {
		if(macroInfoMap != null) {
			macroInfoMap.clear();
		}
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		PrecompiledAutoDebugUtils.INSTANCE.objectWritten(this);
		// The count goes first so readObject knows how many objects follow; a missing map is
		// written as zero, and readObject then leaves the map null.
		out.writeInt(macroInfoMap == null ? 0 : macroInfoMap.size());
		if(macroInfoMap == null) {
			return;
		}
		for (VlogMacroInfo macroInfo : macroInfoMap.values()) {
			out.writeObject(macroInfo);
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		final int count = in.readInt();
		if(count == 0) {
			return;
		}
		this.macroInfoMap = new DVTLinkedHashMap<String, VlogMacroInfo>();
		for (int i = 0; i < count; i++) {
			VlogMacroInfo macroInfo = (VlogMacroInfo)in.readObject();
			macroInfoMap.put(null, macroInfo);
		}
	}
	
	public void deepClean() {
		if(macroInfoMap != null) {
			macroInfoMap.deepClean();
		}
		macroInfoMap = null;
		
		// The field is cleared before the included file's deepClean runs, so any call that reaches
		// this zone again during that cleanup sees no included file.
		if(fIncludedFile != null) {
			VlogFileInstance tempIncludedFile = fIncludedFile;
			fIncludedFile = null;
			tempIncludedFile.deepClean();
		}
		fPrevZone = null;
		fIndex = -1;
	}
	
	public int getIndex() {
		return computeIndex(this);
	}

	/**
	 * Static synchronized, so one class-wide lock serializes index computation for every zone. For
	 * a chain C→B→A where A has no previous zone, computing C sets C to 0, steps to B (1), then to
	 * A (2) and stops at A. If B already cached 1, C becomes 1+1=2 at once.
	 */
	private synchronized static int computeIndex(VlogMacroZone start) {
		if(start.fIndex > -1) {
			return start.fIndex;
		}
		
		// Setting start to 0 first means the check for a cached value greater than zero skips
		// start itself; the visited set ends the walk if the chain loops back.
		start.fIndex = 0;
		VlogMacroZone zone = start;
		Set<VlogMacroZone> visited = Collections.newSetFromMap(new IdentityHashMap<VlogMacroZone, Boolean>());
		while (zone != null && zone.fPrevZone != null) {
			if(visited.contains(zone)) {
				break;
			}
			visited.add(zone);
			if(zone.fIndex > 0) {
				start.fIndex += zone.fIndex;
				break;
			}
			zone = zone.fPrevZone;
			start.fIndex ++;
		}
		return start.fIndex;
	}

	/**
	 * Returns the invocation number of the nearest zone, this one included, that has an included
	 * file, or -1 if no zone in the chain has one.
	 */
	public int getInvocNumber() {
		VlogMacroZone zone = this;
		while (zone != null) {
			if (zone.fIncludedFile != null) {
				return zone.fIncludedFile.getInvocNumber();
			}
			zone = zone.fPrevZone;
		}
		return -1;
	}

	private ParserPath includedParserPath() {
		VlogFileInstance includedFile = getIncludedFile();
		if (includedFile != null) {
			return includedFile.getParserPath();
		}
		return null;
	}
	
	private ParserPath resolveParserPath(boolean isInvoked) {
		VlogMacroZone zone = this;
		if(zone.getIncludedFile() != null) {
			VlogMacroZone prevZone = zone.getPrevZone();
			if (prevZone.getIncludedFile() == null) {
				return prevZone.resolveParserPath(true);
			} else {
				return prevZone.includedParserPath();	
			}
		}
		// Walking backwards, a zone without an included file raises the level and a zone with one
		// lowers it, and the walk stops once the level goes below zero. With isInvoked false, a
		// previous zone that has a file ends the walk at once. A zone without a file first needs
		// two more zones with files.
		int invocLevel = isInvoked?1:0;
		while (invocLevel >= 0) {
			zone=zone.getPrevZone();
			if(zone.getIncludedFile() == null){
				invocLevel++;
			} else {
				invocLevel--;
			}
		}
		return zone.getIncludedFile() == null ? null : zone.includedParserPath();
	}
	
	public ParserPath getParserPath() {
		return resolveParserPath(false);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	/**
	 * Identity equality, which is consistent with the inherited identity hash and with the
	 * IdentityHashMap in computeIndex.
	 */
	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		} else {
			return false;
		}
	}
	
	private void resetIndex() {
		fIndex = -1;
	}
	
	/**
	 * Resets this zone and every earlier zone, so the next getIndex on each of them walks the
	 * chain again.
	 */
	public void clearAllPreviousIndices() {
		VlogMacroZone zone = this;
		while (zone != null) {
			zone.resetIndex();
			zone = zone.fPrevZone;
		}
	}
	
}
