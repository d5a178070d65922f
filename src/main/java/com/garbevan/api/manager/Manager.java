/*
 * Base for the managers, holding the HTTPService their tasks send requests through.
 */
package com.garbevan.api.manager;

import com.garbevan.api.networklmpl.http.HTTPService;

/**
 * Manager is a superclass.
 *
 */
public class Manager {
	
	protected final HTTPService httpService;
	
	public Manager(HTTPService httpService) {
		super();
		this.httpService = httpService;
	}
}
