package com.garbevan;

import com.garbevan.api.networklmpl.http.models.MatchModel;
import com.garbevan.api.networklmpl.http.models.UserModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A match built from a MatchModel. Each participant is wrapped in a new User.
 */
public class Match {
	// id
	private int id;
	// room id
	private String roomId;
	/*
	 * Each participant's information as User class is stored in the
	 * participants list
	 */
	private List<User> users;
	// when match was started
	private String startAt;
	// when match was finished
	private String endAt;

	/**
	 * Creates an instances with {@link MatchModel}
	 * 
	 * @param matchModel
	 */
	public Match(MatchModel matchModel) {
		// Only id, roomId and users are filled from the model.
		this.id = matchModel.id;
		this.roomId = matchModel.room_id;
		users = new ArrayList<User>();
		// matchModel.users must not be null, or this loop throws.
		for (UserModel userModel : matchModel.users)
			users.add(new User(userModel));
	}

	/**
	 * @return {@link #id}
	 */
	public int getId() {
		return id;
	}

	/**
	 * @return {@link #roomId}
	 */
	public String getRoomId() {
		return roomId;
	}

	/**
	 * @return {@link #users}
	 */
	public List<User> getUsers() {
		return users;
	}

	/**
	 * @return {@link #startAt}
	 */
	public String getStartAt() {
		return startAt;
	}

	/**
	 * @return {@link #endAt}
	 */
	public String getEndAt() {
		return endAt;
	}

}
