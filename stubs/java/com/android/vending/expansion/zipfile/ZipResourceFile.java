// Stand-in for the APK expansion zip library (not served by any registry here): reads the expansion zips with
// java.util.zip, and their central directories for the offsets of stored entries. A later file's entry replaces
// an earlier one of the same name (the patch file over the main one).
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
    public static final class ZipEntryRO {
        public final File mFile;
        public final String mFileName;
        public final String mZipFileName;
        public long mCompressedLength;
        public long mUncompressedLength;
        public int mMethod;
        long mLocalHeaderOffset;

        ZipEntryRO(String zipFileName, File file, String fileName) {
            mZipFileName = zipFileName;
            mFile = file;
            mFileName = fileName;
        }

        /** Where the entry's data starts: after its local header, whose name and extra lengths are read from it. */
        long dataOffset() throws IOException {
            try (RandomAccessFile raf = new RandomAccessFile(mFile, "r")) {
                byte[] header = new byte[30];
                raf.seek(mLocalHeaderOffset);
                raf.readFully(header);
                ByteBuffer le = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                return mLocalHeaderOffset + 30 + (le.getShort(26) & 0xffff) + (le.getShort(28) & 0xffff);
            }
        }
    }

    private final Map<String, ZipEntryRO> entries = new LinkedHashMap<>();

    void addPatchFile(File zip) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(zip, "r")) {
            // the end-of-central-directory record: the last 22 bytes, unless the archive has a comment
            long length = raf.length();
            int tail = (int) Math.min(length, 22 + 0xffff);
            byte[] end = new byte[tail];
            raf.seek(length - tail);
            raf.readFully(end);
            ByteBuffer le = ByteBuffer.wrap(end).order(ByteOrder.LITTLE_ENDIAN);
            int eocd = tail - 22;
            while (eocd >= 0 && le.getInt(eocd) != 0x06054b50) eocd--;
            if (eocd < 0) throw new IOException("Not a zip file: " + zip);
            int count = le.getShort(eocd + 10) & 0xffff;
            byte[] dir = new byte[le.getInt(eocd + 12)];
            raf.seek(le.getInt(eocd + 16) & 0xffffffffL);
            raf.readFully(dir);
            ByteBuffer cd = ByteBuffer.wrap(dir).order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0, at = 0; i < count; i++) {
                if (cd.getInt(at) != 0x02014b50) throw new IOException("Bad central directory in " + zip);
                int nameLength = cd.getShort(at + 28) & 0xffff;
                String name = new String(dir, at + 46, nameLength, StandardCharsets.UTF_8);
                ZipEntryRO entry = new ZipEntryRO(zip.getName(), zip, name);
                entry.mMethod = cd.getShort(at + 10) & 0xffff;
                entry.mCompressedLength = cd.getInt(at + 20) & 0xffffffffL;
                entry.mUncompressedLength = cd.getInt(at + 24) & 0xffffffffL;
                entry.mLocalHeaderOffset = cd.getInt(at + 42) & 0xffffffffL;
                entries.put(name, entry);
                at += 46 + nameLength + (cd.getShort(at + 30) & 0xffff) + (cd.getShort(at + 32) & 0xffff);
            }
        }
    }

    public ZipEntryRO[] getAllEntries() {
        return entries.values().toArray(new ZipEntryRO[0]);
    }

    /** The entry's uncompressed bytes, or null when no file holds it. */
    public InputStream getInputStream(String assetPath) throws IOException {
        ZipEntryRO entry = entries.get(assetPath);
        if (entry == null) return null;
        ZipFile zip = new ZipFile(entry.mFile);
        ZipEntry zipEntry = zip.getEntry(assetPath);
        return new java.io.FilterInputStream(zip.getInputStream(zipEntry)) {
            @Override
            public void close() throws IOException {
                super.close();
                zip.close();
            }
        };
    }

    /** A descriptor of the zip file at the entry's data, for stored entries only; null otherwise. */
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
        ZipEntryRO entry = entries.get(assetPath);
        if (entry == null || entry.mMethod != ZipEntry.STORED) return null;
        try {
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(entry.mFile, ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(fd, entry.dataOffset(), entry.mUncompressedLength);
        } catch (IOException e) {
            return null;
        }
    }
}
