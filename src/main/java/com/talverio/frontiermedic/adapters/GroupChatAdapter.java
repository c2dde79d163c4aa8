/*
 * Binds ChatMan group conversations to group_chat_item rows, each with a name, the last message,
 * the last time, a circular avatar and a delete button. The list reference from the constructor or
 * updateListView drives getCount and getView. Avatars load asynchronously through the Universal
 * Image Loader singleton, initialised in the constructor. Every delete button shares the listener
 * set by setMyOnClickListener and is tagged with its row position so the listener can identify the
 * clicked entry.
 */
package com.talverio.frontiermedic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.entities.group.ChatMan;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class GroupChatAdapter extends BaseAdapter{
    private Context context;
    private List<ChatMan> chatMans;
    private View.OnClickListener onClickListener;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public GroupChatAdapter(Context context, List<ChatMan> chatMans) {
        this.context = context;
        this.chatMans = chatMans;

        // The launcher icon stands in while an avatar loads, when its URL is empty and when
        // loading fails. Images are cached in memory and on disk and drawn as circles.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_launcher) // resource or drawable
                .showImageForEmptyUri(R.mipmap.ic_launcher) // resource or drawable
                .showImageOnFail(R.mipmap.ic_launcher) // resource or drawable
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new CircleBitmapDisplayer())
                .build();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    public void setMyOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Replaces the list reference and triggers a rebind of all visible rows.
     */
    public void updateListView(List<ChatMan> list) {
        this.chatMans = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return chatMans.size();
    }

    @Override
    public ChatMan getItem(int i) {
        return chatMans.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMan chatMan = chatMans.get(position);
        ViewHolder viewHolder;
        // Only a new row gets a holder built and attached as its tag. A recycled row returns the
        // holder it already carries.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.group_chat_item, null);
            viewHolder.imageH = (ImageView) convertView.findViewById(R.id.chat_imageView);
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.chat_name_tv);
            viewHolder.msgTv = (TextView) convertView.findViewById(R.id.chat_last_msg_tv);
            viewHolder.timeTv = (TextView) convertView.findViewById(R.id.chat_time_tv);
            viewHolder.delBtn = (Button) convertView.findViewById(R.id.chat_del_btn);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.nameTv.setText(chatMan.getName());
        viewHolder.msgTv.setText(chatMan.getLasrMsg());
        viewHolder.timeTv.setText(chatMan.getLastTime());
        // displayImage returns immediately and sets the bitmap later. Until then the view shows
        // the placeholder, so a recycled row does not briefly keep the previous avatar.
        imageLoader.displayImage(chatMan.getAvatar(), viewHolder.imageH, options);
        // The position tag is reset on every bind, because a recycled button may still carry the
        // index of another row.
        viewHolder.delBtn.setTag(position);
        viewHolder.delBtn.setOnClickListener(onClickListener);
        return convertView;
    }

    static final class ViewHolder {
        ImageView imageH;
        TextView nameTv;
        TextView msgTv;
        TextView timeTv;
        Button delBtn;
    }
}
