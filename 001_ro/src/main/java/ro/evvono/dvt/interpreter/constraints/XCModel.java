/*
 * Builds a solver model from interpreter values: the collect methods walk an object's fields,
 * arrays, packed vectors and struct members, create one XCValue per named solver variable, and
 * turn each active constraint block into a constraint whose source text is kept for logging.
 * Values live in valuesByName under hierarchical VariableName paths, and namesById maps factory
 * indexes back to those paths so lookupName can recover a name that bindName bound earlier. A bit
 * select either shares one domain with its full vector or is tied to it through a shifted and
 * masked expression, and packed struct members are equated bit by bit with their enclosing vector.
 * Array sums and sizes get their own variables, and foreach expanders add array items once the
 * size variable has a value. setConstraintTexts must be called before any constraint text is
 * recorded, and evaluateValues runs after collection to resolve array sizes and describe every
 * value.
 */
package ro.evvono.dvt.interpreter.constraints;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BooleanSupplier;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.csp.constraints.AbstractConstraint;
import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.solver.Solver;
import ro.evvono.dvt.csp.solver.string.IStringMapping;
import ro.evvono.dvt.csp.variables.IDomain;
import ro.evvono.dvt.csp.variables.IntDomain;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.csp.variables.ReifBoolVariable;
import ro.evvono.dvt.csp.variables.Variable;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELEnumTypeWrapper;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.interpreter.XEvalScopeWithParserPath;
import ro.evvono.dvt.interpreter.XSelectProxy;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.DummyField;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfConstraintElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalConverter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.LazyString;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * CSP model implementation extended to contain the this representation XC* of constraints(solver-independent)
 * During this stage the variables are created
 * During post method the sv constraints are evaluated and posted to the CSP model
 * After posting randomization can (or not) be run on the model
 *
 */
public class XCModel extends Model {
	
	/**
	 * Class that represents the log handling class and
	 * allow to print original randomization constraints.
	 */
	public static class Text {
		/**
		 * The text is held lazily, so it is only rendered when toString is called, such as when a
		 * constraint is logged.
		 */
		public LazyString string;
		/**
		 * Line in the source of the operator the constraint came from, as set by addConstraint.
		 */
		public int line;
		public ParserPath path;
		public Text(LazyString string,int line, ParserPath path) {
			this.string=string;
			this.line=line;
			this.path=path;
		}
		
		@Override
		public String toString(){
			return string.toString();
		}
	}
	
	/**
	* Class used to keep track of randomization calls
	*/
	static class XCRandomField  {
		/**
		 * A name plus a holder tag identifies one field on one object instance, so the same field
		 * name on two objects counts as two entries.
		 */
		private String name;
		private int value;
		private XCRandomField(String name, int value) {
			this.name=name;
			this.value = value;
		}
		/**
		 * Built from both value and name, in line with equals, so lookups in randomFields with a
		 * freshly built key find an earlier entry.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + value;
			result = prime * result + ((name == null) ? 0 : name.hashCode());
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (obj == null) return false;
			if (getClass() != obj.getClass()) return false;
			XCRandomField other = (XCRandomField) obj;
			if (value != other.value) return false;
			if (name == null) {
				if (other.name != null) return false;
			} else if (!name.equals(other.name)) return false;
			return true;
		}
	}
	/**
	 * Sentinel entry; once it is in randomFields, isRandomElement answers false for every field
	 * that was not added explicitly, ignoring the declared rand flags.
	 */
	public static final XCRandomField NULL_FIELD = new XCRandomField("null", -1);
	
	/**
	 * Insertion order is kept, so evaluateValues resolves and describes values in the order they
	 * were created.
	 */
	private final Map<VariableName, XCValue> valuesByName = new LinkedHashMap<>();
	private final Set<XCRandomField> randomFields = new HashSet<>();
	/**
	 * Keyed by the index XValueHolderFactory.getIndex gives the unwrapped value; a later bindName
	 * for the same index replaces the earlier name.
	 */
	private final Map<Integer, VariableName> namesById;
	/**
	 * Compared by identity, so two equal but distinct value objects are tracked as separate
	 * registrations.
	 */
	private final Set<IELParamValue> identityValues = Collections.newSetFromMap(new IdentityHashMap<IELParamValue, Boolean>());
	/**
	 * Null until setConstraintTexts is called; addConstraintText and the foreach expander read it.
	 */
	private Map<AbstractConstraint, Text> constraintTexts;

	/**
	 * Evaluation scope for one constraint block, bound to the block's hid object and the object
	 * instance; the parser path comes from the wrapper so messages point at the constraint
	 * declaration.
	 */
	static public class XConstraintEvalScope extends XEvalScopeWithParserPath {
		public XConstraintEvalScope(HidOperatorWrapper of, IELParamValue val, IHidEvaluationGuardian guard) {
			super(of.hidObject, val, null, guard, ListContainer.emptyContainer());
			setParserPath(of.path);
		}

	    /**
	     * Stores the index in the inherited lineNumber field.
	     */
	    public void setIndex(int index) {this.lineNumber = index;}
	}
	
    /**
     * Hierarchical path of name segments such as "obj", "arr" and "[3]"; equality and hash are
     * over the segment list, so names built by parse, child or copying compare equal when their
     * segments match.
     */
    public static class VariableName {
        private List<String> segments;
        public VariableName() {
            segments = new ArrayList<>();
        }
        public VariableName(String s) {
            segments=new ArrayList<>(1);
            segments.add(s);
        }
        /**
         * The given list becomes this name's storage as is, so later appendSegment calls change
         * it.
         */
        public VariableName(List<String> segments) {
            this.segments=segments;
        }
        public VariableName(VariableName copied) {
            this.segments=new ArrayList<>(copied.segments);
        }
        
        /**
         * Mutates this name and returns it for chaining; child copies first so the receiver is
         * left unchanged.
         */
        public VariableName appendSegment(String segment) {
            segments.add(segment);
            return this;
        }

		/**
		 * Throws when the name has no segments, as the index is then -1.
		 */
		public void removeLastSegment() {
			segments.remove(segments.size()-1);
		}
		
		@Override public String toString() {return XUtils.joinPath(segments);}
		
		/**
		 * The result wraps a subList view of this name's segments, so the two share storage; a
		 * name with no segments makes subList throw.
		 */
		public VariableName parent() {
			return new VariableName(segments.subList(0, segments.size()-1));
		}
		
		@Override public int hashCode() {return Objects.hashCode(segments);}
		@Override public boolean equals(Object obj) {
			if (this == obj) return true;
			if (obj == null) return false;
			if (getClass() != obj.getClass()) return false;
			VariableName other = (VariableName) obj;			
			return Objects.equals(segments, other.segments);
		}
		
		/**
		 * getLastSegment throws on an empty name, so callers need at least one segment.
		 */
		public boolean isLastSegment(String segment) {return segment.equals(getLastSegment());}
		public String getLastSegment() {return segments.get(segments.size()-1);}
		
        /**
         * Splits on dots and brackets, keeping each bracket group as its own segment. Example
         * "a.b[3]": 'a' is buffered, '.' flushes "a", '[' flushes "b" and then starts a new buffer
         * with '[', ']' closes and flushes "[3]", giving "a", "b", "[3]". "x[7:4].y" gives "x",
         * "[7:4]", "y". A segment is only flushed when the buffer is non-empty, so "a..b" yields
         * just "a" and "b".
         */
        public static VariableName parse(String s) {
            VariableName name=new VariableName();
            StringBuilder sb=new StringBuilder();
            for (char c : s.toCharArray()) {
            	if (c=='.') {
            		if (sb.length()>0) name.appendSegment(sb.toString());
            		sb.setLength(0);
            		continue;
            	} else if (c=='[') {
            		if (sb.length()>0) name.appendSegment(sb.toString());
            		sb.setLength(0);
            	} else if (c==']') {
            		sb.append(c);
            		name.appendSegment(sb.toString());
            		sb.setLength(0);
            		continue;
            	}
            	sb.append(c);
            }
    		if (sb.length()>0) {
    			name.appendSegment(sb.toString());
    		}
            return name;
        }
        public VariableName child(String suffix) {
            return new VariableName(this).appendSegment(suffix);
        }
		public boolean isEmpty() { return segments.isEmpty(); }
    }

	/**
	 * Appends the proxy's select indexes ("[3]", "[7: 4]") to the name, leaving out the last
	 * offset selects.
	 */
	public static void appendSelectIndexes(StringBuilder name, XSelectProxy proxy, int offset) {
		VariableName selects = proxy.appendSelects(new VariableName(), offset);
		if (selects != null) {
			for (String segment : selects.segments) {
				name.append(segment);
			}
		}
	}

	public XCModel(final BooleanSupplier isNameRandomElem, IStringMapping stringSymbolsReg) {
		super(isNameRandomElem, stringSymbolsReg);
		this.namesById = new Int2ObjectOpenHashMap<>();
	}

	public void registerValue(IELParamValue paramValue) {
		// Unwrapped with the true flag; isRegistered resolves the same way, so either the given or
		// the inner object is found by identity.
		IELParamValue b_wrapped = XUtils.unwrapValue(paramValue, true);
		// register both the given and the wrapped versions
		identityValues.add(paramValue);
		identityValues.add(b_wrapped);
	}
	
	/**
	 * Only arrays and values without a wrapper get a binding, stored under the factory index of
	 * the value unwrapped with false; getIndex is called with true here, while lookupName passes
	 * false. The name is returned unchanged so callers can use it inline.
	 */
	public VariableName bindName(IELParamValue paramValue, VariableName name, XValueHolderFactory factory) {
		if ( (paramValue instanceof XArrayValueHolder) || paramValue.getWrapped() == null) {
			// bind names only for arrays and for values without a wrapper
			IELParamValue resolved = XUtils.unwrapValue(paramValue, false);
			int id = factory.getIndex(resolved, true);
			namesById.put(id, name);
		}
		return name;
	}

	/**
	 * With unexpected set, a missing binding logs a message and yields a placeholder name instead
	 * of null, so callers such as the foreach expander can still build item names.
	 */
	public VariableName lookupName(IELParamValue paramValue, boolean unexpected,  XValueHolderFactory factory) {
		int id = factory.getIndex( XUtils.unwrapValue(paramValue,false), false);
		VariableName name=namesById.get(id);
		if (name==null) {
			if (unexpected) {
				factory.printMessage("Fail to get variable name");
				return new VariableName("<fail_to_get_var_name>");
			} else {
				return null;
			}
		}
		return name;
	}
	
	public void addRandomField(String name, XValueHolder container) {
		// The holder's tag ties the entry to that one object, matching the key isRandomElement
		// builds.
		randomFields.add(new XCRandomField(name, container.getTag()));
	}

	public void addNullField() {
		randomFields.add(NULL_FIELD);
	}

	/**
	 * Checked in order: an explicit (name, tag) entry makes the field random; failing that, the
	 * NULL_FIELD sentinel makes it non-random; otherwise the factory flag decides, with the
	 * declared rand or randc as its default. For example, with ("x", 5) registered, field x on the
	 * holder tagged 5 is random, while x on the holder tagged 6 falls through to the later checks.
	 */
	public boolean isRandomElement(IRfNamedElement element, XValueHolder container) {
		if (element==null) return false;
		if (!randomFields.isEmpty()) {
			XCRandomField lookup = new XCRandomField(element.getName(), container.getTag());
			if (randomFields.contains(lookup)) {
				return true;
			}
		}
		if (randomFields.contains(NULL_FIELD))  {
			return false;
		}
		return container.getFactory().getFlag(container.getTag(), element.getName(), element.isRand() || element.isRandc());
	}

	/**
	 * Identity lookups only: null values are never reported as registered, and the given value is
	 * tried before its unwrapped form.
	 */
	public boolean isRegistered(IELParamValue paramValue) {
		// only the null value registered means nothing is registered
		if (identityValues.contains(IELParamValue.NULL) && identityValues.size()==1) {
			return false;
		}
		if (ELUtils.isNullValue(paramValue)) return false;
		if (identityValues.contains(paramValue)) {
			return true;
		}
		IELParamValue resolved = XUtils.unwrapValue(paramValue, true);
		if (ELUtils.isNullValue(resolved)) return false;
		if (identityValues.contains(resolved))	return true;
		return false;
	}

	/**
	 * Values are cached by name. A new value whose last segment is "size" or "sum" gets the array
	 * holder from the scope so it can stay in step with the array.
	 */
	public XCValue getOrCreateValue(VariableName name,
			ELParamValueScope scope, boolean cangenerateDistributionConstraints, IHidEvaluationGuardian guardian) {
		XCValue val=getValue(name);
		if (val==null) {
			XArrayValueHolder sourceToSync = null;
			if ("size".equals(name.getLastSegment())) {
				sourceToSync = scope.getArrayHolder("size");
			} else if ("sum".equals(name.getLastSegment())) {
				sourceToSync = scope.getArrayHolder("sum");
			}
			val = XCValue.fromScope(this, name, scope, sourceToSync, cangenerateDistributionConstraints, guardian);
			putValue(name, val);
		}
		IntVariable variable = val.getVariable();
		// Runs for cached values too: when the scope value is unsigned but the variable is signed
		// and not computed, the variable is made unsigned with the full unsigned domain of its bit
		// width.
		if (!scope.value.isSigned() && variable.isSigned()) {
			// if should be unsigned
			if (!val.isComputed()) { // is not computed
				variable.setSigned(false);
				variable.setDomain(new IntDomain(false, variable.nofBits()));
			}
		}
		
		return val;
	}

	public XCValue wrapValue(IELParamValue temp, IHidEvaluationGuardian guardian) {
		if (temp instanceof XValueHolder && XValueHolderFactory.isClassElement(temp.getNamedElement())) {
			XValueHolder vh = (XValueHolder) temp;
			// Class handles become 32-bit constants, 0 for a null handle and the holder tag
			// otherwise, so comparisons between handles compare tags.
			final IntVariable zh = vh.isNull()?getCachedConstant(true, 32, BigInteger.ZERO):getCachedConstant(true, 32, BigInteger.valueOf(vh.getTag()));
			return wrapVariable(zh, false, null);
		} else {
			return XCValue.fromConstant(this,null,ELParamValueScope.of(temp),guardian);
		}
	}

	public XCValue wrapVariable(final IntVariable var, boolean descending, IHidOperator origin) {
		final XCValue val = XCValue.fromVariable(var, descending);
		// The origin operator is kept so addConstraint can later record the constraint's source
		// text.
		val.setOperator(origin);
		return val;
	}

	/**
	 * The result is cached under selectName; createSelectValue may already have pointed selectName
	 * at the full value, and this put keeps that mapping.
	 */
	public XCValue getOrCreateSelectValue(VariableName fullName, ELParamValueScope fullScope, VariableName selectName,
			ELParamValueScope selectScope, boolean cangenerateDistributionConstraints, IHidEvaluationGuardian guardian) {
		XCValue value = getValue(selectName);
		if (value==null) {
			value=createSelectValue(fullName, fullScope, selectName, selectScope, cangenerateDistributionConstraints, guardian);
			putValue(selectName, value);
		}
		return value;
	}

	/**
	 * Tries to treat a bit select as part of its full vector. The slice bounds come from the last
	 * select; a slice as wide as the whole vector shares one domain with it and usually reuses the
	 * full value, while a narrower slice is tied to an extracted bit range of the full variable.
	 */
	public XCValue createSelectValue(VariableName fullName, ELParamValueScope fullScope, VariableName selectName,
			ELParamValueScope selectScope, boolean cangenerateDistributionConstraints, IHidEvaluationGuardian guardian) {
		XCValue selectValue=getOrCreateValue(selectName, selectScope, cangenerateDistributionConstraints, guardian);
		// Selects on array holders are array elements and stay as their own variables.
		if (fullScope.value instanceof XArrayValueHolder)	return selectValue;
		
		XSelectProxy proxies = selectScope.value.getSelectProxy();
		//its ok not to have proxies - ex. for elements of arrays
		if (proxies == null) {
			return selectValue;
		}
		//compute the slice bounds
		int[] bounds = getSelectBounds(proxies.selects.size() - 1, proxies);
		if (bounds[0] == EMPTY_RANGE[0]) {
			return selectValue;
		}
		// Bounds may come in either order. Example: [7:4] and [4:7] both give min 4 and len 4.
		int min,len;
		{
			int sliceStart = Math.min(bounds[0], bounds[1]);
			min=sliceStart;
			len=Math.max(bounds[0], bounds[1]) - sliceStart + 1;
		}
		final DVTNumber b_fv = XUtils.unwrapValue(fullScope.value, false).getNumber();
		// The divisor is the number of bits per index step. Example: a 32-bit vector with a range
		// length of 4 has divisor 8, so slice [2:1] has len 2, nofBits 16 and starts at bit 1*8 =
		// 8.
		int sliceStride = ((VlogBitVector) b_fv).getRangeLength();
		int sliceBase = b_fv.width();
		int[] dims = b_fv.getDimensions();
		boolean hasDims = dims != null && dims.length > 0;
		
		/* slices on dims[1] (n-1 dim) only, on unpacked (dims.len>1) or packed (normal vlog array has rank==2, since rank[0] is always 1) */
		boolean descending = dims != null && 
				hasDims && dims[dims.length - 2] < dims[dims.length - 1]; 
		int divisor = sliceBase / sliceStride; // the divisor length to map rank to nofBits
		int nofBits = len * divisor;
		
		{// trying to logically unite full and select values by replacing the edit domains
			// The select variable is reshaped to the slice width, unsigned, and non-random unless
			// the vector has dimensions.
			IntVariable ns=selectValue.getVariable();
			
			ns.setNonRandom(!hasDims);
			ns.setSigned(false);
			ns.setNofBits(nofBits);
			
			XCValue fv = getValue(fullName);
			if (fv==null) {
				fv=XCValue.fromScope(this, fullName, fullScope, null, cangenerateDistributionConstraints, guardian);
				putValue(fullName,fv);
			}
			IntVariable fullVar=fv.getVariable();
			// When the slice covers the full width, both variables hold one intersected domain
			// object. Unless the select is a packed struct member with an enum wrapper, the select
			// variable is removed and selectName maps to the full value.
			if (nofBits==fullVar.nofBits()) {
				// unite the domains and keep a reference to the common domain
				final IDomain cd=ns.getDomain().intersect(fullVar.getDomain());
				fullVar.setDomain(cd);
				ns.setDomain(cd);
				if (!(selectScope.value instanceof ELParamValues.ParamValueNumber.PackedStructMember) ||
						selectScope.value.getEnumTypeWrapper()==null) {
					removeVariable(ns);
					putValue(selectName,fv);
					return fv;
				}
			}
			// Vectors with x or z bits have domains that are not total, so the full variable is
			// marked non-random.
			if (b_fv instanceof VlogBitVector && ((VlogBitVector)b_fv).hasUnknownBits()) {
				// x/z have domains that are not total
				fullVar.setNonRandom(true);
			}
			// A narrower slice is linked by constraining the extracted bits of the full variable
			// to equal the select variable.
			XCValue ev=extractBits(fv, min*divisor, nofBits,descending);
			ev.getVariable().eq(ns).setIgnore(true);
		}
		selectValue.setGenerateDomains(true); // tell the select scope to generate domains too
		
		return selectValue;
	}
	



	/**
	 * Shifts right by the offset relative to the source's minimum index, skipping the shift when
	 * it is 0, narrows the width to the remaining bits, then masks the low nofBits as an unsigned
	 * value. Example: 32-bit source with min index 0, offset 8, nofBits 16: shift by 8 leaves 24
	 * bits, and the 0xFFFF mask leaves 16 bits.
	 */
	public XCValue extractBits(XCValue source, int offset, int nofBits,boolean fakeParam) {
		int shift=offset-source.getMinIndex();
		IntVariable shiftConstant = getCachedConstant(true, 32, BigInteger.valueOf(shift));
		final IntVariable base = shift==0?source.getVariable():source.getVariable().sr(shiftConstant);
		base.setNofBits(source.getVariable().nofBits() - shift);
		base.setDomain(base.getDomain().intersect(new IntDomain(base.isSigned(), base.nofBits())));
		IntVariable dst = base.and(getCachedConstant(false, nofBits, VlogBitVector.lowBitsMask(nofBits)));
		dst.setNofBits(nofBits);
		dst.setDomain(dst.getDomain().intersect(new IntDomain(false, dst.nofBits())));
		
		return XCValue.fromVariable(dst,source.isPlaceholder());
	}
	
	/**
	 * Shared sentinel returned by getSelectBounds when bounds cannot be computed; callers compare
	 * its first element and must not modify it.
	 */
	private static final int[] EMPTY_RANGE = new int[] {-1, -1};


	/**
	 * The solver variable name of the value named name (under parent when given), as the
	 * collectors name it; an array stands for its size variable.
	 */
	public static String createVariable(String name, ELParamValueScope scope, VariableName parent) {
		// A parent makes the name a child of it; an array stands for its size, so a "size" segment
		// is appended.
		VariableName varName = parent == null ? new VariableName(name) : parent.child(name);
		if (scope != null && scope.value instanceof XArrayValueHolder) {
			varName = varName.child("size");
		}
		return varName.toString();
	}

	/**
	 * Returns the bounds of select i as {left, right} in written order. Examples: x[8 +: 4] gives
	 * {11, 8}, x[8 -: 4] gives {8, 5}, x[m:n] gives {m, n}.
	 */
	public static int[] getSelectBounds(int i, XSelectProxy proxies) {
		if (proxies == null) return EMPTY_RANGE;
		ListContainer selects = proxies.selects;
		if (selects==null || selects.isEmpty()) return EMPTY_RANGE;
		XComputedSelect current = (XComputedSelect) selects.get(i);
		if (current.values!=null && current.values.length==0) return EMPTY_RANGE;
		IELParamValue vm = current.values[0];
		if (vm.getNumber().hasUnknownBits()) return EMPTY_RANGE;
		IELParamValue vn = vm;
		// A single index reuses the first value, so x[3] gives {3, 3}.
		if (current.values.length > 1) {
			vn = current.values[1];
			if (vn.getNumber().hasUnknownBits()) return EMPTY_RANGE;
		}

		int m = vm.getIntValue();
		int n = vn.getIntValue();

		if (current.plusIndex) { // x[m +: n] = x[m+n-1, m]
			return new int[] { m + n - 1, m };
		} else if (current.minusIndex) { // x[m -: n] = x[m, m-n+1]
			return new int[] { m, m - n + 1 };
		} else { // x[m:n]
			return new int[] { m, n };
		}
	}
	
	///////////////////////
    // 		XCValue...   //
	///////////////////////
    
	public void evaluateValues(IHidEvaluationGuardian guardian) {
		if (valuesByName.isEmpty()) {
			guardian.logWarning("Check only randomize call (no rand variable found)");
			return;
		}
		//initialize all the base constraints holders
		for (XCValue value : valuesByName.values()) {
			value.resolveArraySize(this, guardian);
		}
		//evalutate the constraints
		XValueHolderFactory factory=guardian.getFactory();
		StringBuilder sb=null;
		// Debug text is collected only when the extra option is enabled and is written in one
		// message at the end.
		if (factory.isExtraOptionEnabled()) {
			sb=new StringBuilder();
			sb.append("\n");
		}
		for (XCValue value : valuesByName.values()) {
			value.describe(sb, guardian);
			// register each member's access
			IELParamValue fieldVal=value.getValue();
			if (fieldVal!=null)	guardian.callbackValueAccessed(fieldVal.getElement(), true, value.getEvaluator());
		}
		if (sb!=null) {
			factory.debug(true, sb.toString(), -1);
		}
	}

	/**
	 * Same two passes as evaluateValues, restricted to variables that are already instantiated and
	 * without debug output; the foreach expander runs it before adding array items.
	 */
	public void evaluateInstantiated(IHidEvaluationGuardian guardian) {
		//initialize the base constraints holders of the instantiated variables
		for (XCValue value : valuesByName.values()) {
			if (value.getVariable().isInstantiated()) {
				value.resolveArraySize(this, guardian);
			}
		}
		//evalutate the constraints
		for (XCValue value : valuesByName.values()) {
			if (value.getVariable().isInstantiated()) {
				value.describe(null, guardian);
			}
		}
	}
	
	public XCValue getValue(VariableName name) {
		return valuesByName.get(name);
	}

	public void putValue(VariableName name, XCValue value) {
		// Replaces any value already stored under the name.
		valuesByName.put(name, value);
	}

    /**
     * False when the access has no parent access; otherwise the answer comes from whether the
     * parent scope can compute a sum for the name.
     */
    public boolean matchesFieldInScope(String promotedName, ELParamValueScope parentScope, Hid parentAccess) {
    	if (parentAccess.getParentAccess()==null) return false;
    	return parentScope.canComputeSum(this, promotedName);
	}

	/**
	 * False when the access has no parent access; otherwise the answer comes from whether the
	 * parent scope can compute a size for the name.
	 */
	public boolean matchesFieldInParentScope(String promotedName, ELParamValueScope parentScope2, Hid parentAccess) {
    	if (parentAccess.getParentAccess()==null) return false;
    	return parentScope2.canComputeSize(this, promotedName);
	}

	/**
	 * Looks up an existing "sum" value only; it is not created here, so the result is null until
	 * sumArrayElements or another path has created it.
	 */
	public XCValue getArraySum(XArrayValueHolder arrayHolder, IHidEvaluationGuardian guardian) {
		VariableName arrayName = lookupName(arrayHolder, false, guardian.getFactory());
		VariableName sumName=arrayName.child("sum");
		return getValue(sumName);
	}
	
	/**
	 * Creates the sum variable lazily under the array's "sum" name. When the size is known, item
	 * variables are folded by addition in index order and the sum is constrained to equal the
	 * total. Example: size 3 gives sum == (a0 + a1) + a2. The loop stops early when the solver is
	 * interrupted.
	 */
	public XCValue sumArrayElements(XArrayValueHolder arrayHolder, BitVectorContext context, IHidEvaluationGuardian guardian) {
		VariableName arrayName = lookupName(arrayHolder, false, guardian.getFactory());
		VariableName sumName=arrayName.child("sum");
		
		XCValue sum = getValue(sumName);
		if (sum == null) {
			IELParamValue paramValue = XUtils.getScopeValue(arrayHolder.getSumScope(context, guardian));
			bindName(paramValue, sumName,guardian.getFactory());
			sum = getOrCreateValue(sumName, ELParamValueScope.create(paramValue, arrayHolder), true, guardian);
			putValue(sumName, sum);
		}
		//TODO : similar code with the XCModel.addArrayForeachExpander so they should be commonized
		if (arrayHolder != null && arrayHolder.isSizeKnown()) {
			int size = arrayHolder.getSize();
			IntVariable sumVar = null;
			for (int i = 0; i < size && !getSolver().isInterrupted(); i++) {
				final VariableName itemName = arrayName.child(DVTStringUtil.concat("[", i, "]"));
				XCValue itemValue = getValue(itemName);
				if (sum != null) {
					if (sumVar == null) {
						sumVar = itemValue.getVariable();
					} else {
						sumVar = sumVar.add(itemValue.getVariable());
					}
				}
			}
			if (sum != null) {
				sum.getVariable().eq(sumVar).post();
			}
		}
		return sum;
	}

	/**
	 * Creates the array's size variable and forces its lower bound to 0, keeping the upper bound.
	 */
	public XCValue getArraySize(XArrayValueHolder arrayHolder, IHidEvaluationGuardian guardian) {
		VariableName arrayName = lookupName(arrayHolder, false, guardian.getFactory());
		VariableName sizeName=arrayName.child("size");
		IELParamValue paramValue = XUtils.getScopeValue(arrayHolder.getSizeScope(guardian));
		bindName(paramValue, new VariableName(sizeName), guardian.getFactory());
		XCValue sizeValue = getOrCreateValue(sizeName, ELParamValueScope.create(paramValue, arrayHolder), true,
				guardian);
		IntVariable sizeVar=sizeValue.getVariable();
		sizeVar.setDomain(new IntDomain(BigInteger.ZERO, sizeVar.getDomain().getUpperBound()));
		// A custom pick for random values: when the upper bound needs more than 14 bits (16384 or
		// more), the current array size is preferred if the domain holds it, else the lower bound.
		// Example: upper bound 2^20 has bitLength 21, so the current size is tried; 16383 has
		// bitLength 14 and gets an ordinary random candidate.
		sizeVar.setRandomCandidateDelegate((domain, ordering, random, hint) -> {
			if (domain.getUpperBound().bitLength()>14) {
				// for large domains prefer the current array size
				BigInteger val = BigInteger.valueOf(arrayHolder.getSize());
				if (domain.contains(val)) {
					return val;
				}
				return domain.getLowerBound();
			}
			return domain.randomCandidate(ordering, random);
			
		}); 
		return sizeValue;
	}
	
	/**
	 * Registers an expander that adds array items to the model once the size variable referenced
	 * by valueRef has a value. It evaluates instantiated values, walks the array creating and
	 * collecting values for items not yet named, and ties the sum variable, if one exists, to the
	 * total of the item variables.
	 */
	public static void addArrayForeachExpander(XCModel model, XCValue valueRef, XArrayValueHolder arrayHolder, IHidEvaluationGuardian guardian) {
		final XCModel localModel=model;
		final XArrayValueHolder localArrayHolder = arrayHolder;
		final IHidEvaluationGuardian localGuardian = guardian;
		localModel.addForeachExpander((new Model.IForeachExpander() {
			@Override public void expand() {
				try {
					localModel.evaluateInstantiated(localGuardian);
					XCValue sum = localModel.getArraySum(localArrayHolder, localGuardian);
					//get the array name
					VariableName arrayName = localModel.lookupName(localArrayHolder, true, localGuardian.getFactory());
					// The size comes from the instantiated variable; intValueExact throws past the
					// int range, and the catch below logs that.
					int size = getVariable().value().intValueExact();
					List<XCValue> vars = new ArrayList<>(size);
					if (localGuardian.getFactory().isExtraOptionEnabled()) {
						localGuardian.logWarning(new StringBuilder().append("Computed array size ")
								.append(getVariable().getName()).append(" is ").append(size).append(" (id:").append("0001").append(")").toString());
					}
					//add the entire array contents
					final Solver solver=localModel.getSolver();
					// One-element array so the lambda can update the running sum.
					final IntVariable[] sumvar = new IntVariable[1];
					localArrayHolder.forEachItem((i,v)->{
						if (solver.isInterrupted()) return false;
						final String idS = DVTStringUtil.concat("[", i.getBigValue().toString(10), "]");
						final VariableName itemName=arrayName.child(idS);
						XCValue itemValue=localModel.getValue(itemName);
						if (itemValue==null) {
							XComputedSelect sel=new XComputedSelect(null,i);
							XSelectProxy proxy=new XSelectProxy(localArrayHolder,sel,null,localGuardian);
							// The LHS flag is set while the item is selected and restored in the
							// finally block, even when the select throws.
							boolean old=localGuardian.setLHS(true);
							try {
								v=localArrayHolder.selectValue(proxy, false, true, LanguageKind.VLOG);
							} finally {
								localGuardian.setLHS(old);
							}
							final IELParamValue xv=v;
							final boolean isNullItem=xv instanceof XValueHolder && ((XValueHolder)xv).isNull();
							final IELParamValue xv2=v;
							// Null object items and arrays of size 0 are not collected.
							final boolean isEmptyItem = isNullItem || (xv2 instanceof XArrayValueHolder && ((XArrayValueHolder)xv2).getSize()==0);
							if (!isEmptyItem) {
								final IRfFieldElement itemField = localArrayHolder.getItemField(idS);
								localModel.collectScopeValues(new VariableName(itemName), v, null, localModel.constraintTexts, itemField, ELParamValueScope.create(v, localArrayHolder), vars, localGuardian);
								// Items that are object holders stop here after collection, so
								// they are never added to the sum.
								if (v instanceof XValueHolder) {
									return true;
								}
								itemValue = localModel.getValue(itemName);
								if (itemValue==null) {
									localGuardian.logError("Fail to find array item element '"+itemName+"'");
									return false;
								}
							}
						}
						// The first item variable starts the sum and later ones are added to it in
						// iteration order.
						if (sum!=null && itemValue!=null) {
							if (solver.isInterrupted()) return false;
							if (sumvar[0]==null) sumvar[0]=itemValue.getVariable();
							else sumvar[0]=sumvar[0].add(itemValue.getVariable());
						}
						return true;
					});
					if (sum!=null) {
						sum.getVariable().eq(sumvar[0]).post();
					}
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
			public Variable getVariable() {
				return valueRef.getVariable();
			}
		}));
	}

	public void addConstraintText(AbstractConstraint postedConstraint, Text text) {
		// Needs setConstraintTexts to have been called first, since the map field starts null.
		constraintTexts.put(postedConstraint,text);
	}

	/**
	 * The map is kept by reference, so entries added later are visible to the caller through the
	 * returned map.
	 */
	public Map<AbstractConstraint, Text> setConstraintTexts(Map<AbstractConstraint, Text> texts) {
		constraintTexts=texts;
		return texts;
	}

	
	public boolean hasValues() {
		return !valuesByName.isEmpty();
	}

	//////////////////////////
	// XCValueCollector
	//////////////////////////
	
	public void collectRandomHolders(IELParamValue container, List<XValueHolder> randomHolders, IHidEvaluationGuardian guardian) {
		if (!(container instanceof XValueHolder) 
				|| !(((XValueHolder)container).isCompound() || container.isCertain(false))) {
			return;
		}
		List<? extends IRfFieldElement> fields=container.getNamedElement().xGetDeclaredFields();
		if (fields == null || fields.isEmpty()) return;
		for(IRfFieldElement field : fields){
			collectField(container,field,randomHolders,guardian);
		}
	}
	
	public void collectField(IELParamValue container, IRfFieldElement field, List<XValueHolder> randomHolders, IHidEvaluationGuardian guardian) {
		if (!isRandomElement(field, (XValueHolder)container)) {
			return;
		}
		ELParamValueScope paramValue = container.getValue( HidUtils.makeStandInHid(field.getName(), field,HidOccurrence.DUMMY_OCCURRENCE,0L),container, null, false, guardian);
		if (ELUtils.isEmptyScope(paramValue)) {
			guardian.logError("Fail to evaluate field '"+field+"'");
			return;
		}
		collectFieldScope(container, field, paramValue, randomHolders, guardian);
	}

	/**
	 * Arrays have their elements walked, the value is registered for isRegistered, non-null
	 * compound holders are added and recursed into, and certain holders are recursed into without
	 * being added.
	 */
	private void collectFieldScope(IELParamValue container, IRfFieldElement field, ELParamValueScope paramValue, List<XValueHolder> randomHolders, IHidEvaluationGuardian guardian) {
		IELParamValue value = XUtils.getScopeValue(paramValue);
		if (value instanceof XArrayValueHolder) {
			XArrayValueHolder array = (XArrayValueHolder) value;
			if (!array.isFixedSize() || array.isDynamicArray()
					|| !isRandomElement(field, (XValueHolder)container)) {
				collectArrayElements(array, container, field, randomHolders, guardian);
			}
		}
		registerValue(value);
		
		if (value instanceof XValueHolder && value.isCompound()) {
			if (((XValueHolder) value).isNull()) {
				return;
			}
			randomHolders.add((XValueHolder)value);
			collectRandomHolders((XValueHolder)value, randomHolders, guardian);
		} else if (value instanceof XValueHolder && value.isCertain(false)) {
			collectRandomHolders((XValueHolder)value, randomHolders ,guardian);
		}
	}
	
	private void collectArrayElements(XArrayValueHolder arrayHolder, IELParamValue container, IRfFieldElement arrayField, List<XValueHolder> randomHolders, IHidEvaluationGuardian guardian) {
		arrayHolder.forEachItem((i,v)->{
			if (v==null) return true;
			if (v.isNull()) return true;
			if ((v instanceof XValueHolder)) {
				// Item fields are named after the array field plus the index, e.g. "arr[2]".
				collectFieldScope(container, arrayHolder.getItemField(DVTStringUtil.concat(arrayField.getName(), "[", i.getBigValue().toString(10), "]")), ELParamValueScope.create(v, arrayHolder), randomHolders, guardian);
			}
			return true;
		});
	}
	
	////////////////////////////
	// XCConstraintCollector
	///////////////////////////

	public void collectConstraints(VariableName parentName, IELParamValue paramValue, Map<AbstractConstraint,Text> cts, List<XCValue> rand, IHidEvaluationGuardian guardian) {
		IRfNamedElement elem=paramValue.getNamedElement();
		if (!(elem instanceof IRfClassElement)) return;//we are only interested in classes or interfaces
		if (!(paramValue instanceof XValueHolder)) return;
		
		List<HidOperatorWrapper> constraints=new ArrayList<>();

		List<? extends IRfConstraintElement> constraintFields=elem.xGetDeclaredConstraints();
		if (constraintFields!=null && !constraintFields.isEmpty()) {
			for (final IRfConstraintElement cs : constraintFields) {
				final IELParamValue pv=paramValue.getValueDirectly(cs.getName());//we do it locally (only for the current scope not for the entire parents hierarchy)
				if (pv==null || ((XValueHolder)pv).isActive()) {
					IRfDefElement decl = cs.getDeclaration();
					// Blocks without a declaration are skipped, as the parser path comes from it.
					if (decl==null) continue;
					IHidOperator operator=HidEvalConverter.INSTANCE.convertConstraint(cs, guardian.copy(), null);
					if (operator!=null) constraints.add(HidOperatorWrapper.of((HidOperator) operator,decl.getParserPath()));
				}
			}
		}

		List<? extends IRfFieldElement> structMembers=elem.xGetDeclaredFields();
		if (structMembers!=null && !structMembers.isEmpty()) {
			for (final IRfFieldElement fs : structMembers) {
				collectFieldValues(parentName.child(fs.getName()),paramValue, null, false, cts, fs, rand, guardian);
			}
		}
		XThread thread = guardian.getActiveThread();
		for(HidOperatorWrapper cs : constraints) {
			XConstraintEvalScope sc=null;
			try {
				sc=new XConstraintEvalScope(cs,paramValue,guardian);
				thread.pushScope(sc);
				// Each block is evaluated with its own guardian copy; a null result adds no
				// constraint.
				final XCValue xcValue=cs.hidObject.collectConstraints(this, parentName, paramValue, null, guardian.copy());
				if (xcValue!=null) {
					addConstraint(cts, cs, xcValue);
				}
			} finally {
				thread.popScope();
			}
		}
	}

	/** NOTE: fields from struct members or array elements are modified inplace !!! and restored to the initial state */
	public List<XCValue> collectFieldValues(VariableName parentName, IELParamValue container, IHidEvaluator parentScope,
											boolean allowMembersWithoutRand,
											Map<AbstractConstraint, Text> cts, IRfFieldElement field, List<XCValue> rand,
											IHidEvaluationGuardian guardian) {
		// Unless members without rand are allowed, fields that are not random are skipped with
		// null.
		if (!allowMembersWithoutRand && !isRandomElement(field, (XValueHolder)container)) {
			return null;
		}
		ELParamValueScope fv = container.getValue(HidUtils.makeStandInHid(field.getName(), field,HidOccurrence.DUMMY_OCCURRENCE, 0L),container, null, false, guardian);
		if (ELUtils.isEmptyScope(fv)) {
			guardian.logError("Fail to evaluate field '"+field+"'");
			return null;
		}
		return collectScopeValues(parentName, container, parentScope, cts, field, fv, rand, guardian);
	}
	/**
	 * Dispatches on the kind of value: compound holders recurse into their constraints, arrays
	 * into their items, multi-dimensional packed numbers into their bits, certain or fully known
	 * values into struct members, and anything else becomes a single variable.
	 */
	private List<XCValue> collectScopeValues(VariableName parentName, IELParamValue container, IHidEvaluator parentScope,
											Map<AbstractConstraint, Text> cts, IRfFieldElement field, ELParamValueScope fv,
											List<XCValue> rand, IHidEvaluationGuardian guardian) {
		IELParamValue value = XUtils.getScopeValue(fv);
		if (value instanceof XArrayValueHolder) {
			XArrayValueHolder array = (XArrayValueHolder) value;
			if (array.isFixedSize() && !array.isDynamicArray()
					&& isRandomElement(field, (XValueHolder)container)) {
				array.clearItems();// drop the current items of the random array
			}
		}
		XValueHolderFactory factory = guardian.getFactory();
		// Packed struct members take the caller's evaluator, get an enum wrapper when their
		// associated type is an enum scope, and are renamed as the parent's parent plus the
		// member's last select.
		if (value instanceof ELParamValues.ParamValueNumber.PackedStructMember) {
			// make sure that the member is pointing to the correct member(name)
			ELParamValues.ParamValueNumber.PackedStructMember psmv = (ELParamValues.ParamValueNumber.PackedStructMember) value; 
			fv.evaluator = parentScope;
			final IRfNamedElement e=factory.getAssociatedTypeIn(field, parentScope instanceof XValueHolder ? (XValueHolder) parentScope : null);
			if (XValueHolder.isEnumScope((IRfScopeElement) e)) {//simple element
				ELEnumTypeWrapper w = factory.getElManager().getEnumType(e);
				if (w!=null) {
					psmv.setEnumWrapper(w);
				}
			}
			VariableName sel=psmv.getMemberProxy().appendLastSelect(parentName.parent());
			parentName=sel;
		} 
		registerValue(value);
		// Binds the name after the packed member rename, so the rewritten name is the one
		// recorded.
		VariableName varName=bindName(value, parentName, factory);
		if (value instanceof XValueHolder && value.isCompound()) {
			if (((XValueHolder) value).isNull()) {
				return null;
			}
			collectConstraints(parentName, (XValueHolder)value, cts, rand , guardian);
			return null;
		} else if (value instanceof XArrayValueHolder) {
			return collectArrayItems((XArrayValueHolder) value, parentName, container, field, cts, rand, guardian);
		} else if (value.isCertain(false)) {
			// More than two dimensions means a multi-dimensional packed vector, whose elements are
			// collected one by one.
			if(value instanceof ELParamValues.ParamValueNumber && value.getNumber().getDimensions().length > 2){
				//multidim arrays/vectors ::==> get back the actual elements (of eg. single or multi-dim vector array)
				IRfNamedElement e = ((IRfListType)factory.getAssociatedTypeIn(field, container instanceof XValueHolder ? (XValueHolder) container : null)).getAssociatedBaseType();
				List<XCValue> fvlist=new ArrayList<>();
				collectPackedBits(parentName, fv, container, value, e, field.isRand(), fvlist, guardian);
				rand.addAll(fvlist);
				return fvlist;
			}
			return collectStructMembers(parentName,  fv, container, field, false, cts, rand , guardian);
		} else if (value.isFullyKnown()) {
			return collectStructMembers(parentName, fv, container, field, true, cts, rand , guardian);
		}
		XCValue val;
		// Packed members with a member proxy become select values tied to the full vector; the
		// full value is read through the selects before the last one.
		if (value instanceof ELParamValues.ParamValueNumber.PackedStructMember
				&& ((ELParamValues.ParamValueNumber.PackedStructMember) value).getMemberProxy() != null) {
			XSelectProxy xp = ((ELParamValues.ParamValueNumber.PackedStructMember) value).getMemberProxy();
			IELParamValue base = xp.getResolvedValue();
			XSelectProxy xr = xp.dropLast(base);
			IELParamValue slice = base;
			if (xr != null) {
				slice = XValueHolderFactory.applySelect(base, xr, false, true, LanguageKind.VLOG);
			}
			VariableName fullName=parentName.parent();
			VariableName selectName = xp.appendLastSelect(fullName);
			val = getOrCreateSelectValue(fullName, ELParamValueScope.create(slice, fv.evaluator), selectName, fv, true, guardian);
		} else {
			val = getOrCreateValue(varName, fv, true, guardian);
		}
		rand.add(val);
		// For randc fields the factory constrains the domain, keyed by the solver variable's name.
		if (field.isRandc()) {
			String rndcName=val.getVariable().getName();
			factory.constrainDomain(rndcName, this, val);
		}
		return Collections.singletonList(val);
	}
	
	/**
	 * Walks the index range between the first two dimensions, selecting each index; deeper vectors
	 * recurse with the "[p]" segment, and innermost ones are wrapped in a dummy field named "[p]"
	 * whose isRand reports the outer field's rand flag. Example: dimensions starting 3, 0 visit p
	 * = 0 to 3, giving "[0]" through "[3]".
	 */
	private void collectPackedBits(VariableName parentName, ELParamValueScope fv, IELParamValue container, IELParamValue packedValue,
			IRfNamedElement baseField, boolean isRand, List<XCValue> rand, IHidEvaluationGuardian guardian) {
		int[] ss=packedValue.getNumber().getDimensions();
		if (ss.length<=2) {
			return;
		}
		int minDim = Math.min(ss[0], ss[1]);
		int maxDim = Math.max(ss[0], ss[1]);
		for(int p=minDim;p<=maxDim;p++) {
			IELParamValue pv=ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ofInt(p));
			XComputedSelect sel=new XComputedSelect(null,pv);
			XSelectProxy pr=new XSelectProxy(packedValue,sel,null,guardian);
			IELParamValue  v=XValueHolderFactory.applySelect(packedValue,pr,false, true, LanguageKind.VLOG);
			ss=v.getNumber().getDimensions();
			String k=DVTStringUtil.concat("[", p, "]");
			if (ss.length>2) {
				collectPackedBits(parentName.child(k), fv, container, v, baseField, isRand, rand, guardian);
			} else {
				final boolean gr=isRand;
				final DummyField df=new DummyField(k,1,-1,null,baseField) {@Override public boolean isRand() {return gr;}};
				IELParamValue vb=ELParamValues.ParamValueNumber.create(v.getNumber(),df,v.getEnumTypeWrapper());
				vb.setSelectProxy(v.getSelectProxy());vb.setWrapped(v.getWrapped());
				collectStructMembers(parentName.child(k), ELParamValueScope.create(vb, fv.evaluator), container, (IRfFieldElement) vb.getElement(), false, constraintTexts, rand, guardian);
			}
		}
	}


	/**
	 * Finds the member list from the holder's type or from the field's resolved struct or union
	 * type, logging and returning null if neither gives members.
	 */
	private List<XCValue> collectStructMembers(VariableName parentName, ELParamValueScope paramValue, IELParamValue container, IRfFieldElement field, boolean isEnum, Map<AbstractConstraint, Text> cts, List<XCValue> rand, IHidEvaluationGuardian guardian) {
		XValueHolderFactory factory = guardian.getFactory();
		IRfNamedElement elem = null;
		IELParamValue value = null;
		IHidEvaluator parentScope = null;
		value = XUtils.getScopeValue(paramValue);
		parentScope = XUtils.getScopeEvaluator(paramValue);
		if (value instanceof XValueHolder) {
			elem=value.getNamedElement();
		} else {
			//struct value
			elem = XValueHolderFactory.resolveTypeAlias(factory.getAssociatedTypeIn(field, paramValue.evaluator instanceof XValueHolder ? (XValueHolder) paramValue.evaluator : null));
			if (!(elem instanceof IRfCompositeTypeElement) || 
					!(((IRfCompositeTypeElement)elem).isStruct() || ((IRfCompositeTypeElement)elem).isUnion())) {
				guardian.logError("Fail to get the members of struct/union type field '"+field.getName()+"' in scope of '"+parentScope+"'");
				return null;
			}
		}
		List<? extends IRfFieldElement> fields=elem.xGetDeclaredFields();
		if (fields==null || fields.isEmpty()) {
			return null;
		}
		// A packed number gets its own variable as group 0 of included; its member values are
		// later gathered into one group so the whole vector equals the members laid side by side.
		boolean isPrimitive = value instanceof ELParamValues.ParamValueNumber;
		//group the struct members in included list to force posting in relations on them
		List<XCValue> retList=new ArrayList<>();
		List<List<XCValue>> included=new ArrayList<>();
		if (isPrimitive) {
			VariableName vN=parentName;
			if (value instanceof ELParamValues.ParamValueNumber.PackedStructMember) {
				XSelectProxy sp=((ELParamValues.ParamValueNumber.PackedStructMember)value).getMemberProxy();
				vN=sp.appendSelects(parentName.parent());
			}
			XCValue val = getOrCreateValue(vN, paramValue, true, guardian);
			rand.add(val);
			retList.add(val);
			included.add(Collections.singletonList(val));
		}
		boolean needUpdate=true;
		List<XCValue> enumIncluded = new ArrayList<>();
		// The list is added before the loop fills it; entries appended later are seen through the
		// same reference.
		if (!isEnum && isPrimitive) included.add(enumIncluded);
		for(IRfFieldElement f : fields) {
			List<XCValue> list=collectFieldValues(parentName.child(f.getName()), value, paramValue.evaluator, isPrimitive, cts, f, rand, guardian);
			if (list==null) continue;
			if (isEnum) included.add(list);
			else if (isPrimitive) enumIncluded.addAll(list);
			// For non-primitive values all member lists are returned when isEnum is false, but
			// only the first non-null list when it is true.
			if (!isPrimitive && (!isEnum || needUpdate)) {
				retList.addAll(list);
				needUpdate=false;
			}
		}
		// Group 0 is equated bit by bit with each later group.
		if (included.size()>1) {//defensive check
			List<XCValue> vs0 = included.get(0);
			for(int i=1;i<included.size();i++) {
				List<XCValue> vs1 = included.get(i);
				equateLists(vs0,vs1);
			}
		}
		return retList; 
	}

	/**
	 * Pairs bits from the least significant end, as both lists are reversed. Example: an 8-bit v
	 * against members a and b of 4 bits each: reversed, b comes first, min(8, 4) = 4 gives low4(v)
	 * == b, v's upper 4 bits are carried over and then equal a. When either side runs out the loop
	 * stops, leaving remaining bits unconstrained.
	 */
	public void equateLists(List<XCValue> vs0,List<XCValue> vs1) {
		List<XCValue> vs0c=new ArrayList<>(vs0);
		List<XCValue> vs1c=new ArrayList<>(vs1);
		Collections.reverse(vs0c);// we compact from LSB to MSB
		Collections.reverse(vs1c);// we compact from LSB to MSB
		IntVariable t0=null,t1=null;
		Iterator<XCValue> it0 = vs0c.iterator(), it1 = vs1c.iterator();
		while(it0.hasNext() || it1.hasNext()) {
			IntVariable a0 = t0!=null?t0:(it0.hasNext()?it0.next().getVariable():null);
			IntVariable a1 = t1!=null?t1:(it1.hasNext()?it1.next().getVariable():null);
			if (a0==null || a1==null) {
				break;
			}
			int nb=Math.min(a0.nofBits(), a1.nofBits());
			IntVariable nA0 = lowBits(a0, nb);
			IntVariable nA1 = lowBits(a1, nb);
			nA0.eq(nA1).post();
			t0=upperBits(a0, nb); //NULL if there is nofBits is equal
			t1=upperBits(a1, nb); //NULL if there is nofBits is equal
		}
	}

	/**
	 * Null when the variable fits in nb bits; otherwise it is shifted right by nb with the width
	 * and domain set to the remaining bits.
	 */
	private IntVariable upperBits(IntVariable var, int nb) {
		if (var.nofBits()<=nb) return null;
		IntVariable sr = var.sr(getCachedConstant(true,32,BigInteger.valueOf(nb)));
		// The width here is the input width minus nb, the bits that remain after the shift.
		sr.setNofBits(var.nofBits()-nb);
		sr.setDomain(new IntDomain(sr.isSigned(),sr.nofBits()));
		return sr;
	}
	/**
	 * Returns the variable itself when it already fits in nb bits, else masks its low nb bits.
	 */
	private IntVariable lowBits(IntVariable var, int nb) {
		if (var.nofBits()<=nb) return var;
		return var.and(getCachedConstant(false,nb,VlogBitVector.lowBitsMask(nb)));
	}

	/**
	 * Each non-null item is collected under the child name "[i]" with the item field "field[i]";
	 * null items such as empty arrays of arrays are skipped. The collected values are returned and
	 * appended to rand.
	 */
	private List<XCValue> collectArrayItems(XArrayValueHolder arrayHolder, VariableName parentName, IELParamValue parent,IRfFieldElement currentField , Map<AbstractConstraint, Text> cts, List<XCValue> rand, IHidEvaluationGuardian guardian) {
		List<XCValue> retList=new ArrayList<>(arrayHolder.getSize());
		arrayHolder.forEachItem((i,v)->{
			if (v==null) return true;//no elements to take care
			if (v.isNull()) {
				//e.g. empty unpacked arrays of arrays is 'null'
			} else {
				String idS = DVTStringUtil.concat("[", i.getBigValue().toString(10), "]");
				final IRfFieldElement fe=arrayHolder.getItemField(DVTStringUtil.concat(currentField.getName(), "[", i.getBigValue().toString(10), "]"));
				IELParamValue paramValue=v;
				if (paramValue instanceof ELParamValues.ParamValueNumber) {
					// numbers get their own value bound to the item field
					paramValue=ELParamValues.ParamValueNumber.create(paramValue.getNumber(),fe,null);
					paramValue.setWrapped(v);
				}
				// The item's element is swapped for the item field while collecting and restored
				// in the finally block.
				IRfNamedElement old=v.setElement(fe);
				try {
					collectScopeValues(parentName.child(idS), parent, null, cts, fe, ELParamValueScope.create(paramValue, parent), retList, guardian);
				} finally {
					v.setElement(old);
				}
			}
			return true;
		});
		rand.addAll(retList);
		return retList;
	}


	/**
	 * A reified boolean is decomposed into its constraint; any other variable gives var != 0
	 * against a 1-bit zero constant. The source text is recorded lazily, with the operator's line
	 * and the wrapper's path, only when the value carries an origin operator.
	 */
	public void addConstraint(Map<AbstractConstraint, Text> cts, HidOperatorWrapper cs, XCValue xcValue) {
		AbstractConstraint c;
		IntVariable fvA = xcValue.getVariable();
		if (fvA instanceof ReifBoolVariable) {
			c=((ReifBoolVariable)fvA).decompose();
		} else {
			c = fvA.ne(getCachedConstant(true, 1, BigInteger.ZERO));
		}
		IHidOperator origin = xcValue.getOperator();
		if (origin!=null) {
			LazyString lz=LazyString.create(()->HidUtils.toConstraintString(origin));
			cts.put(c, new Text(lz,origin.getLine(),cs.path));
		}
	}



}
