// Stand-in for the pay hub that hosts the channel plug-in (its framework classes can't be had here): an answer callback.
package com.vallera.oversea.newapi.response;

public interface ICallback {
    void callback(int code);
}
