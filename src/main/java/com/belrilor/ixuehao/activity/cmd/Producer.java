/*
 * Runs as a thread that pushes entities into a shared Storage. Call one produce method first to
 * stage a single entity or a copied list, then start the thread, whose run puts the staged data
 * into Storage. A staged single entity takes precedence over a staged list.
 */
package com.belrilor.ixuehao.activity.cmd;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class Producer extends Thread {

    private Storage storage;
    private DataSupport data;
    private List<DataSupport> listData;

    public Producer(Storage storage) {
        this.storage = storage;
    }

    @Override
    public void run() {
        if (data == null) {
            if (storage == null || listData == null) {
                return;
            }
            storage.produce(listData);
        } else {
            if (storage == null || data == null) {
                return;
            }
            storage.produce(data);
        }
    }

    public <T extends DataSupport> void produce(T data) {
        this.data = data;
    }

    public <T extends DataSupport> void produce(List<T> data) {
        listData = new ArrayList<>();
        listData.addAll(data);
    }

}
