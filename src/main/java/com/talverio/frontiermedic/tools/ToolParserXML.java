/*
 * Builds the province tree from a pull-parsed XML stream in one forward pass. The most recently
 * opened province and city are kept as the parents for the elements that follow. Only start tags
 * are acted on; end tags and text are skipped, so nesting is taken from document order rather than
 * from closing tags.
 */
package com.talverio.frontiermedic.tools;

import android.util.Xml;

import com.talverio.frontiermedic.entities.cities.City;
import com.talverio.frontiermedic.entities.cities.District;
import com.talverio.frontiermedic.entities.cities.Province;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** Reads res/raw/citylist: province elements holding city elements holding district elements, each with id and name. */
public class ToolParserXML {

	public static ArrayList<Province> parserCityListXml(InputStream inputStream) throws XmlPullParserException, IOException {
		ArrayList<Province> provinces = new ArrayList<Province>();
		Province province = null;
		City city = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inputStream, "utf-8");
		for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			if (type != XmlPullParser.START_TAG) {
				continue;
			}
			// Attributes are read before the tag name is checked; a missing id or name comes back
			// as null and is passed on as is.
			String id = parser.getAttributeValue(null, "id");
			String name = parser.getAttributeValue(null, "name");
			if ("province".equals(parser.getName())) {
				province = new Province(id, name);
				provinces.add(province);
			} else if ("city".equals(parser.getName())) {
				city = new City(id, name);
				province.getCitys().add(city);
			} else if ("district".equals(parser.getName())) {
				city.getDistricts().add(new District(id, name));
			}
		}
		// The method closes the stream it was given, so the caller must not read from it
		// afterwards.
		inputStream.close();
		return provinces;
	}
}
