/*
 * Builds one .vcf file for a list of contact ids. For each id it queries the Contacts table. For
 * each matching row, writeItem fetches the system vCard through the row's lookup key and appends
 * its bytes to a single file in the cache folder. getVcardFile returns that file's path, or null
 * for an empty id list, when no id matches, or on any failure.
 */
package com.zenrivio.anydroid.model.contact;

import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.model.media.CreateAlbum;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import app.util2.DeviceId;
import app.util2.FileUtils;

public class ContactVCFGenerate {
    public String getVcardFile(List<String> contactIds) {
        if (contactIds == null || contactIds.isEmpty()) {
            return null;
        }
        // The file name is chosen lazily on the first matching contact, so when no id matches, no
        // file is named and null is returned.
        String tempFileName = null;

        for (String individual : contactIds) {
            Cursor cursor = null;
            try {
                cursor = MainApplication.getAppContext().getContentResolver()
                    .query(
                        ContactsContract.Contacts.CONTENT_URI, 
                        null, 
                        ContactsContract.Contacts._ID + "=?", 
                        new String[]{individual}, 
                        null);
                // An id with no contact row is skipped.
                if (cursor != null && cursor.moveToFirst()) {

                    CreateAlbum album = new CreateAlbum();
                    final String FILE_NAME_FORMAT = "%s_contact.vcf";

                    if (null == tempFileName) {
                        // The name is "<generated id>_contact.vcf" in the system cache folder. It
                        // is reused for every later id in this call, so all cards land in one
                        // file.
                        tempFileName = FileUtils.joinPath(album.getSystemCacheFolder(), String.format(FILE_NAME_FORMAT, DeviceId.generateFallbackId()));
                    }
                    do {
                        writeItem(cursor, tempFileName);
                    } while (cursor.moveToNext()); 
                }
            } catch (Exception ex) {
                // Any failure, including the RuntimeException rethrown by writeItem, abandons the
                // whole export and returns null. The file is not deleted, so any cards already
                // appended remain on disk.
                ex.printStackTrace();
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return tempFileName;
    }

    /**
     * Reads the stream to end of file in 1 KB chunks and returns all bytes in memory; closing the
     * stream is left to the caller.
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int bytesRead;

        while ((bytesRead = inputStream.read(data)) != - 1 ) {
            byteBuffer.write(data, 0, bytesRead);
        }

        return byteBuffer.toByteArray();
    }

    /**
     * Reads the LOOKUP_KEY of the cursor's current row and appends that contact's vCard to
     * fileName. The vCard is read from CONTENT_VCARD_URI with the key appended. The output stream
     * is opened in append mode, so successive calls accumulate cards in one file. Failures are
     * rethrown unchecked so the caller stops.
     */
    public void writeItem(Cursor cursor, String fileName) {
        String contacKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.LOOKUP_KEY));
        Uri constantsUri = ContactsContract.Contacts.CONTENT_VCARD_URI;
        Uri lookupUri = Uri.withAppendedPath(constantsUri, contacKey);
        FileInputStream in = null;
        FileOutputStream out = null;

        try {
            AssetFileDescriptor fd = MainApplication.getAppContext().getContentResolver().openAssetFileDescriptor(lookupUri, "r");

            in = fd.createInputStream();
            byte[] buf = readBytes(in);

            in.read(buf);

            out = new FileOutputStream(fileName, true);

            out.write(buf);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
