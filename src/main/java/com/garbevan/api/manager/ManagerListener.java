package com.garbevan.api.manager;

import com.garbevan.GarbevanNetError;

/**
 * Common callbacks for every manager request: completion, thrown exceptions and GarbevanNetError
 * failures.
 */
public interface ManagerListener {
	public void onComplete();
	public void onException(Exception e);
	public void onFailure(GarbevanNetError garbevanNetError);
}
