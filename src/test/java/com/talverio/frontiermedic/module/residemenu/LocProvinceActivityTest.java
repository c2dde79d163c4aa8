/*
 * Walks the region picker chain: province list, city list, district list, then hospital list, each
 * started for a result. tapRow taps a row and returns the intent the screen started; the test
 * builds the next screen from it, because Robolectric does not launch it. The hospital's answer is
 * then fed back by hand through district, city and province. A hospital is seeded first on the
 * stub server under the ids of the second province's first city and first district, as returned by
 * ImageSizes.getProvinces.
 */
package com.talverio.frontiermedic.module.residemenu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.talverio.frontiermedic.AppTest;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.entities.cities.City;
import com.talverio.frontiermedic.entities.cities.District;
import com.talverio.frontiermedic.entities.cities.Province;
import com.talverio.frontiermedic.utils.ImageSizes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Province, city, district, then a hospital of that district: the answer travels back up the chain. */
public class LocProvinceActivityTest extends AppTest {
	private static Intent tapRow(Activity activity, int position) {
		// The province, city and district screens share the list id city_listview, so one helper
		// serves all three.
		ListView list = (ListView) activity.findViewById(R.id.city_listview);
		shadowOf(list).populateItems();
		list.getChildAt(position).performClick();
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	@Test
	public void choosesAHospitalOfTheChosenDistrict() {
		signIn("13900000103");
		LocProvinceActivity provinces = Robolectric.buildActivity(LocProvinceActivity.class).setup().get();
		Province p = ImageSizes.getProvinces(provinces).get(1);
		City c = p.getCitys().get(0);
		District d = c.getDistricts().get(0);
		server.account.addHospital("边疆第一医院", Integer.parseInt(p.getId()), Integer.parseInt(c.getId()), Integer.parseInt(d.getId()));

		// Row 1 matches get(1) above, so the city list opened is for province p.
		Intent toCity = tapRow(provinces, 1);
		LocCityActivity cities = Robolectric.buildActivity(LocCityActivity.class, toCity).setup().get();
		LocDistinctActivity districts = Robolectric.buildActivity(LocDistinctActivity.class, tapRow(cities, 0)).setup().get();
		Intent toHospital = tapRow(districts, 0);
		// The district's id reaches the hospital screen under the key city_code.
		assertEquals(d.getId(), toHospital.getStringExtra("city_code"));
		MyHospitalActivity hospital = Robolectric.buildActivity(MyHospitalActivity.class, toHospital).setup().get();
		ListView list = (ListView) hospital.findViewById(R.id.hospital_listview);
		// The stub holds only the one seeded hospital for that district, so exactly one row is
		// expected.
		idleUntil(() -> list.getAdapter().getCount() == 1);
		shadowOf(list).populateItems();
		list.getChildAt(0).performClick();

		ShadowActivity result = shadowOf(hospital);
		assertEquals(Activity.RESULT_OK, result.getResultCode());
		Intent answer = result.getResultIntent();
		assertEquals("边疆第一医院", answer.getStringExtra("hospital_name"));
		assertEquals(c.getName(), answer.getStringExtra("city_name"));

		// The district screen must pass on the answer it receives as its own result.
		shadowOf(districts).receiveResult(toHospital, Activity.RESULT_OK, answer);
		assertEquals("边疆第一医院", shadowOf(districts).getResultIntent().getStringExtra("hospital_name"));
		shadowOf(cities).receiveResult(new Intent(cities, LocDistinctActivity.class), Activity.RESULT_OK, answer);
		shadowOf(provinces).receiveResult(toCity, Activity.RESULT_OK, answer);
		assertEquals(String.valueOf(shadowOf(provinces).getResultIntent().getStringExtra("hospital_id")), answer.getStringExtra("hospital_id"));
	}
}
