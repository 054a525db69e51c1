/*
 * Calling the native method before its library is loaded throws UnsatisfiedLinkError.
 */
package com.callalin.kart.wepop;

import android.content.res.AssetManager;

//将AssetManager传递给原生代码
public class HPatchHelper
{
    public HPatchHelper()
    {
        super();
    }

    public static native void SetAssetManager(AssetManager assetManger);
}
