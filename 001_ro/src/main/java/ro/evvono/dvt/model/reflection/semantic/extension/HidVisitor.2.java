package ro.evvono.dvt.model.reflection.semantic.extension;

import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTIdentityArrayList;

/**
 * Collects the Hids that carry any of the requested qualifiers. A null or empty qualifier array
 * makes visit return false and collects nothing.
 */
public class HidVisitor implements IHidVisitor <Hid> {
	protected List <Hid> objects;
	protected HidQualifier []qualifiers;
	protected long qualifiersMask;
	private ParserPath parserPath;

	private Set<ParserPath> changedFilePaths;
	
	@Override
	public void setHolder(IHidHolder holder) {

	}

	/**
	 * Null entries in the array are skipped when the mask is built. If every entry is null the
	 * mask stays 0, and visit then matches hasOccurrence(null) instead.
	 */
	public HidVisitor(HidQualifier []qualifiers) {
		this.qualifiers = qualifiers;
		this.qualifiersMask = 0;
		// Identity list, so equal but distinct Hids are each kept.
		objects = new DVTIdentityArrayList<Hid>();		
		if(qualifiers != null) {
			for(int i=0, limit = qualifiers.length; i < limit; i++) {
				HidQualifier occurrence = qualifiers[i];				
				if(occurrence!=null) {
					qualifiersMask |= occurrence.value(); 
				}
			}
		} else{
			return;
		}		
	}
	
	@Override
	public void setParserPath(ParserPath parserPath) {
		this.parserPath = parserPath;
	}
	
	public void changedFiles(Set<ParserPath> changedFiles) {
		changedFilePaths = changedFiles;
	}

	@Override
	public boolean visit(Hid hid) {
		if((qualifiers != null) && (qualifiers.length != 0)) {
			// filter out non modified sources
			if(changedFilePaths!=null && !changedFilePaths.contains(parserPath)) return true;
			
			// The mask > 0 test treats a mask with the sign bit set as no mask.
			if((qualifiersMask > 0 && hid.hasOccurrence(qualifiersMask)) || (qualifiersMask == 0 && hid.hasOccurrence(null))) {
				objects.add(hid);
			}
			return true;
		} else {
			return false;
		}
	}

	public List <Hid> getObjects() {
		return objects;
	}
	
	@Override
	public Class <Hid> getType() {
		return Hid.class;
	}
}
