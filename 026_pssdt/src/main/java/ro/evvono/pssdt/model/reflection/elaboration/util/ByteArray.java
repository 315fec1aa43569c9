/*
 * A sparse byte array of fixed logical length, split into 1000-byte chunks that are allocated only
 * on first write, so unwritten positions read as zero. Each address is split into a chunk index
 * and an offset within that chunk. The two bulk put methods either merge another ByteArray chunk
 * by chunk or copy it at an offset.
 */
package ro.evvono.pssdt.model.reflection.elaboration.util;

import java.io.Serializable;

public class ByteArray implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public int length;
	private Object[] mbArray;
	
	private final static int BYTE_BUFFER_SIZE = 1000;

	public ByteArray(int length) {
		this.length = length;
		int mbLength = length / BYTE_BUFFER_SIZE;
		// Rounds up so a partial last chunk gets a slot: length 2500 gives 3 slots, length 2000
		// exactly 2.
		mbArray = (mbLength * BYTE_BUFFER_SIZE < length) ? new Object[mbLength + 1] : new Object[mbLength]; 
	}

	public byte get(int address) {
		// Address 2345 maps to chunk 2, offset 345.
		int mbAdress = address / BYTE_BUFFER_SIZE;
		int bAdress = address % BYTE_BUFFER_SIZE;
		
		byte[] mb = (byte[]) mbArray[mbAdress];
		// Reading never allocates; a missing chunk reads as zero.
		return (mb == null) ? 0 : mb[bAdress];
	}
	
	public void put(int address, byte data) {
		int mbAdress = address / BYTE_BUFFER_SIZE;
		int bAdress = address % BYTE_BUFFER_SIZE;
		
		byte[] mb = (byte[]) mbArray[mbAdress];
		if (mb == null) {
			mb = new byte[BYTE_BUFFER_SIZE];
			mbArray[mbAdress] = mb;
		}
		mb[bAdress] = data;
	}
	
	/**
	 * Merges by matching chunk index. Nonzero bytes of data overwrite this array. Where this array
	 * has no chunk, data's chunk object is stored itself, so both arrays then share it and later
	 * writes to either show in both.
	 */
	public void put(ByteArray data) {
		for (int i = 0; i < data.mbArray.length; i++) {
			byte[] mb1 = (byte[]) data.mbArray[i];
			if (mb1 != null) {
				byte[] mb2 = (byte[]) mbArray[i];
				if (mb2 != null) {
					for (int j = 0; j < mb2.length; j++) {
						byte b = mb1[j];
						// Zero bytes in data count as unset and never overwrite.
						if (b != 0) {
							((byte[]) mbArray[i])[j] = b;
						}
					}
				} else {
					mbArray[i] = mb1;
				}
			}
		}
	}
	
	/**
	 * Copies every byte of each allocated chunk, zeros included, shifted by offset; put(int, byte)
	 * allocates target chunks as needed.
	 */
	public void put(int offset, ByteArray data) {
		for (int i = 0; i < data.mbArray.length; i++) {
			byte[] mb = (byte[]) data.mbArray[i];
			if (mb != null) {
				for (int j = 0; j < mb.length; j++) {
					put(offset + i * BYTE_BUFFER_SIZE + j, mb[j]);
				}
			}
		}
	}
	
}
