/*
 * Extracts a zip archive, read from an input stream, into an output directory on its own thread.
 * It publishes success, failure and progress through volatile flags that other threads poll.
 * Callers construct it with the target directory and the expected file count, then call
 * StartThread with the stream. IsWorkedOver turns true once the run finishes either way, or once
 * SetHasException marks a failure. Progress is the number of files written so far divided by that
 * expected count.
 */
package com.callalin.kart.wepop;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AssetUnZipThread extends Thread
{
    // Written by this thread and polled by others, so each write is seen at once.
    private volatile boolean hasUnzipAssetSuc = false;
    private volatile float unzipProgress = 0.0f;
    private volatile boolean hasException = false;

    private String assetFilePath;
    /**
     * This is the denominator for progress and is not compared with the real entry count; zero
     * gives a progress of Infinity, since float division does not throw.
     */
    private int fileCount;
    private InputStream inputStream = null;
    private String strOutPathString = null;
    private boolean isStart = false;

    public AssetUnZipThread(String assetFilePath, String strOutPathString, int fileCount)
    {
        this.assetFilePath = assetFilePath;
        this.strOutPathString = strOutPathString;
        this.fileCount = fileCount;
    }

    // A failure counts as finished progress, as in run(), so that a waiting progress display finishes.
    public void SetHasException(boolean hasException) { this.hasException = hasException; if (hasException) unzipProgress = 1.0f; }
    public boolean IsUnzipSuc() { return hasUnzipAssetSuc; }
    public boolean IsUnzipExceptionHappend() { return hasException; }
    public float GetUnZipProgress() { return unzipProgress; }
    public boolean IsStart() { return isStart; }
    public boolean IsWorkedOver() { return hasException || hasUnzipAssetSuc; }
    public String GetAssetFilePath() { return assetFilePath; }

    /**
     * The stream is stored before starting because run reads it; a second call throws
     * IllegalThreadStateException from Thread.start.
     */
    public void StartThread(InputStream inputStream)
    {
        this.inputStream = inputStream;
        isStart = true;
        this.start();
    }

    @Override
    public void run()
    {
        super.run();

        try
        {
            UnZipAssetsFolder();
            // Reached only when every entry was written and the archive stream closed without
            // error.
            hasUnzipAssetSuc = true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Log.i("JordanTag", "JordanException:" + e.toString());
            hasException = true;
            unzipProgress = 1.0f;
        }
    }

    //解压输入流中的zip包到输出路径
    public void UnZipAssetsFolder() throws Exception, IOException
    {
        ZipInputStream inZip = new ZipInputStream(inputStream);
        ZipEntry ze;
        int count = 0;
        try
        {
            while ((ze = inZip.getNextEntry()) != null)
            {
                String szName = ze.getName();

                if (ze.isDirectory())
                {
                    // Zip directory names end in a slash, so "data/" becomes "data" before the
                    // folders are created.
                    String strFileName = szName.substring(0, szName.length() - 1);
                    File decompressDirFile = new File(strOutPathString + File.separator
                            + strFileName);
                    decompressDirFile.mkdirs();
                }
                else
                {
                    Log.i("PPGameUnzip:", strOutPathString + File.separator + szName);
                    String strOutAssetsFilePathString = strOutPathString + File.separator + szName;
                    File outAssetsFile = new File(strOutAssetsFilePathString);
                    if (!outAssetsFile.exists())
                    {
                        Log.i("PPGameUnZip", "Create the file:" + strOutPathString
                                + File.separator + szName);
                        // Parent folders are made here as well, since a file entry may come before
                        // its directory entry, or without one.
                        outAssetsFile.getParentFile().mkdirs();
                        outAssetsFile.createNewFile();
                    }

                    // Opening the stream truncates a file that already exists, so its earlier
                    // content is replaced.
                    FileOutputStream decompressFile = new FileOutputStream(outAssetsFile);

                    int len;
                    byte[] buffer = new byte[1024];
                    // read returns -1 at the end of the current entry, not at the end of the whole
                    // archive. A failed read or write still closes the file.
                    try
                    {
                        while ((len = inZip.read(buffer)) != -1)
                        {
                            decompressFile.write(buffer, 0, len);
                            decompressFile.flush();
                        }
                    }
                    finally
                    {
                        decompressFile.close();
                    }
                    count++;
                    // Only files count, not directories: with fileCount 12, the third file gives
                    // 3/12 = 0.25. Success does not force the value to 1.0.
                    unzipProgress = ((float)count) * 1.0f / ((float)fileCount);
                }
            }
        }
        finally
        {
            // Closed on failure too, with the asset stream under it.
            inZip.close();
        }
    }
}
