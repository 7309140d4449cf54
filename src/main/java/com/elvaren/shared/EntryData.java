/*
 * Declares an empty class with no fields or methods.
 */
package com.elvaren.shared;

public class EntryData {

}
