/*
 * Collects the encrypted-code headers from text fed in one or more calls and then decrypts the
 * payload they carry. collectEncryptedCodeHeaders scans each text for tagged lines and blocks and
 * stores their contents in one shared map, using block flags to carry a block across calls.
 * getDecryptedCode then unwraps an AES key with RSA, decrypts the data block with it and returns
 * the plain text only when its SHA-256 hex digest matches the stored digest. clear() resets the
 * map and flags between inputs.
 */
package ro.evvono.dvt.model.encrypted;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * A single shared instance keeps the map and flags across calls, so headers from a previous text
 * stay until clear() runs.
 */
public enum EncryptedUtils {
	INSTANCE;

	/**
	 * Closing markers are the tag with this prefix, for example "end_key_block".
	 */
	private static final String         END_PREFIX                  = "end_";

	private static final String         KEY_OWNER_TAG               = "key_owner";
	private static final String         KEY_METHOD_TAG              = "key_method";
	private static final String         DIGEST_BLOCK_TAG            = "digest_block";
	private static final String         DATA_BLOCK_TAG              = "data_block";
	private static final String         KEY_BLOCK_TAG               = "key_block";
	private static final String         KEY_OWNER_PREFIX            = "key_keyowner=";
	private static final String         RUNTIME_VISIBILITY_PREFIX   = "runtime_visibility=";

	private static final String         KEY_NAME                    = "key";
	private static final String         DIGEST_NAME                 = "digest";
	private static final String         DATA_NAME                   = "data";

	private static final String         PRIVATE_KEY_BASE64           = "<PRIVATE_KEY_PLACEHOLDER>";
	public static final String			publicKey					= "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAwhdhU89hCQlPImp1tomQmbgnjfbD1VObTrJYfiEYrqcyFFj4agCfcA0ASlQzxRnzbOFI6faZL1FZbccNGXPGs7ergc9je4OoQkoez1IoS5FdFuSwDk+5d6d8o+UUp5iktuwaxe4GEsdK8phnQ9mKIGv9e4mp6/I2pQKrOW3zBBDfWz0hQTgJJ46QhIx1PmdxzXIKACMtcyMEThjS/tlaRF+MvITFUrsCkZN+qLqo1v6Ss0VTHNNLp/3tK7E3K7eWxHnHdPRftuktmLHpydYaIIA5U+gTHvRplcNaJZ0ydQUS/1eDkAyuX25/p+U0l/1wN3ErpVOj8dLmTaoYeCYwjQIDAQAB";

	private static final String         ENCRYPTED_CODE_ENV_VAR      = "DVT_ENCRYPTED_CODE_SUPPORT";

	/**
	 * Holds the key, data and digest contents plus header lines, keyed by the tag or name
	 * constants.
	 */
	private Map<String, String> encryptedInfoMap = new LinkedHashMap<>();

	public final static String          ENCRYPTED_ELEMENT           = "<encrypted element>";
	public final static String          ENCRYPTED_INTR_LOG_MESSAGE  = "Runtime problem in encrypted code";

	/**
	 * Each flag is true between a call that saw only an opening tag and a later call that sees the
	 * matching end marker.
	 */
	private boolean isKeyBlock;
	private boolean isDataBlock;
	private boolean isDigestBlock;
	
	private boolean hasEncryptedCodeSupport;

	private EncryptedUtils() {
		// Support depends only on whether the variable exists, so any value, even an empty one,
		// turns it on; it is read once per process.
		hasEncryptedCodeSupport = (System.getenv(ENCRYPTED_CODE_ENV_VAR) != null);
	}
	
	public void clear() {
		encryptedInfoMap.clear();
		isKeyBlock = false;
		isDataBlock = false;
		isDigestBlock = false;
	}
	
	public boolean hasEncryptedCodeSupport() {
		return hasEncryptedCodeSupport;
	}

	public void collectEncryptedCodeHeaders(String text) {
		try {
			if (!hasEncryptedCodeSupport()) {
				return;
			}
			if (text == null || text.isEmpty()) {
				return;
			}
			// indexOf finds only the first occurrence, and "end_key_block" contains "key_block",
			// so keyBlockIdx can point inside the end marker.
			int keyMethodIdx = text.indexOf(KEY_METHOD_TAG);
			int keyBlockIdx = text.indexOf(KEY_BLOCK_TAG);
			int endKeyBlockIdx = text.indexOf(END_PREFIX + KEY_BLOCK_TAG);
			int dataBlockIdx = text.indexOf(DATA_BLOCK_TAG);
			int endDataBlockIdx = text.indexOf(END_PREFIX + DATA_BLOCK_TAG);
			int digestBlockIdx = text.indexOf(DIGEST_BLOCK_TAG);
			int endDigestBlockIdx = text.indexOf(END_PREFIX + DIGEST_BLOCK_TAG);
			int keyOwnerIdx = text.indexOf(KEY_OWNER_PREFIX);
			int runtimeVisibilityIdx = text.indexOf(RUNTIME_VISIBILITY_PREFIX);

			if (runtimeVisibilityIdx != -1) {
				// The entry key keeps the trailing "=", and extractLine drops that whole prefix,
				// so "runtime_visibility=on" stores "on".
				encryptedInfoMap.put(RUNTIME_VISIBILITY_PREFIX, extractLine(text, runtimeVisibilityIdx, RUNTIME_VISIBILITY_PREFIX));
			}
			if (keyOwnerIdx != -1) {
				encryptedInfoMap.put(KEY_OWNER_TAG, extractLine(text, keyOwnerIdx, KEY_OWNER_TAG));
			}
			if (keyMethodIdx != -1) {
				encryptedInfoMap.put(KEY_METHOD_TAG, extractLine(text, keyMethodIdx, KEY_METHOD_TAG));
			}
			// Both markers in one text means a complete block. The whitespace test rejects a match
			// inside "end_key_block", where the preceding character is '_'. Such a text then takes
			// the next branch and closes an open block.
			if (endKeyBlockIdx != -1 && keyBlockIdx != -1 && Character.isWhitespace(text.charAt(keyBlockIdx - 1))) {
				encryptedInfoMap.put(KEY_NAME, extractBlock(text, keyBlockIdx, KEY_BLOCK_TAG));
			} else if (endKeyBlockIdx != -1) {
				isKeyBlock = false;
			} else if (keyBlockIdx != -1) {
				isKeyBlock = true;
			} else if (isKeyBlock && !text.isEmpty()) {
				String currentKey = encryptedInfoMap.get(KEY_NAME);
				if (currentKey == null) {
					currentKey = text;
				} else {
					currentKey += "//" + text;
				}
				encryptedInfoMap.put(KEY_NAME, currentKey);
			}
			if (endDataBlockIdx != -1 && dataBlockIdx != -1 && Character.isWhitespace(text.charAt(dataBlockIdx - 1))) {
				encryptedInfoMap.put(DATA_NAME, extractBlock(text, dataBlockIdx, DATA_BLOCK_TAG));
			} else if (endDataBlockIdx != -1) {
				isDataBlock = false;
			} else if (dataBlockIdx != -1) {
				isDataBlock = true;
			} else if (isDataBlock && !text.isEmpty()) {
				String currentData = encryptedInfoMap.get(DATA_NAME);
				if (currentData == null) {
					currentData = text;
				} else {
					currentData += "//" + text;
				}
				encryptedInfoMap.put(DATA_NAME, currentData);
			}
			if (endDigestBlockIdx != -1 && digestBlockIdx != -1 && Character.isWhitespace(text.charAt(digestBlockIdx - 1))) {
				encryptedInfoMap.put(DIGEST_NAME, extractBlock(text, digestBlockIdx, DIGEST_BLOCK_TAG));
			} else if (endDigestBlockIdx != -1) {
				isDigestBlock = false;
			} else if (digestBlockIdx != -1) {
				isDigestBlock = true;
			} else if (isDigestBlock){
				encryptedInfoMap.put(DIGEST_NAME, text.trim());
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private String extractBlock(String text, int keyBlockIdx, String contentType) {
		int blockEndIdx = 0;
		blockEndIdx = text.indexOf("`pragma", keyBlockIdx + 1);
		return text.substring(keyBlockIdx + contentType.length(), blockEndIdx).trim();
	}

	/**
	 * The value ends at the platform line separator, or at the end of the text when none follows.
	 */
	private String extractLine(String text, int from, String contentType) {
		String line = null;
		int lineEndIdx = 0;
		lineEndIdx = text.indexOf(System.lineSeparator(), from);
		if (lineEndIdx == -1) {
			lineEndIdx = text.length();
		}
		line = text.substring(from + contentType.length(), lineEndIdx);
		return line;
	}

	/**
	 * Returns null when the key or the data is missing. The decoded data must be the 16-byte IV
	 * followed by the CBC cipher text.
	 */
	private static String decryptAes(String encryptedData, String aesKeyStr) throws Exception {
		if (aesKeyStr == null || aesKeyStr.isEmpty() || encryptedData == null || encryptedData.isEmpty()) {
			return null;
		}
		byte[] aesKey = Base64.getDecoder().decode(aesKeyStr.trim());
		SecretKeySpec aesKeySpec = new SecretKeySpec(aesKey, "AES");
		byte[] encryptedDataBytes = Base64.getDecoder().decode(encryptedData.trim());
		// the first 16 bytes hold the IV, the rest is the cipher text
		byte[] iv = Arrays.copyOfRange(encryptedDataBytes, 0, 16);
		Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aesCipher.init(Cipher.DECRYPT_MODE, aesKeySpec, new IvParameterSpec(iv));
		byte[] decryptedDataBytes = aesCipher.doFinal(Arrays.copyOfRange(encryptedDataBytes, 16, encryptedDataBytes.length));
		// The bytes are decoded with the platform default charset.
		return new String(decryptedDataBytes);
	}

	/**
	 * Unwraps the AES key with RSA-OAEP, using SHA-256 for both the digest and MGF1. It returns
	 * null when either input is missing or empty.
	 */
	private static String decryptRsa(String encryptedDataStr, String privateKeyStr) throws Exception {
		if (encryptedDataStr == null || encryptedDataStr.isEmpty() || privateKeyStr == null || privateKeyStr.isEmpty()) {
			return null;
		}
		byte[] rsaEncryptedKey = Base64.getDecoder().decode(encryptedDataStr.trim());
		//decode the private key used to unwrap the AES key
		byte[] rsaPrivateKeyBytes  = Base64.getDecoder().decode(privateKeyStr.trim());
		//initiate a Java KeySpec object with the key we want to use
		PKCS8EncodedKeySpec rsaPrivateKeySpec = new PKCS8EncodedKeySpec(rsaPrivateKeyBytes);
		//prepare a KeyFactory to build a Java Key Object
		KeyFactory rsaKF = KeyFactory.getInstance("RSA");
		//use this KeyFactory to build one PrivateKey object using our PKCS8EncodedKeySpec one
		//prepare a Cipher object that will be used to decrypt the key string (AES base 64)
		Cipher rsaCipher = Cipher.getInstance("RSA/ECB/OAEPWITHSHA-256ANDMGF1PADDING");
		//initialize the rsaCipher, using the PrivateKey object as argument
		rsaCipher.init(Cipher.DECRYPT_MODE, rsaKF.generatePrivate(rsaPrivateKeySpec), new OAEPParameterSpec("SHA-256", "MGF1", new MGF1ParameterSpec("SHA-256"), PSource.PSpecified.DEFAULT) );
		// The raw key bytes are Base64-encoded again because decryptAes expects a Base64 key
		// string.
		String aesKeyB64 = Base64.getEncoder().encodeToString(rsaCipher.doFinal(rsaEncryptedKey));
		return aesKeyB64;
	}

	/**
	 * Returns null when the key or data is missing or the digest differs, the plain text on a
	 * match, and "" when any step throws.
	 */
	public String getDecryptedCode() {
		String decryptedData = null;
		try {
			String aesKeyB64 = decryptRsa(encryptedInfoMap.get(KEY_NAME), PRIVATE_KEY_BASE64);
			if (aesKeyB64 == null) {
				return null;
			}
			decryptedData = decryptAes(encryptedInfoMap.get(DATA_NAME), aesKeyB64);
			if (decryptedData == null) {
				return null;
			}
			StringBuilder sb = getDigest(decryptedData);
			String currentDigest = encryptedInfoMap.get(DIGEST_NAME);
			// The comparison is case-sensitive against the lowercase hex from getDigest, so the
			// stored digest must be in lowercase hex.
			if (currentDigest != null && currentDigest.equals(sb.toString())) {
				return decryptedData;
			}
			return null;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return "";
	}

	/**
	 * Builds the 64-character lowercase hex form of the SHA-256 hash of the UTF-8 bytes.
	 */
	public static StringBuilder getDigest(String input) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(input.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// Masking turns signed bytes into 0 to 255, so byte -1 gives "ff" and not a
			// sign-extended value.
			String hex = Integer.toHexString(0xFF & b);
			// Single hex digits are padded, so byte 10 gives "0a" and every byte adds exactly two
			// characters.
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb;
	}

}
