package com.belrilor.ixuehao.circle.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 领奖的实体
 *
 */
public class PrizeEntity implements Serializable {

    /**
     * Keep this value fixed so earlier serialized forms still deserialize.
     */
    private static final long serialVersionUID = 4204255620881292253L;
    private PrizeInfoEntity info;// 信息
    private List<PrizeGiftsEntity> gifts;// 领奖信息集合
    private List<PrizeUserEntity> users;// 领奖用户对象
    /**
     * Stays 0 when the object is built with the no-arg constructor and setGift is never called.
     */
    private long gift;// 领奖ID

    /**
     * 空构造方法
     */
    public PrizeEntity() {}

    /**
     * The lists are kept by reference, and a null list stays null.
     */
    public PrizeEntity(PrizeInfoEntity info, List<PrizeGiftsEntity> gifts, List<PrizeUserEntity> users, long gift) {
        super();
        this.info = info;
        this.gifts = gifts;
        this.users = users;
        this.gift = gift;
    }

    /**
     * @return the info
     */
    public PrizeInfoEntity getInfo() {
        return info;
    }

    /**
     * @param info the info to set
     */
    public void setInfo(PrizeInfoEntity info) {
        this.info = info;
    }

    /**
     * @return the gifts
     */
    public List<PrizeGiftsEntity> getGifts() {
        return gifts;
    }

    /**
     * @param gifts the gifts to set
     */
    public void setGifts(List<PrizeGiftsEntity> gifts) {
        this.gifts = gifts;
    }

    /**
     * @return the users
     */
    public List<PrizeUserEntity> getUsers() {
        return users;
    }

    /**
     * @param users the users to set
     */
    public void setUsers(List<PrizeUserEntity> users) {
        this.users = users;
    }

    /**
     * @return the gift
     */
    public long getGift() {
        return gift;
    }

    /**
     * @param gift the gift to set
     */
    public void setGift(long gift) {
        this.gift = gift;
    }

    @Override
    public String toString() {
        // Lists print through their own toString, which calls each element's toString.
        return "PrizeEntity [info=" + info + ", gifts=" + gifts + ", users="
                + users + ", gift=" + gift + "]";
    }

}
