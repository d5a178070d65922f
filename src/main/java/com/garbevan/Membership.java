package com.garbevan;

import com.garbevan.api.networklmpl.http.models.MembershipModel;

/**
 * A room membership built from a MembershipModel: id, user and ip.
 */
public class Membership {
	/**
	 * A unique id
	 */
	private String id;
	/**
	 * The user object who this joined
	 */
	private User user;
	/**
	 * The joined user's ip address
	 */
	private String ip;

	/**
	 * Creates an instance with {@link MembershipModel}
	 * 
	 * @param membershipModel
	 */
	public Membership(MembershipModel membershipModel) {
		this.id = membershipModel.id;
		// The model's user is wrapped in a new User object.
		this.user = new User(membershipModel.user);
		this.ip = membershipModel.ip;
	}

	/**
	 * @return {@link #id}
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return {@link #user}
	 */
	public User getUser() {
		return user;
	}

	/**
	 * @return {@link #ip}
	 */
	public String getIp() {
		return ip;
	}
}
