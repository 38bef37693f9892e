// Stand-in for the LinkFace SDK (not served here): holds the last liveness result as protobuf bytes.
package com.linkface.liveness.util;

public class LFProtoBufUtil {
	private static byte[] protoBuf = new byte[0];

	/** The last liveness result, empty when there is none. */
	public static synchronized byte[] getProtoBuf() {
		return protoBuf;
	}

	public static synchronized void setProtoBuf(byte[] buf) {
		protoBuf = buf == null ? new byte[0] : buf;
	}
}
