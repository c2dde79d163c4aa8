/*
 * Feeds a list view with ECG read entries kept in an internal LinkedList, which callers grow with
 * addECGList and empty with resetECGList; each of these calls triggers a redraw. getView inflates
 * or recycles an ecg_item row, caches the row's child views in a ViewHolder stored as the row tag,
 * and fills the row from the entry and its User. Avatars load through the Universal Image Loader
 * singleton with options built in the constructor, so the constructor must have run before any row
 * is bound.
 */
package com.talverio.frontiermedic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.entities.ecg.ECGReadItem;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.LinkedList;
import java.util.List;

public class ECGItemAdapter extends BaseAdapter {

    /**
     * Role codes compared with User.getRole() to choose the row icon and background. For any other
     * value, a recycled row keeps the icon and background it was last given.
     */
    public static final int ROLE_PATIENT = 1;
    public static final int ROLE_DOCTOR = 2;

    private List<ECGReadItem> ecgItemList;
    private Context mContext;
    private View.OnClickListener mOnClickListener;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * Holds the row's child views, so findViewById runs only once per inflated row rather than on
     * every bind.
     */
    private static class ViewHolder {
        private ImageView imageDocPatIcon;
        private TextView textItemName;
        private TextView textItemTime;
        private ImageView imageAvatar;
        private TextView textItemContent;
        private TextView textLocation;
        private TextView textItemImgCount;
    }

    public void setmOnClickListener(View.OnClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

    public ECGItemAdapter(Context context) {
        mContext = context;
        ecgItemList = new LinkedList<>();

        // The same avatar mipmap covers the loading, empty-URI and failure states. Images are
        // cached in memory and on disk, EXIF orientation is honoured, and CircleBitmapDisplayer
        // draws them cropped to a circle.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ecg_doctor_avatar) // resource or drawable
                .showImageForEmptyUri(R.mipmap.ecg_doctor_avatar) // resource or drawable
                .showImageOnFail(R.mipmap.ecg_doctor_avatar) // resource or drawable
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new CircleBitmapDisplayer())
                .build();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    /**
     * Appends after the existing entries, so successive pages accumulate until resetECGList is
     * called. Passing a null list makes LinkedList.addAll throw.
     */
    public void addECGList(List<ECGReadItem> ecgItems) {
        ecgItemList.addAll(ecgItems);
        notifyDataSetChanged();
    }

    /**
     * Clears the list and then notifies, so the view redraws as empty before new pages arrive.
     */
    public void resetECGList() {
        ecgItemList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int ret = 0;
        if (ecgItemList != null) {
            ret = ecgItemList.size();
        }
        return ret;
    }

    @Override
    public Object getItem(int position) {
        return ecgItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an id is not stable once entries are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            // The parent is passed with attachToRoot false, so the row gets the parent's layout
            // params while the list view still attaches the row itself.
            convertView  = LayoutInflater.from(mContext).inflate(R.layout.ecg_item, parent, false);
        }
        // A freshly inflated row has no tag yet, so its holder is built once here and reused on
        // every later recycle of that row.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.imageDocPatIcon = (ImageView) convertView.findViewById(R.id.ecg_item_doctor_patient_icon);
            viewHolder.textItemName = (TextView) convertView.findViewById(R.id.ecg_item_name);
            viewHolder.textItemTime = (TextView) convertView.findViewById(R.id.ecg_item_time);
            viewHolder.imageAvatar = (ImageView) convertView.findViewById(R.id.ecg_item_avatar_image);
            viewHolder.textItemContent = (TextView) convertView.findViewById(R.id.ecg_item_detail_content);
            viewHolder.textLocation = (TextView) convertView.findViewById(R.id.ecg_item_location_text);
            viewHolder.textItemImgCount = (TextView) convertView.findViewById(R.id.ecg_item_img_count_text);
            convertView.setTag(viewHolder);
        }

        ECGReadItem ecgItem = ecgItemList.get(position);
        ECGReadItem.User user = ecgItem.getUser();

        // With no User, the row is returned unbound: it shows layout defaults if fresh, or the
        // previous entry's content if recycled.
        if (user != null) {
            if (user.getRole() == ROLE_PATIENT) {
                viewHolder.imageDocPatIcon.setImageResource(R.mipmap.ecg_read_patient_icon);
                convertView.setBackgroundResource(R.drawable.rectangle_bg_ecg_item_white);
            } else if (user.getRole() == ROLE_DOCTOR) {
                viewHolder.imageDocPatIcon.setImageResource(R.mipmap.ecg_read_doctor_icon);
                convertView.setBackgroundResource(R.drawable.rectangle_bg_ecg_item_blue);
            }
            viewHolder.textItemTime.setText(ecgItem.getUploadtime());
            imageLoader.displayImage(user.getAvatar(), viewHolder.imageAvatar, options);
            viewHolder.textItemName.setText(user.getName());
            viewHolder.textItemContent.setText(ecgItem.getContent());
            viewHolder.textLocation.setText(user.getCity());
            // Writes a fixed label followed by the image count in parentheses, e.g. an imgcount of
            // 3 gives "心电图(3)".
            viewHolder.textItemImgCount.setText("心电图(" + ecgItem.getImgcount() + ")");
        }

        return convertView;
    }
}
