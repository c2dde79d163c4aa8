/*
 * Holds a district id and name; toString gives the name, so lists display it.
 */
package com.talverio.frontiermedic.entities.cities;

/**
 * A district of res/raw/citylist; its id is the area code hospitals are listed by.
 */
public class District {
	private String id;
	private String name;

	public District(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return name;
	}
}
