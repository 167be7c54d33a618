/*
 * Handler subclass that adds nothing of its own; MessageSender stores one as its status listener.
 */
package com.norravel.guagua.tool;

import android.os.Handler;

public class StatusHandler extends Handler{
}
