/*
 * Reads a text asset on a background thread, splits it into lines, prefixes each line with
 * PlatformAssets/Android/, and then sets FindComplete. The list is written before the flag, so a
 * poller that sees FindComplete true also sees the final FindFileList. That list stays null if the
 * asset cannot be opened, read or decoded.
 */
package com.callalin.kart.wepop;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FindFileThread extends Thread 
{
    // Written by this thread and polled by others, so each write is seen at once.
    public volatile boolean FindComplete = false;
    public volatile String[] FindFileList = null;

    private AssetManager _AssetMgr = null;
    private String findAssetPath = null;

 
    /**
     * Each instance runs once; calling this again throws IllegalThreadStateException from
     * Thread.start.
     */
    public void StartFindFile(String path, AssetManager assetMgr)
    {
        _AssetMgr = assetMgr;
        findAssetPath = path;	
        FindComplete = false;

        this.start();
    }

    @Override
    public void run() 
    {		
        super.run();

        Log.d("WePopUtilsTag", "FindFileThread.FindFile" + " Start path : " + findAssetPath);
		
        InputStream inStream = null;
        try
		{
			inStream = _AssetMgr.open(findAssetPath);
		}
        catch (IOException e)
        {
			Log.e("loadFile", e.getMessage());
		} 

        byte[] textBytes = null;
		
        if (inStream != null)
        {		
        	textBytes = readtextbytes(inStream);
		}

        if (textBytes != null)
        {
            String textStr = null;
			
            try 
            {
                textStr = new String(textBytes, "UTF-8");
			} 
            catch (Exception e) 
            {
            	Log.d("WePopUtilsTag", "FindFileThread.FindFile" + " To UTF-8 Error");
			} 
         
            if(textStr != null)
            {
        		// Splits on "\n" only: a trailing newline adds no entry, a "\r" from CRLF text
        		// stays on each name, and an empty file yields one entry equal to the bare prefix.
        		FindFileList = textStr.split("\n");
            
                for(int i=0; i<FindFileList.length; i++)
                {
                	String filepath = "PlatformAssets/Android/" + FindFileList[i];
                	FindFileList[i] = filepath;
                }					
            	
            	Log.d("WePopUtilsTag", "FindFileThread.FindFile" + "  textStr.count : " + FindFileList.length);
            }
		} 
		else 
		{
			Log.d("WePopUtilsTag", "FindFileThread.FindFile" + " textString is Null");
		}

        Log.d("WePopUtilsTag", "FindFileThread.FindFile" + " End");

        // Also set on the failure paths above, so pollers can tell a finished search from one
        // still running.
        FindComplete = true;
    }
	
	/**
	 * Reads the stream to its end, closes it there and returns all the bytes; any IOException
	 * during a read ends the loop and yields null.
	 */
	private static byte[] readtextbytes(InputStream inStream) 
	{
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] tempBuffer = new byte[1024];
		int count = 0;
		boolean success = false;
		
		while(true)
		{
			try 
			{
				count = inStream.read(tempBuffer);
				
				if (count != -1) 
				{
					outputStream.write(tempBuffer, 0, count);				
				} 
				else 
				{
					outputStream.close();
					inStream.close();
					
					success = true;
					break;
				}				
			} 
			catch (IOException e) 
			{
				break;
			}				
		}
		
		if (success) 
		{
			byte[] objBuffer = outputStream.toByteArray();
			
			return objBuffer;			
		}
		else 
		{
			return null;	
		}		
	}
}
