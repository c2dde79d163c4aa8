/*
 * Binds FollowChatMan entries to follow_chat_item rows, each showing the patient's nickname, the
 * last content, the creation time, a rounded avatar and a delete button. The list is held by
 * reference from the constructor and swapped whole by updateListView. Every delete button shares
 * the one listener from setMyOnClickListener and carries its row position as a tag, so the
 * listener reads getTag() to learn which entry was clicked. Rows bound before the listener is set
 * keep a null listener until they are bound again.
 */
package com.talverio.frontiermedic.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.entities.follow.FollowChatMan;
import com.talverio.frontiermedic.views.roundedImageView.RoundedImageView;

import java.util.List;

public class FollowChatAdapter extends BaseAdapter{
    private Context context;
    private List<FollowChatMan> followChatMans;
    private View.OnClickListener onClickListener;

    public FollowChatAdapter(Context context, List<FollowChatMan> followChatMans) {
        this.context = context;
        this.followChatMans = followChatMans;
    }

    public void setMyOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes the caller makes to it appear
     * on the next redraw.
     */
    public void updateListView(List<FollowChatMan> list) {
        this.followChatMans = list;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return followChatMans.size();
    }

    @Override
    public FollowChatMan getItem(int i) {
        return followChatMans.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position must be below getCount(). The entry's getPatient() must be non-null,
        // because its nickname and avatar are read unconditionally below.
        FollowChatMan followChatMan = followChatMans.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.follow_chat_item, null);
            viewHolder.imageH = (RoundedImageView) convertView.findViewById(R.id.follow_chat_imageView);
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.follow_chat_name_tv);
            viewHolder.msgTv = (TextView) convertView.findViewById(R.id.follow_chat_last_msg_tv);
            viewHolder.timeTv = (TextView) convertView.findViewById(R.id.follow_chat_time_tv);
            viewHolder.delBtn = (Button) convertView.findViewById(R.id.follow_chat_del_btn);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.nameTv.setText(followChatMan.getPatient().getNick());
        viewHolder.msgTv.setText(followChatMan.getContent());
        viewHolder.timeTv.setText(followChatMan.getCreateTime());
        viewHolder.imageH.setImageURI(Uri.parse(followChatMan.getPatient().getAvatar()));
        // The tag holds the index at bind time. notifyDataSetChanged rebinds the rows, which keeps
        // each tag matched to the current list.
        viewHolder.delBtn.setTag(position);
        viewHolder.delBtn.setOnClickListener(onClickListener);
        return convertView;
    }

    static final class ViewHolder {
        RoundedImageView imageH;
        TextView nameTv;
        TextView msgTv;
        TextView timeTv;
        Button delBtn;
    }
}
