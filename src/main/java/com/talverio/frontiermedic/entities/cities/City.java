/*
 * Holds a city id and name with a district list that starts empty. toString returns the name,
 * which is what an ArrayAdapter displays.
 */
package com.talverio.frontiermedic.entities.cities;

import java.util.ArrayList;

/**
 * A city of res/raw/citylist with its districts; shown in a spinner by its name.
 */
public class City {
	private String id;
	private String name;
	/**
	 * Created empty and returned as is, so districts are added through getDistricts().
	 */
	private ArrayList<District> districts = new ArrayList<District>();

	public City(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public ArrayList<District> getDistricts() {
		return districts;
	}

	@Override
	public String toString() {
		return name;
	}
}
