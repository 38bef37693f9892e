package com.LansaLix.permissions;

/**
 * Permission check outcome; GRANTED and DENIED cover all requested permissions together.
 */
enum Permissions {
	/**
	 * Denotes whether ALL the requested permissions are granted or not.
	 */
	GRANTED,
    /**
     * Denotes whether ALL the requested permissions are denied or not.
     */
    DENIED,
    /**
     * Returned when a permission is not found.
     */
    NOT_FOUND
}
