package ro.evvono.dvt.utils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidNameAndSelects;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.optimized.collections.ListContainer;

/**
 * Struct value whose member values live in a name-keyed map, while member order, index and type
 * come from the shared context; a member missing from the map reads as a fresh default of its
 * declared type.
 */
public class DVTUnpackedStruct extends DVTNumber implements IDVTMemberSelectable {

	/**
	 * Shared by copies; copy() passes the same context and members map, so a later put through
	 * either object shows in both.
	 */
	private UnpackedStructContext context;
    private Map<String, DVTNumber> members;

    public DVTUnpackedStruct(UnpackedStructContext context, Map<String, DVTNumber> members) {
        this.context = context;
        this.members = members;
    }

	public UnpackedStructContext getContext() {
		return context;
	}

	@Override
	public double doubleValue() {
		return 0;
	}

	@Override
	public BigInteger bigIntegerValue() {
		return BigInteger.ZERO;
	}

	@Override
	public DVTNumber convertFrom(DVTNumber o, boolean allowNonLogical) {
		// Bit vectors and unpacked arrays are only accepted with allowNonLogical, where they are
		// flattened and cast; a struct source is returned unchanged otherwise, and any other type
		// gives UNDEFINED.
		if (allowNonLogical && o instanceof VlogBitVector)
			return castToType(this, o);
		else if (allowNonLogical && o instanceof DVTUnpackedArray)
			return castToType(this, flatten(o));
		else if (o instanceof DVTUnpackedStruct) {
			if (allowNonLogical)
				return castToType(this, flatten(o));
			else
				return o;
		} else
			return DVTNumber.UNDEFINED;
	}

	@Override
	public boolean isUnion() {
		return context.isUnion();
	}

	public boolean isCaseInsensitive() {
		// Case-insensitive lookup is decided by the map type the context holds, and every new
		// members map copies that choice.
		return (getMemberInfos() instanceof InsensitiveLinkedMap);
	}
    
    @Override
    public int getWidth() {
        // With no stored values, the declared width from the context stands in for summing the
        // members.
        if (members == null || members.isEmpty()) {
        	return context.getWidth();
        }
        int retval = 0;      
        for (StructMemberContextInfo memberContext : getMemberInfos().values()) {
    		if (memberContext.typeContext == null)
    			return -1;
    		DVTNumber n = this.getMember(memberContext.name, false);
    		if (n == null)
    			return -1;
    		int size = n.getWidth();
    		// A negative member width stops the sum and becomes the result, so an unknown width
    		// does not turn into a smaller positive total.
    		if (size < 0) {
    			retval = size;
    			break;
    		}
			// a union is as wide as its widest member
			if (isUnion())
				retval = Math.max(retval, size);
			else
				retval += size;
        }
        return retval;
    }

    @Override
    public String toRadixString(int value, boolean hex, boolean asSigned) {
        if (members == null) {
            return "";
        }
        
        StringBuilder b = new StringBuilder("[");

        for (Map.Entry<String, StructMemberContextInfo> me : getMemberInfos().entrySet()) {
            b.append(me.getKey()).append(':')
            	.append(getMember(me.getKey(), false).toRadixString(value, hex, asSigned)).append(",");
        }

        if (b.length() > 0)
            b.deleteCharAt(b.length() - 1);
        b.append("]");

        return b.toString();
    }

    @Override
    public VlogBitVector toBitVector() {
    	int start = 0;
    	DVTNumber n = VlogBitVector.EMPTY;
        for (Map.Entry<String, StructMemberContextInfo> me : getMemberInfos().entrySet()) {
            VlogBitVector m = (VlogBitVector) getMember(me.getKey(), false).toBitVector();
            // Members whose bit vector is null add no bits, and the next member takes their
            // position.
            if (m == null)
            	continue;
        	// Grows the accumulated vector to the new total width and merges the member into it.
        	// For members of widths 3 then 5, the first merge gives width 3 and the second gives
        	// width 8.
        	n = merge(DVTNumber.resize(n, m.getWidth(), start + m.getWidth()), m);
        	start += m.getWidth();
        }
        return (VlogBitVector) n;
    }

	@Override
    public String toFixedLengthString(int fromBase, boolean hex, int fixedLength,
            boolean align, boolean asSigned) {
        if (members == null) {
            return "";
        }
        
        StringBuilder b = new StringBuilder("[");

        for (Map.Entry<String, StructMemberContextInfo> me : getMemberInfos().entrySet()) {
            b.append(me.getKey()).append(':')
                    .append(getMember(me.getKey(), false).toFixedLengthString(fromBase, hex, fixedLength, align, asSigned)).append(",");
        }

        if (b.length() > 0)
            b.deleteCharAt(b.length() - 1);
        b.append("]");

        return b.toString();
    }

    @Override
    public int getTotalWidth() {
    	return getWidth();
    }

	@Override
	public String toContextString(BitVectorContext fromBase,
			int align, boolean truncate, boolean allowInfiniteBase) {
        if (members == null) {
            return "";
        }
        StringBuilder b = new StringBuilder("[");

        // prefer the member layout of the struct held by the given context
        Map<String, StructMemberContextInfo> members = fromBase != null && fromBase.getDefaultValue() instanceof DVTUnpackedStruct
        		? ((DVTUnpackedStruct) fromBase.getDefaultValue()).getMemberInfos() : getMemberInfos();
        if (members == null || members.isEmpty()) {
        	return "N/A";
        }
        for (Map.Entry<String, StructMemberContextInfo> me : members.entrySet()) {
        	// Output is cut off once it passes 8100 characters, and is closed with "...]".
        	if (truncate && b.length() > 8100) {
        		b.append("...]");
        		return b.toString();
        	}
        	StructMemberContextInfo memberContext = me.getValue();
        	if (memberContext == null) {
        		return "";
        	}
            b.append(me.getKey()).append(":")
                    .append(getMember(me.getKey(), false).toContextString(memberContext.typeContext, align, truncate, allowInfiniteBase)).append(",");
        }

        // Only strips the trailing comma when at least one member was appended after the opening
        // bracket.
        if (b.length() > 1)
            b.deleteCharAt(b.length() - 1);
        b.append("]");

        return b.toString();
    }
    
    @Override
	public DVTNumber getRange(int start, int size) {
		int w = getWidth();
		// Rejects any range running past the struct's total width before walking the members.
		if (start < 0 || start + size - 1 >= w)
			return null;
        if (members == null || members.isEmpty()) {
            return null;
        }

        int k = 0;
        // Only a range that begins exactly on a member's first bit and fits inside that member is
        // returned; a range starting inside a member or spanning two members gives null.
        for (DVTNumber n : members.values()) {
            if (k == start) {
            	// check to avoid exception
            	if (size > n.getWidth())
            		return null;
            	else if (size == n.getWidth())
            		return n;
            	else
            		return n.getRange(0, size);
            } else if (k > start)
                return null;
            k += n.getWidth();
        }
        return null;
	}

    @Override
    public DVTNumber selectMember(IHid name, boolean read) {
        if (name == null) {
            return DVTNumber.UNDEFINED;
        }
        // A write access stores the default it creates, so the caller's later change to the member
        // is kept in the struct.
        return getMember(name.getName(), !read);
    }
    
    private DVTNumber getMember(String memberName, boolean storeDefault) {
    	StructMemberContextInfo memberContext = getMemberInfos().get(memberName);

    	if (memberContext == null || memberContext.typeContext == null)
    		return DVTNumber.UNDEFINED;

    	DVTNumber declType = memberContext.typeContext.getDefaultValue();
    	if (declType == null) {
    		return DVTNumber.UNDEFINED;
    	}
    	
		// Absent values read as a new default of the declared type; that default is kept only when
		// storeDefault is true.
		if (members == null || members.isEmpty()) {
			DVTNumber retval = declType.newInstance(false);
	    	if (storeDefault)
	    		putMember(memberName, retval);
			return retval;
		}
		DVTNumber retval = members.get(memberName);
		if (retval == null) {
			retval = declType.newInstance(false);
	    	if (storeDefault)
	    		putMember(memberName, retval);
				return retval;
		}
		return retval;
    }
    
	@Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DVTUnpackedStruct)) {
            return false;
        }
        DVTUnpackedStruct other = (DVTUnpackedStruct) obj;

        if (members != null) {
        	// it is possible that obj was initialized while "this" wasn't; need to check for this
        	Set<Map.Entry<String, StructMemberContextInfo>> thisMembers = this.getMemberInfos().entrySet();
        	Set<Map.Entry<String, StructMemberContextInfo>> otherMembers = other.getMemberInfos().entrySet();
        	int s1 = thisMembers.size();
        	int s2 = otherMembers.size();
        	if (s1 != s2)
        		return false;
        	if (s1 == 0 && s2 == 0)
				return true;
        	Iterator<Map.Entry<String, StructMemberContextInfo>> it1 = thisMembers.iterator();
        	Iterator<Map.Entry<String, StructMemberContextInfo>> it2 = otherMembers.iterator();
        	while (it1.hasNext()) {
        		Map.Entry<String, StructMemberContextInfo> e1 = it1.next();
        		Map.Entry<String, StructMemberContextInfo> e2 = it2.next();
        		if (!e1.getKey().equals(e2.getKey()))
        			return false;
        		DVTNumber m1 = members.get(e1.getKey());
        		DVTNumber m2 = other.members != null ? other.members.get(e2.getKey()) : null;

        		// if needs to compare with the default value of the member from the context 
        		if (m1 == null && m2 == null)
        			continue;
        		if (m1 == null) {
        			StructMemberContextInfo memberContext = e1.getValue();
        			m1 = memberContext.typeContext == null || memberContext.typeContext.getDefaultValue() == null ? 
        					DVTNumber.UNDEFINED : memberContext.typeContext.getDefaultValue().newInstance(false);
        		}
        		if (m2 == null) {
        			StructMemberContextInfo memberContext = e2.getValue();
        			m2 = memberContext.typeContext == null || memberContext.typeContext.getDefaultValue() == null ? 
        					DVTNumber.UNDEFINED : memberContext.typeContext.getDefaultValue().newInstance(false);
        		}
        		
        		if (!m1.equals(m2))
        			return false;
        	}
        	return true;
        }
        
        // else case: if (members == null)
        if (!(other.members == null)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isIdentical(Object o) {
    	if (!(o instanceof DVTUnpackedStruct))
    		return false;
    	
    	DVTUnpackedStruct other = (DVTUnpackedStruct)o;
    	if (members != null) {
        	// it is possible that o was initialized while "this" wasn't; need to check for this
        	Set<Map.Entry<String, StructMemberContextInfo>> thisMembers = getMemberInfos().entrySet();
        	Set<Map.Entry<String, StructMemberContextInfo>> otherMembers = other.getMemberInfos().entrySet();
        	int s1 = thisMembers.size();
        	int s2 = otherMembers.size();
        	if (s1 != s2)
        		return false;
        	if (s1 == 0 && s2 == 0)
				return true;
        	Iterator<Map.Entry<String, StructMemberContextInfo>> it1 = thisMembers.iterator();
        	Iterator<Map.Entry<String, StructMemberContextInfo>> it2 = otherMembers.iterator();
        	while (it1.hasNext()) {
        		Map.Entry<String, StructMemberContextInfo> e1 = it1.next();
        		Map.Entry<String, StructMemberContextInfo> e2 = it2.next();
        		if (!e1.getKey().equals(e2.getKey()))
        			return false;
        		DVTNumber m1 = members.get(e1.getKey());
        		DVTNumber m2 = other.members != null ? other.members.get(e2.getKey()) : null;
        		// Unlike equals, an unset member on either side makes the structs not identical.
        		if (m1 == null || m2 == null)
        			return false;
        		if (!m1.isIdentical(m2))
        			return false;
        	}
        	return true;
    	}
    	
        // else case: if (members == null)
        if (other.members != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        Set<Map.Entry<String, StructMemberContextInfo>> meSet = getMemberInfos()
                .entrySet();
        if (meSet == null || meSet.isEmpty()) {
            return prime * result;
        }
        for (Map.Entry<String, StructMemberContextInfo> me : meSet) {
            String memberName = me.getKey();
            // Unset members hash as their type default, which keeps the hash in line with equals,
            // where unset equals default.
            DVTNumber m = members != null ? members.get(memberName) : null;
    		if (m == null) {
    			StructMemberContextInfo memberContext = me.getValue();
    			m = memberContext.typeContext == null || memberContext.typeContext.getDefaultValue() == null ? 
    					DVTNumber.UNDEFINED : memberContext.typeContext.getDefaultValue().newInstance(false);
    		}
            // Each step folds name and value with XOR, so the result depends on member order as
            // well as contents.
            result = prime * result + (memberName.hashCode() ^ m.hashCode());
        }
        return result;
    }

    @Override
    public String toString() {
        return toRadixString(10, false, false);
    }

	public List<StructMemberContextInfo> getSortedMembers() {
		ArrayList<StructMemberContextInfo> retval = new ArrayList<>();
		retval.addAll(getMemberInfos().values());
		// Orders by the declared index, not by map order; a case-insensitive map iterates
		// alphabetically.
		retval.sort((x, y) -> x.index - y.index);
		return retval;
	}

	public Map<String, StructMemberContextInfo> getMemberInfos() {
		return context.getMemberInfos();
	}

	@Override
	public DVTNumber copy() {
		DVTUnpackedStruct retval = new DVTUnpackedStruct(context, members);
		retval.metadata = metadata;
		return retval;
	}
	
	@Override
	public DVTNumber assignMember(IHidEvaluator iHidEvaluator, DVTNumber value, List<HidNameAndSelects> hids, IHidEvaluationGuardian hidEvalGuard) {
		if (value == null || getMemberInfos() == null)
			return this;
		if (hids.isEmpty())
			return this;
		HidNameAndSelects hid = hids.get(0);
		String hidName = hid.name;
		StructMemberContextInfo mictx = getMemberInfos().get(hidName);
		// When the first name is not a member here, it is skipped and the second is tried. Only
		// one name is skipped, and a list with a single name fails on get(0) after the skip.
		if (mictx == null || mictx.typeContext == null) {
			hids = hids.subList(1, hids.size());
			hid = hids.get(0);
			hidName = hid.name;
			mictx = getMemberInfos().get(hidName);
		}
		if (mictx == null || mictx.typeContext == null)
			return this;
		DVTNumber mval = getMember(hidName, false);

		ListContainer<XComputedSelect> selectors = hid.selects;
		if (selectors != null && mval instanceof IDVTRangeSelectable) {
			IDVTRangeSelectable m = (IDVTRangeSelectable) mval;
			
			// With selects on the last name, only the selected part of the member is replaced.
			// With more names, the selects are walked down to the element and the rest of the path
			// is assigned into it.
			if (hids.size() == 1) {
				putMember(hidName, m.assignRange(value, selectors));
			} else {
				DVTNumber dimVal = mval;
				for (XComputedSelect sel : selectors) {
					if (sel == null || sel.index == null)
						return this;
					if (!(dimVal instanceof IDVTRangeSelectable))
						return DVTNumber.UNDEFINED;
					IDVTRangeSelectable vDimVal = (IDVTRangeSelectable) dimVal;
					dimVal = vDimVal.select(sel, false, LanguageKind.VLOG);
				}
				if (dimVal instanceof IDVTMemberSelectable) {
					IDVTMemberSelectable memSel = (IDVTMemberSelectable) dimVal;
					DVTNumber v = memSel.assignMember(iHidEvaluator, value, hids.subList(1, hids.size()), hidEvalGuard);
					putMember(hidName, m.assignRange(v, selectors));
				}
			}
			
			return this;
		}
		
		// Plain assignment of the last name stores the value itself. A member holding a struct
		// also gets the rest of the path assigned into it, which relies on an empty path returning
		// the member unchanged.
		if (hids.size() == 1)
			putMember(hidName, value);
		if (mval instanceof IDVTMemberSelectable) {
			IDVTMemberSelectable m = (IDVTMemberSelectable) mval;
			putMember(hidName, m.assignMember(iHidEvaluator, value, hids.subList(1, hids.size()), hidEvalGuard));
		}
		return this;
	}

	private void putMember(String hidName, DVTNumber m) {
		if (members == null || members.isEmpty())
			members = isCaseInsensitive() ? new TreeMap<>(String.CASE_INSENSITIVE_ORDER) : new LinkedHashMap<>();
		members.put(hidName, m);
	}

	@Override
	public DVTNumber newInstance(boolean fromConstructor) {
		Map<String, StructMemberContextInfo> nctxMembers = isCaseInsensitive() ? 
				new TreeMap<>(String.CASE_INSENSITIVE_ORDER) : new LinkedHashMap<>();
		for (Map.Entry<String, StructMemberContextInfo> orgm : getMemberInfos().entrySet()) {
			StructMemberContextInfo member = orgm.getValue();
			// Member infos are copied into a new context, so the new instance does not share a
			// layout map with this one; type contexts are still shared.
			StructMemberContextInfo cpyMember = new StructMemberContextInfo(member.index, orgm.getKey(), member.typeContext);
			nctxMembers.put(orgm.getKey(), cpyMember);
		}
		UnpackedStructContext nctx = new UnpackedStructContext(null, 
				(IRfCompositeTypeElement) context.getElement(), nctxMembers, context.getScope());
		
		return new DVTUnpackedStruct(nctx, isCaseInsensitive() ? 
				new TreeMap<>(String.CASE_INSENSITIVE_ORDER) : new LinkedHashMap<>());
	}

	@Override
	protected int packInto(DVTNumber[] acumulator, int index) {
		// Packs in declared index order. Bit-vector members are appended straight into
		// acumulator[0] and advance the index by their width. Any unset member ends packing with
		// -1.
		for (StructMemberContextInfo mi : getSortedMembers()) {
			DVTNumber member = members.get(mi.name);
			if (member == null) {
				index = -1;
				break;
			}
			if (member instanceof VlogBitVector) {
				DVTNumber acc = acumulator[0];
				int size = member.getWidth();
				if (size < 0) {
					acumulator[0] = DVTNumber.UNDEFINED;
					return -1;
				}
				acumulator[0] = DVTNumber.concat(acc, member);
				index += size;
				continue;
			}
			index = member.packInto(acumulator, index);
			if (index == -1)
				break;
		}
		return index;
	}

	@Override
	protected int unpackFrom(VlogBitVector acumulator, int index) {
		if (members == null || members.isEmpty())
			members = isCaseInsensitive() ? new TreeMap<>(String.CASE_INSENSITIVE_ORDER) : new LinkedHashMap<>();

		for (StructMemberContextInfo mi : getSortedMembers()) {
			if (mi.typeContext == null)
				continue;
			DVTNumber type = mi.typeContext.getDefaultValue();
			if (type instanceof VlogBitVector) {
				int wSize = type.getWidth();
				if (wSize < 0)
					return -1;
				index += wSize;
				// Fails with -1 when the field would read past the packed vector's width. For
				// example, an index of 8 plus a width of 4 against 10 bits gives 12, which is past
				// 10.
				if (index > acumulator.getWidth())
					return -1;
				DVTNumber nMember = type.convertFrom(acumulator.slice(index - wSize, wSize), false);
				members.put(mi.name, nMember);
				continue;
			}
			if (type == null) {
				continue;
			}
			DVTNumber nMember = type.newInstance(false);
			index = nMember.unpackFrom(acumulator, index);
			if (index < 0)
				break;
			members.put(mi.name, nMember);
		}
		return index;
	}

	public Map<String, DVTNumber> getMembers() {
		return members;
	}

	@Override
	public boolean canInitialize(boolean acceptDefault) {
		// A union only counts as initializable when a default is accepted; any plain struct always
		// does.
		if (!isUnion() || acceptDefault)
			return true;
		else
			return false;
	}
}
