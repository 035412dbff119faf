/*
 * Thread that, once started, calls storage.consume(count) on its own thread and then ends; when
 * storage is null it ends without doing anything, and count is passed on unchecked.
 */
package com.belrilor.ixuehao.activity.cmd;

/**
 * 消费者: 从 Storage 取出 count 条数据存入本地数据库
 */
public class Consumer extends Thread {

    private Storage storage;
    private int count;

    public Consumer(Storage storage, int count) {
        this.storage = storage;
        this.count = count;
    }

    @Override
    public void run() {
        if (storage == null) {
            return;
        }
        storage.consume(count);
    }
}
