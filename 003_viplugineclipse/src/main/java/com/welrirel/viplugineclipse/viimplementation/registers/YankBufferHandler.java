/*
 * Keeps the registers in one shared instance, with one TextBuffer per character of ALL_KEYS. The
 * buffers are created empty and then replaced by any copies saved in the preference store, where
 * each register is a serialized TextBuffer, Base64-encoded, under a "REGISTER_" key. Reading "*",
 * "+", or "1" when copytoclipboard is set first refills that register from the current layer's
 * editor clipboard. currentKey selects the register that getCurrentBuffer reads.
 */
package com.welrirel.viplugineclipse.viimplementation.registers;

import com.welrirel.viplugineclipse.Activator;
import com.welrirel.viplugineclipse.ViLayerManager;
import com.welrirel.viplugineclipse.preferences.PreferenceService;
import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;

import ro.evvono.dvt.startup.core.DVTLogger;

public class YankBufferHandler {

	private final Map<String, TextBuffer> registers = new HashMap<>();
	private String currentKey = "1"; // simple register
	private final String ALL_KEYS = "123456789abcdefghijklmnopqrstuvwxyz*_+";

	private static YankBufferHandler instance = null;

	public static YankBufferHandler getInstance() {
		if (instance == null) {
			instance = new YankBufferHandler();
			// Buffers are created before loading, so keys with nothing saved still map to an empty
			// buffer rather than null.
			instance.createBuffers();
			instance.loadRegistersFromPreferences();
		}
		return instance;
	}

	public void saveRegistersToPreferences() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		Base64.Encoder encoder = Base64.getEncoder();
		for(int i = 0; i < ALL_KEYS.length(); i++) {
			String key = ALL_KEYS.substring(i,i+1);
			TextBuffer register = registers.get(key);
			if(register != null) {
				try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
						ObjectOutputStream oos = new ObjectOutputStream(bos);) {
				    oos.writeObject(register);
					// A write failure is logged and skips only this register; the loop goes on to
					// save the rest.
					store.putValue("REGISTER_"+key, encoder.encodeToString(bos.toByteArray()));
				}
				catch(IOException ex) {
					DVTLogger.INSTANCE.logError(ex);
				}
	
			}
		}
	}

	public void loadRegistersFromPreferences() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		Base64.Decoder decoder = Base64.getDecoder();
		for(int i = 0; i < ALL_KEYS.length(); i++) {
			String key = ALL_KEYS.substring(i,i+1);
			String value = store.getString("REGISTER_"+key);
			// getString gives an empty value for keys never stored or blanked after a failed load,
			// so those registers keep their empty buffer.
			if(value.isEmpty()) continue;

			try( ByteArrayInputStream bis = new ByteArrayInputStream(decoder.decode(value));
					ObjectInputStream ois = new ObjectInputStream(bis);){
				registers.put(key, (TextBuffer) ois.readObject());
			}
			catch(Exception ex) {
				// A stored value that cannot be decoded or deserialized is blanked, so later loads
				// skip it.
				store.putValue("REGISTER_"+key, "");
				DVTLogger.INSTANCE.logError(ex);
			}
		}
	}

	public TextBuffer getBuffer(final String key) {
		final boolean copytoclipboard = PreferenceService.getInstance().getBoolean("copytoclipboard");

		// short-term or long-term clipboard?
		if (key.equals("*") || key.equals("+") || (copytoclipboard && key.equals("1"))) {
			final ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();

			final String clipboardContent = layer.getEditor().getClipboardContent();
			// With no clipboard text, the simple register "1" is returned, whatever key was asked
			// for.
			if (clipboardContent == null) {
				return registers.get("1");
			}

			// fill buffer with clipboard contents
			final TextBuffer textBuffer = registers.get(key);
			// The document text is passed so that fill can decide whether the clipboard text
			// counts as full lines.
			textBuffer.fill(clipboardContent, layer.getDocument().get());
		}

		return registers.get(key);
	}

	public void setCurrentKey(final String key) {
		this.currentKey = key;
	}

	public TextBuffer getCurrentBuffer() {
		return getBuffer(currentKey);
	}

	public String getCurrentKey() {
		return currentKey;
	}

	private void createBuffers() {
		for (int i = 0; i < ALL_KEYS.length(); i++)
			registers.put(String.valueOf(ALL_KEYS.charAt(i)), new TextBuffer());
	}

	public String getRegisters() {
		String result = "Registers:\n";

		// Iteration follows HashMap order, so the listing is not in key order; registers with
		// empty text are left out.
		for (String key : registers.keySet()) {
			TextBuffer buffer = registers.get(key);
			if (buffer != null) {
				String content = buffer.getText();
				if (content.length() > 0)
					result += key + ": " + content +"\n";
			}
		}
		return result;
	}

	/**
	 * Runs from high to low so each source is read before it is overwritten: 8 is copied into 9
	 * first, then 7 into 8, and so on. The final step, at i = 1, looks up key "0", which is never
	 * put into registers, so register 1 keeps its text.
	 */
	public void rotateCutBuffers() {
		for (int i = 9; i > 0; i--) {
			TextBuffer buffer = registers.get(new StringBuilder().append(i-1).toString());
			if (buffer != null)
				registers.put( new StringBuilder().append(i).toString(), new TextBuffer(buffer.getText(), buffer.getFullLines()));
		}
	}

}
