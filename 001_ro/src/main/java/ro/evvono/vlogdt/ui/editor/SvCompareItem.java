/*
 * Read-only compare element that presents a text string, named Macro with type sv, to the compare
 * framework. Contents are served as ISO-8859-1 bytes and the same charset is reported, so the
 * viewer decodes them back to the original characters.
 */
package ro.evvono.vlogdt.ui.editor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.eclipse.compare.IEditableContent;
import org.eclipse.compare.IEncodedStreamContentAccessor;
import org.eclipse.compare.ITypedElement;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.graphics.Image;

public class SvCompareItem implements ITypedElement,
		IEncodedStreamContentAccessor, IEditableContent {

	/**
	 * ISO-8859-1 maps each char up to U+00FF to a single byte, so such strings round-trip
	 * unchanged through getContents and getCharset.
	 */
	private static final Charset ENCODING = StandardCharsets.ISO_8859_1;

	private String fContent;

	public SvCompareItem(String content) {
		fContent = content;
	}

	@Override
	public String getName() {
		return "Macro";
	}

	@Override
	public Image getImage() {
		return null;
	}

	@Override
	public String getType() {
		return "sv";
	}

	@Override
	public boolean isEditable() {
		return false;
	}
	
	@Override
	public InputStream getContents() throws CoreException {
		return new ByteArrayInputStream(fContent.getBytes(ENCODING));
	}

	@Override
	public void setContent(byte[] newContent) {
		fContent = new String(newContent);
	}

	@Override
	public String getCharset() throws CoreException {
		return ENCODING.toString();
	}

	@Override
	public ITypedElement replace(ITypedElement dest, ITypedElement src) {
		return dest;
	}

}
