// Stand-in for the chat SDK (com.easemob): the error of a chat call, with the server's message.
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	public EaseMobException(String message) {
		super(message);
	}
}
