/*
 * Shows one patient's profile and lets the user pick tags and edit a note before saving. The
 * profile covers the avatar, city, name, a gender-and-age line, the remark and up to two used
 * tags, plus purchase time and count when a service text exists. The patient arrives as a
 * serializable "patient" intent extra and is written back to the state bundle, so a recreated
 * activity reads it from there. Save gathers the cloud adapter's selected tags and the note text
 * and posts them with the patient's user id through ApiClient.savePatientDetail. It then shows
 * progress, and the lazily built DetailResponseHandler receives the reply.
 */
package com.talverio.frontiermedic.module.follow;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenveno.tagcloud.library.TagCloudLayout;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.AppRequestManager;
import com.talverio.frontiermedic.adapter.PatientTagAdapter;
import com.talverio.frontiermedic.api.ApiClient;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.entities.follow.PatientsDetailsData;
import com.talverio.frontiermedic.common.ImageDisplayer;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class PatientsDetailsActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Avatar options built in onCreate use one placeholder for loading, empty URI and failure, and
     * cache in memory and on disk.
     */
    private DisplayImageOptions imageOptions;
    private ImageLoader imageLoader;

    /**
     * Every view in onCreate reads from this patient and save sends its user id, so it must be
     * non-null once onCreate has read the extra or the saved state.
     */
    private PatientsDetailsData.Patient patient;
    /**
     * The patient's tag list, possibly null; the two-tag header and the cloud adapter both read
     * this same list.
     */
    List tags;
    PatientTagAdapter tagAdapter;
    EditText troubleEdit;
    /**
     * Created with the activity, so it already exists when onCreate attaches it to the note field.
     */
    TextWatcher textWatcher = new DetailTextWatcher(this);
    TextView countText;

    AppRequestManager detailPresenter;
    private AsyncHttpResponseHandler responseHandler;
    /**
     * Builds the handler on the first save and reuses it for every later save.
     */
    private void initResponseHandler() {
        if (responseHandler == null) {
            responseHandler = new DetailResponseHandler(this, this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.patients_detail_back:
                finish();
                break;

            case R.id.patients_detail_save:
                // The tags chosen in the cloud and the typed note are sent together in one
                // request.
                List list = tagAdapter.getSelectedTags();
                String ispeak = troubleEdit.getText().toString();

                initResponseHandler();

                // Sends the patient's user id, the selected tags and the note; the reply goes to
                // responseHandler.
                ApiClient.savePatientDetail(responseHandler, this, null, 0, patient.getUserId(), list, ispeak);

                showProgress();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patients_details);

        Intent intent = getIntent();
        // A fresh launch reads the patient from the intent, and a recreation reads the copy stored
        // by onSaveInstanceState.
        if (savedInstanceState == null) {
            patient = (PatientsDetailsData.Patient) intent.getSerializableExtra("patient");
        } else {
            patient = (PatientsDetailsData.Patient) savedInstanceState.getSerializable("patient");
        }

        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.huanzhe)
                .showImageForEmptyUri(R.mipmap.huanzhe)
                .showImageOnFail(R.mipmap.huanzhe)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new ImageDisplayer())
                .build();
        imageLoader = ImageLoader.getInstance();
        // The ImageLoader singleton is initialised with defaults before the avatar is displayed
        // further down.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        detailPresenter = new AppRequestManager(this);

        ImageView headImage = (ImageView)findViewById(R.id.course_disease_head_image);
        ImageView sexImage = (ImageView)findViewById(R.id.course_disease_sex_image);
        TextView addressText = (TextView)findViewById(R.id.course_disease_address_tv);
        TextView nameText = (TextView)findViewById(R.id.course_disease_name_tv);
        TextView ageText = (TextView)findViewById(R.id.course_disease_age_tv);
        TextView remarkText = (TextView)findViewById(R.id.course_disease_remark_tv);
        TextView tag1Text = (TextView)findViewById(R.id.course_disease_tag1);
        TextView tag2Text = (TextView)findViewById(R.id.course_disease_tag2);
        TextView buyTimeText = (TextView)findViewById(R.id.course_disease_buy_time);
        TextView buyNumText = (TextView)findViewById(R.id.course_disease_buy_num);
        RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.course_disease_relative);
        troubleEdit = (EditText)findViewById(R.id.patients_detail_trouble_text);
        countText = (TextView)findViewById(R.id.patients_detail_count_text);
        TextView saveButton = (TextView)findViewById(R.id.patients_detail_save);
        ImageView backImage = (ImageView)findViewById(R.id.patients_detail_back);

        backImage.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // The purchase block stays in its layout state unless the service text is non-empty, and
        // getService is dereferenced only inside this branch.
        String text = patient.getServiceText();
        if (!TextUtils.isEmpty(text)) {
            relativeLayout.setVisibility(View.VISIBLE);
            // Concatenating with a string turns the value into text, so setText receives a String
            // whatever the getter returns.
            buyTimeText.setText(patient.getService().getBuyTime() + "");
            buyNumText.setText(patient.getService().getBuyNum() + "次");
        }

        imageLoader.displayImage(patient.getAvatar(), headImage, imageOptions);
        addressText.setText(patient.getCity());
        nameText.setText(patient.getName());
        String state = "";
        // Gender 1 gives the first label and the man icon; any other value, including 0, gives the
        // second label and the woman icon.
        if (patient.getGender() == 1) {
            state = "男 ";
            sexImage.setImageResource(R.mipmap.icon_app_man);
        } else {
            state = "女 ";
            sexImage.setImageResource(R.mipmap.icon_app_woman);
        }
        // The gender label is followed directly by the age, so a patient aged 35 shows the label
        // then 35.
        ageText.setText(state + patient.getAge());
        remarkText.setText(patient.getRemark());
        tags = patient.getTags();
        if (tags != null) {
            // show at most the first two used tags
            int num = 1;
            // num tracks the next free header slot: the first tag with used == 1 fills tag1 and
            // sets num to 2, and the next one fills tag2 and ends the loop. For used flags
            // 0,1,0,1,1 index 1 goes to slot one, index 3 to slot two, and index 4 is ignored.
            for (int i = 0; i < tags.size(); i++) {
                if (((PatientsDetailsData.Patient.Tag) tags.get(i)).getUsed() == 1 && num == 1) {
                    tag1Text.setVisibility(View.VISIBLE);
                    tag1Text.setText(((PatientsDetailsData.Patient.Tag) tags.get(i)).getName());
                    num = 2;
                    continue;
                }

                if (((PatientsDetailsData.Patient.Tag) tags.get(i)).getUsed() == 1 && num == 2) {
                    tag2Text.setVisibility(View.VISIBLE);
                    tag2Text.setText(((PatientsDetailsData.Patient.Tag) tags.get(i)).getName());
                    break;
                }
            }
        }

        TagCloudLayout cloudLayout = (TagCloudLayout)findViewById(R.id.patients_detail_tag_cloud);
        // The adapter gets the same possibly-null list, and its selected tags become the save
        // payload.
        tagAdapter = new PatientTagAdapter(this, tags);
        cloudLayout.setAdapter(tagAdapter);
        cloudLayout.setItemClickListener(new TagItemClickListener(this));

        // The watcher is attached before setText, so the initial remark also passes through it.
        troubleEdit.addTextChangedListener(textWatcher);
        troubleEdit.setText(patient.getRemark());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the patient so that onCreate can restore it after the activity is recreated.
        outState.putSerializable("patient", patient);
    }
}
