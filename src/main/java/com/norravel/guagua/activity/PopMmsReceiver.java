/*
 * Adds no behaviour: the inherited onReceive runs unchanged, giving the MMS broadcast its own
 * receiver object.
 */
package com.norravel.guagua.activity;

/**
 * MMS broadcast to the open popup: handled as the SMS one, adding the message it carries and
 * updating last / next.
 */
final class PopMmsReceiver extends PopSmsReceiver {
	PopMmsReceiver(PopMsgActivity popMsgActivity) {
		super(popMsgActivity);
	}
}
