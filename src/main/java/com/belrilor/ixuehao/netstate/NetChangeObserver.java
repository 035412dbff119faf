/*
 * Connect and disconnect callbacks with empty bodies, so calling them does nothing unless
 * overridden.
 */
package com.belrilor.ixuehao.netstate;

public class NetChangeObserver {
    public void onConnect(NetWorkUtil.NetType type) {
    }

    public void onDisConnect() {
    }
}
