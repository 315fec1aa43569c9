/*
 * Models a port in the verification hierarchy and serializes it as XML text. Each port keeps a
 * kind and a list of child ports. Both serializers write the port as a self-closing xvm-port
 * element into the first builder, and write one connection element per child into the second
 * builder, so elements and connections land in separate buffers.
 */
package ro.evvono.vlogdt.interpreter.views.verification.hierarchy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfElementPathInProject;
import ro.evvono.vlogdt.interpreter.factory.chs.XVHPortComponent;
import ro.evvono.vlogdt.interpreter.utils.IXSerializedModelUtils;
import ro.evvono.vlogdt.interpreter.view.XXVMBuilder;

public class XXVMPortComponent extends XXVMComponent{	
	protected String kind;
	/**
	 * Ports this port connects to; each entry yields one connection element during serialization,
	 * not a nested element.
	 */
	protected final List<XXVMPortComponent> children2;

	public XXVMPortComponent(XVHPortComponent xComponent, IXXVMComponent parent) {
		super(xComponent, parent);
		this.kind = xComponent.getPortKind();
		this.children2 = new ArrayList<>();
	}

	public XXVMPortComponent(String name, String[] fullname, String type, String systype, 
			GoToInfo declarationInfo, GoToInfo createdInfo,
			RfElementPathInProject moduleInfo, IRfNamedElement namedElement, IXXVMComponent parent,
			boolean isFactoryOverriden) {
		super(name, fullname, type, systype, declarationInfo, createdInfo, moduleInfo, namedElement, parent, isFactoryOverriden);
		// This constructor does not set kind, so it stays null for ports built from these raw
		// values.
		this.children2 = new ArrayList<>();
	}

	public void addChild(XXVMPortComponent ixxComponent) {
		children2.add(ixxComponent);
	}
	
	public Collection<XXVMPortComponent> getChildren2() {
		return children2;
	}

	/**
	 * The name, type and kind attributes are always written. sv-type comes from getType() and is
	 * added only when it is non-null, and created is added only when createInfo is set.
	 */
	@Override
	public void appendPath(StringBuilder sb, StringBuilder sbp, String tabOffset) {
		sb.append(new StringBuilder("\n").append(tabOffset).append("<xvm-port"));
		sb.append(" name='").append(XXVMBuilder.escapeForXML(name)).append("'");
		sb.append(" type='").append(XXVMBuilder.escapeForXML(type)).append("'");
		sb.append(" kind='").append(XXVMBuilder.escapeForXML(kind)).append("'");
		String sType = getType();
		if(sType != null)
			sb.append(" sv-type='").append(XXVMBuilder.escapeForXML(sType)).append("'");
		if(createInfo != null)
			sb.append(" created='").append(XXVMBuilder.escapeForXML(IXSerializedModelUtils.formatGoToInfoOrNA(createInfo))).append("'");
		sb.append("/>");
		if(children2 != null && !children2.isEmpty()) {
			for(XXVMPortComponent child : children2) {
				// For a port whose full name is top.a with one child top.b, this loop adds one
				// connection line to sbp, indented by two tabs, with source top.a and destination
				// top.b.
				sbp.append("\n\t\t<connection");
				sbp.append(" source='").append(XXVMBuilder.escapeForXML(getFullName())).append("'");
				sbp.append(" destination='").append(XXVMBuilder.escapeForXML(child.getFullName())).append("'");
				sbp.append(" />");
			}
		}
	}
	
	@Override
	public void appendDetails(StringBuilder ret, StringBuilder sbp, String tabOffset) {
		// Gives the same output shape as appendPath, but the attributes come from appendTo and the
		// connection lines get three tabs instead of two.
		XXVMBuilder.appendToSBUtils(ret, "\n", tabOffset, "<", "xvm-port");
		appendTo(ret);
		XXVMBuilder.appendToSBUtils(ret, "/", ">");
		if(children2 != null && !children2.isEmpty()) {
			for(XXVMPortComponent child : children2) {
				XXVMBuilder.appendToSBUtils(sbp, "\n", "\t", "\t", "\t", "<", "connection");
				XXVMBuilder.appendToSBUtils(sbp, " ", "source", "=", "'", XXVMBuilder.escapeForXML(getFullName()), "'");
				XXVMBuilder.appendToSBUtils(sbp, " ", "destination", "=", "'", XXVMBuilder.escapeForXML(child.getFullName()), "'");
				XXVMBuilder.appendToSBUtils(sbp, " ", "/", ">");
			}
		}	
	}

	@Override
	public String getDisplayText() {
		return "port";
	}
}
