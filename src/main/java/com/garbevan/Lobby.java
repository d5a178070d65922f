package com.garbevan;

import com.garbevan.api.networklmpl.http.models.LobbyModel;

/**
 * A lobby groups the rooms of an internet or nearby match. Internet lobbies come from the server
 * with their icon and member count; nearby ones are read from the plist, which also gives the
 * versions they serve and their position in the list. A new Lobby has id 0, which means no lobby.
 */
public class Lobby {

	private int id;
	private String name;
	private String iconUrl;
	private int membershipsCount;
	private String minVersion;
	private String maxVersion;
	private int position;
	private String versionReader;

	public Lobby() {
	}

	public Lobby(LobbyModel lobbyModel) {
		this.id = lobbyModel.id;
		this.name = lobbyModel.name;
		this.iconUrl = lobbyModel.icon_url;
		this.membershipsCount = lobbyModel.memberships_count;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public int getMembershipsCount() {
		return membershipsCount;
	}

	public void setMinVersion(String minVersion) {
		this.minVersion = minVersion;
	}

	public void setMaxVersion(String maxVersion) {
		this.maxVersion = maxVersion;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setVersionReader(String versionReader) {
		this.versionReader = versionReader;
	}

}
