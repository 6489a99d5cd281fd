/*
 * Stand-in for the Facebook SDK, which cannot be had in this build. It has only the members that
 * the project's code calls, and logs what it is asked under the tag "Facebook".
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
