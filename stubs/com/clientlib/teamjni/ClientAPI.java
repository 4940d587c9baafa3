// Stand-in: a pure-Java replacement for the native packet library (teamjni) that the app loads
// by this name and that can't be had here. It packs and reads packets in the framing the app and
// the CRM server stand-in (com.quadalix.stub.CrmServer) agree on.
package com.clientlib.teamjni;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A packet is a 4-byte big-endian length N of what follows, a 4-byte big-endian command id, then
 * N-4 bytes of UTF-8 JSON text.
 */
public class ClientAPI {

	public ClientAPI() {
	}

	/** Packs cmd and json into out; false if json is null. */
	public boolean onCreatePacket(OUT_REQUEST_DATA out, int cmd, String json) {
		if (json == null) {
			return false;
		}
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		ByteBuffer buffer = ByteBuffer.allocate(8 + body.length);
		buffer.putInt(4 + body.length);
		buffer.putInt(cmd);
		buffer.put(body);
		out.setByteBufferBytes(buffer.array());
		return true;
	}

	/**
	 * Reads one packet; returns its command id and puts its JSON text in json[0]. Throws
	 * EOFException when the stream ends, IOException on a length below 4.
	 */
	public int onReadPacket(DataInputStream in, String[] json) throws IOException {
		int length = in.readInt();
		if (length < 4) {
			throw new IOException("bad packet length " + length);
		}
		int cmd = in.readInt();
		byte[] body = new byte[length - 4];
		in.readFully(body);
		json[0] = new String(body, StandardCharsets.UTF_8);
		return cmd;
	}

}
