/*
 * Messages for objects are built and sent here. A factory maps numeric type codes to message
 * subclasses. Static helpers get a message by code from GlgUtil.NewMessage, send it through
 * obSendMessage, then return it with GlgUtil.FreeCacheObject(message, 14), so each message lives
 * only for one send. The codes used here are 21 (a wrapper around another message), 5, 6, 7 and
 * 19.
 */
package com.syrilor;

class GlgMessage {
	int type;

	GlgMessage init() {
		type = 0;
		return this;
	}

	GlgMessage(int type) {
		this.type = type;
	}

	/**
	 * Several codes share one subclass, for example 16 and 17 both give GlgDrawListMessage, and
	 * each instance keeps the code it was built with. Codes that aren't listed, such as 1, 3 or
	 * 28, return null, so callers must check the result.
	 */
	static GlgMessage NewTypedMessage(int type) {
		switch (type) {
		case 2:
			return new GlgCloneMessage(type);

		case 5:
			return new GlgHISetupMessage(type);
		case 6:
			return new GlgDISetupMessage(type);
		case 7:
			return new GlgResetMessage(type);

		case 16:
		case 17:
			return new GlgDrawListMessage(type);

		case 19:
			return new GlgChangeMessage(type);

		case 20:
			return new GlgChildChangeMessage(type);

		case 21:
			return new GlgTraverseMessage(type);

		case 22:
		case 23:
			return new GlgIsSelectedMessage(type);

		case 24:
		case 25:
		case 26:
			return new GlgCreateCPSelectionMessage(type);

		case 27:
			return new GlgCreateParentHIMessage(type);
		case 29:
		case 41:
			return new GlgTraverseAllMessage(type);
		case 30:
		case 31:
			return new GlgCreateObjectArrayMessage(type);
		case 32:
			return new GlgClearFlagMessage(type);

		case 33:
			return new GlgFindResMessage(type);

		case 34:
		case 35:
			return new GlgFindTagsMessage(type);

		case 36:
		case 37:
			return new GlgSLMessage(type);

		case 38:
			return new GlgDrawMessage(type);
		case 39:
			return new GlgStaticDrawMessage(type);

		case 40:
			return new GlgUpdateViewportsMessage(type);

		case 43:
		case 44:
		case 45:
		case 46:
		case 47:
			return new GlgResOPMessage(type);
		default:
			return null;
		}
	}

	/**
	 * The sub_message is carried inside a type 21 wrapper. Only the wrapper is released after
	 * sending; the inner message stays with the caller. The result is whatever obSendMessage
	 * returns.
	 */
	static int Traverse(GlgObject obj, GlgMessage sub_message) {
		GlgMessage message;
		int ret;

		message = GlgUtil.NewMessage(21);
		((GlgTraverseMessage) (message)).inner_message = sub_message;
		ret = obj.obSendMessage(message);
		GlgUtil.FreeCacheObject(message, 14);
		message = null;
		return (ret);
	}

	static void msHISetup(GlgObject obj) {
		GlgMessage message = GlgUtil.NewMessage(5);

		obj.obSendMessage(message);
		GlgUtil.FreeCacheObject(message, 14);
		message = null;
	}

	static void msDISetup(GlgObject obj) {
		GlgMessage message = GlgUtil.NewMessage(6);

		// Only for object kinds 13 and 46 does the setup message carry the object's parent; for
		// other kinds setup_parent is left unset.
		if (obj.object_kind == 13 || obj.object_kind == 46)
			((GlgSetupMessage) message).setup_parent = GlgHIUtil.obGetParent(obj);
		obj.obSendMessage(message);
		GlgUtil.FreeCacheObject(message, 14);
		message = null;
	}

	static void msDISetupFull(GlgObject obj) {
		// An object that has a parent reference which is not a list parent gets a partial setup
		// against that parent instead of a plain type 6 message.
		if (obj.parent_ref != null && obj.is_parent_list == false)
			GlgHIUtil.obPartialDISetup(obj, obj.parent_ref);
		else
			msDISetup(obj);
	}

	static void msReset(GlgObject obj) {
		GlgMessage message = GlgUtil.NewMessage(7);

		obj.obSendMessage(message);
		GlgUtil.FreeCacheObject(message, 14);
		message = null;
	}

	static void msChange(GlgObject obj) {
		GlgMessage message = GlgUtil.NewMessage(19);
		obj.obSendMessage(message);
		GlgUtil.FreeCacheObject(message, 14);
		message = null;
	}

}
