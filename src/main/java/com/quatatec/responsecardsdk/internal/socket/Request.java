/*
 * Base for incoming requests; subclasses add a typed message payload next to the RequestType tag.
 */
package com.quatatec.responsecardsdk.internal.socket;

import com.quatatec.json.library.model.TurningJsonObject;

class Request extends TurningJsonObject {
	private RequestType type;

	RequestType getType() {
		return type;
	}

	void setType(RequestType type) {
		this.type = type;
	}
}
