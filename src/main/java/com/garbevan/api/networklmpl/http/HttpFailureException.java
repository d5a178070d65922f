/*
 * Failure of a POST: either an HTTP status with no cause, or a wrapped exception with status 0.
 */
package com.garbevan.api.networklmpl.http;

public class HttpFailureException extends Exception {
	
	private static final long serialVersionUID = -6966683415301118532L;
	
	public final Exception exception;
	public final int status;
	
	public HttpFailureException(Exception src) {
		exception = src;
		status = 0;
	}
	
	public HttpFailureException(int status) {
		exception = null;
		this.status = status;
	}
}
