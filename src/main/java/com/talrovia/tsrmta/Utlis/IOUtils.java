/*
 * Reads an input stream into a UTF-8 string, resolves picked image and video URIs to file paths
 * through the media content provider, and persists app state in the single preferences file
 * "temp_msg". The state covers the current trail name and its structure as JSON, event mode and
 * code, user, range, saved hotspots, the login id, and playback position and mode. Each save
 * method writes one key and commits it, and its matching getter reads that key back, returning a
 * fixed default when it was never saved. The image-path methods choose between a direct query of
 * the URI and a document-id lookup.
 */
package com.talrovia.tsrmta.Utlis;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import com.talrovia.tsrmta.domain.HotSpot;
import com.talrovia.tsrmta.domain.StructureTrail;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 该类对于输入进行了相应处理
public class IOUtils {

    /**
     * Reads the stream to its end and decodes the bytes as UTF-8. The stream is closed here, so
     * callers cannot reuse it. For a 2500-byte stream the loop copies 1024, 1024, then 452 bytes
     * before read returns -1.
     */
    public static String ConvertBytes2String(InputStream inStream)
            throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        // A read may return fewer bytes than the buffer holds, so only len bytes are written on
        // each pass.
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        byte[] data = outStream.toByteArray();
        inStream.close();
        return new String(data, "utf-8");
    }


    /**
     * API level 19 is KitKat. From that level on, picked images may come back as document URIs, which
     * need the document-id lookup below; other URIs are queried directly.
     */
    public static String getPathByImageUri(Uri uri, Activity context) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            return getPathByImageUriAfterKITKAT(uri, context);
        } else {
            return getPathByImageUriBeforeKITKAT(uri, context);
        }
    }

    /**
     * Queries the URI itself and reads its DATA column. When the resolver returns no cursor, the
     * URI's own path is taken as the file path.
     */
    public static String getPathByImageUriBeforeKITKAT(Uri uri, Activity context) {

        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor == null) {
            Log.e("real Location ", uri.getPath());
            return uri.getPath();
        } else {
            // Assumes a DATA column; an empty cursor gives null, as in the KitKat branch.
            int colum_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            String path = cursor.moveToFirst() ? cursor.getString(colum_index) : null;
            Log.e("real Location ", String.valueOf(path));
            cursor.close();
            return path;
        }
    }

    public static String getPathByImageUriAfterKITKAT(Uri uri, Activity context) {

        String wholeID = DocumentsContract.getDocumentId(uri);
        // Document ids take the form "type:id", and only the part after the first colon is used as
        // the media _ID; an id without a colon is used whole.
        String id = wholeID.substring(wholeID.indexOf(':') + 1);
        String[] column = {MediaStore.Images.Media.DATA};
        String sel = MediaStore.Images.Media._ID + "=?";

        ContentResolver cr = context.getContentResolver();
        // Looks the id up among external-storage images only, so a document that is not one of
        // those images matches no row and yields null.
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[]{id}, null);
        if (cursor == null) {
            Log.e("real Location ", uri.getPath());
            return uri.getPath();
        } else {
            String filePath = null;

            int columnIndex = cursor.getColumnIndex(column[0]);
            if (cursor.moveToFirst()) {
                filePath = cursor.getString(columnIndex);
            }
            cursor.close();
            return filePath;
        }
    }

    /**
     * Does the same lookup as for images but through the activity's managed query, so the cursor's
     * lifetime follows the activity and it is not closed here. A cursor without a DATA column
     * makes getColumnIndexOrThrow throw IllegalArgumentException.
     */
    public static String getPathByVideoUri(Uri videoUri, Activity context) {

        String videoPath = null;

        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor actualimagecursor = context.managedQuery(videoUri, proj, null, null, null);
        if (actualimagecursor == null) {
            return videoUri.getPath();
        }
        int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        if (actualimagecursor.moveToFirst()) {
            videoPath = actualimagecursor.getString(actual_image_column_index);
        }

        return videoPath;
    }

    public static void mkVideoDir() {
    }

    //保存正在使用的TRAIL名字
    public static void saveCurTrail(Context context, String curTrail) {
        // Each save in this class uses commit, which writes synchronously and blocks the calling
        // thread until the write finishes.
        SharedPreferences sp = context.getSharedPreferences("temp_msg", Context.MODE_APPEND);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("trail", curTrail);
        edit.commit();
    }

    //获得正在使用的TRAIL名字
    public static String getCurTrail(Context context) {
        SharedPreferences sp = context.getSharedPreferences("temp_msg", Context.MODE_APPEND);
        // A missing key returns the four-character string "null", not a null reference, so a null
        // check on the result does not detect an unset trail.
        return sp.getString("trail", "null");
    }

    //保存正在使用的TRAIL的结构体
    public static void saveCurTrailStruct(Context context, StructureTrail curTrailStruct) {
        SharedPreferences sp = context.getSharedPreferences("temp_msg", Context.MODE_APPEND);
        SharedPreferences.Editor edit = sp.edit();
        // Stored as the JSON text of toJsonObject so that getCurTrailStruct can rebuild the object
        // from it.
        edit.putString("trail_struct", curTrailStruct.toJsonObject().toString());
        edit.commit();
    }

    //清楚正在使用的TRAIL的结构体
    public static void clearCurTrailStruct(Context context) {
        SharedPreferences sp = context.getSharedPreferences("temp_msg", Context.MODE_APPEND);
        SharedPreferences.Editor edit = sp.edit();
        edit.remove("trail_struct");
        edit.commit();
    }

    //获得正在使用的TRAIL的结构体
    public static StructureTrail getCurTrailStruct(Context context) throws JSONException {
        SharedPreferences sp = context.getSharedPreferences("temp_msg", Context.MODE_APPEND);
        String curTrailStruct = sp.getString("trail_struct", "null");

        // When nothing is saved, the default text "null" does not parse as a JSON object, so the
        // constructor throws JSONException instead of returning an empty trail.
        return new StructureTrail(new JSONObject(curTrailStruct));
    }

    //保存正在运行的模式
    public static void saveEventMode(Context context, boolean isEvent) {
        SharedPreferences sp = context.getSharedPreferences("temp_msg", Context.MODE_APPEND);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("isEvent", isEvent);
        edit.commit();
    }

    //获得正在运行的模式
    public static Boolean isEventMode(Context context) throws JSONException {
        SharedPreferences sp = context.getSharedPreferences("temp_msg", Context.MODE_APPEND);

        // Defaults to false when the mode was never saved.
        return sp.getBoolean("isEvent", false);
    }

    //保存活动代码
    public static void saveEventCode(Context context, String codes) {
        SharedPreferences sp = context.getSharedPreferences("temp_msg", Context.MODE_APPEND);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("event_code", codes);
        edit.commit();
    }

    //获得活动代码
    public static String getEventCode(Context context) throws JSONException {
        SharedPreferences sp = context.getSharedPreferences("temp_msg", Context.MODE_APPEND);

        // Unlike the user and trail getters, this returns a real null when no code is saved.
        return sp.getString("event_code", null);
    }


    //保存当前用户名字
    public static void saveCurUser(Context context, String curUser) {
        SharedPreferences sp = context.getSharedPreferences("temp_msg", Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("user", curUser);
        editor.commit();
    }

    //获得当前用户名字
    public static String getCurUser(Context context) {
        SharedPreferences sp = context.getSharedPreferences("temp_msg", Context.MODE_APPEND);
        // A missing user also comes back as the string "null", not a null reference.
        return sp.getString("user", "null");
    }
    
    public static void saveRange(Context context,int meter){
    	SharedPreferences sp = context.getSharedPreferences("temp_msg", Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("range", meter);
        editor.commit();
    }
    
    public static int getRange(Context context){
    	SharedPreferences sp = context.getSharedPreferences("temp_msg", Context.MODE_APPEND);
        // Defaults to 100 when no range was saved.
        return sp.getInt("range", 100);
    }

    //保存当前未完成的HotSpot用于界面回来之后初始化
    public static void saveCurIncompleteHotSpot(Context context, String hotspots) {
        SharedPreferences sp = context.getSharedPreferences("temp_msg", Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        // Expects JSON array text of hotspot objects, which is the form getHotspots parses back.
        editor.putString("spotslist", hotspots);
        editor.commit();
    }

    //获得当前未完成的HotSpot用于界面回来之后初始化
    public static List<HotSpot> getHotspots(Context context) {
        // Stays null when nothing is saved or the text is not a JSON array. Because the exception
        // is swallowed, callers see null rather than an error.
        List<HotSpot> hotsList = null;
        SharedPreferences sp = context.getSharedPreferences("temp_msg", Context.MODE_APPEND);
        String hotspotsArray = sp.getString("spotslist", null);
        if (hotspotsArray != null) {
            try {
                hotsList = createHotSpotList(new JSONArray(hotspotsArray));
            } catch (Exception e) {

            }
        }
        return hotsList;
    }

    //将HOTSPOT的JSON存的转化成HOTPSOT实体
    private static List<HotSpot> createHotSpotList(JSONArray jsonArray) {
        List<HotSpot> list = new ArrayList<HotSpot>();
        JSONObject json_hotSpot = null;
        HotSpot hotSpot = null;
        //解析数组
        if (jsonArray != null) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    json_hotSpot = jsonArray.getJSONObject(i);
                    hotSpot = new HotSpot();
                    hotSpot.setHotspot_id(json_hotSpot.getString("hotspot_id"));
                    hotSpot.setHotspot_latitude(json_hotSpot.getString("hotspot_latitude"));
                    hotSpot.setHotspot_longitude(json_hotSpot.getString("hotspot_longitude"));
                    hotSpot.setHotspot_name(json_hotSpot.getString("hotspot_name"));
                    hotSpot.setHotspot_onemap_x_coord(json_hotSpot.getString("hotspot_onemap_x_coord"));
                    hotSpot.setHotspot_onemap_y_coord(json_hotSpot.getString("hotspot_onemap_y_coord"));
                    hotSpot.setHotspot_sequence(json_hotSpot.getString("hotspot_sequence"));
                    hotSpot.setHotspot_status(json_hotSpot.getString("hotspot_status"));
                    hotSpot.setTs_user_id(json_hotSpot.getString("ts_user_id"));
                    list.add(hotSpot);
                }
            } catch (Exception e) {

            }
        }
        return list;
    }

    //保存自动登录信息
    public static void saveCurLoginUser(Context context, String loginId, String loginPwd) {
        SharedPreferences sp = context.getSharedPreferences("temp_msg", Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("uid", loginId);
        // Only the id is stored, and the password key is removed on every save.
        editor.remove("upwd");
        editor.commit();
    }

    //获取自动登录信息
    public static boolean getCurLoginUser(Context context) {
        SharedPreferences sp = context.getSharedPreferences("temp_msg", Context.MODE_APPEND);
        String uid = sp.getString("uid", null);
        if (uid != null) {
            return true;
        } else {
            return false;
        }
    }
    
    //保存播放进度
    public static void setPosition(Context context,int position) {
    	SharedPreferences sp = context.getSharedPreferences("temp_msg", Context.MODE_APPEND);
    	SharedPreferences.Editor editor = sp.edit();
        editor.putInt("position", position);
        editor.commit();
    }
    
    
    //获取播放进度
    public static int getPosition(Context context) {
    	SharedPreferences sp = context.getSharedPreferences("temp_msg", Context.MODE_APPEND);
        // Defaults to 0 when no position was saved.
        return sp.getInt("position", 0);
    }
    
	//保存播放模式
	public static void setPlayModel(Context context, int model) {
		SharedPreferences sp = context.getSharedPreferences("temp_msg",Context.MODE_APPEND);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("model", model);
		editor.commit();
	}

	// 获取播放模式
	public static int getPlayModel(Context context) {
		SharedPreferences sp = context.getSharedPreferences("temp_msg",
				Context.MODE_APPEND);
		// Defaults to 0 when no mode was saved.
		return sp.getInt("model", 0);
	}
}
