/*
 * Lists the districts of one city, found by using province_position and city_position as indexes
 * into the province data from ImageSizes, and passes a selection back to its caller. Clicks go
 * through a DistrictClickListener bound to this activity. Unlike the province and city screens, it
 * forwards a child's result only for request code 100, copying the four city and hospital extras
 * into its own result before finishing.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.adapter.DistrictAdapter;
import com.talverio.frontiermedic.adapter.DistrictItemListener;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.utils.ImageSizes;

import java.util.ArrayList;
import java.util.List;

public class LocDistinctActivity extends BaseActivity {
    private ListView listView;
    private DistrictAdapter districtAdapter;
    /**
     * Package-visible, like cityName, so classes in this package that hold the activity can read
     * them.
     */
    List districts = new ArrayList();
    private int provincePosition;
    private int cityPosition;
    String cityName;

    private DistrictItemListener districtAdapterListener = new DistrictClickListener(this);

    private void returnResult(String cityCode, String cityName, String hospitalName, String hospitalId) {
        Intent i = new Intent();
        i.putExtra("city_code", cityCode);
        i.putExtra("city_name", cityName);
        i.putExtra("hospital_name", hospitalName);
        i.putExtra("hospital_id", hospitalId);
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            switch (requestCode){
                // Only request code 100 is forwarded here; a child started with any other code,
                // including 1, returns without effect.
                case 100:
                    String cityCode = data.getStringExtra("city_code");
                    String cityName = data.getStringExtra("city_name");
                    String hospitalName = data.getStringExtra("hospital_name");
                    String hospitalId = data.getStringExtra("hospital_id");
                    returnResult(cityCode, cityName, hospitalName, hospitalId);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loc_province_layout);

        Intent i = getIntent();
        provincePosition = i.getIntExtra("province_position", 0);
        cityPosition = i.getIntExtra("city_position", 0);
        // Both lookups walk the same path, province index then city index. Missing extras pick
        // index 0 for each, so with no extras this shows the first city of the first province.
        districts = ImageSizes.getProvinces(this).get(provincePosition).getCitys().get(cityPosition).getDistricts();
        cityName = ImageSizes.getProvinces(this).get(provincePosition).getCitys().get(cityPosition).getName();

        listView = (ListView)findViewById(R.id.city_listview);
        districtAdapter = new DistrictAdapter(this);
        districtAdapter.setData(districts);
        districtAdapter.setListener(districtAdapterListener);
        listView.setAdapter(districtAdapter);

    }
}
