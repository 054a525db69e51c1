/*
 * Callback that receives the AndroidTouchQueue created by CustomTouchListener, typed as Object.
 */
package com.callalin.kart.wepop;

public interface TouchListener
{
    void setQueueObject(Object obj);
}
