// Stands in for Facebook SDK 3's FacebookRequestError: present on a response whose request failed.
package com.facebook;

public class FacebookRequestError {
}
