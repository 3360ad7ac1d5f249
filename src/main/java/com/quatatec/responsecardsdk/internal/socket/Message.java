/*
 * Base for outgoing messages; subclasses add a typed message payload next to the ResponseType tag.
 */
package com.quatatec.responsecardsdk.internal.socket;

import com.quatatec.json.library.model.TurningJsonObject;

class Message extends TurningJsonObject {
	private ResponseType type;

	ResponseType getType() {
		return type;
	}

	void setType(ResponseType type) {
		this.type = type;
	}
}
