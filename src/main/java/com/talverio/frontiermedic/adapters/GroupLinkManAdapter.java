/*
 * Shows LinkMan contacts as activity_group_linkman_item rows with a name, a circular avatar, an
 * optional delete button and an optional letter header. It implements SectionIndexer by using the
 * char code of the uppercased first character of getNamePY as the section number. A header appears
 * only on the first row of each section, so rows group under their header only when the list is
 * ordered by getNamePY. The one delBtnBoolean flag switches both the delete buttons and the
 * headers on or off.
 */
package com.talverio.frontiermedic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.entities.group.LinkMan;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class GroupLinkManAdapter extends BaseAdapter implements SectionIndexer {
    private List<LinkMan> list = null;
    private Context mContext;
    private View.OnClickListener onClickListener;
    /**
     * This flag is a boxed Boolean, so passing null to the constructor makes getView throw when it
     * is unboxed.
     */
    private Boolean delBtnBoolean = true;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;


    public GroupLinkManAdapter(Context mContext, List<LinkMan> list, Boolean delBtnBoolean) {
        this.mContext = mContext;
        this.list = list;
        this.delBtnBoolean = delBtnBoolean;

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_launcher) // resource or drawable
                .showImageForEmptyUri(R.mipmap.ic_launcher) // resource or drawable
                .showImageOnFail(R.mipmap.ic_launcher) // resource or drawable
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new CircleBitmapDisplayer())
                .build();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
    }

    public void updateListView(List<LinkMan> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setMyOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public int getCount() {
        return this.list.size();
    }

    public LinkMan getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        final LinkMan linkMan = list.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.activity_group_linkman_item, null);
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.linkman_title);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.linkman_catalog);
            viewHolder.iamgeV = (ImageView) view.findViewById(R.id.linkman_image);
            viewHolder.linkmanDelBtn = (Button) view.findViewById(R.id.linkman_del_btn);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Visibility is set in both branches because a recycled row may have had the opposite
        // state.
        if (delBtnBoolean) {
            viewHolder.linkmanDelBtn.setVisibility(View.VISIBLE);
        } else {
            viewHolder.linkmanDelBtn.setVisibility(View.GONE);
        }

        // With names "bai", "bo" and "chen", row 0 maps to section 66, and
        // getPositionForSection(66) is 0, so it shows a header. Row 1 also maps to 66 but is not
        // 0, so its header is hidden. Row 2 maps to 67 and is the first such row, so it shows one.
        // The header text is the row's full getNamePY, not just the initial.
        if (delBtnBoolean){
            int section = getSectionForPosition(position);
            if (position == getPositionForSection(section)) {
                viewHolder.tvLetter.setVisibility(View.VISIBLE);
                viewHolder.tvLetter.setText(linkMan.getNamePY());
            } else {
                viewHolder.tvLetter.setVisibility(View.GONE);
            }
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }

        viewHolder.tvTitle.setText(this.list.get(position).getName());
        String url = this.list.get(position).getAvatar();
        // Loads asynchronously. A null or failing URL shows the launcher icon.
        imageLoader.displayImage(url, viewHolder.iamgeV, options);
        // Each delete button carries its row index, so the shared listener can look up which
        // contact was clicked.
        viewHolder.linkmanDelBtn.setTag(position);
        viewHolder.linkmanDelBtn.setOnClickListener(onClickListener);
        return view;

    }

    static final class ViewHolder {
        ImageView iamgeV;
        TextView tvLetter;
        TextView tvTitle;
        Button linkmanDelBtn;
    }

    /**
     * The section is the char value of the uppercased first character of getNamePY, e.g. "abc"
     * gives 65. An empty string throws here.
     */
    public int getSectionForPosition(int position) {
        return list.get(position).getNamePY().toUpperCase().charAt(0);
    }
    /**
     * Scans from the start and returns the first index whose uppercased initial equals the
     * section, or -1 if none does. The scan is linear, and getView calls it for each row while
     * headers are enabled. An entry with an empty getNamePY throws from charAt.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getNamePY();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    private String getAlpha(String str) {
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
