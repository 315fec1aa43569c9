/*
 * Visits accesses in a reflection tree and, for the call of the given element that starts at the
 * region's offset with its first argument inside the region, records where the arguments of each
 * format string lie. For every format string with trailing values, the recorded region runs from
 * just after the format string's text to the closed boundary of its last trailing value, keyed by
 * that text. Regions build up in an insertion-ordered map read through getRegions; visit just
 * delegates to collectFormatRegions.
 */
package ro.evvono.vlogdt.ui.editor.contentassist;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.Region;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vlogdt.model.reflection.semantic.extension.FormatSpecifiersUtils;
import ro.evvono.vlogdt.model.reflection.semantic.extension.FormatStringInfo;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessVisitor;

/**
 * {@link RfHidAccessVisitor} for collecting, for each format string of a
 * System Task call (e.g. $fscanf()), the region covering its arguments.
 */
public class VlogSystemTaskAtOffsetVisitor extends RfHidAccessVisitor {
	/**
	 * The call's start must equal this region's offset and its first argument must lie inside it.
	 */
	private Region region;
	/**
	 * Format string text to argument region, in insertion order.
	 */
	private Map<String, Region> regions;
	/**
	 * Only calls whose parent hid refers to this element are used; its name is also passed to
	 * collectFormatInfos.
	 */
	private IRfNamedElement element;
	
	public VlogSystemTaskAtOffsetVisitor(Region region, IRfNamedElement element) {
		this.region = region;
		setRegions(new LinkedHashMap<String, Region>());
		this.element = element;
	}
	
	/**
	 * Returns true in every case except a matching call with no format information, where it
	 * returns false.
	 */
	public boolean collectFormatRegions(RfHidAccess hidAccess) {
		if(!(hidAccess instanceof RfHidAccessArgs))
		{
			return true;
		}
		
		RfHidAccessArgs access = (RfHidAccessArgs) hidAccess;
		HidOccurrence occ = access.getOccurrence();
		Hid parentHid = access.getParentHid();
		if(occ == null || parentHid == null)
		{
			return true;
		}
		
		// element is compared with equals, so it must not be null once a call with occurrence and
		// parent hid is visited.
		if(!this.element.equals(parentHid.getElement()))
		{
			return true;
		}
		
		List<IHidObject> allArgs = access.getArgumentValues();
		if(allArgs == null || allArgs.isEmpty()) {
			return true;
		}

		IHidObject firstArg = allArgs.get(0);
		if (firstArg == null) {
			return true;
		}
		
		if(MethodCallUtils.getVirtualOffset(firstArg) >= 0)
		{
			return true;
		}
		
		int prntStart = HidUtils.getStartOffset(parentHid.getOccurrence());
		int offset = MethodCallUtils.getOffset(firstArg);
		
		// Any other call of the element, not starting at the region offset or with its first
		// argument outside the region, is ignored.
		if(prntStart != this.region.getOffset() || 
				!DVTDocumentUtils.regionContains(this.region, offset)) {
			return true;
		}
		
		List<FormatStringInfo> formatStringsArgInfo = FormatSpecifiersUtils.collectFormatInfos(allArgs, this.element.getName());
		
		if(formatStringsArgInfo == null || formatStringsArgInfo.isEmpty()) {
			return false;
		}
		
		//direct interest are only with format strings that has 
		//trailing objects 
		String key = "";
		for (FormatStringInfo formatStringInfo : formatStringsArgInfo) {
			IHidObject formatString = formatStringInfo.getFormatHid();
			// Trailing values are the specifier values followed by the extra values, copied into a
			// new list so the info's own lists stay unchanged.
			List<IHidObject> trailingObjs = new ArrayList<IHidObject>(formatStringInfo.getSpecifierValues());
			trailingObjs.addAll(formatStringInfo.getSpecifiersExtraValues());
			
			if(trailingObjs == null || trailingObjs.isEmpty()) {
				continue;
			}
			
			// The key is the format string's printed text, and its length is added to the format
			// string's offset so the region starts right after it. Example: "%d" (4 characters) at
			// 10 gives regionStart 14; if the last value closes at 20, the region is offset 14,
			// length 6.
			key = HidUtils.toNiceString(formatString);
			//format string declaration
			int regionStart = MethodCallUtils.getOffset(formatString) + key.length(); 
			
			IHidObject lastToStop = trailingObjs.get(trailingObjs.size() - 1);
			int regionEnd = MethodCallUtils.getClosedBoundary(lastToStop);
			
			// A region with a negative bound or an end before its start is dropped without
			// stopping the loop.
			if(regionStart < 0 || regionEnd < 0 || regionEnd < regionStart) {
				//region is not valid
				continue;
			}
			
			Region value = new Region(regionStart, regionEnd - regionStart);
			// Two format strings with the same text share a key, so the later region replaces the
			// earlier one.
			this.regions.put(key, value);
		}
		
		return true;
	}



	/**
	 * @return the regions
	 */
	public Map<String, Region> getRegions() {
		return regions;
	}



	/**
	 * @param regions the regions to set
	 */
	public void setRegions(Map<String, Region> regions) {
		this.regions = regions;
	}



	/* (non-Javadoc)
	 * @see ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessVisitor#visit(ro.evvono.dvt.model.reflection.semantic.extension.IHidObject)
	 */
	@Override
	public boolean visit(RfHidAccess hid) {
		return collectFormatRegions(hid);
	}

}
