/*
 * A verification form that chains four spinners (province, city, district, hospital) and makes
 * four image slots open a picture picker. Province, city and district lists come from a raw XML
 * resource parsed once in init. The three lists are kept as shared ArrayLists that back the
 * adapters, and each selection refills the next level's list in place. Choosing a district
 * requests that area's hospitals over the network. setSpinnerData stores saved ids and then
 * selects a province, which drives the whole chain, so it needs init to have loaded provinces
 * first.
 */
package com.talverio.frontiermedic.views;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.YuntuApplication;
import com.talverio.frontiermedic.entities.cities.City;
import com.talverio.frontiermedic.entities.cities.District;
import com.talverio.frontiermedic.entities.cities.Province;
import com.talverio.frontiermedic.entities.login.HospitalData;
import com.talverio.frontiermedic.network.LoginClient;
import com.talverio.frontiermedic.tools.ToolLog;
import com.talverio.frontiermedic.tools.ToolParserXML;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Serves as the click listener for all four images and the selection listener for all four
 * spinners. It tells the sources apart by view id in onClick and by the parent reference in
 * onItemSelected.
 */
public class VerifyInfoLayout extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemSelectedListener{
    /**
     * The order matters: index 0 opens the gallery and index 1 opens the camera, matching the
     * cases in the dialog's click handler.
     */
    private String[] items = new String[]{"选择本地图片", "拍照"};

    private ImageView imagePositive;
    private ImageView imageNegative;
    private ImageView imageCardPerson;
    private ImageView imageLicense;

    /**
     * This must be an Activity, because the dialog casts it to Activity to call
     * startActivityForResult.
     */
    private Context mContext;
    private ArrayAdapter<Province> adapterProvince;
    private ArrayAdapter<City> adapterCity;
    private ArrayAdapter<District> adapterDistrict;
    private ArrayAdapter<HospitalData.Hospital> adapterHospital;
    /**
     * These lists are the adapters' backing data, so they are cleared and refilled rather than
     * replaced, which keeps each adapter pointing at current contents.
     */
    private ArrayList<Province> provinces;
    private ArrayList<City> cities;
    private  ArrayList<District> districts;
    private Spinner spinnerProvince;
    private Spinner spinnerCity;
    private Spinner spinnerDistrict;
    private Spinner spinnerHospital;
    private ArrayList<HospitalData.Hospital> hospitals;
    /**
     * These are saved ids, where 0 means "none". The cascade compares them with each item's parsed
     * id to restore a previous choice.
     */
    private int provinceId;
    private int cityId;
    private int districtId;
    private int hospitalId;

    /**
     * Only the camera branch sets this, so after a gallery pick it still holds whatever URI the
     * last camera request left.
     */
    private Uri photoUri;

    /**
     * The host activity reads this after a camera result, because the camera writes the image to
     * this URI instead of returning it.
     */
    public Uri getPhotoUri() {
        return photoUri;
    }

    public VerifyInfoLayout(Context context) {
        super(context);
        mContext = context;
        // mContext is stored before init runs because init builds the adapters with it.
        init(context, null, 0);
    }

    public VerifyInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr){
        // Inflating with attachToRoot true makes the layout's views children of this view, so
        // this.findViewById can find them.
        View view = LayoutInflater.from(context).inflate(R.layout.verify_info, this, true);
        // No attributes are read from this array. It is only recycled.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VerifyInfo);

        if (view != null){
            spinnerProvince = (Spinner)this.findViewById(R.id.verify_province);
            spinnerCity = (Spinner)this.findViewById(R.id.verify_city);
            spinnerDistrict = (Spinner)this.findViewById(R.id.verify_district);
            spinnerHospital = (Spinner)this.findViewById(R.id.verify_hospital);
            // A null result means the XML could not be read. In that case no adapters are set and
            // the spinners stay empty.
            provinces = getSpinnersData();
            if (provinces != null) {
                adapterProvince = new ArrayAdapter<Province>(mContext, android.R.layout.simple_list_item_1, provinces);
                spinnerProvince.setAdapter(adapterProvince);
                cities = new ArrayList<City>();
                adapterCity = new ArrayAdapter<City>(mContext, android.R.layout.simple_list_item_1, cities);
                spinnerCity.setAdapter(adapterCity);
                districts = new ArrayList<District>();
                adapterDistrict = new ArrayAdapter<District>(mContext, android.R.layout.simple_list_item_1, districts);
                spinnerDistrict.setAdapter(adapterDistrict);
                hospitals = new ArrayList<HospitalData.Hospital>();
                // This placeholder, with id 0, is what the hospital spinner shows until a
                // district's request replaces it.
                hospitals.add(new HospitalData.Hospital(0, "该地区暂无医院数据！"));
                adapterHospital = new ArrayAdapter<HospitalData.Hospital>(mContext, android.R.layout.simple_list_item_1, hospitals);
                spinnerHospital.setAdapter(adapterHospital);
            }
            // Spinners report their first selection after layout, so province 0 starts the cascade
            // on its own once these listeners are attached.
            spinnerProvince.setOnItemSelectedListener(this);
            spinnerCity.setOnItemSelectedListener(this);
            spinnerDistrict.setOnItemSelectedListener(this);
            spinnerHospital.setOnItemSelectedListener(this);
            imagePositive = (ImageView)this.findViewById(R.id.verify_card_positive);
            imageNegative = (ImageView)this.findViewById(R.id.verify_card_negative);
            imageCardPerson = (ImageView)this.findViewById(R.id.verify_card_person);
            imageLicense = (ImageView)this.findViewById(R.id.verify_card_license);
            imagePositive.setOnClickListener(this);
            imageNegative.setOnClickListener(this);
            imageCardPerson.setOnClickListener(this);
            imageLicense.setOnClickListener(this);
        }
        if (ta != null){
            ta.recycle();
        }
    }

    /**
     * Parses the raw city list into provinces, each holding its cities and their districts. It
     * returns null on a parse or IO error, or when the parser returns null. The finally block
     * closes the stream on every path.
     */
    public ArrayList<Province> getSpinnersData(){
        InputStream inputStream = this.getContext().getResources().openRawResource(R.raw.citylist);
        ArrayList<Province> list;
        try{
            list = ToolParserXML.parserCityListXml(inputStream);
            if (list != null) {
                return list;
            }
        }catch (XmlPullParserException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public void onClick(View v) {
        // An unknown view id leaves the request code at 0.
        int requestCode = 0;
        int id = v.getId();
        switch (id){
            case R.id.verify_card_positive:
                requestCode = Constance.VERIFY_CARD_POSITIVE_CODE;
                break;
            case R.id.verify_card_negative:
                requestCode = Constance.VERIFY_CARD_NEGATIVE_CODE;
                break;
            case R.id.verify_card_person:
                requestCode = Constance.VERIFY_CARD_PERSON_CODE;
                break;
            case R.id.verify_card_license:
                requestCode = Constance.VERIFY_CARD_LICENSE_CODE;
                break;
            default:
                break;
        }
        // The request code reaches the host's onActivityResult, which tells it which of the four
        // images the picture belongs to.
        showChooseFaceImageDialog(requestCode);
    }

    private void showChooseFaceImageDialog(final int requestCode){
        new AlertDialog.Builder(mContext)
                .setTitle("设置头像")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case 0: //"选择本地图片"
                            {
                                Intent intentFromGallery = new Intent();
                                intentFromGallery.setType("image/*");
                                intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);

                                Activity activity = (Activity)mContext;
                                activity.startActivityForResult(intentFromGallery, requestCode);
                            }
                                break;
                            case 1: //"拍照"
                            {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The timestamp, to the second, is used only as the MediaStore
                                // title.
                                SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                                String filename = timeStampFormat.format(new Date());
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.TITLE, filename);
                                // This inserts an empty external-storage image entry first, so the
                                // camera has a content URI to write into.
                                photoUri = YuntuApplication.gainContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                // EXTRA_OUTPUT makes the camera store the full image at photoUri.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

                                Activity activity = (Activity)mContext;
                                activity.startActivityForResult(intent, requestCode );
                            }
                                break;
                            default:
                                break;
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Selecting a province refills the cities and resets districts to the first city's list.
        // Setting the refilled adapter again puts the city spinner back on the first (or the
        // saved) city and fires the city branch, which in the same way selects the first (or the
        // saved) district and fires the hospital request. Each level assumes a non-empty child
        // list: get(0) throws if a province has no cities.
        if (parent == spinnerProvince){
            cities.clear();
            cities.addAll(provinces.get(position).getCitys());
            spinnerCity.setAdapter(adapterCity);
            districts.clear();
            // Districts follow the first city here. They are refilled again when the city branch
            // fires for the selected city.
            districts.addAll(cities.get(0).getDistricts());
            // A notify is enough here, because the city branch sets the district adapter again
            // when it fires.
            adapterDistrict.notifyDataSetChanged();
            // update city selector
            if (cityId != 0){
                int size = cities.size();
                for (int i = 0; i < size; i++){
                    City city = cities.get(i);
                    // City ids are strings, so each one is parsed for the comparison. A
                    // non-numeric id would throw NumberFormatException. For example, cityId 0
                    // skips this loop and leaves the first city selected.
                    if (Integer.parseInt(city.getId()) == cityId){
                        spinnerCity.setSelection(i);
                    }
                }
            }
        }else if (parent == spinnerCity){
            districts.clear();
            districts.addAll(cities.get(position).getDistricts());
            spinnerDistrict.setAdapter(adapterDistrict);
            // update district selector
            if (districtId != 0){
                int size = districts.size();
                for (int i = 0; i < size; i++){
                    District district = districts.get(i);
                    if (Integer.parseInt(district.getId()) == districtId){
                        spinnerDistrict.setSelection(i);
                    }
                }
            }
        }else if (parent == spinnerDistrict){
            // Every district selection sends a new request. The hospital list is rebuilt only when
            // that response arrives.
            LoginClient.getHospital(new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Clearing first means every response replaces the old hospitals. If the JSON
                    // fails to parse, the list is left empty.
                    hospitals.clear();
                    try{
                        JSONObject object = new JSONObject(new String(responseBody));
                        HospitalData data = new HospitalData();
                        data.parserData(object);
                        if (data.getCode() == Constance.SUCCESS) {
                            List<HospitalData.Hospital> areaHosp = data.getHospitals();
                            if (areaHosp != null) {
                                hospitals.addAll(areaHosp);
                                if (hospitalId != 0){
                                    int size = hospitals.size();
                                    for (int i = 0; i < size; i++){
                                        HospitalData.Hospital hospital = hospitals.get(i);
                                        // Hospital ids are already ints and are compared directly,
                                        // unlike the string ids of the other levels.
                                        if (hospital.getId() == hospitalId){
                                            spinnerHospital.setSelection(i);
                                        }
                                    }
                                }
                            } else {
                                // A success code with no hospital list shows the error text as a
                                // toast and also as a single placeholder entry with id 0. A
                                // non-success code adds the placeholder without a toast.
                                Toast.makeText(mContext, data.getError(), Toast.LENGTH_SHORT).show();
                                hospitals.clear();
                                hospitals.add(new HospitalData.Hospital(0, data.getError()));
                            }
                        }else{
                            hospitals.add(new HospitalData.Hospital(0, data.getError()));
                        }
                        ToolLog.d("Activity verifylayout", data.getCode() + ", data: " + data.getData() + ", error: " + data.getError());
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    // This runs after both a parsed response and a JSON error, so the spinner
                    // always shows the rebuilt list.
                    adapterHospital.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // On failure the request is only logged, and the hospital spinner keeps its
                    // previous entries.
                    ToolLog.e("Activity verifylayout", "发送验证码请求失败:" + error.toString());
                }
            }, mContext, null, 0, districts.get(position).getId());
        }else if(parent == spinnerHospital){

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The ids are stored before the province is selected, because the cascade that this selection
     * starts reads cityId, districtId and hospitalId at each level. For example, setSpinnerData(p,
     * c, d, h) selects province p, which fills and selects city c, which fills and selects
     * district d, which sends the request whose response selects hospital h. This needs provinces
     * to be non-null, meaning init parsed the XML.
     */
    public void setSpinnerData(int provinceId, int cityId, int districtId, int hospital){
        this.provinceId = provinceId;
        this.cityId = cityId;
        this.districtId = districtId;
        hospitalId = hospital;
        // update province selector
        int sizeProvinces = provinces.size();
        for (int i = 0; i < sizeProvinces; i++){
            Province province = provinces.get(i);
            if (Integer.parseInt(province.getId()) == provinceId){
                // If no province matches, nothing is selected here, but the stored ids still apply
                // on the next cascade.
                spinnerProvince.setSelection(i, true);
            }
        }
    }
}
