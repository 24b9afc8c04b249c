/*
 * Pairs a dawnId with its dawnValue, both non-null strings.
 */
package event

class DawnEvent(val dawnId: String, val dawnValue: String)
