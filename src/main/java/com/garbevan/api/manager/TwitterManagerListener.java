/*
 * Callbacks for Twitter task results. Link and verify report the account's id, name and screen
 * name, plus whether the link was created or whether the account is linked.
 */
package com.garbevan.api.manager;

public interface TwitterManagerListener extends ManagerListener {
	public void onTwitterLinkSuccess(final int id, final String name, final String screenName,
			final boolean created);

	public void onTwitterUnlinkSuccess();

	public void onTwitterVerifySuccess(final int id, final String name, final String screenName,
			final boolean linked);

	public void onTwitterSaySuccess();

	public void onTwitterImportGraphSuccess();

}
