/*
 * Flags each function argument that is not passed by `ref` and whose type resolves, after
 * unwrapping an alias, to a list type with unpacked dimensions. `checkArgument` runs the filters
 * in order: ref arguments, covergroup `sample`, non-array types, then the optional skips. Only
 * when `skipArrayIfModified` or `skipArrayIfAssignedToNonLocalVariable` is set does it walk the
 * function body with `CheckIfModifiedOrAssigned`. That visitor records in two flags whether the
 * argument is changed by a built-in array method or an assignment, or whether it is copied into a
 * variable declared outside the function. `checkArgument` reads those flags after the walk and
 * drops the hit if a set option matches.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Arrays;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("3.5.19")
@CheckID("SVTB.32.1.0")
@CheckName("SVTB.32.1.0")
@CheckLabel(labels = {
		RuleLabel.PERFORMANCE,
		RuleLabel.ARRAY,
		RuleLabel.ARGUMENT,
		RuleLabel.METHOD
})
@CheckTitle("Pass arrays by reference unless otherwise needed")
@CheckDescription("Pass arrays by reference to avoid useless copies. When the arguments are large, it can be undesirable to copy the arguments.\n"
		+ "\n"
		+ "From the SystemVerilog standard chapter 'Arrays as arguments to subroutines':\n"
		+ "When an array argument is passed by value, a copy of the array is passed to the called subroutine. This is true for all array types: fixed-size, dynamic, queue, or associative.\n"
		+ "\n"
		+ "For example, calling the following function copies 1000 bytes each time the call is made:\n"
		+ "function automatic int crc( byte packet [1000:1] );\n"
		+ " for( int j= 1; j <= 1000; j++ ) begin\n"
		+ "  crc ^= packet[j];\n"
		+ " end\n"
		+ "endfunction\n" +
		"\n" +
		"FYR, an argument has one of the following directions:\n" +
		"- input // copy value in at beginning\n" +
		"- output // copy value out at end\n" +
		"- inout // copy in at beginning and out at end\n" +
		"- [const] ref // pass reference")
public class Check_SVTB_32_1_0 extends AbstractArgumentTypePerformanceCheck {
	public Check_SVTB_32_1_0(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Built-in array methods counted as modifying their receiver; a call such as `size()` or
	// `find()` is not in the list, so it never marks the argument as modified.
	private static final List<String> arrayMethodNames = Arrays.asList(
			"delete", "reverse", "shuffle", "sort", "rsort",
			"insert",
			"push_back", "push_front",
			"pop_back", "pop_front");

	@CheckParameter(name = "skipArraysOfClasses", defaultValue = "false", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, description = "Do not flag array of class type arguments.")
	private boolean skipArraysOfClasses;
	@CheckParameter(name = "skipArrayIfModified", defaultValue = "false", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, description = "Do not flag array if it is modified inside of function.")
	private boolean skipArrayIfModified;
	@CheckParameter(name = "skipArrayIfAssignedToNonLocalVariable", defaultValue = "false", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, description = "Do not flag array if it is assigned to a non local variable.")
	private boolean skipArrayIfAssignedToNonLocalVariable;

	@Override
	void checkArgument(RfFunction function, RfField field) {
		// A `ref` argument is already passed by reference, so it can never be reported.
		if (field.isRef())
			return;

		// ignore 'sample' functions of covergroups
		RfCovergroup covergroup = field.getEnclosingScope(RfCovergroup.class);
		// Both conditions are needed: a function named `sample` outside a covergroup is still
		// checked, and other covergroup functions are checked too.
		if (covergroup != null && function.getName().equals("sample"))
			return;

		IRfNamedElement type = field.getAssociatedType(RfTypesResolver.forProject(function, function.getRfProject(), 10));
		// The alias is replaced by its translated type so a typedef of an array still passes the
		// list-type test below.
		if (type instanceof RfTypeAlias)
			type = ((RfTypeAlias) type).getTranslatedType();

		if (!(type instanceof RfListType))
			return;

		String unpackedDims = ((RfListType) type).getUnpackedDimension();

		// A list type with no unpacked dimension string, such as a packed-only vector, is not
		// treated as an array and is not reported.
		if (unpackedDims == null || unpackedDims.isEmpty())
			return;

		// The element type is resolved from the argument itself; when it is a class, the argument
		// is skipped only if this option is on.
		if (skipArraysOfClasses)
			if (LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) field) instanceof RfClass)
				return;

		// check if modified
		if (skipArrayIfModified || skipArrayIfAssignedToNonLocalVariable) {
			// A new visitor per argument, because its flags belong to one argument and must start
			// false.
			CheckIfModifiedOrAssigned v = new CheckIfModifiedOrAssigned(function, field);
			function.visitHidObject(null, v);
			// Each option is tested separately, so a set flag suppresses the hit only when its own
			// option is enabled.
			if (skipArrayIfModified && v.modified)
				return;
			if (skipArrayIfAssignedToNonLocalVariable && v.assignedToNonLocal)
				return;
		}

		// The displayed type is split around the name. For example, if the split gives {"byte",
		// "[1000:1]"} for argument `packet`, the message reads "input argument 'byte
		// packet[1000:1]' of …() should be passed by reference!". If the split is null or empty,
		// no hit is added even though the type is an array.
		String[] dims = RfListType.splitUnpackedDimesnions(field.getAssociatedTypeName(function, 2));
		if (dims != null && dims.length > 0)
			addHit(field,
					field.getDirectionString() + " argument '"
							+ dims[0] + " " + field.getName() + (dims.length > 1 ? dims[1] : "")
							+ "' of " + function.getFullName() + "() should be passed by reference!");
	}

	// Visits the hierarchical-identifier objects of one function. It sets `modified` when the
	// given argument receives an array-modifying built-in call or an assignment to the whole array
	// or part of it. It sets `assignedToNonLocal` when the argument alone is the right-hand value
	// of an assignment whose target is declared outside the function. `visit` returns false as
	// soon as either flag is set.
	class CheckIfModifiedOrAssigned implements IHidVisitor<IHidObject> {

		protected IHidHolder holder;
		protected ParserPath parserPath;

		protected RfField field;
		protected RfFunction function;

		/**
		 * Both flags are written only by `visit` and read by `checkArgument` after the walk ends.
		 */
		protected boolean modified;
		protected boolean assignedToNonLocal;

		public CheckIfModifiedOrAssigned(RfFunction function, RfField field) {
			this.function = function;
			this.field = field;
		}

		@Override
		public boolean visit(IHidObject hidObject) {
			// Only identifier and operator objects are examined; every other kind falls through to
			// return true.
			switch (hidObject.getHidKind()) {
			case HID: {
				// check if the referenced variable has been modified by calling an array modifier method
				RfHid hid = (RfHid) hidObject;
				// A plain reference that is not a method call cannot modify the array by itself.
				if (!hid.isMethodCall(false))
					break;

				IRfNamedElement element = hid.getElement();
				// Only predefined functions, the built-in array methods, are considered; calls to
				// user methods on the argument are ignored.
				if (!(element instanceof RfPredefinedFunction))
					return true;

				// The receiver of the call is taken as the ancestor of the parent identifier and
				// must resolve to this very argument for the call to count.
				Hid parentHid = hid.getParentHid();
				if (parentHid != null)
					parentHid = parentHid.getAncestorHid();
				if (parentHid == null)
					return true;

				if (parentHid.getElement() == null)
					return true;

				if (parentHid.getElement().equals(field)) {
					// For example, `arg.sort()` sets `modified`, while `arg.size()` leaves it
					// false and the walk continues.
					if (arrayMethodNames.contains(element.getName())) {
						modified = true;
						return false;
					}
				}

				break;
			}
			case OPERATOR: {
				// check if the array variable was modified by assignments
				RfHidOperator hid = (RfHidOperator) hidObject;
				// Only assignment operators can write to the array or copy it elsewhere.
				if (!hid.isAssignment())
					break;

				IHidObject lhValue = hid.getLHValue();
				if (lhValue == null)
					break;

				// direct assignment to field
				if (lhValue instanceof RfHid) {
					// Whole-array write, `arg = …`, counts as a modification.
					if (((RfHid) lhValue).getElement() != null && ((RfHid) lhValue).getElement().equals(field)) {
						modified = true;
						return false;
					}
				} else if (lhValue instanceof RfHidAccess) {
					// partial assignment
					Hid parentHid = ((RfHidAccess) lhValue).getParentHid();
					// For a partial write, the root of the accessed identifier must be this
					// argument.
					if (parentHid != null)
						parentHid = parentHid.getAncestorHid();
					if (parentHid != null && parentHid.getElement() != null && parentHid.getElement().equals(field)) {
						modified = true;
						return false;
					}
				}

				// field assigned to another variable
				ListContainer<IHidObject> rhValues = hid.getRHValues();

				// With no right-hand values there is nothing to copy, so the walk continues.
				if (rhValues == null || rhValues.isEmpty())
					return true;
				boolean match = false;

				// Only a right-hand value that is itself an identifier naming the argument
				// matches; other kinds of value are not matched.
				for (IHidObject rhValue : rhValues) {
					if (rhValue instanceof RfHid) {
						if (((RfHid) rhValue).getElement() != null && ((RfHid) rhValue).getElement().equals(field)) {
							match = true;
							break;
						}
					}
				}

				// assignment to a non local variable
				if (lhValue instanceof RfHid && match) {
					IRfNamedElement element = ((RfHid) lhValue).getElement();
					if (element == null)
						return true;
					else {
						// The target's enclosing function is compared by identity with the checked
						// function. For example, in `m_data = arg;`, a class field `m_data` has no
						// enclosing function, so it differs and `assignedToNonLocal` is set.
						RfFunction f = ((RfNamedElement) element).getEnclosingScope(RfFunction.class);
						if (f != function) {
							assignedToNonLocal = true;
							return false;
						} else
							return true;
					}
				} else
					return true;
			}
			default:
			}
			return true;
		}

		@Override
		public void setHolder(IHidHolder holder) {
			this.holder = holder;
		}

		@Override
		public void setParserPath(ParserPath parserPath) {
			this.parserPath = parserPath;
		}

		@Override
		public Class<IHidObject> getType() {
			// Declares the base `IHidObject` type, which the switch above narrows by kind.
			return IHidObject.class;
		}

	}
}
