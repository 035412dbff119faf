/*
 * Backs the image grid of a new post, where any entry containing "camera_default" stands for the
 * add-photo cell. The working list is edited by the delete buttons, while lists is what getCount
 * and getView display; after each delete the working list is copied into lists. The same copy
 * minus its last entry is saved through Util.saveSelectedImags. As a FastActionSheet callback,
 * button 1 opens AllImageListActivity for a result.
 */
package com.belrilor.ixuehao.circle.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.circle.utils.BitmapCompressUtil;
import com.belrilor.ixuehao.utils.BitmapUtils;
import com.belrilor.ixuehao.widget.FastActionSheet;
import com.belrilor.ixuehao.widget.RectImageView;
import com.belrilor.ixuehao.widget.imagechooser.ui.AllImageListActivity;
import com.belrilor.ixuehao.widget.imagechooser.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class CreatePostsAdapter extends BaseAdapter implements FastActionSheet.OnclickSelected,
        DialogInterface.OnCancelListener {

    private volatile List<String> list;
    private List<String> savelist;
    private List<String> lists;
    public Context context;
    BitmapCompressUtil bitmapCompressUtil;
    private DisplayMetrics dm;

    /**
     * Takes an Activity because it reads the default display's metrics and later launches the
     * picker with startActivityForResult.
     */
    public CreatePostsAdapter(List<String> list, Activity context,
                              List<String> lists) {
        this.context = context;
        this.list = list;
        this.lists = lists;
        savelist = new ArrayList<String>();
        bitmapCompressUtil = new BitmapCompressUtil();
        dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    /**
     * Only swaps the list references and does not call notifyDataSetChanged, so the caller must
     * trigger the redraw.
     */
    public void onrefresh(List<String> list, List<String> lists) {
        this.list = list;
        this.lists = lists;

    }

    @Override
    public int getCount() {
        // A null display list still yields one cell, which getView draws as the camera cell.
        return lists == null ? 1 : lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_create_posts, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String strPath;
        // A position outside the display list falls back to the camera cell.
        if (lists != null && position < lists.size()) {
            strPath = lists.get(position);
        } else {
            strPath = "camera_default";
        }
        if (strPath.contains("camera_default")) {
            // Clears any bitmap a reused cell still holds so the camera background shows through.
            holder.adapterImage.setImageBitmap(null);
            holder.adapterImage
                    .setBackgroundResource(R.drawable.found_post_camera_btn);
            holder.adapterdele.setVisibility(View.GONE);
        } else {
            BitmapUtils.setImageviewPic(context, Uri.parse(strPath),
                    holder.adapterImage);
            holder.adapterdele.setVisibility(View.VISIBLE);
        }

        holder.adapterdele.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                synchronized (context) {
                    // Ignores a position that no longer exists, e.g. a second tap arriving after
                    // an earlier delete shortened the list.
                    if (list.size() > position) {
                        list.remove(position);
                        // Restores the camera cell after a removal: [a, b, c] with position 1
                        // removed gives [a, c, camera_default], while [a, camera_default] with
                        // position 0 removed stays [camera_default]. If the removal empties the
                        // list, no marker is added.
                        if (list.size() > 0) {
                            if (!list.get(list.size() - 1).equals("camera_default"))
                                list.add("camera_default");
                        }
                        lists.clear();
                        savelist.clear();
                        lists.addAll(list);
                        savelist.addAll(list);
                        // Drops the last entry before saving, on the assumption that it is the
                        // marker, so [a, c, camera_default] is saved as [a, c].
                        if (savelist.size() > 0) {
                            savelist.remove(savelist.size() - 1);

                        }
                        Util.saveSelectedImags(context, (ArrayList<String>) savelist);
                        notifyDataSetChanged();
                    }
                }


            }
        });


        return convertView;
    }

    @Override
    public void onClick(int whichButton) {

        // Only button 1 reacts; request code 1 brings the picked images back to the Activity's
        // onActivityResult.
        if (whichButton == 1) {
            Intent intetn = new Intent(context, AllImageListActivity.class);
            ((Activity) context).startActivityForResult(intetn, 1);
        }

    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    class ViewHolder {
        private RectImageView adapterImage;
        private ImageView adapterdele;

        public ViewHolder(View view) {
            adapterImage = (RectImageView) view.findViewById(R.id.adapter_create_posts_image);
            adapterdele = (ImageView) view.findViewById(R.id.adapter_create_posts_dele);
        }
    }
}
