package ro.evvono.dvt.ui.dnd;

import java.nio.charset.StandardCharsets;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * Drag and drop transfer of named elements (from a view into an editor) within the program: the
 * dragged elements stay in memory, and only a marker of this transfer goes through the native
 * drag, so a drop in another program gets nothing.
 */
public class RfNamedElementTransfer extends ByteArrayTransfer {

	private static final String TYPE_NAME = "ro.evvono.dvt.ui.dnd.RfNamedElementTransfer";
	private static final int TYPE_ID = registerType(TYPE_NAME);
	/**
	 * The only bytes that go through the native drag; the elements themselves never leave memory.
	 */
	private static final byte[] MARKER = TYPE_NAME.getBytes(StandardCharsets.UTF_8);

	private static final RfNamedElementTransfer INSTANCE = new RfNamedElementTransfer();

	/**
	 * The elements of the last drag; each drag replaces them.
	 */
	private IRfNamedElement[] fElements;

	private RfNamedElementTransfer() {
	}

	public static RfNamedElementTransfer getInstance() {
		return INSTANCE;
	}

	@Override
	protected String[] getTypeNames() {
		return new String[] { TYPE_NAME };
	}

	@Override
	protected int[] getTypeIds() {
		return new int[] { TYPE_ID };
	}

	@Override
	protected void javaToNative(Object object, TransferData transferData) {
		// Any object other than an element array leaves no elements, so a later drop gets null.
		fElements = object instanceof IRfNamedElement[] ? (IRfNamedElement[]) object : null;
		super.javaToNative(MARKER, transferData);
	}

	@Override
	protected Object nativeToJava(TransferData transferData) {
		Object bytes = super.nativeToJava(transferData);
		// Data without exactly this marker is refused, so the stored elements are returned only
		// for a drag of this transfer.
		if (!(bytes instanceof byte[]) || !TYPE_NAME.equals(new String((byte[]) bytes, StandardCharsets.UTF_8))) {
			return null;
		}
		return fElements;
	}
}
