package com.evleto.android.core.model;

/**
 * The shop that delivers to the current address, as the home screen offers it.
 */
public class Shop extends Order2 {
}
