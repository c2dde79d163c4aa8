/*
 * Holds a province id and name with a city list that starts empty and is filled through
 * getCitys(); toString gives the name.
 */
package com.talverio.frontiermedic.entities.cities;

import java.util.ArrayList;

/**
 * A province of res/raw/citylist with its cities; shown in a spinner by its name.
 */
public class Province {
	private String id;
	private String name;
	private ArrayList<City> citys = new ArrayList<City>();

	public Province(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public ArrayList<City> getCitys() {
		return citys;
	}

	@Override
	public String toString() {
		return name;
	}
}
