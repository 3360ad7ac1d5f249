/*
 * Wraps non-empty byte arrays in timestamped messages; an empty array is dropped yet reported as
 * accepted.
 */
package com.quatatec.responsecardsdk.internal;

import java.util.concurrent.LinkedBlockingQueue;

class WriteQueue extends LinkedBlockingQueue<WriteMessage> {
	
	boolean offer(final byte[] message) {
		boolean offer = true;
		if (message.length > 0) {
			offer = super.offer(new WriteMessage(message));
		}
		return offer;
	}
}
