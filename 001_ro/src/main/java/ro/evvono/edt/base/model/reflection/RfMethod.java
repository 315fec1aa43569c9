/*
 * Models one method of a struct in the reflection model, holding its return-type names, argument
 * description and TCM event, and treating the method as a lookup scope. Each parsed layer is
 * checked by performAdditionalSemanticChecks against the earlier layers and the owning structs
 * that findFirstAndPrevLayer reports, and problems go to the project as semantic errors. Scope
 * lookups for fields, methods, events and expects are forwarded to the parent struct, and the
 * method itself supplies only the implicit "result" variable. toClassEncap turns the layers into
 * Java source text: one private method per layer, a public method that dispatches to them under
 * guards built by buildLayerDispatch, and overloads that fill in trailing default arguments.
 * checkEquals and the ancestor walks decide when two members count as the same method across
 * struct, template and list-type hierarchies.
 */
package ro.evvono.edt.base.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringBuilder;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.model.reflection.ascomputed.ClassEncap;
import ro.evvono.edt.base.model.reflection.ascomputed.base.EList;
import ro.evvono.edt.base.model.reflection.ascomputed.base.IRfType;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedField;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedMethod;
import ro.evvono.edt.base.model.reflection.semantic.RfStructQualifier;
import ro.evvono.edt.base.model.reflection.semantic.SemanticUtils;
import ro.evvono.edt.base.model.reflection.util.NullProtectedList;

public class RfMethod extends RfStructMember implements IRfScope {

	/**
	 * Filled once by the static initializer when the class loads. Lookups are by exact,
	 * case-sensitive name.
	 */
	public static final Set<String> PSEUDO_LIST_METHODS_DECLARING_IT = new HashSet<String>();

	/**
	 * Set by setAssociatedType(RfModule, WrapperType). It becomes "void" when both type names come
	 * out empty. The result-variable lookups test it and offer no "result" variable when it is
	 * null, empty or "void".
	 */
	private String associatedFullTypeName;
	/**
	 * Stays null until setArgumentDescr runs. After that it is never null, because a null input is
	 * stored as the empty string.
	 */
	private String argumentDescr;
	/**
	 * Copied from the out-flag that DVTStringUtil.replaceWords fills in setArgumentDescr. A null
	 * description leaves it unchanged.
	 */
	private boolean disabledArgsCheck;
	/**
	 * isTCM treats the method as a TCM only when this is non-null and non-empty, and getSignature
	 * appends it after "@".
	 */
	private String tcmEvent;
	/**
	 * Short type name. getAssociatedType, getAssociatedBaseType and javaTypeName compare it with
	 * "void" to short-circuit to the void type.
	 */
	private String associatedTypeName;

	/**
	 * Marked transient, so Java serialization does not keep it. It is set only by
	 * asComputedTranslate and read by isAsComputedTranslate, both for this method and for
	 * same-named methods found in ancestor structs.
	 */
	private transient boolean translatedAsComputed;

	static {
		PSEUDO_LIST_METHODS_DECLARING_IT.add("all");
		PSEUDO_LIST_METHODS_DECLARING_IT.add("all_different");
		PSEUDO_LIST_METHODS_DECLARING_IT.add("all_indices");
		PSEUDO_LIST_METHODS_DECLARING_IT.add("and_all");
		PSEUDO_LIST_METHODS_DECLARING_IT.add("all_unique");
		PSEUDO_LIST_METHODS_DECLARING_IT.add("apply");
		PSEUDO_LIST_METHODS_DECLARING_IT.add("average");
		PSEUDO_LIST_METHODS_DECLARING_IT.add("count");
		PSEUDO_LIST_METHODS_DECLARING_IT.add("first");
		PSEUDO_LIST_METHODS_DECLARING_IT.add("first_index");
		PSEUDO_LIST_METHODS_DECLARING_IT.add("has");
		PSEUDO_LIST_METHODS_DECLARING_IT.add("is_all_iterations");
		PSEUDO_LIST_METHODS_DECLARING_IT.add("last");
		PSEUDO_LIST_METHODS_DECLARING_IT.add("last_index");
		PSEUDO_LIST_METHODS_DECLARING_IT.add("max");
		PSEUDO_LIST_METHODS_DECLARING_IT.add("max_index");
		PSEUDO_LIST_METHODS_DECLARING_IT.add("max_value");
		PSEUDO_LIST_METHODS_DECLARING_IT.add("min");
		PSEUDO_LIST_METHODS_DECLARING_IT.add("min_index");
		PSEUDO_LIST_METHODS_DECLARING_IT.add("min_value");
		PSEUDO_LIST_METHODS_DECLARING_IT.add("or_all");
		PSEUDO_LIST_METHODS_DECLARING_IT.add("product");
		PSEUDO_LIST_METHODS_DECLARING_IT.add("sort");
		PSEUDO_LIST_METHODS_DECLARING_IT.add("split");
		PSEUDO_LIST_METHODS_DECLARING_IT.add("sum");
		PSEUDO_LIST_METHODS_DECLARING_IT.add("uniq");
		PSEUDO_LIST_METHODS_DECLARING_IT.add("unique");
		PSEUDO_LIST_METHODS_DECLARING_IT.add("sn_sorted_unique");
	}

	/**
	 * Create a new method.
	 * 
	 * @param project The project.
	 * @param enclosingStruct The parent struct.
	 * @param fullName The name of the method.
	 */
	public RfMethod(RfProject project, RfStruct enclosingStruct, FullName fullName) {
		super(project, fullName, enclosingStruct);
	}

	@Override
	int getMemberKind() {
		// This kind value is passed to hasLocalMember by the ancestor walks, so they only match
		// ancestor members reported under the same kind.
		return 1;
	}

	/**
	 * Setter for argumentDescr.
	 * 
	 */
	public void setArgumentDescr(String argumentDescr) {
		// A null description is stored as the empty string, so getArgs and getSignature never see
		// null once this setter has run.
		if (argumentDescr == null) {
			this.argumentDescr = "";
			return;
		}
		// One-element array used as an out-parameter for replaceWords. Its value after the call
		// becomes disabledArgsCheck.
		boolean[] val = new boolean[1];
		// Both marker words are handed to replaceWords with the replacement text "...".
		this.argumentDescr = DVTStringUtil.replaceWords(argumentDescr, new String[] { "__dvt_variable_nof_args",
				"__dvt_ignore_args" }, "...", val);
		// Interned so that the many methods sharing the same description can share one string
		// instance.
		this.argumentDescr = DVTStringUtil.intern(this.argumentDescr);
		disabledArgsCheck = val[0];
	}

	public boolean isDisabledArgsCheck() {
		return disabledArgsCheck;
	}

	/**
	 * Setter for tcmEventName.
	 * 
	 */
	public void setTCMEventName(String tcmEvent) {
		this.tcmEvent = tcmEvent;
	}

	public boolean isIgnoreArgs() {
		return false;
	}

	@Override
	public IRfScope getEnclosingScope() {
		return getParentStruct();
	}

	@Override
	public void setAssociatedType(RfModule module, WrapperType wt) {
		// Any exception is logged and swallowed. Fields assigned before the failure keep their new
		// values.
		try {
			// A null wrapper leaves the previously stored names untouched.
			if (wt == null) {
				return;
			}
	
			// The three branches run the same code except for baseType 9. There a null def falls
			// back to the method's own name before stripPrefix is applied.
			if (wt.baseType == 10) {
				associatedFullTypeName = stripPrefix(wt.def, wt.listDepth);
				// The short name prefers baseName. When baseName is null, the short name is the
				// same string as the full name.
				associatedTypeName = (wt.baseName == null) ? associatedFullTypeName : wt.baseName;
			} else if (wt.baseType == 9) {
				associatedFullTypeName = stripPrefix((wt.def == null) ? getName() : wt.def, wt.listDepth);
				associatedTypeName = (wt.baseName == null) ? associatedFullTypeName : wt.baseName;
			} else {
				associatedFullTypeName = stripPrefix(wt.def, wt.listDepth);
				associatedTypeName = (wt.baseName == null) ? associatedFullTypeName : wt.baseName;
			}
			// Both names become "void" only when both are null or empty. For example, if
			// stripPrefix yields null and baseName is null, the short name copies that null and
			// both end up "void".
			if ((associatedTypeName == null || associatedTypeName.isEmpty())
					&& (associatedFullTypeName == null || associatedFullTypeName.isEmpty())) {
				associatedFullTypeName = "void";
				associatedTypeName = "void";
			}
	
			// Interned after the "void" substitution so the stored strings are the shared
			// instances.
			associatedFullTypeName = DVTStringUtil.intern(associatedFullTypeName);
			associatedTypeName = DVTStringUtil.intern(associatedTypeName);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public void setAssociatedType(RfType rfType) {
		super.setAssociatedType(rfType);
	}

	@Override
	public void setAssociatedTypeFrom(RfProject project, RfNamedElement element) {
		super.setAssociatedTypeFrom(project, element);
	}

	@Override
	public void performAdditionalSemanticChecks(RfProject project, RfDefElement layer, LineInfo li, ParserPath pp) {
		// Errors are reported with a span from li.realOffset to realOffset plus the name length,
		// so the method name is underlined. Most branches return after the first error they
		// report.
		try {
			// Only method layers are checked; any other layer kind produces no error.
			if (!(layer instanceof RfMethodLayer)) {
				return;
			}
	
			String name = getName();
			if (layer instanceof RfMethodLayer) {
				// The argument-default rule is checked before anything else, and reporting it does
				// not stop the later checks.
				if (!((RfMethodLayer) layer).checkArgDefaults()) {
					project.addSemanticError1(1,
						"ARGUMENT_DEFAULT: Arguments following an argument with default value must also have default values",
						li.realOffset, li.realOffset + name.length(), null, li.line, pp);
				}
			}
	
			// lr supplies the first layer, the last layer, the last matching layer and the owning
			// struct of the earlier definitions that the later branches compare against.
			FirstAndPrevLayer lr = findFirstAndPrevLayer(project, (RfMethodLayer) layer);
	
			RfStruct currentStruct = getParentStruct();
			// For structs with a template supertype, this whole block is skipped and control goes
			// straight to the comparison with lr's layers.
			if (!currentStruct.hasTemplateSupertype()) { 
				RfStruct prevStruct = (lr == null) ? null : lr.ownerStruct;
	
				// No earlier layer exists. Every path inside this block returns, so the
				// comparisons further down run only when lr has a last layer or the struct has a
				// template supertype.
				if (lr == null || lr.lastLayer == null) {
					boolean isFirstOrOnly = isFirstOrOnlyLayer(layer);
					boolean isFirst = isFirstLayer(layer);
					boolean isPredefined = isPredefined();
	
					// A non-predefined method whose earlier owner is absent or is this struct may
					// only start with a layer of kinds 371, 372, 373 or 378. Any other kind here
					// is an extension of something never defined. The message wording depends on
					// isCVL.
					if (!isPredefined && (prevStruct == null || prevStruct == currentStruct) && !isFirstOrOnly) {
						project.addSemanticError1(1,
							((RfMethodLayer) layer).isCVL() ? "UNDEFINED_METHOD: CVL method ''{0}.{1}()'' was not defined previously" :
								"UNDEFINED_METHOD: Method ''{0}.{1}()'' was not defined previously (cannot use ''is also'', ''is first'' or ''is only'')",
							li.realOffset, li.realOffset + name.length(), null, li.line, pp,
							currentStruct.getName(), getName());
						return;
	
					} else if (isPredefined && prevStruct != null && prevStruct == getParentStruct() && prevStruct.isPredefined() && isFirst) {
						Determinant prevStructDet = ((RfMethodLayer) layer).getDefStructDeterminant();
						if (prevStructDet != null && prevStructDet.toArray().length == 1) {
							project.addSemanticError1(1,
								"REDEFINED_METHOD: Method ''{0}.{1}()'' was previously defined in predefined struct ''{2}'' (must use ''is also'', ''is first'' or ''is only'')",
								li.realOffset, li.realOffset + name.length(), null, li.line, pp,
								getParentStruct().getName(), name, prevStruct.getName());
						}
	
					} else if (isPredefined && currentStruct.getMethod(getName()) instanceof RfPredefinedMethod) {
						RfMethod prevMember = currentStruct.getMethod(getName());
						String layerTCMEvent = ((RfMethodLayer) layer).getTCMEvent();
						String prevTCMEvent = prevMember.getEvent();
						// A layer counts as TCM when its event is non-empty. The predefined side
						// uses its own isTCM flag instead of an event string.
						boolean isTCM = layerTCMEvent != null && !layerTCMEvent.isEmpty();
						boolean isPredefinedTCM = ((RfPredefinedMethod) prevMember).isTCM();
	
						if (isPredefinedTCM && !isTCM) {
							project.addSemanticError1(1,
								"EXTEND_TCM: Predefined TCM ''{0}.{1}() @{2}'' cannot be extended as non-TCM",
								li.realOffset, li.realOffset + name.length(), null, li.line, pp,
								currentStruct.getName(), name, prevTCMEvent);
							return;
	
						} else if (!isPredefinedTCM && isTCM) {
							project.addSemanticError1(1,
								"EXTEND_NON_TCM: Predefined non-TCM ''{0}.{1}()'' cannot be extended as TCM",
								li.realOffset, li.realOffset + name.length(), null, li.line, pp,
								currentStruct.getName(), name);
							return;
	
						} else if (layerTCMEvent != null && !layerTCMEvent.equals(prevTCMEvent)) {
							project.addSemanticError1(2,
								"REDEFINED_TCM_EVENT: Event name ''{0}'' differs from previous TCM declaration ''{1}.{2}() @ {3}''",
								li.realOffset, li.realOffset + name.length(), null, li.line, pp,
								layerTCMEvent, currentStruct.getName(), name, prevTCMEvent);
							return;
						}
					}
					return;
				}
			}
	
			RfDefElement firstLayer = lr.firstLayer;
			RfDefElement lastDeclAndDef = lr.lastMatchingLayer;
			RfDefElement lastLayer = lr.lastLayer;
	
			// A layer of kind 371 or 372 arriving after any existing layer is a redefinition, and
			// the error points at that last layer's start line and parser path.
			if (lastLayer != null && isFirstLayer(layer)) {
				project.addSemanticError1(1,
					"REDEFINED_METHOD: Method ''{0}.{1}()'' was previously defined (must use ''is also'', ''is first'' or ''is only'')\n    at line {2,number,#######} in {3}",
					li.realOffset, li.realOffset + name.length(), null, li.line, pp,
					currentStruct.getName(), name, lastLayer.getStartLine(), lastLayer.getParserPath());
				return;
	
			} else if (firstLayer instanceof RfMethodLayer && lastDeclAndDef != null) {
				List<RfArgLayer> declStoredArgs = ((RfMethodLayer) firstLayer).getArgs();
				boolean declIsFinal = ((RfMethodLayer) firstLayer).isFinal();
	
				// A non-null message from checkArgListVsOriginal is reported as-is, with the
				// matching layer's start line and path as its extra format arguments.
				String msg = ((RfMethodLayer) layer).checkArgListVsOriginal(declStoredArgs);
				if (msg != null) {
					project.addSemanticError1(1, msg, li.realOffset, li.realOffset + name.length(), null, li.line, pp,
						lastDeclAndDef.getStartLine(), lastDeclAndDef.getParserPath());
	
				} else if (((RfMethodLayer) layer).isFinal()) {
					project.addSemanticError1(1,
						"REDEFINED_FINAL: Cannot declare ''{0}.{1}()'' as final, it was previously defined\n    at line {2,number,#######} in {3}",
						li.realOffset, li.realOffset + name.length(), null, li.line, pp,
						name, currentStruct.getName(), lastDeclAndDef.getStartLine(), lastDeclAndDef.getParserPath());
	
				} else if (declIsFinal) {
					project.addSemanticError1(1,
						"EXTEND_FINAL: Cannot extend ''{0}.{1}()'', it was previously defined final\n    at line {2,number,#######} in {3}",
						li.realOffset, li.realOffset + name.length(), null, li.line, pp,
						name, currentStruct.getName(), lastDeclAndDef.getStartLine(), lastDeclAndDef.getParserPath());
	
				} else {
					String layerTCMEvent = ((RfMethodLayer) layer).getTCMEvent();
					String declTCMEvent = ((RfMethodLayer) firstLayer).getTCMEvent();
					boolean isTCM = layerTCMEvent != null && !layerTCMEvent.isEmpty();
					boolean wasTCM = declTCMEvent != null && !declTCMEvent.isEmpty();
					// TCM-ness is compared with the first layer, which is the original
					// declaration, not with the most recent layer.
					if (!isTCM && wasTCM) {
						project.addSemanticError1(1,
							"EXTEND_TCM: TCM ''{0}.{1}()'' cannot be extended as non-TCM, it was previously defined\n    at line {2,number,#######} in {3}",
							li.realOffset, li.realOffset + name.length(), null, li.line, pp,
							currentStruct.getName(), name, firstLayer.getStartLine(), firstLayer.getParserPath());
	
					} else if (isTCM && !wasTCM) {
						project.addSemanticError1(1,
							"EXTEND_NON_TCM: Non-TCM ''{0}.{1}()'' cannot be extended as TCM, it was previously defined\n    at line {2,number,#######} in {3}",
							li.realOffset, li.realOffset + name.length(), null, li.line, pp,
							currentStruct.getName(), name, firstLayer.getStartLine(), firstLayer.getParserPath());
	
					} else if (layerTCMEvent != null && !layerTCMEvent.equals(declTCMEvent)) {
						project.addSemanticError1(2,
							"REDEFINED_TCM_EVENT: Event name ''{0}'' differs from previous TCM declaration ''{1}.{2}() @ {3}''",
							li.realOffset, li.realOffset + name.length(), null, li.line, pp,
							layerTCMEvent, currentStruct.getName(), name, declTCMEvent);
					}
				}
	
				// Runs independently of the chain above. A private or package method may only be
				// extended from the package of its first layer. The format indices print the
				// struct name before the method name.
				if ((isPrivate() || isPackage()) && !firstLayer.getPackageName().equals(layer.getPackageName())) {
					project.addSemanticError1(1,
						"METHOD_ACCESS: Cannot access method ''{1}.{0}()'' of package ''{2}''",
						li.realOffset, li.realOffset + name.length(), null, li.line, pp,
						getName(), currentStruct.getName(), getPackageName());
				}
	
				// This catches a first-kind or only-kind layer of the same method object after an
				// earlier layer of kind 373 or 378.
				if (((RfMethodLayer) layer).getMethod() == ((RfMethodLayer) lastDeclAndDef).getMethod() && isFirstOrOnlyLayer(layer) && isOnlyLayer(lastDeclAndDef)) {
					project.addSemanticError1(1,
						"REDEFINED_METHOD: Method ''{0}.{1}()'' was previously defined (must use ''is also'', ''is first'' or ''is only'')\n    at line {2,number,#######} in {3}",
						li.realOffset, li.realOffset + name.length(), null, li.line, pp,
						currentStruct.getName(), name, lastDeclAndDef.getStartLine(), lastDeclAndDef.getParserPath());
					return;
				}
			}
	
		} catch (BuildCancelException ex) {
			// Cancellation is rethrown so an aborted build stops. Every other exception is only
			// logged.
			throw ex;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * True only for layer kinds 378 and 373.
	 */
	private boolean isOnlyLayer(RfDefElement layer) {
		if (layer.getLayerKind() == 378) {
			return true;
		}
		if (layer.getLayerKind() == 373) {
			return true;
		}
		return false;
	}

	/**
	 * True only for layer kinds 371 and 372.
	 */
	private boolean isFirstLayer(RfDefElement layer) {
		if (layer.getLayerKind() == 371) {
			return true;
		}
		if (layer.getLayerKind() == 372) {
			return true;
		}
		return false;
	}

	/**
	 * True for any of the four kinds accepted by isOnlyLayer or isFirstLayer.
	 */
	private boolean isFirstOrOnlyLayer(RfDefElement layer) {
		if (isOnlyLayer(layer)) {
			return true;
		}
		if (isFirstLayer(layer)) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if the current method also appears in a super-struct from the inheritance hierarchy.
	 *
	 * @return True if a super-struct declares a method with the same name, false otherwise.
	 */
	public boolean hasMethodInLikeParent() {
		// getMethodInLikeParent returns the parent struct itself when no ancestor declares the
		// name, so any other result means an ancestor does. A null parent yields null on both
		// sides and gives false.
		RfStruct lastDeclaringParentStruct = getMethodInLikeParent(true);
		if (lastDeclaringParentStruct != getParentStruct()) {
			return true;
		}
		return false;
	}

	/**
	 * Gets the super-struct containing the method with the same name.
	 *
	 * @return The nearest super-struct declaring a method with the same name if {@code last} is true, the farthest one
	 *         otherwise, or the parent struct if no such super-struct exists.
	 */
	public RfStruct getMethodInLikeParent(boolean last) {
		// Walks up from the parent struct. With last set, it stops at the first ancestor declaring
		// the name. Otherwise it keeps overwriting retStruct and ends with the root-most one. For
		// example, in a chain C, B, A where B and A both declare it: true gives B, false gives A,
		// and if neither declares it the answer is C.
		RfStruct lastSuperStruct;
		RfStruct superSuperStruct;
		String remoteMemberName = getName();
		RfStruct retStruct = getParentStruct();

		if (retStruct == null) {
			return null;
		}

		lastSuperStruct = retStruct;
		superSuperStruct = lastSuperStruct.getParentStruct();
		while (superSuperStruct != null) {

			//check only by simple name;
			if (superSuperStruct.hasLocalMember(remoteMemberName, null, getMemberKind())) {

				retStruct = superSuperStruct;
				if (last) {
					break;
				}
			}
			lastSuperStruct = superSuperStruct;
			superSuperStruct = lastSuperStruct.getParentStruct();
		}
		return retStruct;
	}

	@Override
	public RfType getAssociatedBaseType() {
		// A "void" short name short-circuits to the project's void type without the superclass
		// lookup.
		if ("void".equals(associatedTypeName)) {
			return getRfProject().getSpecman().getVoidType();
		}

		return super.getAssociatedBaseType();
	}

	@Override
	public RfType getAssociatedType() {
		// Same "void" short-circuit as getAssociatedBaseType.
		if ("void".equals(associatedTypeName)) {
			return getRfProject().getSpecman().getVoidType();
		}

		return super.getAssociatedType();
	}

	/**
	 * Gets the last layer from the nearest super-struct containing the method with the same name.
	 *
	 * @return The last local method layer of that super-struct, or null if no such super-struct exists.
	 */
	public RfDefElement getLastLayerOfMethodInLikeParent() {
		RfStruct lastSuperStruct;
		RfStruct superSuperStruct;
		String remoteMemberName = getName();
		RfStruct lastSS = null;

		// Requires a non-null parent struct. The walk stops at the nearest declaring ancestor,
		// like getMethodInLikeParent(true).
		lastSuperStruct = getParentStruct();
		superSuperStruct = lastSuperStruct.getParentStruct();
		while (superSuperStruct != null) {

			//check only by simple name;
			if (superSuperStruct.hasLocalMember(remoteMemberName, null, getMemberKind())) {
				lastSS = superSuperStruct;
				break;
			}
			lastSuperStruct = superSuperStruct;
			superSuperStruct = lastSuperStruct.getParentStruct();
		}

		if (lastSS != null) {
			return lastSS.getLastLocalMethodLayer(remoteMemberName);
		}

		return null;
	}

	/**
	 * Gets the first layer from the farthest super-struct containing the method with the same name.
	 *
	 * @return The first local method layer of the struct returned by {@link #getMethodInLikeParent(boolean)}, or null
	 *         if there is no parent struct.
	 */
	public RfDefElement getFirstLayerOfMethodInLikeParent() {
		RfStruct lastSS;
		String remoteMemberName = getName();
		// Passing false selects the root-most declaring struct. When no ancestor declares the
		// name, this returns the parent struct's own first local layer for this name.
		lastSS = getMethodInLikeParent(false);

		if (lastSS != null) {
			return lastSS.getFirstLocalMethodLayer(remoteMemberName);
		}

		return null;
	}

	@Override
	public String getSignature() {

		// getSignatureTypeName turns "void" into "" and adds "list of " prefixes, so void methods
		// get no type part.
		return getSignature(getSignatureTypeName());
	}

	@Override
	public String getSignature(String typeName) {

		RfStruct parentStruct = getParentStruct();

		// m1 marks methods of the struct named "pseudo_struct", and m2 marks methods whose parent
		// is an RfMethodType.
		boolean m1 = false;
		boolean m2 = false;

		String structName = parentStruct == null ? "" : parentStruct.getName();
		if (structName.equals("pseudo_struct")) {
			m1 = true;
		}

		if (parentStruct instanceof RfMethodType) {
			m2 = true;
		}

		String str2 = getArgs();
		// The struct prefix appears only for ordinary methods and TCMs, while the event suffix is
		// added whenever isTCM holds. For example, TCM "drive" with args "a: int", type "int" and
		// event "clk" in struct "drv" gives "TCM drv.drive\n(a: int)\n:int\n@clk", assuming
		// resolveTemplateParams leaves both strings unchanged.
		return (m1 ? "pseudo-method " : m2 ? "method_type " : (isTCM() ? "TCM " : "method ") + resolveTemplateParams(structName) + ".") + getName()
				+ "\n" + "(" + (str2 != null ? str2 : "") + ")" + (typeName != null && !typeName.isEmpty() && !"void".equals(typeName) ? "\n:" + typeName : "")
				+ (isTCM() ? "\n@" + tcmEvent : "");
	}

	@Override
	public String getSignatureTypeName() {
		String typeName = getAssociatedFullTypeName();

		if ("void".equals(typeName)) {
			return "";
		}

		// Each list level wraps the name once. For example, depth 2 on "byte" gives "list of list
		// of byte".
		for (int i = 0; i < getAssociatedTypeList(); i++) {
			typeName = DVTStringUtil.concat("list of ", typeName);
		}

		return typeName;
	}

	/**
	 * Appends a description of the method and of each of its layers.
	 */
	protected void appendDebugString(StringBuilder sb) {
		sb.append("Method: " + getName());
		sb.append("\n");
		// Every layer is cast to RfMethodLayer, so a layer of any other type would throw
		// ClassCastException.
		for (int i = 0; i < getLayers().size(); i++) {
			RfMethodLayer dfe = (RfMethodLayer) getLayers().get(i);
			dfe.appendLayerDescription(sb);
			sb.append("\n");
		}
	}

	/**
	 * Returns the argument description of the method.
	 * 
	 * @return the argument description of the method.
	 */
	public String getArgs() {
		// Template parameter names in the stored description are resolved on each call rather than
		// once when it is set.
		return resolveTemplateParams(argumentDescr);
	}

	/**
	 * Returns the tcm event name associated with the method.
	 * 
	 * @return the tcm event name associated with the method
	 */
	public String getEvent() {
		return tcmEvent;
	}

	/**
	 * Checks if method is tcm or not.
	 * 
	 * @return true if method is tcm, false otherways.
	 */
	public boolean isTCM() {
		// A null or empty event both mean non-TCM.
		if (tcmEvent == null || tcmEvent.equals("")) {
			return false;
		}
		return true;
	}

	@Override
	public Determinant getDeterminant() {
		// The determinant comes from the full name.
		return getFullName().getDeterminant();
	}

	@Override
	public void setTransientDeterminant(Determinant determinant) {

	}

	@Override
	public Determinant getTransientDeterminant() {
		return getDeterminant();
	}

	@Override
	public String getContextType() {
		return "ro.evvono.edt.templates.contextType.action";
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<RfVar> getVariablesWithPrefix(int type, int searchStyle, String prefix) {
		NullProtectedList<RfVar> list = null;
		// Methods with no return type have no implicit "result" variable.
		if (associatedFullTypeName == null || associatedFullTypeName.isEmpty() || "void".equals(associatedFullTypeName)) {
			return null;
		}
		// Only the name "result" can match, under the flags in searchStyle. A non-matching prefix
		// returns null rather than an empty list, and each match builds a new variable object.
		if (DVTStringUtil.matchesWithFlags("result", prefix, searchStyle)) {
			list = new NullProtectedList<RfVar>();
			list.add(new RfResultImplicitVariable(getRfProject(), this));
		}
		return list;
	}

	@Override
	public RfVar getVariableWithPrefix(int type, int searchStyle, String prefix) {
		if (associatedFullTypeName == null || associatedFullTypeName.isEmpty() || "void".equals(associatedFullTypeName)) {
			return null;
		}
		if (DVTStringUtil.matchesWithFlags("result", prefix, searchStyle)) {
			return new RfResultImplicitVariable(getRfProject(), this);
		}
		return null;
	}

	public RfVar getLocalVariable(String name) {
		if (associatedFullTypeName == null || associatedFullTypeName.isEmpty() || "void".equals(associatedFullTypeName)) {
			return null;
		}
		// Exact match on "result", unlike the prefix-based lookups above.
		if ("result".equals(name)) {
			return new RfResultImplicitVariable(getRfProject(), this);
		}
		return null;
	}

	@Override
	public List<RfArg> getArgumentsWithPrefix(int searchType, String prefix) {
		return null;
	}

	/**
	 * Returns the arguments of the layer given by {@link #getDeclaration(ParserPath)}, or null if that layer is not a
	 * method layer.
	 */
	public List<RfArg> getArguments(ParserPath path) {
		// The layer chosen for the given path supplies the arguments, and processArguments then
		// substitutes template parameter types.
		RfDefElement decl = getDeclaration(path);
		if (decl != null && decl instanceof RfMethodLayer) {
			return processArguments(((RfMethodLayer) decl).getArgumentsWithPrefix(2, ""));
		}
		return null;
	}


	/**
	 * Tries to determine the method layer which is bound to a {@link RfModule} marked with imported by test. If not
	 * succeeded, then returns {@link #getDeclaration()}.
	 */
	public RfDefElement getDeclaration(ParserPath path) {
		if (path == null) {
			return getDeclaration();
		}
		// Takes the first layer in list order whose module's importedByTest equals the path. If
		// none matches, it falls back to the default declaration.
		for (Object _l : getLayers()) {
			RfDefElement l = (RfDefElement) _l;
			RfModule modl = l.getLayerModule();
			if (modl != null && path.equals(modl.importedByTest)) {
				return l;
			}
		}
		return getDeclaration();
	}

	/**
	 * When inheriting template classes, the methods which have non-primitive types in their signature (other than return value) have this types
	 * defined in template parameter. E.g.
	 * 
	 * <pre>
	 * template <Type T>
	 * struct MyTemplate {
	 *   get_x(i : T) : T is {
	 *   };
	 * }
	 * 
	 * struct Sub : MyTemplate<byte> {
	 *   get_x(i : byte) : byte is {};
	 * }
	 * </pre>
	 * 
	 * In this case we employ additional type resolution to see for the arguments if T resolves to a concrete type.
	 */
	public List<RfArg> processArguments(List<RfArg> args) {
		// Outside a template instance, the same list object is returned unchanged, as it is for
		// null or empty input.
		RfStruct current = getParentStruct();
		if (args == null || args.isEmpty() || !(current instanceof RfTemplateStructInstance)) {
			return args;
		}

		RfTemplateStructInstance inst = (RfTemplateStructInstance) current;
		RfTemplateStruct parent = inst.getTemplateStruct();
		// The instance's parameter values are installed on the shared template struct so
		// getParameter sees them. Nothing here resets them afterwards.
		parent.setParamsValueOverride(inst.getParameters());
		RfProject pm = getRfProject();

		List<RfArg> newArgs = new ArrayList<RfArg>(args.size());
		for (RfArg arg : args) {
			// check arguments for templates
			IRfTemplateParam param = parent.getParameter(arg.getTypeName());
			if (param != null) {
				try {
					// Cloned so the argument held by the template's layer is not modified.
					RfArg newArg = (RfArg) arg.clone();
					newArg.setAssociatedTypeFrom(pm, (RfNamedElement) param);

					// The list depth is the parameter's depth plus the argument's own depth. For
					// example, a parameter resolving to a list of byte (1) used as "list of T" (1)
					// gives 2.
					newArg.setAssociatedTypeList(newArg.getAssociatedTypeList() + arg.getAssociatedTypeList());
					if (arg.getAssociatedTypeListKey() != null) {
						newArg.setAssociatedTypeListKey(arg.getAssociatedTypeListKey());
					}
					newArg.setAssociatedTypeDeterminant(arg.getAssociatedTypeDeterminant());

					RfType type = newArg.getAssociatedType();
					Determinant dtr = newArg.getAssociatedTypeDeterminant();

					// The name used for the new type is the determinant's text when there is one.
					// Otherwise it is the element type name for list types, or the type's own
					// name.
					String ref = null;
					if (type instanceof RfListType) {
						ref = (dtr == null) ? ((RfListType) type).getAssociatedTypeName() : dtr.toString();
					} else {
						ref = (dtr == null) ? type.getName() : dtr.toString();
					}

					newArg.setAssociatedType(getModule(), new WrapperType().setBaseName(ref).setDefName(ref));
					newArgs.add(newArg);
				} catch (CloneNotSupportedException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			} else {
				newArgs.add(arg);
			}

		}

		return newArgs;
	}

	@Override
	public RfArg getArgumentWithPrefix(int type, String name) {
		return null;
	}

	/**
	 * This and the following scope lookups forward to the parent struct and return null, or false
	 * for isInGlobal, when the method has no parent struct.
	 */
	@Override
	public List<RfField> getFieldsWithPrefix(String name, RfStruct sub, int lineNo, String prefix, int searchType) {
		if (getParentStruct() == null) {
			return null;
		}
		return getParentStruct().getFieldsWithPrefix(name, sub, lineNo, prefix, searchType);
	}

	@Override
	public RfField getFieldWithPrefix(String type, RfStruct originalStruct, int searchType, String prefix, int minCheckMode) {
		if (getParentStruct() == null) {
			return null;
		}
		return getParentStruct().getFieldWithPrefix(type, originalStruct, searchType, prefix, minCheckMode);
	}

	@Override
	public List<RfMethod> getMethodsWithPrefix(String type, RfStruct originalStruct, int searchType, String prefix, int minCheckMode) {
		if (getParentStruct() == null) {
			return null;
		}
		return getParentStruct().getMethodsWithPrefix(type, originalStruct, searchType, prefix, minCheckMode);
	}

	@Override
	public RfMethod getMethodWithPrefix(String type, RfStruct originalStruct, int searchType, String prefix, int minCheckMode) {
		if (getParentStruct() == null) {
			return null;
		}
		return getParentStruct().getMethodWithPrefix(type, originalStruct, searchType, prefix, minCheckMode);
	}

	@Override
	public List<RfEvent> getEventsWithPrefix(String name, RfStruct currentStruct, int searchType, String prefix, int minCheckMode) {
		if (getParentStruct() == null) {
			return null;
		}
		return getParentStruct().getEventsWithPrefix(name, currentStruct, searchType, prefix, minCheckMode);
	}

	@Override
	public RfEvent getEventWithPrefix(String name, RfStruct currentStruct, int searchType, String prefix, int minCheckMode) {
		if (getParentStruct() == null) {
			return null;
		}
		return getParentStruct().getEventWithPrefix(name, currentStruct, searchType, prefix, minCheckMode);
	}

	@Override
	public List<RfExpect> getExpectsWithPrefix(String name, RfStruct currentStruct, int searchType, String prefix, int minCheckMode) {
		if (getParentStruct() == null) {
			return null;
		}
		return getParentStruct().getExpectsWithPrefix(name, currentStruct, searchType, prefix, minCheckMode);
	}

	@Override
	public RfExpect getExpectWithPrefix(String name, RfStruct currentStruct, int searchType, String prefix, int minCheckMode) {
		if (getParentStruct() == null) {
			return null;
		}
		return getParentStruct().getExpectWithPrefix(name, currentStruct, searchType, prefix, minCheckMode);
	}

	@Override
	public RfMeImplicitVariable getMeImplicitVariable(int searchType, String prefix) {
		if (getParentStruct() == null) {
			return null;
		}
		return getParentStruct().getMeImplicitVariable(searchType, prefix);
	}

	@Override
	public RfPredefinedField getCompImplicitVariable(RfProject project, int searchType, String prefix) {
		if (getParentStruct() == null) {
			return null;
		}
		return getParentStruct().getCompImplicitVariable(project, searchType, prefix);
	}

	@Override
	public boolean isInGlobal() {
		if (getParentStruct() == null) {
			return false;
		}
		return getParentStruct().isInGlobal();
	}

	@Override
	public List<RfEnum> getEnumsWithPrefix(int searchType, String prefix) {
		return null;
	}

	@Override
	public RfEnum getEnumWithPrefix(int searchType, String prefix) {
		return null;
	}

	@Override
	public String getDefStructLayerName() {
		try {
			String ret = "";
			// Falls back to the parent struct's name when the declaration is not a method layer.
			// Any exception, such as a null parent, is logged and "" is returned.
			RfDefElement dfe = getDeclaration(false);
			if (dfe != null && dfe instanceof RfMethodLayer) {
				RfMethodLayer se = (RfMethodLayer) dfe;
				ret = se.getDefStructLayerName();
			} else {
				ret = getParentStruct().getName();
			}
			return ret;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return "";
	}

	@Override
	public String getAssociatedFullTypeName() {
		return associatedFullTypeName;
	}

	/**
	 * Returns the module index of the module where this element is defined.
	 * 
	 * @return The module index of the module where this element is defined.
	 */
	public int getModuleIndex() {
		// Requires the method to belong to a module.
		return getModule().getModuleIndex();
	}

	@Override
	public String getAssociatedTypeName() {
		return associatedTypeName;
	}

	public String getAssociatedTypePackageName() {
		// Null when the associated type cannot be resolved.
		RfType t = getAssociatedType();
		return t == null ? null : t.getPackageName();
	}

	public boolean getAssociatedTypeStrictPackage() {
		return true;
	}

	public void setByEvent(boolean byEvent) {
	}

	public boolean isByEvent() {
		// A method named "on_X" counts as by-event only when the parent struct has an event X with
		// the same determinant. For example, "on_done" looks up event "done".
		if (getName().startsWith("on_")) {
			FullName superSuperNonComposedFullName = new FullName(getName().substring(3), getFullName().getDeterminant());
			if (getParentStruct().getEvent(superSuperNonComposedFullName) != null) {
				return true;
			}
		}
		return false;
	}
	
	public RfType get_type() {
		return getAssociatedType();
	}

	/**
	 * 
	 * @return
	 * Class encaps for this object. It is constructed in a string 
	 * and then inserted into the existing class encapsulation.
	 */
	@Override
	public ClassEncap toClassEncap(RfProject project) {
		// Predefined methods produce class text only for to_string. All other predefined methods
		// return null.
		String methodName = getName();
		if (this instanceof RfPredefinedMethod && !"to_string".equals(methodName)) {
			return null;
		}
		// The void type is not collected as a class the generated code depends on.
		RfType methodClass = getAssociatedBaseType();
		if (methodClass == project.getSpecman().getVoidType()) {
			methodClass = null;
		}
		Set<RfType> classes = new HashSet<RfType>();
		if (methodClass != null) {
			classes.add(methodClass);
		}
		StringBuilder classEncap = new StringBuilder();
		String jReturnType = javaTypeName();
		int associatedTypeList = getAssociatedTypeList();
		String jMethodName = methodName; 
		// to_string is emitted as toEString taking a single "Object input" parameter in place of
		// its declared arguments.
		if ("to_string".equals(methodName)) {
			jMethodName = "toEString";
		}
		
		List<?> layers = getLayers();
		String isStatic = isStatic() ? "static " : ""; 
		// Each layer becomes a private method named __etools_<index>_<name>. For a non-void method
		// its first parameter is the current result, for example "private R __etools_1_foo(R
		// __etools_result, T x)".
		for (int i = 0; i < layers.size(); i++) {
			RfMethodLayer methodLayer = (RfMethodLayer) layers.get(i);
			methodLayer.collectJavaReferences(classes);
			
			List<RfArg> args = methodLayer.getArgumentsWithPrefix(2, "");
			String jArgList = "to_string".equals(methodName) ? "Object input" : buildJavaParamList(args, classes);
			// Layer method 
			StringBuilder jLResultArgName = new StringBuilder();
			if (!jReturnType.equals("void")) {
				jLResultArgName.append(jReturnType).append(" __etools_result");
				if (!jArgList.isEmpty()) {
					jLResultArgName.append(", ");
				}
			}
			classEncap.append("private ").append(isStatic).append(jReturnType).append(" ").
				append("__etools_").append(i).append("_").append(jMethodName).append("(").
				append(jLResultArgName).append(jArgList).append(") {\n");
			// The generated body runs inside push and pop matcher calls. An
			// AsComputedReturnException is swallowed, other runtime exceptions are rethrown, and
			// checked ones are wrapped.
			classEncap.append("    try {\n");
			classEncap.append("        __etools_rf_manager = __global.__etools_rf_manager;\n");
			classEncap.append("        __global.__etools_push_matcher();\n");
			classEncap.append(methodLayer.getJavaCode());
			if (!jReturnType.equals("void")) {
				classEncap.append("        return __etools_result;\n");
			}
			classEncap.append("    } catch (Exception e) {\n");
			classEncap.append("        if (e instanceof AsComputedReturnException) {\n");
            classEncap.append("            // nothing\n");
            classEncap.append("        } else if (e instanceof RuntimeException) {\n");
            classEncap.append("            throw (RuntimeException) e;\n");
            classEncap.append("        } else {\n");
            classEncap.append("            throw new RuntimeException(e.getMessage());\n");
            classEncap.append("        }\n");
            if (!jReturnType.equals("void")) {
            	classEncap.append("        return null;\n");
            }
			classEncap.append("    } finally {\n");
			classEncap.append("        __global.__etools_pop_matcher();\n");
			classEncap.append("    }\n");
			classEncap.append("}\n\n");
			// Any extra code the layer generates is placed right after that layer's method.
			classEncap.append(methodLayer.getJavaExtendedCode());
		}
		
		// Public method
		RfDefElement declaration = getDeclaration();
		List<RfArg> args = null;
		if (declaration instanceof RfMethodLayer) {
			args = ((RfMethodLayer) declaration).getArgumentsWithPrefix(2, "");
		} else if (this instanceof RfPredefinedMethod) {
			args = ((RfPredefinedMethod) this).getArguments(null);
		}
		String jArgList = "to_string".equals(methodName) ? "Object input" : buildJavaParamList(args, classes);
		StringBuilder jMethodBody = new StringBuilder();
		DVTStringBuilder jMethodInitBody = new DVTStringBuilder();
		// One-element out-flag that buildLayerDispatch sets when it triggers translation of a
		// super method not yet translated.
		boolean[] isTranslated = new boolean[1]; 
		for (int i = 0; i < layers.size(); i++) {
			RfMethodLayer methodLayer = (RfMethodLayer) layers.get(i);
			StringBuilder b = buildLayerDispatch(project, methodLayer, args, i, jReturnType, isTranslated);
			// Dispatches from layers of kinds 375, 377 and 378 go into the init body, and those of
			// kind 376 go into the main body. The init body is emitted first, whatever the layer
			// order. Other kinds produce no dispatch.
			if (methodLayer.getLayerKind() == 375) {
				jMethodInitBody.append(b.toString());
			} else if (methodLayer.getLayerKind() == 376) {
				jMethodBody.append(b.toString());
			} else if (methodLayer.getLayerKind() == 377 || 
					methodLayer.getLayerKind() == 378) {
				jMethodInitBody.append(b.toString());
			}
		}
		classEncap.append("public ").append(isStatic).append(jReturnType).append(" ").
			append(jMethodName).append("(").append(jArgList).append(") {\n");
		classEncap.append("    try {\n");
		classEncap.append("        __etools_rf_manager = __global.__etools_rf_manager;\n");
		classEncap.append("        __global.__etools_push_matcher();\n");
		// Starts below every layer index, so each guard "layerIndex < i" is open until a
		// dispatched layer records its own index.
		classEncap.append("        int layerIndex = -1;\n");
		// The result starts as a new instance for list types, _Int.ZERO, 0D or false for those
		// wrapper types, and null otherwise.
		if (!jReturnType.equals("void")) {
			classEncap.append("        ").append(jReturnType).append(" __etools_result");
			if (associatedTypeList > 0) {
				classEncap.append(" = new ").append(jReturnType).append("()");
			} else if (jReturnType.equals("_Int")) {
				classEncap.append(" = _Int.ZERO");
			} else if (jReturnType.equals("Double")) {
				classEncap.append(" = 0D");
			} else if (jReturnType.equals("Boolean")) {
				classEncap.append(" = false");
			} else {
				classEncap.append(" = null");
			}
			classEncap.append(";\n");
		}
		classEncap.append(jMethodInitBody).append(jMethodBody).append("\n");
		if (!jReturnType.equals("void")) {
			classEncap.append("        return __etools_result;\n");
		}
		classEncap.append("    } catch (Exception e) {\n");
		classEncap.append("        if (e instanceof AsComputedReturnException) {\n");
        classEncap.append("            // nothing\n");
        classEncap.append("        } else if (e instanceof RuntimeException) {\n");
        classEncap.append("            throw (RuntimeException) e;\n");
        classEncap.append("        } else {\n");
        classEncap.append("            throw new RuntimeException(e.getMessage());\n");
        classEncap.append("        }\n");
        if (!jReturnType.equals("void")) {
        	classEncap.append("        return null;\n");
        }
		classEncap.append("    } finally {\n");
		classEncap.append("        __global.__etools_pop_matcher();\n");
		classEncap.append("    }\n");
		classEncap.append("}\n\n");
		
		// overloads that fill in trailing arguments with default values
        if (args != null && !args.isEmpty()) {
        	List<RfArg> lArgs = args;
        	for (int i = args.size() - 1; i >= 0; i--) {
	        	RfDefElement argDecl = args.get(i).getDeclaration();
	        	String value = argDecl == null ? null : ((RfArgLayer) argDecl).javaDefaultValue();
	        	if (argDecl instanceof RfArgLayer && value != null) {
	        		lArgs = lArgs.subList(0, lArgs.size() - 1);
	        		String lJArgList = buildJavaParamList(lArgs, classes);
	        		classEncap.append("public ").append(isStatic).append(jReturnType).append(" ").
						append(jMethodName).append("(").append(lJArgList).append(") {\n");
					if (!jReturnType.equals("void")) {
						classEncap.append("    return ");
					}
					classEncap.append("this.").append(jMethodName).append("(");
					if (!lArgs.isEmpty()) {
						classEncap.append(buildJavaArgNames(lArgs)).append(", ");
					}
					classEncap.append(value).append(");\n");
					classEncap.append("}\n\n"); 
	        	}
	        }
		}
		// Carries the generated text, the collected types and whether any super method was newly
		// translated.
		return new ClassEncap(classEncap.toString(), classes, isTranslated[0]);
	}

	private StringBuilder buildLayerDispatch(RfProject project, RfMethodLayer layer, List<RfArg> args, int index, String jReturnType, 
			boolean[] isTranslated) {
		// Produces one guarded block that calls the layer's private method. The guard is the
		// conjunction of the struct qualifiers' Java conditions with "layerIndex < index". For
		// example, qualifiers q1 and q2 at index 2 give "if (q1 && q2 && layerIndex < 2) {".
		String methodName = getName();
		String jMethodName = methodName;
		if ("to_string".equals(methodName)) {
			jMethodName = "toEString";
		}
		RfStructLayer structLayer = layer.getStructLayer();
		@SuppressWarnings("unchecked")
		List<RfStructQualifier> qualifiers = 
			structLayer.getStructQualifiers();
		boolean hasQualifiers = false;
		StringBuilder switchCondition = new StringBuilder();
		if (qualifiers != null && !qualifiers.isEmpty()) {
			hasQualifiers = true;
			for (RfStructQualifier qualifier : qualifiers) {
				if (switchCondition.length() != 0) {
					switchCondition.append(" && ");
				}
				switchCondition.append(qualifier.javaCondition());
			}
			switchCondition.append(" && layerIndex < ").append(index);
			switchCondition.insert(0, "if (");
			switchCondition.append(") {\n");
		} else {
			switchCondition.append("if (layerIndex < ").append(index).append(") {\n");
		}
		String jArgNameArg = "to_string".equals(methodName) ? "input" : buildJavaArgNames(args);
		// The unqualified first layer of kind 376 calls the super method first, so its result,
		// when non-void, is the starting value the layer sees.
		if (!hasQualifiers && index == 0 && layer.getLayerKind() == 376) {
			if (!jReturnType.equals("void")) {
				switchCondition.append("__etools_result = ");
			}
			RfStruct struct = structLayer.getStruct();
			if (struct != null) {
				RfStruct parent = struct.getParentStruct();
				if (parent != null) {
					RfMethod superMethod = parent.getMethod(getName());
					if (superMethod != null) {
						// Read before asComputedTranslate runs, because that call marks the super
						// method as translated.
						isTranslated[0] |= !superMethod.isAsComputedTranslate();
						superMethod.asComputedTranslate(project);
						switchCondition.append("super.").append(jMethodName).append("(").append(jArgNameArg).append(");\n");
					}
				}
			}
		}
		
		// For non-void methods, the current result is passed ahead of the arguments, matching the
		// parameter order of the private layer methods.
		StringBuilder jLResultArgName = new StringBuilder();
		if (!jReturnType.equals("void")) {
			jLResultArgName.append(" __etools_result");
			if (!jArgNameArg.isEmpty()) {
				jLResultArgName.append(", ");
			}
		}
		if (!jReturnType.equals("void")) {
			switchCondition.append("__etools_result = ");
		}
		switchCondition.append("__etools_").append(index).append("_").append(jMethodName).
			append("(").append(jLResultArgName).append(jArgNameArg).append(");\n");
		// Kind 377 always records its index, closing the guards of lower-indexed later dispatches.
		// Kind 378 records it only when qualified and not at index 0. Kind 375 records it only if
		// the layer sets the global return flag, which is cleared before the guard.
		if (layer.getLayerKind() == 377 || (layer.getLayerKind() == 378 && index != 0 && hasQualifiers)) {
			switchCondition.append("layerIndex = ").append(index).append(";\n");
		} else if (layer.getLayerKind() == 375) {
			switchCondition.insert(0, "__global.__etools_return_from_is_first_method_layer = false;\n");
			switchCondition.append("if (__global.__etools_return_from_is_first_method_layer) {\n");
			switchCondition.append("layerIndex = ").append(index).append(";\n");
			switchCondition.append("}\n");
		}
		switchCondition.append("}\n");
		
		return switchCondition;
	}
	
	/**
	 * Builds the Java parameter declarations for the given arguments and collects their base types.
	 *
	 * @return Parameter list for declaring this function
	 */
	protected String buildJavaParamList(List<RfArg> args, Collection<RfType> classes) {
		// Besides building the text, it adds each argument's base type to the caller's collection.
		if (args == null || args.isEmpty()) {
			return "";
		}
		
		StringBuilder jArgList = new StringBuilder();
		for (RfArg arg : args) {
			if (jArgList.length() != 0) {
				jArgList.append(", ");
			}
			jArgList.append(arg.javaTypeName()).append(" ").append(arg.javaName());
			// add associated type
			classes.add(arg.getAssociatedBaseType());
		}
		
		return jArgList.toString();
	}

	/**
	 * @return The comma-separated Java names of the given arguments, used when calling the method
	 */
	protected String buildJavaArgNames(List<RfArg> args) {
		// Uses the same order as buildJavaParamList, so forwarding calls line up with the declared
		// parameters.
		if (args == null || args.isEmpty()) {
			return "";
		}
		
		StringBuilder jArgNameArg = new StringBuilder();
		for (RfArg arg : args) {
			if (jArgNameArg.length() != 0) {
				jArgNameArg.append(", ");
			}
			jArgNameArg.append(arg.javaName());
		}
		
		return jArgNameArg.toString();
	}
	
	public RfMethodLayer getLayer(int fromLine, int lineNo) {
		// Returns the first layer, in list order, whose start line equals lineNo. It is cast to
		// RfMethodLayer without a check.
		List<RfDefElement> lCF = getLayerList();
		if (lCF == null) {
			return null;
		}
		for (Iterator<RfDefElement> it = lCF.iterator(); it.hasNext();) {
			RfDefElement oop = it.next();
			if (oop.getStartLine() == lineNo) {
				return (RfMethodLayer) oop;
			}
		}
		return null;
	}

	public boolean hasLayerAt(ParserPath path, LineInfo li) {
		List<RfDefElement> lCF = getLayerList();
		if (lCF == null) {
			return false;
		}
		for (Iterator<RfDefElement> it = lCF.iterator(); it.hasNext();) {
			RfDefElement oop = it.next();
			// Both the start line and the parser path must match.
			if (oop.getStartLine() == li.line && oop.getParserPath().equals(path)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public IRfNamedElement elementPathMember(String name, boolean currentOnly, final boolean localOnly, 
			final boolean forScopeResolution, final boolean searchArgs, IRfNamedElement prevElement,
			Set<Class<? extends IRfNamedElement>> prohibitedElementKinds, IRfNamedElement searchRoot, 
			ParserPath importedByTestModule, int searchType) {
		// A name such as "tmp@3" selects scope number 3 in the declaration's module and looks the
		// variable up there. A leading '@' is not treated as a suffix, and a non-numeric suffix
		// throws NumberFormatException.
		int at = name.indexOf('@');
		RfDefElement declaration = getDeclaration();
		if (declaration == null) {
			return null;
		}
		int order = -1;
		if (at > 0) {
			order = Integer.parseInt(name.substring(at + 1));
			name = name.substring(0, at);
		}
		// A suffix of 0 or less, or none at all, falls through to the inherited lookup with the
		// suffix stripped.
		if (order > 0) {
			IRfScope scope = declaration.getLayerModule().getScope(-1, order);
			return scope == null ? null : scope.getVariableWithPrefix(Integer.MAX_VALUE, 1, name);
		} else {
			return super.elementPathMember(name, currentOnly, localOnly, forScopeResolution, searchArgs, prevElement, prohibitedElementKinds, 
				searchRoot, importedByTestModule, searchType);
		}
	}

	@Override
	public boolean checkEquals(Object obj) {
		RfField field = null;
		// Input or inout ports of type "any_method_port" in the same scope match this method by
		// name alone.
		if (obj instanceof RfField && getEnclosingScope().equals(((RfField) obj).getEnclosingScope())) {
			RfField field1 = field = (RfField) obj;
			if ((field1.isInputPort() || field.isInoutPort()) && field1.getAssociatedTypeName().equals("any_method_port")) {
				return getName().equals(field1.getName());
			}
		}
		
		RfStruct cls = null;
		// Template instances are replaced by their template so instances compare like the template
		// itself.
		RfType enclosingScope = getParentStruct();
		if (enclosingScope instanceof RfTemplateStructInstance) {
			enclosingScope = ((RfTemplateStructInstance) enclosingScope).getTemplateStruct();
		}
		RfEvent event = null;
		if (obj instanceof RfEvent) {
			RfEvent event1 = event = (RfEvent) obj;
			// An event of the same struct matches the method named "on_" plus its name.
			if (event1.getParentStruct() == enclosingScope) {
				return getName().equals("on_" + event1.getName());
			}
		}
		
		if (obj instanceof RfField && (enclosingScope instanceof RfListType)) {
			if (((RfField) obj).getName().equals(this.getName())) {
				cls = ((RfField) obj).getParentStruct();
				if (cls instanceof RfTemplateStructInstance) {
					cls = ((RfTemplateStructInstance) cls).getTemplateStruct();
				}
				if (enclosingScope instanceof RfListType) {
					enclosingScope = ((RfListType) enclosingScope).getAssociatedBaseType();
				}
				if (enclosingScope instanceof RfStruct) {
					// Climbs from the enclosing struct through its parents, and succeeds when the
					// field's struct is one of them.
					do {
						if (enclosingScope == cls) {
							return true;
						}
					} while ((enclosingScope = ((RfStruct) enclosingScope).getParentStruct()) != null);
				}
			}
		}
		if (obj instanceof RfMethod && ((RfMethod) obj).getName().equals(this.getName())) {
			cls = ((RfMethod) obj).getParentStruct();
			if (cls instanceof RfTemplateStructInstance) {
				cls = ((RfTemplateStructInstance) cls).getTemplateStruct();
			}
			// Template structs match when they are the same struct or either one is a child of the
			// other.
			if (cls instanceof RfTemplateStruct && (enclosingScope instanceof RfTemplateStruct)) {
				if (cls == enclosingScope) {
					return true;
				}
				if (SemanticUtils.isChildOf(cls, (RfStruct) enclosingScope)) {
					return true;
				}
				if (SemanticUtils.isChildOf((RfStruct) enclosingScope, cls)) {
					return true;
				}
			}
			if (cls instanceof RfListType && (enclosingScope instanceof RfListType)) {
				// for predefined methods we are not checking the context as
				// long as the name is the same
				if (obj instanceof RfPredefinedMethod && this instanceof RfPredefinedMethod) {
					return true;
				}
				if (cls == enclosingScope) {
					return true;
				}
				// Both sides drop their list wrappers to reach their element types before the
				// climbs below.
				for (; enclosingScope instanceof RfListType; enclosingScope = ((RfListType) enclosingScope).getAssociatedType()) {
				}
				for (; cls instanceof RfListType; cls = (RfStruct) ((RfListType) cls).getAssociatedType()) {
				}
				// Each side climbs until a root struct or a struct with a local member of this
				// full name, and the two match if they stop at the same struct.
				for (; (enclosingScope instanceof RfStruct); enclosingScope = ((RfStruct) enclosingScope).getParentStruct()) {
					if (((RfStruct) enclosingScope).getParentStruct() == null) {
						break;
					}
					if (((RfStruct) enclosingScope).getLocalMember(getFullName(), 2) != null) {
						break;
					}
				}
				for (; cls.getParentStruct() != null; cls = cls.getParentStruct()) {
					if (cls.getLocalMember(getFullName(), 2) != null) {
						break;
					}
				}
				if (cls == enclosingScope) {
					return true;
				}
			}
		}
		return super.checkEquals(obj);
	}

	@Override
	public boolean isPredefined() {
		// A non-predefined method that no ancestor declares is not predefined. Otherwise the
		// answer is the root-most declaring struct's flag, which for a predefined method with no
		// declaring ancestor is the parent struct's flag.
		RfStruct lastSS = getMethodInLikeParent(false);
		if (lastSS == getParentStruct() && !(this instanceof RfPredefinedMethod)) {
			return false;
		}
		if (lastSS != null) {
			return lastSS.isPredefined();
		}
		return false;
	}

	@Override
	public boolean isLocalPredefined() {
		return this instanceof RfPredefinedMethod;
	}

	@Override
	public String javaTypeName() {
		// Reports "void" for a "void" short name and also when no base type resolves.
		if ("void".equals(associatedTypeName)) {
			return "void";
		}
		
		RfType associatedBaseType = getAssociatedBaseType();
		if (associatedBaseType == null) {
			return "void";
		}
		
		return super.javaTypeName();
	}

	public void asComputedTranslate(RfProject project) {
		RfStruct parentStruct = getParentStruct();
		// Names in the project's disable set for this package and struct are skipped, and are not
		// marked translated.
		Set<String> disables = project.getAsComputedMethodsTranslateDisable(getPackageName(), parentStruct.getName());
		if (disables != null && disables.contains(getName())) {
			return;
		}
		translatedAsComputed = true;
		// For a template instance, the template's method with the same full name is marked too.
		if (parentStruct instanceof RfTemplateStructInstance) {
			RfTemplateStruct templateStruct = ((RfTemplateStructInstance) parentStruct).getTemplateStruct();
			RfMethod method = templateStruct.getMethod(getFullName());
			if (method != null) {
				method.asComputedTranslate(project);
			}
		}
	}

	public boolean isAsComputedTranslate() {
		RfStruct parentStruct = getParentStruct();
		// These two methods of the struct named "ntv" are reported as untranslated even if they
		// were marked.
		if (parentStruct != null && "ntv".equals(parentStruct.getName())) {
			if ("get_context_name".equals(getName()) || "get_context_type".equals(getName())) {
				return false;
			}
		}
		if (translatedAsComputed) {
			return true;
		}
		if (parentStruct == null) {
			return false;
		}
		// Checks the parent struct first and then each ancestor, and reports true if any
		// same-named method found by getMethod was marked.
		do {
			RfMethod parentMethod = parentStruct.getMethod(getName());
			if (parentMethod != null && parentMethod.translatedAsComputed) {
				return true;
			}
		} while ((parentStruct = parentStruct.getParentStruct()) != null);
		return false;
	}
	
	public Object invoke_unsafe(IRfType type, final EList params) {
		return null;
	};

	public RfMethodLayer getLayer(Determinant layerDeterminant, ParserPath pp, int line) {
		List<RfDefElement> lCF = getLayerList();
		if (lCF == null) {
			return null;
		}
		for (Iterator<RfDefElement> it = lCF.iterator(); it.hasNext();) {
			RfDefElement oop = it.next();
			// Determinant, start line and parser path must all match. Each layer is cast to
			// RfMethodLayer.
			Determinant layerDet = ((RfMethodLayer) oop).getDeterminant();
			if (layerDet != null &&  layerDet.equals(layerDeterminant) && line == oop.getStartLine() && oop.getParserPath().equals(pp)) {
				return (RfMethodLayer) oop;
			}
		}
		return null;
	}

	public RfMethodLayer getFirstLayerOfDeterminant(Determinant determinant) {
		List<RfDefElement> lCF = getLayerList();
		if (lCF == null) {
			return null;
		}
		for (Iterator<RfDefElement> it = lCF.iterator(); it.hasNext();) {
			RfDefElement layer = it.next();
			// Returns the first layer, in list order, whose determinant equals the argument.
			// Layers with a null determinant never match.
			Determinant layerDet = ((RfMethodLayer) layer).getDeterminant();
			if (layerDet != null &&  layerDet.equals(determinant)) {
				return (RfMethodLayer) layer;
			}
		}
		return null;
	}

}
