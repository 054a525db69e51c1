/*
 * Holds a file path and a file count, both public and set by the constructor.
 */
package com.callalin.kart.wepop;

public class UnZipFileInfo
{
    public String strFilePath;
    public int fileCount;

    public UnZipFileInfo(String strFilePath, int fileCount)
    {
        this.strFilePath = strFilePath;
        this.fileCount = fileCount;
    }
}
