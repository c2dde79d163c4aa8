/*
 * Renders each PatientIllness as a follow_illness_item row showing its content, its image count,
 * its creation time, and optional end and reply lines. The list is held by reference and replaced
 * whole through updateListView. getView builds every row from scratch and fills it directly from
 * the entry at that position.
 */
package com.talverio.frontiermedic.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.entities.follow.PatientIllness;

import java.util.List;

public class FollowIllnessAdapter extends BaseAdapter {
    private Context context;
    private List<PatientIllness> patientIllnesses;

    public FollowIllnessAdapter(Context context, List<PatientIllness> patientIllnesses) {
        this.context = context;
        this.patientIllnesses = patientIllnesses;
    }

    /**
     * Swaps in the caller's list reference and redraws. A null list would make getCount throw on
     * the next layout.
     */
    public void updateListView(List<PatientIllness> list) {
        this.patientIllnesses = list;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return patientIllnesses.size();
    }

    @Override
    public PatientIllness getItem(int i) {
        return patientIllnesses.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh row is always inflated; recycled views are not reused
        viewHolder = new ViewHolder();
        convertView = LayoutInflater.from(context).inflate(R.layout.follow_illness_item, null);
        viewHolder.endTv = (TextView) convertView.findViewById(R.id.follow_illness_end_tv);
        viewHolder.startTv = (TextView) convertView.findViewById(R.id.follow_illness_start_tv);
        viewHolder.replyTv = (TextView) convertView.findViewById(R.id.follow_illness_reply_tv);
        viewHolder.contentTv = (TextView) convertView.findViewById(R.id.follow_illness_content_tv);
        viewHolder.imgTv = (TextView) convertView.findViewById(R.id.follow_illness_img_tv);
        convertView.setTag(viewHolder);
        PatientIllness patientIllness = patientIllnesses.get(position);
        viewHolder.contentTv.setText(patientIllness.getContent());
        // Prefixes the size of getImgs() with a fixed label, e.g. two images give "图片(2)".
        // getImgs() must be non-null.
        viewHolder.imgTv.setText("图片(" + patientIllness.getImgs().size() + ")");
        viewHolder.startTv.setText("创建于" + patientIllness.getCreateTime());
        String endTime = patientIllness.getEndTime();
        String replyTime = patientIllness.getReplyTime();
        // TextUtils.isEmpty treats both null and "" as absent, so in either case the end line is
        // collapsed with GONE and takes no space.
        if (TextUtils.isEmpty(endTime)) {
            viewHolder.endTv.setVisibility(View.GONE);
        } else {
            viewHolder.endTv.setText("于" + endTime + "结束");
            viewHolder.endTv.setVisibility(View.VISIBLE);
        }
        // The reply line follows the same rule: it is hidden when there is no reply time and
        // otherwise shown with a label before the time.
        if (TextUtils.isEmpty(replyTime)) {
            viewHolder.replyTv.setVisibility(View.GONE);
        } else {
            viewHolder.replyTv.setVisibility(View.VISIBLE);
            viewHolder.replyTv.setText("回复：" + replyTime);
        }
        return convertView;
    }

    static final class ViewHolder {
        TextView startTv;
        TextView endTv;
        TextView replyTv;
        TextView contentTv;
        TextView imgTv;
    }
}
