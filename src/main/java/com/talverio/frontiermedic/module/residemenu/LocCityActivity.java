/*
 * Lists the cities of one province, chosen by the province_position index, and passes a selection
 * back to its caller. Rows are shown by a CityAdapter whose clicks go to a CityClickListener bound
 * to this activity. When a child screen started with request code 1 returns OK, its city code,
 * city name, hospital name and hospital id are copied unchanged into this activity's own result
 * and it finishes. That way a pick made further down travels back up.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.adapter.CityAdapter;
import com.talverio.frontiermedic.adapter.CityItemListener;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.utils.ImageSizes;

import java.util.ArrayList;
import java.util.List;

public class LocCityActivity extends BaseActivity {
    private ListView listView;
    private CityAdapter cityAdapter;
    /**
     * Raw list; onCreate replaces it with the selected province's city list.
     */
    private List cities = new ArrayList();

    /**
     * Package-visible so classes in this package that hold the activity can read which province is
     * shown.
     */
    int provincePosition;

    private CityItemListener cityAdapterListener = new CityClickListener(this);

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
        setContentView(R.layout.loc_province_layout);

        Intent i = getIntent();
        provincePosition = i.getIntExtra("province_position", 0);
        // A missing extra selects province 0; an index beyond the end of the province list makes
        // get throw IndexOutOfBoundsException.
        cities = ImageSizes.getProvinces(this).get(provincePosition).getCitys();

        listView = (ListView)findViewById(R.id.city_listview);
        cityAdapter = new CityAdapter(this);
        cityAdapter.setData(cities);
        cityAdapter.setListener(cityAdapterListener);
        listView.setAdapter(cityAdapter);
    }
}
