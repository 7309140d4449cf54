/*
 * Declares a class holding one private EntryData field and nothing else.
 */
package com.elvaren.shared;

public class SharedData {

	private EntryData entry_data;

}
