/*
 * Bundles a text document position with a breadcrumb update context and an optional integer
 * diagram ID. Only the context can be changed after construction. Equality and hashing use the
 * position and the context, and toString renders the object as JSON through lsp4j's handler.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;

/**
 * Parameters for update breadcrumb in breadcrumb view DTO
 * 
 */
public class UpdateBreadcrumbParams {

	@SerializedName("textDocumentPositionParams")
	private TextDocumentPositionParams textDocumentPositionParams;

	@SerializedName("context")
	private UpdateBreadcrumbContext context;
	
	/**
	 * This field is a primitive, so an object built with the two-argument constructor carries 0
	 * here rather than an absent value.
	 */
	@SerializedName("diagramID")
	private int diagramID;

	public UpdateBreadcrumbParams(TextDocumentPositionParams textDocumentPositionParams, UpdateBreadcrumbContext context) {
		this.textDocumentPositionParams = textDocumentPositionParams;
		this.context = context;
	}

	public UpdateBreadcrumbParams(TextDocumentPositionParams textDocumentPositionParams, UpdateBreadcrumbContext context, int diagramID) {
		this.textDocumentPositionParams = textDocumentPositionParams;
		this.context = context;
		this.diagramID = diagramID;
	}

	public TextDocumentPositionParams getTextDocumentPositionParams() {
		return textDocumentPositionParams;
	}

	public UpdateBreadcrumbContext getContext() {
		return context;
	}
	
	public int getDiagramID() {
		return diagramID;
	}

	public void setContext(UpdateBreadcrumbContext context) {
		this.context = context;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// diagramID is not mixed into the hash, which matches equals, since equals ignores it too.
		result = prime * result + ((context == null) ? 0 : context.hashCode());
		result = prime * result
				+ ((textDocumentPositionParams == null) ? 0 : textDocumentPositionParams.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UpdateBreadcrumbParams other = (UpdateBreadcrumbParams) obj;
		// Enum constants are singletons, so reference comparison is enough, and it also treats two
		// null contexts as equal.
		if (context != other.context)
			return false;
		if (textDocumentPositionParams == null) {
			if (other.textDocumentPositionParams != null)
				return false;
		} else if (!textDocumentPositionParams.equals(other.textDocumentPositionParams))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return MessageJsonHandler.toString(this);
	}

}
