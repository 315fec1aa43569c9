package ro.evvono.dvt.ui.compare;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.swt.graphics.Image;

/**
 * A read-only side of a compare editor holding a text, with the type of the file it stands for.
 */
public class TextCompareInputPart implements ICompareInputPart {

	private final String fType;
	private final String fContent;
	private final String fName;

	public TextCompareInputPart(String type, String content) {
		// Sides built without a name are labelled "Initial content".
		this(type, content, "Initial content");
	}

	public TextCompareInputPart(String type, String content, String name) {
		fType = type;
		// Null content becomes an empty string, so getContents never fails on a missing text.
		fContent = content != null ? content : "";
		fName = name;
	}

	@Override
	public String getName() {
		return fName;
	}

	@Override
	public Image getImage() {
		return null;
	}

	@Override
	public String getType() {
		return fType;
	}

	@Override
	public InputStream getContents() {
		// Each call returns a fresh UTF-8 stream, so the viewer can read the content more than
		// once.
		return new ByteArrayInputStream(fContent.getBytes(StandardCharsets.UTF_8));
	}
}
