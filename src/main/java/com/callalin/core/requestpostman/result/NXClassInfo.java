package com.callalin.core.requestpostman.result;

import com.google.gson.Gson;

/** Base of the models that a request's result carries; shown as their JSON. */
public class NXClassInfo {
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
