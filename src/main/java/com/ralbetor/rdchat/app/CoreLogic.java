/*
 * Singleton service object over the application context and a private SharedPreferences file. It
 * stores string and int settings, including the member seq, and reads device, carrier, locale and
 * version details. It also builds HTTP header maps and Volley error listeners and resolves media
 * and image-file details. Every pref write uses commit, so it completes before the call returns.
 * The header builder reads the locale and language through AppController.coreLogic, so
 * AppController.onCreate must have created the singleton before headers are built. The error
 * listeners show toasts through AppController.coreViews.
 */
package com.ralbetor.rdchat.app;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ralbetor.rdchat.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

// 어플리케이션 메인 함수
public class CoreLogic {

    /**
     * Used both as the name of a separate prefs file and as the key inside it.
     */
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";

    /**
     * The first Context passed to getInstance is kept; the context given in later calls is
     * ignored.
     */
    private static CoreLogic instance;
    /**
     * Static cache, so only the first uuid() call touches storage.
     */
    private static String uniqueID = null;

    Context cContext;
    SharedPreferences cSetting; // application's global setting

    private CoreLogic(Context context) {
        this.cContext = context;
        cSetting = this.cContext.getSharedPreferences("SOME_PREF", Context.MODE_PRIVATE);
    }

    public static CoreLogic getInstance(Context context) {

        if (null == instance) {
            instance = new CoreLogic(context);
        }

        return instance;
    }

    /**
     * Clears only the main settings file, so the id kept under PREF_UNIQUE_ID survives.
     */
    public void prefClear() {
        SharedPreferences.Editor editor = cSetting.edit();
        editor.clear();
        editor.commit();
    }

    public void setPref(String key, String value) {
        SharedPreferences.Editor oEdit = cSetting.edit();
        oEdit.putString(key, value);
        oEdit.commit();
    }

    public void setPrefInt(String key, int value) {
        SharedPreferences.Editor oEdit = cSetting.edit();
        oEdit.putInt(key, value);
        oEdit.commit();
    }

    public String getPref(String key) {
        // A missing key returns an empty string.
        String value = cSetting.getString(key, "");
        return value;
    }

    public int getPrefInt(String key) {
        // A missing key returns -1, which is why callers treat a member seq of 0 or less as
        // absent.
        int value = cSetting.getInt(key, -1);
        return value;
    }

    public void setMemberSeq(int seq) {
        setPrefInt("PREF_MEMBER_SEQ", seq);
    }

    public int getMemberSeq() {
        return getPrefInt("PREF_MEMBER_SEQ");
    }

    // 유니크 값 생성
    public synchronized String uuid() {

        // Tries the in-memory cache, then the stored value, and otherwise generates a random UUID
        // and persists it. Being synchronized keeps two threads from creating different ids.
        if (uniqueID == null) {

            SharedPreferences sharedPrefs = cContext.getSharedPreferences(
                    PREF_UNIQUE_ID, Context.MODE_PRIVATE);

            uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);

            if (uniqueID == null) {

                uniqueID = UUID.randomUUID().toString();

                SharedPreferences.Editor editor = sharedPrefs.edit();

                editor.putString(PREF_UNIQUE_ID, uniqueID);
                editor.commit();

            }

        }

        return uniqueID;

    }

    public String uuid1() {
        final TelephonyManager tm = (TelephonyManager) cContext.getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice, tmSerial, androidId;

        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + Settings.Secure.getString(cContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Concatenating with "" turns a null value into the text "null", so every part still
        // hashes. The high 64 bits are the sign-extended Android id hash; the low 64 bits OR the
        // device hash, shifted up 32 bits, with the SIM serial hash.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        return deviceUuid.toString();
    }

    public String getPhone() {
        TelephonyManager tm = (TelephonyManager) cContext.getSystemService(Context.TELEPHONY_SERVICE);
        String phone = tm.getLine1Number();
        // For example, "+821012345678" becomes "01012345678"; null and other prefixes are returned
        // unchanged.
        if (phone != null && phone.startsWith("+82"))
            phone = phone.replace("+82", "0");

        return phone;
    }

    public String getDeviceID() {
        TelephonyManager tm = (TelephonyManager) cContext.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    /**
     * Checks the SIM country, then the network country, then the default locale's country, taking
     * the first that is non-empty. Telephony gives lowercase codes such as "kr", while the locale
     * gives uppercase such as "KR".
     */
    public String getLocale() {
        TelephonyManager tm = (TelephonyManager) cContext.getSystemService(Context.TELEPHONY_SERVICE);
        //means user registered via carrier (SIM card) provision
        //this is region code that SIM came from
        if (!TextUtils.isEmpty(tm.getSimCountryIso()))
            return tm.getSimCountryIso();
        else if (!TextUtils.isEmpty(tm.getNetworkCountryIso()))
            return tm.getNetworkCountryIso();
        else {
            //return System country
            return Locale.getDefault().getCountry();
        }
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getTelecom() {
        TelephonyManager tm = (TelephonyManager) cContext.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkOperatorName();
    }

    // REST API 호출 시 basic auth header 만들기
    public Map<String, String> createBasicAuthHeader(String username, String password) {
        Map<String, String> headerMap = new HashMap<>();
        String credentials = username + ":" + password;
        // NO_WRAP keeps a newline out of the header; for example, "user:pw" encodes to
        // "dXNlcjpwdw==".
        String base64EncodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
        headerMap.put("Authorization", "Basic " + base64EncodedCredentials);
        // Encodes the member seq as decimal text; for example, seq 12 sends "MTI=", and an unset
        // seq of -1 sends "LTE=".
        headerMap.put("Key", Base64.encodeToString(String.valueOf(getMemberSeq()).getBytes(), Base64.NO_WRAP));
        headerMap.put("User-Agent", "some-android");
        headerMap.put("Locale", AppController.coreLogic.getLocale());
        headerMap.put("Language", AppController.coreLogic.getLanguage());
        return headerMap;
    }

    // 기본 계정으로 basic auth header 만들기
    public Map<String, String> createBasicAuthHeader() {
        // Delegates with the fixed account strings, so this header set matches the two-argument
        // version field for field.
        return createBasicAuthHeader("USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER");
    }

    // API Key로 API 호출할 때 auth header 만들기
    public Map<String, String> createOpenfireRestAPIAuthHeader() {
        Map<String, String> headerMap = new HashMap<>();
        // The Authorization value is sent as is, with no "Basic" prefix and none of the other
        // headers.
        headerMap.put("Authorization", "API_KEY_PLACEHOLDER");
        return headerMap;
    }


    /**
     * Shows the timeout toast only when isProgressBarUsed is true; every other error type is only
     * logged.
     */
    public Response.ErrorListener getErrorListener(final boolean isProgressBarUsed) {


        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("SOME_LOG", "CoreLogic/onErrorResponse : " + error.toString());

                // NoConnectionError is a subclass of Volley's NetworkError, so testing it first
                // keeps it out of the NetworkError branch.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    if (isProgressBarUsed)
                        AppController.coreViews.showToast(R.string.error_network_timeout);
                } else if (error instanceof AuthFailureError) {

                } else if (error instanceof ServerError) {

                } else if (error instanceof NetworkError) {

                } else if (error instanceof ParseError) {

                }
            }
        };
    }

    /**
     * Dismisses the dialog after any error, and toasts first for timeouts and lost connections;
     * the dialog must not be null.
     */
    public Response.ErrorListener getErrorListener(final Dialog loadingDialog) {


        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("SOME_LOG", "CoreLogic/onErrorResponse : " + error.toString());

                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    AppController.coreViews.showToast(R.string.error_network_timeout);
                } else if (error instanceof AuthFailureError) {

                } else if (error instanceof ServerError) {

                } else if (error instanceof NetworkError) {

                } else if (error instanceof ParseError) {

                }
                loadingDialog.dismiss();
            }
        };
    }

    /**
     * Always toasts for timeouts and lost connections.
     */
    public Response.ErrorListener getErrorListener() {


        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("SOME_LOG", "CoreLogic/onErrorResponse : " + error.toString());

                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    AppController.coreViews.showToast(R.string.error_network_timeout);
                } else if (error instanceof AuthFailureError) {

                } else if (error instanceof ServerError) {

                } else if (error instanceof NetworkError) {

                } else if (error instanceof ParseError) {

                }
            }
        };
    }


    //------------------------------------------
    // 어플리케이션 버전 코드
    //------------------------------------------
    public int getVersionCode() {
        // Stays -1 if the package lookup fails.
        int versionCode = -1;
        try {
            versionCode = cContext.getPackageManager().getPackageInfo(cContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    //------------------------------------------
    // 어플리케이션 버전 이름
    //------------------------------------------
    public String getVersionName() {
        String versionName = "";
        try {
            versionName = cContext.getPackageManager().getPackageInfo(cContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    //------------------------------------------
    // 파일경로에서 Uri얻기
    //------------------------------------------
    public Uri getUriFromPath(String path) {

        // content://media/external/images/media/68
        Uri filePathUri = null;

        // The path is bound as a LIKE pattern against the DATA column, so % and _ in it act as
        // wildcards. The first match's id is appended to the content URI.
        Uri photoUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        String[] projection = {MediaStore.Images.ImageColumns._ID};
        Cursor cursor = cContext.getContentResolver().query(photoUri, projection,
                MediaStore.Images.ImageColumns.DATA + " LIKE ?", new String[]{path}, null);
        cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(projection[0]);
        long photoId = cursor.getLong(columnIndex);

        cursor.close();

        filePathUri = Uri.parse(photoUri.toString() + "/" + photoId);

        return filePathUri;
    }

    // 이미지 가로길이
    public static int getBitmapOfWidth(String fileName) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the image header, so no pixels are allocated; an undecodable file reports
            // -1, and 0 comes back only when an exception is thrown.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileName, options);
            return options.outWidth;
        } catch (Exception e) {
            return 0;
        }
    }

    // 이미지 세로길이
    public static int getBitmapOfHeight(String fileName) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileName, options);
            return options.outHeight;
        } catch (Exception e) {
            return 0;
        }
    }


}
