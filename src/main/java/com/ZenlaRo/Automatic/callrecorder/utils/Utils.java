/*
 * Static helpers with no shared state. The contact helpers chain together: getPhotoUri resolves a
 * number to a contact id through getContactIDFromNumber and builds a photo URI. The bitmap and
 * ImageView helpers decode that URI, size the photo against a bundled avatar and round it, falling
 * back to the avatar or null when loading fails. The remaining helpers format recording metadata
 * for display (duration, file size, dates), normalize and match numbers, prepare the save folder
 * and share URI, and name the device.
 */
package com.ZenlaRo.Automatic.callrecorder.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ZenlaRo.Automatic.callrecorder.PreferencesUtils;
import com.ZenlaRo.Automatic.callrecorder.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class Utils {


    /**
     * type true points at the full-size display photo, false at the thumbnail directory. The URI
     * is built whether or not the contact has a photo, so a missing photo only shows up when the
     * URI is read.
     */
    public static Uri getPhotoUri(Context localContext, String number, boolean type) {

        long contactId = getContactIDFromNumber(localContext, number);

        Uri contactPhotoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        return (type) ? Uri.withAppendedPath(contactPhotoUri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO) :
                Uri.withAppendedPath(contactPhotoUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

    }

    /**
     * Queries the phone lookup table for the encoded number; when several contacts match, the id
     * of the last row read is returned.
     */
    public static long getContactIDFromNumber(Context context, String contactNumber) {
        String UriContactNumber = Uri.encode(contactNumber);
        long phoneContactID = new Random().nextInt();
        Cursor contactLookupCursor = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, UriContactNumber), new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID}, null, null, null);
        if (contactLookupCursor != null) {
            while (contactLookupCursor.moveToNext()) {
                phoneContactID = contactLookupCursor.getLong(contactLookupCursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
            }
            contactLookupCursor.close();
        }
        return phoneContactID;
    }

    /**
     * The thumbnail is scaled to the bundled avatar's size and rounded using that height; the
     * display photo keeps its own size and is rounded using its own height. Any read failure,
     * including a contact without a photo, yields the bundled avatar instead.
     */
    public static Bitmap getBitmapByContactNumber(Context context, String nunber, boolean type) {

        Bitmap bitmap = null;
        Uri imageUri = getPhotoUri(context, nunber, type);
        Bitmap defaultBimap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_avatar);
        if (!type) {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageUri);
                bitmap = Bitmap.createScaledBitmap(bitmap, defaultBimap.getWidth(), defaultBimap.getHeight(), false);

            } catch (Exception e) {
                bitmap = defaultBimap;
            }
            bitmap = ImageHelper.getRoundedCornerBitmap(bitmap, defaultBimap.getHeight());

        } else {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageUri);
            } catch (Exception e) {
                bitmap = defaultBimap;
            }
            bitmap = ImageHelper.getRoundedCornerBitmap(bitmap, bitmap.getHeight());
        }
        return bitmap;
    }

    /**
     * Same steps as getBitmapByContactNumber, with the playback avatar as the size reference. A
     * failed read returns null instead of the avatar, so callers must handle null and supply their
     * own placeholder.
     */
    public static Bitmap getBitmapByContactNumberPlayFile(Context context, String nunber, boolean type) {

        Bitmap bitmap = null;
        Uri imageUri = getPhotoUri(context, nunber, type);
        Bitmap defaultBimap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_avatar_play);
        if (!type) {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageUri);
                bitmap = Bitmap.createScaledBitmap(bitmap, defaultBimap.getWidth(), defaultBimap.getHeight(), false);

            } catch (Exception e) {
                return null;
            }
            bitmap = ImageHelper.getRoundedCornerBitmap(bitmap, defaultBimap.getHeight());

        } else {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageUri);
            } catch (Exception e) {

                return null;
            }
            bitmap = ImageHelper.getRoundedCornerBitmap(bitmap, bitmap.getHeight());
        }
        return bitmap;
    }

    /**
     * Loads the photo at the URI, scales it to the bundled avatar's size and passes a fixed 100 to
     * the rounding helper. On any failure the view shows the bundled avatar.
     */
    public static void setImagViewBg(Context context, ImageView v, String nunber, boolean type) {
        Uri imageUri = getPhotoUri(context, nunber, type);
        if (imageUri != null) {
            Bitmap defaultBimap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_avatar);
            Bitmap bitmap = null;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageUri);
                bitmap = Bitmap.createScaledBitmap(bitmap, defaultBimap.getWidth(), defaultBimap.getHeight(), false);
                bitmap = ImageHelper.getRoundedCornerBitmap(bitmap, 100);
                v.setImageBitmap(bitmap);
            } catch (Exception e) {

                v.setImageResource(R.drawable.ic_avatar);
            }
        } else {

            v.setImageResource(R.drawable.ic_avatar);
        }

    }

    @SuppressLint("NewApi")
    public static String getDuration(String file) throws Exception {
        String duration = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                try {
                    mediaMetadataRetriever.setDataSource(file);
                    // Metadata duration is in milliseconds, and the remainder is dropped. For
                    // example, 125400 ms gives 125 s, shown as "02:05", and 3725000 ms gives
                    // "01:02:05". One hour and more shows the hours.
                    long dur = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
                    if (dur >= 3600) {
                        duration = String.format(java.util.Locale.US, "%02d:%02d:%02d", dur / 3600, dur / 60 % 60, dur % 60);
                    } else {
                        duration = String.format(java.util.Locale.US, "%02d:%02d", dur / 60 % 60, dur % 60);
                    }
                } finally {
                    mediaMetadataRetriever.release();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return duration;
    }

    /**
     * Returns null only when the query yields no cursor. With no matching contact, or on any
     * exception, the number itself comes back, so in all other cases callers get a displayable
     * string.
     */
    public static String getContactName(Context context, String phoneNumber) {

        String contactName = null;
        try {
            ContentResolver cr = context.getContentResolver();
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));
            Cursor cursor = cr.query(uri,
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);

            if (cursor == null) {
                return null;
            } else {
                contactName = phoneNumber;
            }

            if (cursor.moveToFirst()) {
                contactName = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            contactName = phoneNumber;
        }
        return contactName;
    }

    public static void shakeAnimtion(Context context, View v) {
        Animation animation;
        animation = AnimationUtils.loadAnimation(context, R.anim.anim_shake);
        v.startAnimation(animation);
    }

    /**
     * A missing file has length 0, so it shows as "0 B".
     */
    public static String getFileSizeByPath(String path) {
        File f = new File(path);
        return formatFileSize(f.length());
    }

    public static String formatFileSize(long v) {
        String z;
        if (v < 1024) z = v + " B";
        else {
            // exp indexes the power-of-1024 unit through the position of the highest set bit. For
            // 1536 the top bit is at position 10, so exp is 1 and the result is "1.5 KB", with the
            // decimal separator of the default locale. Values under 1024 print as plain bytes.
            int exp = (63 - Long.numberOfLeadingZeros(v)) / 10;
            z = String.format("%.1f %sB", (double) v / (1L << (exp * 10)), " KMGTPE".charAt(exp));
        }
        return z;
    }

    /**
     * The recording as a content URI of the app's FileProvider (declared in the manifest), since
     * a file:// URI may not leave the app. The receiver needs FLAG_GRANT_READ_URI_PERMISSION.
     */
    public static Uri getShareUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * Returns false when nothing was deleted, for example when the file does not exist.
     */
    public static boolean deleteFile(String path) {
        boolean deleted = false;
        File file = new File(path);
        deleted = file.delete();

        return deleted;
    }
    /**
     * Turns a stored "dd MM yyyy" date into a display form whose month name follows the default
     * locale. Input that does not parse is returned unchanged.
     */
    public static String convertDate(String input) {
        //For eg. input = 21 08 2014
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MM yyyy");   //format syntax mentioned as per input
        String output = "";  //To hold modified date

        try {
            Date date = simpleDateFormat.parse(input); //Parse string to date

            simpleDateFormat.applyPattern("dd MMM yyyy");   //Apply new format pattern

            output = simpleDateFormat.format(date);   //Format date to string

        } catch (ParseException ex) {
            ex.printStackTrace();

            output = input;
        }

        return output;
    }
    /**
     * Inverse of convertDate. It parses in the default locale, so the month name must be spelled
     * as that locale writes it; otherwise the input comes back unchanged.
     */
    public static String reConvertDate(String input) {
        //For eg. input = 22 Mar 2013
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy"); //format syntax mentioned as per input
        String output = "";    //To hold modified date

        try {
            Date date = simpleDateFormat.parse(input); //Parse string to date

            simpleDateFormat.applyPattern("dd MM yyyy");   //Apply new format pattern

            output = simpleDateFormat.format(date);   //Format date to string

        } catch (ParseException ex) {
            ex.printStackTrace();

            output = input;
        }

        return output;
    }
    /**
     * Exact string match: "+1 555" and "+1555" count as different numbers here.
     */
    public static Boolean isExcludeNumber(String number,ArrayList<String> excludeNumbers){
        for(String mNumber:excludeNumbers){
            if(mNumber.equals(number))
                return true;
        }
        return false;

    }
    /**
     * Trims the ends, then removes every remaining space, so " 0123 456 " becomes "0123456". Other
     * separators such as dashes stay.
     */
    public static String standardlizeString(String str){
        String result = str;
        result = result.trim();
        result.replaceAll(" ","");
        while(result.indexOf(" ")!=-1){
            result = result.replaceAll(" ","");
        }
        return result;
    }

    /**
     * Returns the folder's absolute path, or null when it exists but is not writable, or when
     * mkdirs fails or throws.
     */
    public static String makeDirectory(Context context){
        String path = null;

        File dir = new File(PreferencesUtils.getSavePath(context));
        if (!dir.exists()) {
            try {
                if (!dir.mkdirs()) {
                    return path;
                }
            } catch (Exception e) {
                return path;
            }
        }
        else {
            if (!dir.canWrite()) {
                return path;
            }
        }
        Log.d("dir.getAbsolutePath()",dir.getAbsolutePath());
        path = dir.getAbsolutePath();
        return path;

    }
    /**
     * A model that already starts with the manufacturer (case-sensitive) is used alone:
     * manufacturer "abc" with model "abc X1" gives "Abc X1". Otherwise the two are joined, so
     * "abc" and "Z9" give "Abc Z9".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }
    /**
     * Uppercases only the first character; null or empty input gives an empty string.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
