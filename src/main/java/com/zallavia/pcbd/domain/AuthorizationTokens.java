/*
 * Stores a token string per cloud id in its own MongoDB collection, tied to one User by reference
 * rather than by an embedded copy.
 */
package com.zallavia.pcbd.domain;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.mapping.DBRef;
import org.springframework.data.mongodb.core.mapping.Document;

@Document
public class AuthorizationTokens {

	private ObjectId id;
	private int cloudId;
	private String token;
	/**
	 * Saved as a DBRef, so the User must already be saved and have an id before this token is
	 * saved; reading a token loads the User with a further query.
	 */
	@DBRef
	private User user;

	public ObjectId getId() {
		return id;
	}

	public void setId(ObjectId id) {
		this.id = id;
	}

	public int getCloudId() {
		return cloudId;
	}

	public void setCloudId(int cloudId) {
		this.cloudId = cloudId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
