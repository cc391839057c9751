package com.ralbetor.rdchat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;

import com.ralbetor.rdchat.models.RESTResult;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens: response envelope, value checks and joins, the transport
 * encoding of keys, dates, hashtag ranges, share text, prices, bitmaps and files.
 */
public class Utils {

    private static final Random RANDOM = new Random();

    /** Makes cache file names unique when several are asked for within one millisecond. */
    private static final AtomicInteger CACHE_FILE_COUNTER = new AtomicInteger();

    /** Accepts letters and digits only; anything else typed or pasted is dropped. */
    public static final InputFilter filterAlphaNum = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = new StringBuilder();
            boolean changed = false;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (Character.isLetterOrDigit(c)) {
                    kept.append(c);
                } else {
                    changed = true;
                }
            }
            // null keeps the input as typed
            return changed ? kept.toString() : null;
        }
    };

    public static InputFilter filterLength(int max) {
        return new InputFilter.LengthFilter(max);
    }

    /** The common envelope read from a response object; null when there is no response. */
    public static RESTResult getResponse(JSONObject response) {
        if (response == null) {
            return null;
        }
        String success = response.isNull("success") ? null : response.optString("success");
        String error = response.isNull("error") ? null : response.optString("error");
        JSONObject resultObject = response.optJSONObject("resultObject");
        return new RESTResult(success, error, resultObject);
    }

    /** True for null, empty or blank text. */
    public static boolean isNull(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** The elements' text joined with the separator; "" for a null or empty list. */
    public static String join(Collection<?> list, String separator) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            Iterator<?> it = list.iterator();
            while (it.hasNext()) {
                sb.append(it.next());
                if (it.hasNext()) {
                    sb.append(separator);
                }
            }
        }
        return sb.toString();
    }

    public static String arrayListToString(ArrayList<String> list, String separator) {
        return join(list, separator);
    }

    /** A random number from min to max, both included. */
    public static int randInt(int min, int max) {
        return RANDOM.nextInt((max - min) + 1) + min;
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    /**
     * The transport encoding of e-mail, password and item seq: URL-safe Base64 of the UTF-8 bytes,
     * without padding or line breaks, so the value can go into a URL path and be read back.
     */
    public static String getKeyEnc(String key) {
        if (key == null) {
            return null;
        }
        return Base64.encodeToString(key.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * "just now", "5 minutes ago", "3 hours ago", "2 days ago", or the date itself (yyyy-MM-dd)
     * for a week or more, from a "yyyy-MM-dd HH:mm:ss" time. Text that is not such a time is
     * given back unchanged.
     */
    public static String timeAgoString(String dateTime) {
        if (isNull(dateTime)) {
            return "";
        }
        Date date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateTime);
        } catch (ParseException e) {
            return dateTime;
        }
        long seconds = (System.currentTimeMillis() - date.getTime()) / 1000;
        if (seconds < 60) {
            return "just now";
        }
        long minutes = seconds / 60;
        if (minutes < 60) {
            return minutes == 1 ? "1 minute ago" : minutes + " minutes ago";
        }
        long hours = minutes / 60;
        if (hours < 24) {
            return hours == 1 ? "1 hour ago" : hours + " hours ago";
        }
        long days = hours / 24;
        if (days < 7) {
            return days == 1 ? "1 day ago" : days + " days ago";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /**
     * The {start, end} ranges of the tokens that begin with prefix ("#tag", "@name") in body: the
     * prefix and the letters, digits and '_' that follow it.
     */
    public static ArrayList<int[]> getSpans(String body, char prefix) {
        ArrayList<int[]> spans = new ArrayList<int[]>();
        if (body == null) {
            return spans;
        }
        Matcher matcher = Pattern.compile(Pattern.quote(String.valueOf(prefix)) + "[\\p{L}\\p{N}_]+").matcher(body);
        while (matcher.find()) {
            spans.add(new int[]{matcher.start(), matcher.end()});
        }
        return spans;
    }

    /** The share text: the lead-in message, then the post's text and the link, each on its own line. */
    public static String getShareComment(String cont, String url, String message) {
        StringBuilder sb = new StringBuilder();
        if (!isNull(message)) {
            sb.append(message);
        }
        if (!isNull(cont)) {
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(cont);
        }
        if (!isNull(url)) {
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(url);
        }
        return sb.toString();
    }

    /** A price for display: "ko" shows won (₩3,300), every other language dollars ($2.99). */
    public static String getNumberString(String number, String language) {
        BigDecimal value;
        try {
            value = new BigDecimal(number);
        } catch (Exception e) {
            return number;
        }
        if ("ko".equalsIgnoreCase(language)) {
            return NumberFormat.getCurrencyInstance(Locale.KOREA).format(value);
        }
        return NumberFormat.getCurrencyInstance(Locale.US).format(value);
    }

    // ---- bitmaps

    /** The EXIF rotation of an image file in degrees (0, 90, 180 or 270). */
    public static int getExifOrientation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** The bitmap turned clockwise by the given degrees; the same bitmap for 0 or null. */
    public static Bitmap getRotatedBitmap(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Decodes an image file with a power-of-two sample size that keeps its longer side at least
     * size, then scales it down so the longer side is at most size. null when the file can't be
     * decoded.
     */
    public static Bitmap getAutoSampleSizeFile(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (longer / (sampleSize * 2) >= size) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return getAutoSampleSizeBitmap(BitmapFactory.decodeFile(path, options), size);
    }

    /** The bitmap scaled down, keeping its proportions, so its longer side is at most size. */
    public static Bitmap getAutoSampleSizeBitmap(Bitmap bitmap, int size) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longer = Math.max(width, height);
        if (longer <= size) {
            return bitmap;
        }
        float scale = (float) size / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
    }

    /** A new file path in the app's cache directory, named temp&lt;time&gt;_&lt;n&gt;.jpg. */
    public static String getCacheFileName(Context context) {
        String name = "temp" + System.currentTimeMillis() + "_" + CACHE_FILE_COUNTER.incrementAndGet() + ".jpg";
        return new File(context.getCacheDir(), name).getAbsolutePath();
    }

    /** Saves the bitmap as a JPEG in a new cache file and returns its path. */
    public static String saveBitmapToFileCache(Context context, Bitmap bitmap) {
        return saveBitmapToFileCache(context, bitmap, getCacheFileName(context));
    }

    /** Saves the bitmap as a JPEG at path and returns the path; null when it can't be saved. */
    public static String saveBitmapToFileCache(Context context, Bitmap bitmap, String path) {
        OutputStream out = null;
        boolean saved = false;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    saved = false;
                    e.printStackTrace();
                }
            }
        }
        return saved ? path : null;
    }

    /** Downloads and decodes an image; null on any failure. */
    public static Bitmap getBitmapFromURL(String src) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(src).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // ---- files

    /** A file Uri for a new image file on external storage (tmp_&lt;time&gt;.jpg) for a crop or capture. */
    public static Uri createSaveCropFile() {
        String name = "tmp_" + System.currentTimeMillis() + "_" + CACHE_FILE_COUNTER.incrementAndGet() + ".jpg";
        return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), name));
    }

    /** Copies src to dest, creating dest's directory when needed. A failure is logged. */
    public static void copyFile(File src, File dest) {
        InputStream in = null;
        OutputStream out = null;
        try {
            if (dest.getParentFile() != null) {
                dest.getParentFile().mkdirs();
            }
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.d("SOME_LOG", "Utils/copyFile failed: " + e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shortens a link in the background; its result is the short link, or the link itself when it
     * can't be shortened.
     */
    public static class GooglTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            String longUrl = urls[0];
            String shortUrl = UrlShortenUtil.shorten(longUrl);
            return isNull(shortUrl) ? longUrl : shortUrl;
        }
    }
}
