/*
 * Serves app files through a FileProvider whose authority is the package name plus
 * ".fileprovider". It also reports custom MIME types for three file extensions kept in string
 * resources, and falls back to the base type lookup for anything else.
 */
package com.zenlelio.app.a1.users;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.zenlelio.app.a1.R;

import java.io.File;
import java.util.Objects;

public class SLFileProvider extends FileProvider {

    @Override
    public String getType(Uri uri) {
        // The whole URI string is checked for each extension as a suffix, in the order data,
        // backup, mandant access permission, and the first match wins. Any exception, such as a
        // null context caught by requireNonNull, is printed and the base lookup is used.
        try {
            //Data File
            if (uri.toString().endsWith("." + (Objects.requireNonNull(getContext())).getString(R.string.data_file_extension))) {
                return getContext().getString(R.string.data_file_mime);
            //Backup File
            } else if (uri.toString().endsWith("." + getContext().getString(R.string.backup_file_extension))) {
                return getContext().getString(R.string.backup_file_mime);
            //Mandant Access Permission File
            } else if (uri.toString().endsWith("." + getContext().getString(R.string.mandant_access_permission_file_extension))) {
                return getContext().getString(R.string.mandant_access_permission_file_mime);
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return super.getType(uri);
    }

    /**
     * For package a.b this yields a.b.fileprovider.
     */
    private static String get_authority(Context context) {
        StringBuilder file_provider = new StringBuilder();
        file_provider.append(    context.getPackageName() );
        file_provider.append( ".fileprovider" );
        return file_provider.toString();
    }

    public static Uri getUriForFile(Context context, File file) {
        return getUriForFile(context, get_authority(context), file);
    }

}
