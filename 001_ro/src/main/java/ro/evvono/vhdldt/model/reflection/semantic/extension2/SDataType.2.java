/*
 * Holds an ordered list of candidate named elements as the data type of a value, with the first
 * entry acting as the primary type. Instances come only from the two static of factories, which
 * return SDataAbstracts.UNDEFINED instead of an instance for a null element or a null or empty
 * collection. Compatibility checks and the language kind use only the first candidate, while
 * naming renders every candidate.
 */
package ro.evvono.vhdldt.model.reflection.semantic.extension2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataAbstracts;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.vhdldt.model.reflection.RfEnum;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfPredefinedAttribute;
import ro.evvono.vhdldt.model.reflection.RfVariable;

/**
 * Represents a range of possible data types for a variable/parameter/etc.
 */
public class SDataType implements ISDataType {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Stays null until a constructor fills it; every reader below treats null the same as an empty
	 * list.
	 */
	private List<IRfNamedElement> types;
	
	private SDataType(Collection<? extends IRfNamedElement> types) {
		setTypes(types);
	}
	
	private SDataType(IRfNamedElement type) {
		this.types = OptimizedUtils.add(this.types, type);
	}
	
	public static ISDataType of(IRfNamedElement type) {
		return type == null ? 
				SDataAbstracts.UNDEFINED : new SDataType(type);
	}
	
	public static ISDataType of(Collection<? extends IRfNamedElement> types) {
		return types == null || types.isEmpty() ? 
				SDataAbstracts.UNDEFINED : new SDataType(types);
	}

	public void setTypes(Collection<? extends IRfNamedElement> type) {
		this.types = OptimizedUtils.addAll(this.types, type);
	}
	
	@Override
	public boolean checkTypeCompatibility(ISDataType otherType) {
		// compute if both types are unambiguously compatible
		if (otherType == null) {
			return false;
		} else if (this.getTypes().size() > 1 || otherType.getTypes().size() > 1) {
			return false;
		} else {
			return this.getType().checkTypeCompatibility(otherType.getType());
		}
	}
	
	@Override
	public LanguageKind getLanguageKind() {
		IRfNamedElement type = this.getType();
		// The language kind comes from the first candidate only.
		return type == null ? null : type.getLanguageKind();
	}

	@Override
	public IRfNamedElement getType() {
		return types != null && !types.isEmpty() ? 
				types.get(0) : null;
	}
	
	@Override
	public Collection<IRfNamedElement> getTypes() {
		return types == null ? Collections.emptyList() : 
			Collections.unmodifiableCollection(types);
	}
	
	@Override
	public String getName() {
		return getName(false);
	}

	@Override
	public String getName(boolean explicatory) {
		// An absent or empty candidate list renders as an empty string.
		if (this.types == null || this.types.isEmpty()) {
			return "";
		}
		
		List<String> nameList = new ArrayList<>(this.types.size());
		for (IRfNamedElement type : this.types) {
			// Functions render as their full signature with return type, and predefined attributes
			// as their signature.
			if (type instanceof RfFunction) {
				RfFunction func = (RfFunction) type;
				nameList.add(func.getFunctionSignatureWithReturnType(true));
			} else if (type instanceof RfPredefinedAttribute) {
				nameList.add(type.getSignature());
			} else if (type instanceof RfVariable && !(type instanceof RfEnum)) {
				String resolvedTypeName;
				IRfNamedElement resolvedType = ((RfVariable) type).getResolvedType(true);
				if (resolvedType == null) { 
					resolvedTypeName = "";
				} else {
					resolvedTypeName = resolvedType.getEnclosingScope() != null ?
							DVTStringUtil.concat(
									resolvedType.getEnclosingScope().getName(), ".", resolvedType.getName())
							: resolvedType.getName();
				}
				
				String variableName = type.getEnclosingScope() != null ?
						DVTStringUtil.concat(
								type.getEnclosingScope().getName(), ".", type.getName())
						: type.getName();
				
				// variableName is used only when resolvedType is null.
				nameList.add(resolvedType != null ? resolvedTypeName : variableName);
			} else {
				// Any other element renders as "scope.name", or as its bare name when it has no
				// enclosing scope.
				nameList.add(type.getEnclosingScope() != null ?
						DVTStringUtil.concat(
								type.getEnclosingScope().getName(), ".", type.getName())
						: type.getName());
			}
		}
		
		// A single name is returned bare; several are joined by List.toString, so two candidates
		// t1 in package a and t2 in package b give "[a.t1, b.t2]".
		return nameList.size() == 1 ? nameList.get(0) : nameList.toString();
	}
	
	@Override
	public String toString() {
		return this.getName();
	}

}
