package com.tormetor.android.grow;

/**
 * One sent follow request: the target user id and the send time in epoch milliseconds.
 */
public class FollowRequest {

	private long userId;
	private long time;
	
	public FollowRequest(long userId, long time) {
		this.userId = userId;
		this.time = time;
	}

	public long getTime() {
		return time;
	}
	
	public void setTime(long time) {
		this.time = time;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
	
	/**
	 * Equal only when both user id and time match.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		FollowRequest that = (FollowRequest) o;
		if (userId != that.userId)
			return false;
		if (time != that.time)
			return false;
		return true;
	}
	
	/**
	 * Folds each 64-bit field to an int, consistent with equals.
	 */
	@Override
	public int hashCode() {
		return (int) (userId ^ (userId >>> 32)) * 31 + (int) (time ^ (time >>> 32));
	}
	
}
