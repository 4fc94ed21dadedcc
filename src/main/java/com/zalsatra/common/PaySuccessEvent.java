/*
 * Immutable event that carries a payment result state as a string.
 */
package com.zalsatra.common;

public class PaySuccessEvent {
	public final String state;

	public PaySuccessEvent(String state) {
		this.state = state;
	}
}
