/*
 * Forwards info-level debug messages to the logger in the image chooser widget's log package.
 */
package com.belrilor.ixuehao.utils;

/**
 * 调试日志，交给 widget.imagechooser.log.L
 */
public class L {

	public static void i(String msg) {
		com.belrilor.ixuehao.widget.imagechooser.log.L.i(msg);
	}
}
