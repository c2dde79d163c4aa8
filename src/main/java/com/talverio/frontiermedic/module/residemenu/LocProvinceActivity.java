/*
 * Top of the location picker: lists every province from ImageSizes.getProvinces and passes a final
 * selection back to whoever started it. Clicks go to a ProvinceClickListener bound to this
 * activity. When a child started with request code 1 returns OK, the city code, city name,
 * hospital name and hospital id are copied unchanged into this activity's result and it finishes.
 * A cancelled child leaves this screen open.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.adapter.ProvinceAdapter;
import com.talverio.frontiermedic.adapter.ProvinceItemListener;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.utils.ImageSizes;

import java.util.ArrayList;

public class LocProvinceActivity extends BaseActivity {
    private ListView listView;
    private ProvinceAdapter provinceAdapter;
    /**
     * Replaced in onCreate by the list from ImageSizes.getProvinces, which the city and district
     * screens index with the same positions.
     */
    private ArrayList provinces = new ArrayList();
    private ProvinceItemListener provinceAdapterListener = new ProvinceClickListener(this);

    /**
     * Uses the same four extra keys as the city and district screens, so one caller can read a
     * result coming from any level.
     */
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
                case 1:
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
        // The province, city and district screens all reuse this layout and its city_listview.
        setContentView(R.layout.loc_province_layout);
        provinces = ImageSizes.getProvinces(this);

        listView = (ListView)findViewById(R.id.city_listview);
        provinceAdapter = new ProvinceAdapter(this);
        provinceAdapter.setData(provinces);
        provinceAdapter.setListener(provinceAdapterListener);
        listView.setAdapter(provinceAdapter);

    }
}
