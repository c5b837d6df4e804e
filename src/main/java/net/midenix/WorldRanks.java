/*
 * Declares an empty public class in this package, with no fields or methods.
 */
package net.midenix;

public class WorldRanks {
}
