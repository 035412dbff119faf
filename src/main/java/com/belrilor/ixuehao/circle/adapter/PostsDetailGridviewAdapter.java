/*
 * Passes the context and image list unchanged to TimeLineMultipleImageAdapter and adds no
 * behaviour of its own.
 */
package com.belrilor.ixuehao.circle.adapter;

import android.content.Context;

import java.util.List;

/**
 * 旧帖子详情页的多图网格：与时间线的多图网格相同
 */
public class PostsDetailGridviewAdapter extends TimeLineMultipleImageAdapter {

    public PostsDetailGridviewAdapter(Context context, List<String> imageList) {
        super(context, imageList);
    }
}
