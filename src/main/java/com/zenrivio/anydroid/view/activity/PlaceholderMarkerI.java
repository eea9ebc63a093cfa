/*
 * Declares an empty final class holding no fields or methods.
 */
package com.zenrivio.anydroid.view.activity;

public final class PlaceholderMarkerI {
}
