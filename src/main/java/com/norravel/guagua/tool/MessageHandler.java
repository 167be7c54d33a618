package com.norravel.guagua.tool;

import android.os.Handler;

/**
 * 消息处理
 */
public class MessageHandler extends Handler {
}
