/*
 * Keeps a bounded queue of LitePal entities and merges fetched Follow and User records into the
 * local database. Producers call produce, which blocks while 100 items are queued. consume takes a
 * given number of items in order and either inserts each one or updates the stored row when the
 * incoming version is numerically higher. Items of any other type are taken and dropped.
 */
package com.belrilor.ixuehao.activity.cmd;

import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.database.model.Follow;
import com.belrilor.ixuehao.database.model.User;

import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import org.litepal.crud.DataSupport;

public class Storage {
    private LinkedBlockingDeque<DataSupport> list;
    private final int MAX_SIZE = 100;

    public Storage() {
        // Capacity MAX_SIZE makes put wait for consumers once 100 entities are queued.
        list = new LinkedBlockingDeque<>(MAX_SIZE);
    }

    public <T extends DataSupport> void produce(T data) {
        try {
            list.put(data);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public <T extends DataSupport> void produce(List<T> data) {
        try {
            // Items are queued one by one, so an interruption leaves the earlier ones queued and
            // the rest not.
            for (int i = 0; i < data.size(); i++) {
                list.put(data.get(i));
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void consume(int flag) {
        // Each pass calls take, which waits for an item, so consume(n) returns only after n takes
        // have each received an item or been interrupted.
        for (int i = 0; i < flag; i++) {
            try {
                DataSupport data = list.take();
                if (data instanceof Follow) {
                    List<Follow> query = DataSupport.where("from_phone = ? and to_phone = ?", ((Follow) data).getFrom_phone(),
                            ((Follow) data).getTo_phone()).find(Follow.class);
                    if (query == null || query.size() == 0) {
                        ((Follow) data).save();
                    } else {
                        for (int j = 0; j < query.size(); j++) {
                            Follow query_follow = query.get(j);
                            // Versions are compared as longs, so "10" beats "9". A newer follow
                            // overwrites the stored type and version, a newer cancel deletes the
                            // row, and an equal or older version changes nothing.
                            if (Long.parseLong(query_follow.getVersion()) < Long.parseLong(((Follow) data).getVersion())) {
                                if (((Follow) data).getType().equals(Config.follow)) {
                                    query_follow.setVersion(((Follow) data).getVersion());
                                    query_follow.setType(Config.follow);
                                    query_follow.update(query_follow.getId());
                                } else if (((Follow) data).getType().equals(Config.cancel)) {
                                    DataSupport.delete(Follow.class, query_follow.getId());
                                }
                            }
                        }
                    }
                } else if (data instanceof User) {
                    List<User> query = DataSupport.where("phone = ?", ((User) data).getPhone()).find(User.class);
                    if (query == null || query.size() == 0) {
                        ((User) data).save();
                    } else {
                        // Only the first matching row's version is checked, but updateAll writes
                        // the new fields to every row with that phone.
                        User query_user = query.get(0);
                        if (Long.parseLong(query_user.getVersion()) < Long.parseLong(((User) data).getVersion())) {
                            query_user.setVersion(((User) data).getVersion());
                            query_user.setIcon(((User) data).getIcon());
                            query_user.setIxuehao(((User) data).getIxuehao());
                            query_user.setNickname(((User) data).getNickname());
                            query_user.setPhone(((User) data).getPhone());
                            query_user.setSchool(((User) data).getSchool());
                            query_user.setSex(((User) data).getSex());
                            query_user.setToken(((User) data).getToken());
                            query_user.updateAll("phone = ? ", query_user.getPhone());
                        }
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public int getMAX_SIZE() {
        return MAX_SIZE;
    }

    /**
     * Exposes the live queue itself, so callers see and change the same items that consume takes.
     */
    public LinkedBlockingDeque<DataSupport> getList() {
        return list;
    }

    public void setList(LinkedBlockingDeque<DataSupport> list) {
        this.list = list;
    }
}
