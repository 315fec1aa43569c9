/*
 * Wraps a reflected method for documentation templates, giving its return type, arguments,
 * visibility, sampling event and links to its parent struct, package and same-named parent method.
 * The parent struct is not set by the constructor; setParent must be called before the parent
 * getters and links, which dereference it without a null check. For methods defined by event, the
 * comment, offset, file, module and declaration location and line come from the method's non-empty
 * layers instead of the base wrapper. If no layer qualifies, they fall back to the base results.
 */
package ro.evvono.edt.specador;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.specador.templates.SpecadorCommentWrapper;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.edt.base.model.reflection.IRfAssociatedType;
import ro.evvono.edt.base.model.reflection.RfArg;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfListType;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfMethodLayer;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfScalarType;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedStruct;

public class MethodWrapper extends Wrapper {

	RfMethod method;
	/**
	 * Stays null until setParent is called; hasParent reports whether it has been set.
	 */
	private RfStruct parent;


	public MethodWrapper(SpecadorModel model, RfMethod method) {
		super(model, method);
		this.method = method;
	}


	public void setParent(RfStruct parent) {
		this.parent = parent;
	}

	public RfStruct getParent() {
		return parent;
	}
	
	public boolean hasParent(){
		if(parent != null)
			return true;
		return false;
	}

	public String getParentName() {
		return this.parent.getName();
	}

	public String getParentPackageName() {
		return parent.getPackageName();
	}

	public String getLinkToParent() {
		// Predefined parents get no link, so "" is returned and getRefLink is not called.
		if(parent.isPredefined() || parent instanceof RfPredefinedStruct)
			return "";
		return getRefLink(parent);
	}

	public String getLinkToPackage() {
		// Looks up the package by the parent's package name in the parent's own project.
		return getRefLink(parent.getRfProject_2().getPackage(getParentPackageName()));
	}

	public String getLinkToParentMethod() {
		if(parent.isPredefined() || parent instanceof RfPredefinedStruct)
			return "";
		// Returns "" when the parent is predefined or declares no local method with this method's
		// name.
		RfMethod localMethod = parent.getLocalMethod(method.getName());
		if(localMethod == null)
			return "";
		return getRefLink(localMethod);
	}

	public String getReturnTypeName() {
		// A null full type name means there is no return type, and it is shown as "void".
		return method.getAssociatedFullTypeName() == null ? "void" : method.getAssociatedFullTypeName();
	}
	
	public List<ArgumentWrapper> getFunctionArgumentsList() {
		List<ArgumentWrapper> arguments = new ArrayList<>();
		// Returns an empty list, never null, when the declaration or its argument list is missing
		// or empty. Otherwise it holds one ArgumentWrapper per argument, in declaration order.
		RfMethodLayer methodDecl = (RfMethodLayer)method.getDeclaration(true);
		if(methodDecl == null)
			return arguments;
		List<RfArg> methodArgs = methodDecl.getArgumentsWithPrefix(2,"");
		
		if (methodArgs == null || methodArgs.isEmpty()) {
			return arguments;
		}
		
		methodArgs.stream().forEach(e -> {
			arguments.add(new ArgumentWrapper(getModel(), e));
		});

		return arguments;		
	}

	public IRfNamedElement getReturnType() {
		try {
			// Turns the return type into a linkable element. Structs and scalars are returned as
			// they are, list types give their element type, and associated types give their
			// resolved type. A null or other kind of type, or an exception (which is logged),
			// gives null.
			RfType type = method.getAssociatedBaseType();
			if (type == null)
				return null;

			if (type instanceof RfStruct) {
				return (RfStruct) type;
			} else if (type instanceof RfListType) {
				return ((RfListType) type).getAssociatedType();
			} else if (type instanceof IRfAssociatedType) {
				return ((IRfAssociatedType) type).getResolvedType(true);
			} else if (type instanceof RfScalarType) {
				return type;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	public String getLinkToReturnType() {
		return  getRefLink(getReturnType());
	}
	
	public String getQualifiers(){
		// Only the first matching visibility is returned, checked in the order private, protected,
		// package. Anything else gives "".
		if(method.isPrivate())
			return "private";
		if(method.isProtected())
			return "protected";
		if(method.isPackage())
			return "package";
		return "";
	}
	
	@Override
	public String getDeterminant() {
		// Removes every occurrence of the owning struct's name from the base determinant. Unlike
		// the field version, the result is not trimmed.
		return super.getDeterminant().replace(method.getParentStruct().getName(), "");
	}

	@Override
	public List<SpecadorCommentWrapper> getComment() {
		if (!method.isByEvent()) {
			return super.getComment();
		} else {
			// Event-defined methods gather the comments of every non-empty layer, in layer order.
			List<SpecadorCommentWrapper> comments = new LinkedList<>();
			for (RfDefElement layer : method.getLayers()) {
				if(layer.isEmptyLayer())
					continue;
				comments.addAll(getComment(layer.getLayerCommentBlock()));
			}
			return comments;
		}
	}
	
	public String getSamplingEvent() {
		if (!method.isTCM()) {
			return "";
		} else {
			// When isTCM holds, event "clk" gives "@clk"; a missing event or a false isTCM gives
			// "".
			return method.getEvent() != null ? "@" + method.getEvent() : "";
		}
	}
	
	public String getSamplingEventUrl() {
		if (!method.isTCM())
			return "";

		if (method.getEvent() == null)
			return "";
		String event = method.getEvent();
		// In a dotted event, the first part is taken as a field of the parent struct and replaced
		// by that field's type name; for example, "p.done" with p of type "port" becomes
		// "port.done". The event is then looked up in the parent, and an unknown field gives "".
		if (event.contains(".")) {
			String[] pair = DVTStringUtil.splitLiteral(".", event);
			RfField field = method.getParentStruct().getField(pair[0]);
			if (field == null)
				return "";

			event = DVTStringUtil.replaceWholeWord(event, pair[0], field.getAssociatedTypeName(), true);
		}

		return getRefLink(method.getParentStruct().getEvent(event));
	}

	@Override
	public int getOffset() {
		if (!method.isByEvent()) {
			return super.getOffset();
		} else {
			// Uses the start offset of the first non-empty layer and falls back to the base offset
			// only when every layer is empty.
			for (RfDefElement layer : method.getLayers()) {
				if(layer.isEmptyLayer())
					continue;
				return layer.getStartOffset();
			}
			return super.getOffset();
		}
	}
	
	@Override
	public IRfFileDef getFileDef() {
		if (!method.isByEvent()) {
			return super.getFileDef();
		} else {
			// Takes the module of the first non-empty layer as the file definition.
			for (RfDefElement layer : method.getLayers()) {
				if(layer.isEmptyLayer())
					continue;
				return layer.getLayerModule();
			}
			return super.getFileDef();
		}
	}
			
	@Override
	public String getDeclarationLocation() {
		if (!method.isByEvent()) {
			return super.getDeclarationLocation();
		} else {
			// Unlike the other overrides, this keeps scanning past non-empty layers that have no
			// def file, and falls back only when none has one.
			for (RfDefElement layer : method.getLayers()) {
				if(layer.isEmptyLayer())
					continue;
				if(layer.getDefFile() != null)
					return ((IRfScopeElement)layer.getDefFile()).getName();
			}
			return super.getDeclarationLocation();
		}
	}

	@Override
	public String getDeclarationLine() {
		if (!method.isByEvent()) {
			return super.getDeclarationLine();
		} else {
			for (RfDefElement layer : method.getLayers()) {
				if(layer.isEmptyLayer())
					continue;
				// Uses the start line of the first non-empty layer, converted to text with any
				// commas removed.
				return String.valueOf(layer.getStartLine()).replace(",", "");
			}
			return super.getDeclarationLine();
		}
	}
		
	@Override
	protected RfModule getModule() {
		if (!method.isByEvent()) {
			return super.getModule();
		} else {
			// Same first-non-empty-layer rule as getFileDef, so both return the same module for
			// event-defined methods.
			for (RfDefElement layer : method.getLayers()) {
				if(layer.isEmptyLayer())
					continue;
				return layer.getLayerModule();
			}
			return super.getModule();
		}
	}

	@Override
	public List<String> getFunctionArguments() {
		// Gives only the argument names, in the same order as getFunctionArgumentsList.
		return getFunctionArgumentsList().stream().map(argumentWrapper -> argumentWrapper.getName()).collect(Collectors.toList());	
	}
}
