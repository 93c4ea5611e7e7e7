/*
 * Declares an empty interface with no members.
 */
package com.synovia.mycartracks.support;

public interface Marker {}
