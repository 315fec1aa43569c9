/*
 * Holds a resource's URI, its content, and how that content is encoded: either as plain text or as
 * base64. After construction only the content can be replaced, and toString renders the object as
 * JSON through lsp4j's handler.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;

public class TransferResourceParams {

    @SerializedName("uri")
    private String uri;

    @SerializedName(value = "content")
    private String content;

    @SerializedName("contentEncoding")
    private ContentEncoding contentEncoding;

    /**
     * Gson writes the constant names themselves, text and base64, as the wire values, so these
     * lower-case names must stay as they are.
     */
    public static enum ContentEncoding {
        text,
        base64;
    }

    public TransferResourceParams(String uri,String content,ContentEncoding contentEncoding) {
        this.uri = uri;
        this.content = content;
        this.contentEncoding = contentEncoding;
    }

	public void setContent(String content) {
		this.content = content;
	}

	public String getUri() {
		return uri;
	}

	public String getContent() {
		return content;
	}

	public ContentEncoding getContentEncoding() {
		return contentEncoding;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((content == null) ? 0 : content.hashCode());
		result = prime * result + ((uri == null) ? 0 : uri.hashCode());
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
		TransferResourceParams other = (TransferResourceParams) obj;
		// Content and URI are compared, with null matching null; contentEncoding is left out, so
		// the same string tagged text or base64 counts as equal, just as hashCode ignores it.
		if (content == null) {
			if (other.content != null)
				return false;
		} else if (!content.equals(other.content))
			return false;
		if (uri == null) {
			if (other.uri != null)
				return false;
		} else if (!uri.equals(other.uri))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return MessageJsonHandler.toString(this);
	}


}
