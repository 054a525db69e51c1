/*
 * Copies one file from the PlatformAssets/Android folder of either the OBB archive or the APK
 * assets into a fixed folder under the app's external files directory, and returns whether the
 * whole copy finished.
 */
package com.callalin.kart.wepop;

import android.content.res.AssetManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyFileToCache
{
    /**
     * An 8 MiB buffer owned by the instance and reused by every CopyOne call.
     */
    private byte[] buffer = new byte[8 * 1024 * 1024];
    /**
     * Both fields read UnityPlayer.currentActivity at construction, so the instance must be
     * created while that activity is set.
     */
    private AssetManager assetMgr = UnityPlayer.currentActivity.getAssets();
    private String externalPath = UnityPlayer.currentActivity.getExternalFilesDir("").getAbsolutePath() + "/Ifs/PlatformAssets/Android/";

    public CopyFileToCache()
    {

    }

    public boolean CopyOne(String file, boolean bOBB)
    {
        boolean bRetVal = false;
        InputStream in = null;
        OutputStream out = null;

        try
        {
            if(bOBB)
            {
                in = WePopUtils.GetOBBZipResourceFile().getInputStream("assets/PlatformAssets/Android/" + file);
            }
            else
            {
                in = assetMgr.open("PlatformAssets/Android/" + file);
            }

            // The target folder is not created here; if it is missing, opening fails, the
            // exception is logged and false is returned.
            out = new FileOutputStream(externalPath + file);

            int size = 0;
            while((size = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, size);
            }

            bRetVal = true;
        }
        catch(Exception e)
        {
            Log.e("WePop", "[CopyFileToCache][java] Exception: " + e.toString());
        }
        finally
        {
            try
            {
                if(in != null)
                {
                    in.close();
                }

            }
            catch(Exception e1){}

            try
            {
                if(out != null)
                {
                    out.close();
                }
            }
            catch(Exception e2) {}
        }

        return bRetVal;
    }
}
