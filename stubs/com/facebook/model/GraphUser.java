// Stands in for Facebook SDK 3's GraphUser: the signed-in user.
package com.facebook.model;

public interface GraphUser {
	String getName();
}
