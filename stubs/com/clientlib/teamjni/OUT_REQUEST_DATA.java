// Stand-in: part of the pure-Java replacement for the native packet library (teamjni) that the
// app loads by this name and that can't be had here. See ClientAPI for the packet framing.
package com.clientlib.teamjni;

/**
 * Output of ClientAPI.onCreatePacket: the bytes of one packet.
 */
public class OUT_REQUEST_DATA {

	private byte[] mBytes;

	public OUT_REQUEST_DATA() {
	}

	void setByteBufferBytes(byte[] bytes) {
		this.mBytes = bytes;
	}

	public byte[] GetByteBufferBytes() {
		return mBytes;
	}

}
