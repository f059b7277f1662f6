/*
 * Lists the search radius choices in order; callers index into this array.
 */
package cn.bralenor.pizza.app.config;

/**
 * The radii, in kilometres, offered for the stores near me; the first is the default.
 */
public class Distances {

	public static final int[] distances = { 3, 5, 10 };
}
