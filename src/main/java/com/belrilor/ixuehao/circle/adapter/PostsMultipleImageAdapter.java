package com.belrilor.ixuehao.circle.adapter;

import android.content.Context;

import java.util.List;

/**
 * 帖子的多图九宫格：与时间线的多图网格相同
 */
public class PostsMultipleImageAdapter extends TimeLineMultipleImageAdapter {

    /**
     * Forwards both arguments unchanged to the TimeLineMultipleImageAdapter constructor.
     */
    public PostsMultipleImageAdapter(Context context, List<String> imageList) {
        super(context, imageList);
    }
}
