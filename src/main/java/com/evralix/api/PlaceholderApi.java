/*
 * Declares an empty public class with no fields or methods.
 */
package com.evralix.api;

public class PlaceholderApi {
}
