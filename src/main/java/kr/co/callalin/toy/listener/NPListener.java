package kr.co.callalin.toy.listener;

import com.callalin.core.requestpostman.result.NXToyResult;

/** Hears an SDK call's result. A failure given as a code and a text arrives as a result with them. */
public interface NPListener {
    void onResult(NXToyResult result);

    default void onFailure(int code, String text) {
        onResult(new NXToyResult(code, text, "", 0));
    }
}
