/*
 * Loads the WePopDynCpp native library and passes it an AssetManager stored earlier through
 * SetAssets, so SetAssets must precede InitLib.
 */
package com.callalin.kart.wepop;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import dalvik.system.BaseDexClassLoader;

public class WePopCppHelper {
	public native void setAssetManager(Context context, AssetManager assets);

	public static String GetNativeLibraryPath(String libName){
		if(UnityPlayer.currentActivity == null)
			return null;
		
		ClassLoader cl = UnityPlayer.currentActivity.getClassLoader();
		// The cast requires the activity's loader to be a BaseDexClassLoader; findLibrary returns
		// null for unknown names.
		BaseDexClassLoader baseLoader = (BaseDexClassLoader)cl;
		
		return baseLoader.findLibrary(libName);
	}
	
	private static AssetManager m_assetMananger;
	public static void SetAssets(AssetManager assets)
	{
		m_assetMananger = assets;
	}
	
	public static boolean InitLib(){
		if(m_assetMananger == null){
			Log.i("WePopCppHelper", "m_assetManager is null, init failed!");
			return false;
		}
		
		Log.i("WePopCppHelper", "InitLib in java");
		// Must run before any native method call, or setAssetManager has no implementation to bind
		// to.
		System.loadLibrary("WePopDynCpp");
		
		WePopCppHelper m_helper = new WePopCppHelper();
        m_helper.setAssetManager(null, m_assetMananger);
        return true;
	}
}
