/*
 * Declares one static getToken method taking an int callback; its body is empty.
 */
package com.alvabex.clashofrome;

public class UMengPushPlugin
{
	public static void getToken(int callback) {

	}
}
