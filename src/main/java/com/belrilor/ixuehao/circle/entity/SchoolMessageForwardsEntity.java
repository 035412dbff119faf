package com.belrilor.ixuehao.circle.entity;

import java.io.Serializable;

/**
 * 转发信息对象
 *
 */
public class SchoolMessageForwardsEntity implements Serializable {

    /**
     * Keep this value fixed so earlier serialized forms still deserialize.
     */
    private static final long serialVersionUID = -6586500099901148584L;
    private PostsDetailsEntity origin;// 被转发话题
    private PostsDetailsEntity forward;// 转发信息

    /**
     * 空构造方法
     */
    public SchoolMessageForwardsEntity() {

    }

    /**
     *
     * @param origin 被转发话题
     * @param forward 转发信息
     */
    public SchoolMessageForwardsEntity(PostsDetailsEntity origin, PostsDetailsEntity forward) {
        // Both parameters are PostsDetailsEntity, so swapping origin and forward still compiles.
        // Keep them in this order.
        super();
        this.origin = origin;
        this.forward = forward;
    }

    /**
     * @return the origin 被转发话题
     */
    public PostsDetailsEntity getOrigin() {
        return origin;
    }

    /**
     * @param origin the origin to set 被转发话题
     */
    public void setOrigin(PostsDetailsEntity origin) {
        this.origin = origin;
    }

    /**
     * @return the forward 转发信息
     */
    public PostsDetailsEntity getForward() {
        return forward;
    }

    /**
     * @param forward the forward to set 转发信息
     */
    public void setForward(PostsDetailsEntity forward) {
        this.forward = forward;
    }

    @Override
    public String toString() {
        // Each nested entity prints in full, including its own arrays and lists.
        return "SchoolMessageForwardsEntity [origin=" + origin + ", forward="
                + forward + "]";
    }


}
