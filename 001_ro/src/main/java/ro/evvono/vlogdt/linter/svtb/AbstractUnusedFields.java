/*
 * Tracks, per field full name, which fields are seen being read and which being written, and
 * reports fields lacking either access. The nested visitor receives expression nodes one at a time
 * and dispatches them by kind: plain identifiers (including method calls and rand fields),
 * operators, and select accesses. It funnels every access into recordRead or recordWrite, which
 * fill the shared maps. Those two methods record nothing until initParameters has set the report
 * flags, and subclasses decide through isTrackedScope which scopes count. reportUnused then
 * combines the maps with initial values and argument direction to emit hits, while linkSignals
 * pairs same-named signals so connected ports mark each other.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataVariable;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfInstanceHolder;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfResultImplicitVariable;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Checks unread or unwritten fields.
 */
public abstract class AbstractUnusedFields extends OVMComplianceCheck {

	/**
	 * Array methods that reorder elements in place; calls to them count as writes of the array.
	 */
	private static final Set<String> sortMethods = new HashSet<String>();
	/**
	 * Array methods that compute a result from the elements; calls to them count as reads of the
	 * array.
	 */
	private static final Set<String> reductionMethods = new HashSet<String>();

	/**
	 * Each container kind gets its own read and write name sets. A name may sit in both sets, so
	 * one call can record a read and a write, as pop_front does for a queue.
	 */
	private static final Set<String> assocWriteMethods = new HashSet<String>();
	private static final Set<String> assocReadMethods = new HashSet<String>();
	private static final Set<String> dynWriteMethods = new HashSet<String>();
	private static final Set<String> dynReadMethods = new HashSet<String>();
	private static final Set<String> queueWriteMethods = new HashSet<String>();
	private static final Set<String> queueReadMethods = new HashSet<String>();
	static {
		sortMethods.add("reverse");
		sortMethods.add("sort");
		sortMethods.add("rsort");
		sortMethods.add("shuffle");

		reductionMethods.add("and");
		reductionMethods.add("find");
		reductionMethods.add("find_first");
		reductionMethods.add("find_first_index");
		reductionMethods.add("find_index");
		reductionMethods.add("find_last");
		reductionMethods.add("find_last_index");
		reductionMethods.add("max");
		reductionMethods.add("min");
		reductionMethods.add("or");
		reductionMethods.add("product");
		reductionMethods.add("sum");
		reductionMethods.add("unique");
		reductionMethods.add("unique_index");
		reductionMethods.add("xor");
		reductionMethods.add("map");

		// Associative arrays write through the reordering methods plus delete, and read through
		// the reductions plus their iteration and lookup methods.
		assocWriteMethods.addAll(sortMethods);
		assocWriteMethods.add("delete");
		assocReadMethods.addAll(reductionMethods);
		assocReadMethods.add("empty");
		assocReadMethods.add("exists");
		assocReadMethods.add("first");
		assocReadMethods.add("last");
		assocReadMethods.add("next");
		assocReadMethods.add("num");
		assocReadMethods.add("prev");
		assocReadMethods.add("size");

		dynWriteMethods.addAll(sortMethods);
		dynWriteMethods.add("delete");
		dynReadMethods.addAll(reductionMethods);
		dynReadMethods.add("size");

		// The queue tables list pop_back and pop_front in both sets, since popping removes an
		// element and returns it.
		queueWriteMethods.addAll(sortMethods);
		queueWriteMethods.add("delete");
		queueWriteMethods.add("insert");
		queueWriteMethods.add("pop_back");
		queueWriteMethods.add("pop_front");
		queueWriteMethods.add("push_back");
		queueWriteMethods.add("push_front");
		queueReadMethods.addAll(reductionMethods);
		queueReadMethods.add("empty");
		queueReadMethods.add("size");
		queueReadMethods.add("pick");
		queueReadMethods.add("pop_back");
		queueReadMethods.add("pop_front");
	}

	/**
	 * Used to find all references of variables and fields in a class.
	 */
	public class ClassHidVisitor implements IHidVisitor<IHidObject> {

		/**
		 * Set through setScope; visit dereferences it, so it has to be set before the first node
		 * arrives.
		 */
		private IRfNamedElement scope;

		private ParserPath parserPath;

		@Override
		public boolean visit(IHidObject node) {
			RfInstanceHolder enclosingScope = scope.getEnclosingScope(RfInstanceHolder.class);
			if (enclosingScope != null && enclosingScope.getSemanticEnableRaw() == 0) {
				// skip processing for disabled scopes
				return true;
			}
			if (isPathExcluded(parserPath)) {
				return true;
			}
			// Reached only by nodes that pass the disabled-scope and waiver filters.
			checkTimeout();
			if (node instanceof RfHid) {
				visitHid((RfHid) node);
			} else if (node instanceof RfHidOperator) {
				visitOperator((RfHidOperator) node);
			} else if (node instanceof RfHidAccess) {
				// Only select accesses are examined; other access kinds are ignored.
				if (((RfHidAccess) node).isSelect())
					visitAccess((RfHidAccess) node);
			}
			return true;
		}

		/**
		 * Records the read or write access of a single HID.
		 */
		private void visitHid(RfHid rfHid) {
			// For a method call, the argument fields are recorded by direction first. The parent
			// chain is then marked with methodCall true, so the field the method is called on, as
			// in q.push_back(x), gets the container-method read/write treatment.
			if (rfHid.isMethodCall(false)) {
				List<MethodCall> calls = MethodCallUtils.getMethodCalls(rfHid);
				// With no resolved calls, the method returns before markParentFields, so the
				// receiver field is not marked either.
				if (calls == null || calls.isEmpty()) {
					return;
				}

				for (MethodCall methodCall : calls) {
					visitMethodCall(methodCall);
				}
				markParentFields(rfHid, true, false, false);

			} else if (rfHid.getElement() instanceof RfField) {
				RfField field = (RfField) rfHid.getElement();
				if (field.isRand() || field.isRandc()) {
					// rand/randc fields are recorded as written
					recordWrite(field);
					markParentFields(rfHid, false, false, true);
					return;
				}
				// A plain field reference counts as a read only if the field's class is
				// currentClass or inherits from it, and only while currentClass is non-null.
				RfClass rc = LintUtils.getClassOfField(field);
				if (rc == null || currentClass == null)
					return;
				if (LintUtils.inheritsFromOrSame(rc, currentClass)) {
					recordRead(field);
					markParentFields(rfHid, false, false, false);
				}

			}
		}

		/**
		 * Marks fields on the parent Hid
		 */
		private void markParentFields(RfHid rfHid, boolean methodCall, boolean assignOperator, boolean writeAccess) {
			// Walks upward from rfHid through alternating parent accesses and parent identifiers,
			// marking each enclosing field. For a.b.c seen at c, b is marked, then a. The loop
			// stops at the first ancestor that is not a field or when the chain ends.
			RfHidAccess parentAccess;
			Hid parentHid;
			if (rfHid.getParentAccess() instanceof RfHidAccess) {
				parentAccess = (RfHidAccess) rfHid.getParentAccess();
			} else {
				return;
			}
			// The type is taken once from the nearest parent access and applied to every ancestor
			// field that the loop visits.
			IRfNamedElement associatedType = parentAccess.getAssociatedType();

			if (parentAccess.getParentHid() instanceof RfHid) {
				parentHid = parentAccess.getParentHid();
			} else {
				return;
			}
			IRfNamedElement element = parentHid.getElement();
			String methodName = rfHid.getName();

			while (element instanceof RfField) {
				// In an assignment, every ancestor field is recorded as written whatever its type.
				if (assignOperator) {
					recordWrite((RfField) element);
				} else if (associatedType instanceof RfClass) {
					if (!writeAccess) {
						recordRead((RfField) element);
					} else {
						recordWrite((RfField) element);
					}
				} else if (associatedType instanceof RfListType && methodCall) {
					// Associative, dynamic and queue types each have their own tables. Any other
					// list type falls back to markArrayMethod and the base sort/reduction sets.
					if (((RfListType) associatedType).isAssociativeArray())
						markAssocArrayMethod((RfField) element, methodName);
					else if (((RfListType) associatedType).isDynamicArray())
						markDynArrayMethod((RfField) element, methodName);
					else if (((RfListType) associatedType).isQueue())
						markQueueMethod((RfField) element, methodName);
					else
						markArrayMethod((RfField) element, methodName);
				}

				if (parentHid.getParentAccess() instanceof RfHidAccess) {
					parentAccess = (RfHidAccess) parentHid.getParentAccess();
					parentHid = parentAccess.getParentHid();
					if (parentHid instanceof RfHid) {
						element = parentHid.getElement();
					} else {
						return;
					}
				} else {
					return;
				}
			}
		}

		/**
		 * Records reads and writes of the fields passed as method call
		 * arguments, based on the argument direction.
		 */
		private void visitMethodCall(MethodCall methodCall) {
			// The map keys are the formal arguments; each key holds the set of identifiers passed
			// for it.
			if (methodCall.argumentValuesMap == null || methodCall.argumentValuesMap.isEmpty())
				return;
			Set<Map.Entry<IRfFieldElement, Set<IHid>>> argMap = methodCall.argumentValuesMap.entrySet();

			if (argMap != null && !argMap.isEmpty()) {
				for (Map.Entry<IRfFieldElement, Set<IHid>> entry : argMap) {
					IRfNamedElement key = entry.getKey();
					if (!(key instanceof RfField)) {
						continue;
					}
					RfField arg = (RfField) key;
					Set<IHid> values = entry.getValue();

					if (values == null || values.isEmpty())
						continue;
					// Inout sets both flags. A non-const ref also sets both, because
					// isInputArgument accepts any ref and isOutputArgument accepts a non-const
					// ref.
					boolean in = isInputArgument(arg) || arg.isInout();
					boolean out = isOutputArgument(arg) || arg.isInout();
					for (IHid hid : values) {
						if (hid instanceof RfHid && hid.getElement() instanceof RfField) {
							IRfNamedElement element = hid.getElement();
							if (in) {
								recordRead((RfField) element);
								markParentFields((RfHid) hid, false, false, false);
							}
							// $cast is a special case, its dest_var argument
							// is written
							if (out || (methodCall.getMethodName().equals("$cast") && key.getName().equals("dest_var"))) {
								recordWrite((RfField) element);
								markParentFields((RfHid) hid, false, false, true);
							}
						}
					}
				}
			} else {
				return;
			}
		}

		private void markAssocArrayMethod(RfField field, String methodName) {
			if (assocReadMethods.contains(methodName)) {
				recordRead(field);
			}
			if (assocWriteMethods.contains(methodName)) {
				recordWrite(field);
			}
		}

		private void markDynArrayMethod(RfField field, String methodName) {
			if (dynReadMethods.contains(methodName)) {
				recordRead(field);
			}
			if (dynWriteMethods.contains(methodName)) {
				recordWrite(field);
			}
		}

		private void markQueueMethod(RfField field, String methodName) {
			if (queueReadMethods.contains(methodName)) {
				recordRead(field);
			}
			if (queueWriteMethods.contains(methodName)) {
				recordWrite(field);
			}
		}

		private void markArrayMethod(RfField field, String methodName) {
			if (reductionMethods.contains(methodName)) {
				recordRead(field);
			}
			if (sortMethods.contains(methodName)) {
				recordWrite(field);
			}
		}

		/**
		 * Association operators are handed to the subclass with the visitor's scope as caller and
		 * no hierarchy or alias, and are not examined further here.
		 */
		protected void visitOperator(RfHidOperator n) {
			if (n.isAssociation()) {
				handleAssociation(n, scope, null, null);
				return;
			}
			IHidObject left = n.getLHValue();
			if (left == null) {
				return;
			}
			ISDataAbstract targetSType = n.getOperatorResolvedType();
			// An assignment records its target as written through the variable of the operator's
			// resolved type, not through the left operand itself.
			if (n.isAssignment() && targetSType instanceof SDataVariable) {
				visitVariable((SDataVariable) targetSType);
			}
			// For a non-assignment operator the left field is read. Increment and decrement also
			// write it, so i++ records i as both read and written.
			if (!n.isAssignment())
				if (left instanceof RfHid) {
					IRfNamedElement e = ((RfHid) left).getElement();
					if (e instanceof RfField) {
						recordRead((RfField) e);
						markParentFields((RfHid) left, false, false, false);
						if (n.isIncrementOrDecrement()) {
							recordWrite((RfField) e);
							markParentFields((RfHid) left, false, false, true);
						}
					}
				} else if (left instanceof RfHidAccess) {
					// For a select on the left, only the first select element is recorded as read.
					if (((RfHidAccess) left).isSelect()) {
						List<IHidObject> selects = ((RfHidAccess) left).getSelects();
						if (selects != null && !selects.isEmpty()) {
							IHidObject first = selects.get(0);
							if (first instanceof RfHid && ((RfHid) first).getElement() instanceof RfField) {
								IRfNamedElement element = ((RfHid) first).getElement();
								recordRead((RfField) element);
								markParentFields((RfHid) first, false, false, false);
							}
						}
					}
				}

			// The identifier above the left operand is marked next. In a.b = x, a is written and
			// markParentFields runs with assignOperator true, so every field further up is written
			// too.
			Hid parent = null;
			if (left instanceof RfHidAccess) {
				parent = ((RfHidAccess) left).getParentHid();
			} else if (left instanceof RfHid) {
				parent = ((RfHid) left).getParentHid();
			}
			if (parent instanceof RfHid) {
				IRfNamedElement element = parent.getElement();
				if (element instanceof RfField) {
					// an assignment through the parent marks the parent as
					// written, any other operator marks it as read
					if (n.isAssignment()) {
						recordWrite((RfField) element);
						markParentFields((RfHid) parent, false, true, true);
					} else {
						recordRead((RfField) element);
						markParentFields((RfHid) parent, false, false, false);
					}
				}
			}

			// Right hand of the operation
			ListContainer<IHidObject> rhValues = n.getRHValues();

			if (rhValues == null || rhValues.isEmpty()) {
				return;
			}

			for (IHidObject hidObject : rhValues) {
				IHidObject h = hidObject;
				if (hidObject instanceof RfHidAccess) {
					h = ((RfHidAccess) hidObject).getParentHid();
				}
				if (h instanceof RfHid) {
					IRfNamedElement e = ((RfHid) h).getElement();
					if (e == null || e.isPredefined())
						return;
					if (e instanceof RfField) {
						recordRead((RfField) e);
						markParentFields((RfHid) h, false, false, false);
					}
				}
			}

		}

		/**
		 * Only variables that are fields are recorded; other variable kinds are ignored.
		 */
		protected void visitVariable(SDataVariable n) {
			IRfNamedElement e = n.getVariable();
			if (e instanceof RfField) {
				recordWrite((RfField) e);
			}
		}

		/**
		 * A select reads its first element and, through markParentFields, the fields enclosing it.
		 */
		protected void visitAccess(RfHidAccess n) {
			List<IHidObject> selects = n.getSelects();
			if (selects == null || selects.isEmpty()) {
				return;
			}
			IHidObject first = selects.get(0);
			if (!(first instanceof RfHid)) {
				return;
			}

			RfHid firstHid = (RfHid) first;
			if (firstHid.getElement() instanceof RfField) {
				recordRead((RfField) firstHid.getElement());
				markParentFields(firstHid, false, false, false);
			}
		}

		@Override
		public Class<IHidObject> getType() {
			return IHidObject.class;
		}

		@Override
		public void setScope(IRfNamedElement scope) {
			this.scope = scope;
		}

		@Override
		public void setParserPath(ParserPath path) {
			this.parserPath = path;

		}
	} // end of ClassHidVisitor nested class

	/**
	 * List of read fields.
	 */
	protected Map<String, Set<RfField>> readFields = new HashMap<String, Set<RfField>>(1024 * 32);

	/**
	 * List of written fields.
	 */
	protected Map<String, Set<RfField>> writtenFields = new HashMap<String, Set<RfField>>(1024 * 32);

	/**
	 * Queue of fields.
	 */
	protected LinkedList<RfField> fieldQueue = new LinkedList<RfField>();
	/**
	 * List of fields that have been marked as used
	 */
	protected Map<String, Set<RfField>> usedFields = new HashMap<String, Set<RfField>>(1024 * 32);

	/**
	 * Both flags stay false until initParameters runs, and recordRead and recordWrite return early
	 * while they are false.
	 */
	boolean reportReads;
	boolean reportWrites;

	/**
	 * initParameters looks for the exact entries read and write in this list; any other entry has
	 * no effect.
	 */
	@CheckParameter(description = "Comma separated list of read, write.", defaultValue = "read, write", name = "checkAccessType", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING)
	private HashSet<String> checkAccessTypes;

	/**
	 * visitHid needs this to be non-null before it records plain field reads.
	 */
	protected RfClass currentClass;

	/**
	 * Creates a new instance.
	 * 
	 * @param project
	 *            current project
	 */
	protected AbstractUnusedFields(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	/**
	 * Handles an association operator.
	 */
	protected abstract void handleAssociation(RfHidOperator n, IRfNamedElement caller, IRfNamedElement instHierarchy, IRfNamedElement instAlias);

	/**
	 * Marks a field as written;
	 * 
	 * @param field
	 *            the field that will be recorded
	 */
	protected void recordWrite(RfField field) {
		// Implicit result variables and predefined fields are never recorded.
		if (!reportWrites)
			return;
		if (field instanceof RfResultImplicitVariable || field.isPredefined())
			return;
		// Entries are keyed by full name. The set under a key keeps the distinct field objects
		// that share that name.
		if (isTrackedScope(field.getEnclosingScope())) {
			Set<RfField> rfFields = writtenFields.get(field.getFullName());
			if (rfFields == null) {
				rfFields = new HashSet<RfField>();
				rfFields.add(field);
				writtenFields.put(field.getFullName(), rfFields);
			} else {
				rfFields.add(field);
			}
		}
	}

	/**
	 * Acts only when the field appears in both the read and the written sets. It then moves the
	 * field out of both maps into usedFields, so a later reportUnused no longer finds it recorded
	 * there.
	 */
	public void markUsed(RfField field) {
		Set<RfField> reads = readFields.get(field.getFullName());
		Set<RfField> writes = writtenFields.get(field.getFullName());
		if (reads == null || writes == null)
			return;
		if (reads.contains(field) && writes.contains(field)) {
			writtenFields.get(field.getFullName()).remove(field);
			readFields.get(field.getFullName()).remove(field);
			Set<RfField> used = usedFields.get(field.getFullName());
			if (used == null) {
				used = new HashSet<RfField>();
				used.add(field);
				usedFields.put(field.getFullName(), used);
			} else {
				used.add(field);
			}
		}
	}

	abstract protected boolean isTrackedScope(RfNamedElement scope);

	/**
	 * @param field
	 */
	protected void reportUnused(RfField field) {
		// An initial value counts as a write. An output argument counts as read and an input
		// argument counts as written, even without recorded accesses.
		boolean hasRead = false;
		boolean hasWritten = false;

		if (field.getInitialValue(false) != null)
			hasWritten = true;
		Set<RfField> aReads = readFields.get(field.getFullName());
		// Found entries are removed from the maps, so calling this again for the same field relies
		// only on the initial value and the argument direction.
		if ((aReads != null && aReads.contains(field)) || isOutputArgument(field)) {
			hasRead = true;
			if (aReads != null)
				aReads.remove(field);
		}
		Set<RfField> aWritten = writtenFields.get(field.getFullName());
		if ((aWritten != null && aWritten.contains(field)) || isInputArgument(field)) {
			hasWritten = true;
			if (aWritten != null)
				aWritten.remove(field);
		}
		String scope = DVTStringUtil.capitalize(LintUtils.describeElementKind(field));

		// The combined message needs both flags on. With only reads reported, a field that is
		// written but never read gives "never read!". A field with neither access, checked only
		// for writes, gives "never written!".
		if (reportReads && reportWrites && !hasRead && !hasWritten) {
			addHit(field, scope + " '" + field.getFullName() + "' is never read or written!");
		} else if (reportReads && !hasRead) {
			addHit(field, scope + " '" + field.getFullName() + "' is never read!");
		} else if (reportWrites && !hasWritten) {
			addHit(field, scope + " '" + field.getFullName() + "' is never written!");
		}

	}

	/**
	 * 
	 * @param field
	 * @return true if the field is either an output argument to the method, or
	 *         a non-const ref.
	 */
	protected boolean isOutputArgument(RfField field) {
		// A plain ref is an output, while a const ref is not.
		return (field.isOutput() || (field.isRef() && !field.isConstRef()));
	}

	protected boolean isInputArgument(RfField field) {
		// Any ref, const or not, and parameters count as inputs, so a non-const ref is both input
		// and output.
		return field.isInput() || field.isConstRef() || field.isRef() || field.isParameter();
	}

	/**
	 * Marks a field as read.
	 * 
	 * @param field
	 *            the field that will be recorded
	 */
	protected void recordRead(RfField field) {
		if (!reportReads)
			return;
		if (field instanceof RfResultImplicitVariable || field.isPredefined())
			return;
		if (isTrackedScope(field.getEnclosingScope())) {
			Set<RfField> rfFields = readFields.get(field.getFullName());
			if (rfFields == null) {
				rfFields = new HashSet<RfField>();
				rfFields.add(field);
				readFields.put(field.getFullName(), rfFields);
			} else {
				rfFields.add(field);
			}
		}
	}

	@Override
	public void initParameters() {
		// Must run before any visiting; until then no access is recorded.
		reportReads = checkAccessTypes.contains("read");
		reportWrites = checkAccessTypes.contains("write");
	}

	@Override
	public void unregisterCache() {
		// All four maps are cleared together so no marks carry over to the next run.
		super.unregisterCache();
		readFields.clear();
		writtenFields.clear();
		fieldQueue.clear();
		usedFields.clear();
	}

	/**
	 * True only when the left value is an implicit identifier that marks a dot-star association.
	 */
	protected boolean isDotStarOperator(IHidOperator operator) {
		if (!(operator.getLHValue() instanceof RfHidImplicit)) {
			return false;
		}
		return ((RfHidImplicit) operator.getLHValue()).isDotStarAssociation();
	}

	protected boolean isPathExcluded(ParserPath path) {
		// The project's waivers decide exclusion for this check and path.
		return project.getProjectWaivers().isPathWaived(path, this);
	}

	/**
	 * Connects two signals by calling {@link #propagateAccess(RfField, RfField)}
	 * on each pair of signals with identical names.
	 * 
	 * @param leftHierarchy
	 *            the left entity
	 * @param rightHierarchy
	 *            the right entity
	 */
	public void linkSignals(IRfNamedElement leftHierarchy, IRfNamedElement rightHierarchy) {
		// Returns without marking anything if either side is not an RfNamedElement. Every left
		// signal is compared with every right signal, so the work grows with the product of the
		// two counts.
		if (!(leftHierarchy instanceof RfNamedElement))
			return;
		if (!(rightHierarchy instanceof RfNamedElement))
			return;
		List<? extends IRfNamedElement> leftEntitySignals = ((RfNamedElement) leftHierarchy).getAllSignals();
		List<? extends IRfNamedElement> rightEntitySignals = ((RfNamedElement) rightHierarchy).getAllSignals();

		for (IRfNamedElement leftSignal : leftEntitySignals) {
			if (!(leftSignal instanceof RfField))
				continue;
			for (IRfNamedElement rightSignal : rightEntitySignals) {
				if (!(rightSignal instanceof RfField))
					continue;

				if (!((RfField) leftSignal).getName().equals(((RfField) rightSignal).getName())) {
					// not equivalent signals
					continue;
				}

				RfField left = (RfField) leftSignal;
				RfField right = (RfField) rightSignal;

				propagateAccess(left, right);
			}
		}
	}

	/**
	 * Propagates read/written marks for a pair of signals based on the
	 * direction of the left signal.
	 * 
	 * @param left
	 *            the left signal
	 * @param right
	 *            the right signal
	 */
	protected void propagateAccess(RfField left, RfField right) {
		// The marks depend only on the left signal's direction. Inout and undirected signals mark
		// both sides as read and written. An input records a read of right and a write of left,
		// and an output does the reverse. Each call still passes through the report flags and
		// isTrackedScope.
		if (left.isInout()) {
			recordRead(right);
			recordWrite(right);
			// and the inverse
			recordRead(left);
			recordWrite(left);
		} else if (left.isInput()) {
			// just one of them
			recordRead(right);
			recordWrite(left);
		} else if (left.isOutput()) {
			recordWrite(right);
			recordRead(left);
		} else {
			// no direction set, mark all as used.
			recordRead(right);
			recordWrite(right);
			// and the inverse
			recordRead(left);
			recordWrite(left);
		}
	}
}
