/*
 * Keeps one shared SQLite connection from DBHelper and maps rows of the user, area, image-status,
 * phone-image-status and news tables to and from model objects. getInstance creates the single
 * instance, and each data method calls openDB before touching mDB, so a closed connection is
 * reopened on demand. Reads walk a cursor that is closed before the method returns, and writes go
 * through ContentValues with insert, update or delete. The two updateOrAdd methods first look for
 * a matching row and then either change only its status or insert a full new row, so each key
 * combination ends up with a single row when rows are written only through them.
 */
package com.calvonex.photo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calvonex.photo.model.Area;
import com.calvonex.photo.model.News;
import com.calvonex.photo.model.PhoneImage;
import com.calvonex.photo.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *         SQLiteOperations
 * */
public class DBManager {
    // 数据库表名
    public static final String DB_TABLE_USER = "User";
    public static final String DB_TABLE_AREA = "area";
    /**
     * Rows here are matched by user id, task id and file path, while image_record rows are matched
     * by user id, task id, camera id and image handle.
     */
    public static final String DB_TABLE_PHONE_IMAGE = "phone_image_record";
    public static final String DB_TABLE_IMAGE="image_record";
    public static final String DB_TABLE_NEWS="news";
    public static final String DB_TABLE_DICT = "dict";
    /**
     * The one connection used by every query. openDB replaces it when it is null or has been
     * closed.
     */
    private SQLiteDatabase mDB;
    /**
     * Held for the life of the singleton so openDB can ask DBHelper for a new connection later.
     */
    private Context mContext;

    /**
     * Created lazily by getInstance. Callers share it and the connection it owns.
     */
    private static DBManager mInstance;

    private DBManager(Context context) {
        mContext = context;
        // On a freshly built instance mDB is always null, so this branch always runs and the
        // connection is opened at construction time.
        if (mDB == null) {
            mDB = DBHelper.getSQLiteDatabase(mContext);
        }
    }


    /**
     *  Get the Instance
     *  @return the instance of the DBManager
     * */
    public static synchronized DBManager getInstance(Context context) {
        // Only the context passed on the first call is stored. Contexts passed on later calls are
        // ignored because the existing instance is returned.
        if (mInstance == null) {
            mInstance = new DBManager(context);
        }
        return mInstance;
    }
    protected synchronized void openDB() {
        // Synchronized on the instance, so two threads cannot both see a closed connection and
        // each replace it.
        if (mDB == null || !mDB.isOpen()) {
            mDB = DBHelper.getSQLiteDatabase(mContext);
        }
    }

    /**
     * 获取自动登录用户信息
     * @return the user info
     * */
    public User getAutoLoginUser() {
        // Stays null unless a matching row is found. Callers must handle a null result.
        User user = null;
        openDB();
        // Only the first row returned is read. If several users have auto_login set to 1, SQL
        // gives no defined order for which one is chosen.
        String sql = "select * from User where auto_login=1";

        Cursor cursor = mDB.rawQuery(sql, null);

        if (cursor != null) {
            if(cursor.moveToFirst()){
                user = new User();
                user.setSys_user_id(cursor.getString(cursor.getColumnIndex("sys_user_id")));
                user.setSex(cursor.getString(cursor
                        .getColumnIndex("sex")));
                user.setLast_name(cursor.getString(cursor
                        .getColumnIndex("last_name")));
                user.setToken(cursor.getString(cursor
                        .getColumnIndex("token")));

                user.setUpdate_time(cursor.getString(cursor
                        .getColumnIndex("update_time")));
                user.setRole(cursor.getString(cursor
                        .getColumnIndex("role")));
                user.setCreate_time(cursor.getString(cursor
                        .getColumnIndex("create_time")));
                user.setIcon_photo_key(cursor.getString(cursor
                        .getColumnIndex("icon_photo_key")));
                user.setPartner_id(cursor.getString(cursor
                        .getColumnIndex("partner_id")));
                user.setNick_name(cursor.getString(cursor
                        .getColumnIndex("nick_name")));
                user.setUpdated_by(cursor.getString(cursor
                        .getColumnIndex("updated_by")));
                user.setMobile_number(cursor.getString(cursor
                        .getColumnIndex("mobile_number")));
                user.setFirst_name(cursor.getString(cursor
                        .getColumnIndex("first_name")));
                user.setUsername(cursor.getString(cursor
                        .getColumnIndex("username")));
                user.setStatus(cursor.getString(cursor
                        .getColumnIndex("status")));
                user.setAuto_login(cursor.getInt(cursor
                        .getColumnIndex("auto_login")));
                user.setPsw(cursor.getString(cursor
                        .getColumnIndex("psw")));
                // The cursor is closed here because this branch returns early and never reaches
                // the code below.
                cursor.close();
                return user;
            }else{
                // With an empty result, control falls through after closing the cursor, so both
                // "no user" messages are logged. A null cursor logs only the second one.
                Log.d("zzz","getAutoLoginUser: 没有读取到用户信息1");
                cursor.close();
            }

        }
        Log.d("zzz","getAutoLoginUser: 没有读取到用户信息2");
        return user;
    }

    /**
     * 保存用户
     * @param user 用户对象
     */


    public void saveUser(User user) {
        openDB();
        // Any existing row with the same sys_user_id is removed first. Saving the same user twice
        // therefore leaves one row, holding the newer values.
        deleteUser(user.getSys_user_id());
        ContentValues cv = new ContentValues();
        cv.put("sys_user_id", user.getSys_user_id());
        cv.put("sex", user.getSex());
        cv.put("last_name", user.getLast_name());
        cv.put("token", user.getToken());

        cv.put("update_time", user.getUpdate_time());
        cv.put("role", user.getRole());
        cv.put("create_time", user.getCreate_time());
        cv.put("icon_photo_key", user.getIcon_photo_key());
        cv.put("partner_id", user.getPartner_id());
        cv.put("nick_name", user.getNick_name());
        cv.put("updated_by", user.getUpdated_by());
        cv.put("mobile_number", user.getMobile_number());
        cv.put("first_name", user.getFirst_name());
        cv.put("username", user.getUsername());
        cv.put("status", user.getStatus());
        // This is the flag getAutoLoginUser filters on. Only a value of 1 makes the user eligible
        // for auto-login.
        cv.put("auto_login", user.getAuto_login());
        cv.put("psw", user.getPsw());
        mDB.insert(DB_TABLE_USER, null, cv);
    }
    /**
     * 根据Id删除用户信息
     * @param id user's id
     */


    public void deleteUser(String id) {
        openDB();
        mDB.delete(DB_TABLE_USER, " sys_user_id=? ", new String[] { id });
    }
    /**
     * Get the list of Area  by the level.
     * @param level
     * @return list of the Area
     */

    public List<Area> getAreaListByLevel(int level) {

        // An empty list, not null, is returned when no area has this level.
        List<Area> list = new ArrayList<Area>();
        openDB();
        String sql ="select * from area where area_level=?";

        Cursor cursor = mDB.rawQuery(sql,
                new String[]{String.valueOf( level )});
        if (cursor != null) {
            if(cursor.moveToFirst()){
                do{
                    Area area = new Area();
                    area.setArea_id(cursor.getString(cursor.getColumnIndex("area_id")));
                    area.setArea_name(cursor.getString(cursor.getColumnIndex("area_name")));
                    // The level comes from the argument rather than the cursor, because the WHERE
                    // clause guarantees every row has that level.
                    area.setArea_level(level);
                    area.setParent_area_id(cursor.getString(cursor.getColumnIndex("parent_area_id")));

                    list.add( area );
                } while (cursor.moveToNext());
            }
            cursor.close();

        }
        return list;
    }
    /**
     * get the Area by the name.
     * @param name ,level
     * @return the Area
     */

    public Area getAreaByName(String name ,int level){
        // Assigned only when a row matches. The method returns null otherwise.
        Area area;
        openDB();
        String sql ="select * from area where area_name=? and area_level=?";
        // String.valueOf turns a null name into the text "null", so a null argument searches for
        // an area literally named "null" instead of failing.
        Cursor cursor = mDB.rawQuery(sql,new String[]{String.valueOf( name ), String.valueOf( level )});
        if (cursor != null) {
            // Only the first matching row is used if several areas share the same name and level.
            if(cursor.moveToFirst()){
                area = new Area();

                area.setArea_id(cursor.getString(cursor.getColumnIndex("area_id")));
                area.setArea_name(cursor.getString(cursor.getColumnIndex("area_name")));
                area.setArea_level(cursor.getInt(cursor.getColumnIndex("area_level")));
                area.setParent_area_id(cursor.getString(cursor.getColumnIndex("parent_area_id")));
                cursor.close();
                return area;

            }else{
                cursor.close();
            }

        }
        return null;

    }

    /**
     * get the list of Area by the parent id.
     * @param area_id
     * @return list of the Area
     */
    public ArrayList<Area> getAreaListByParentId(String area_id) {
        ArrayList<Area> list = new ArrayList<Area>();
        openDB();

        String sql="select * from area where parent_area_id=?";

        // As in getAreaByName, a null id is bound as the text "null" and normally matches nothing,
        // giving an empty list.
        Cursor cursor = mDB.rawQuery(sql,new String[]{String.valueOf( area_id)});

        if (cursor != null) {
            if(cursor.moveToFirst()){
                do{

                    Area area = new Area();
                    area.setArea_id(cursor.getString(cursor.getColumnIndex("area_id")));
                    area.setArea_name(cursor.getString(cursor.getColumnIndex("area_name")));
                    area.setArea_level(cursor.getInt(cursor.getColumnIndex("area_level")));
                    // Copied from the argument, since the WHERE clause ensures every returned row
                    // has this parent.
                    area.setParent_area_id(area_id);

                    list.add( area );
                } while (cursor.moveToNext());
            }
            cursor.close();

        }
        return list;
    }
    /**
     * get the Area by the id.
     * @param area_id
     * @return the Area
     */
    public Area getAreaById(String area_id) {
        openDB();

        String sql="select * from area where area_id=?";

        Cursor cursor = mDB.rawQuery(sql,new String[]{String.valueOf( area_id)});

        if (cursor != null) {
            // Only the first row is read. If no row has this id, the cursor is closed and null is
            // returned.
            if(cursor.moveToFirst()){
                Area area = new Area();
                area.setArea_id(cursor.getString(cursor.getColumnIndex("area_id")));
                area.setArea_name(cursor.getString(cursor.getColumnIndex("area_name")));
                area.setArea_level(cursor.getInt(cursor.getColumnIndex("area_level")));
                area.setParent_area_id(cursor.getString(cursor.getColumnIndex("parent_area_id")));
                cursor.close();
                return area;

            }else{
                cursor.close();
            }

        }
        return null;
    }
    public Area getParentAreaById(String area_id) {
        openDB();

        // The inner select finds the child's parent_area_id and the outer select loads that row.
        // For example, if area B has parent A, asking for B returns A. The result is null if the
        // child does not exist or its parent id matches no row.
        String sql="select * from area where area_id=(select parent_area_id from area where area_id=?)";

        Cursor cursor = mDB.rawQuery(sql,new String[]{String.valueOf( area_id)});

        if (cursor != null) {
            if(cursor.moveToFirst()){
                Area area = new Area();
                area.setArea_id(cursor.getString(cursor.getColumnIndex("area_id")));
                area.setArea_name(cursor.getString(cursor.getColumnIndex("area_name")));
                area.setArea_level(cursor.getInt(cursor.getColumnIndex("area_level")));
                area.setParent_area_id(cursor.getString(cursor.getColumnIndex("parent_area_id")));
                cursor.close();
                return area;

            }else{
                cursor.close();
            }

        }
        return null;

    }

    /**
     * add the image status record.
     * @param sys_user_id ,task_id , camera_id ,image_handle ,status
     */
    public void addImageStatus(String sys_user_id ,String task_id , String camera_id ,int image_handle,int status){
        openDB();
        ContentValues cv = new ContentValues();
        cv.put("sys_user_id", sys_user_id);
        cv.put("task_id", task_id);
        cv.put("camera_id", camera_id);
        cv.put("image_handle",image_handle);
        cv.put("status", status);
        // New records always start with progress 0, whatever the status passed in.
        cv.put("progress", 0);
        mDB.insert(DB_TABLE_IMAGE, null, cv);

    }


    public void updateImageStatus(String sys_user_id ,String task_id , String camera_id ,int image_handle,int status){
        openDB();
        ContentValues cv = new ContentValues();

        // Only status is written. The four key arguments select which rows change, and if none
        // match, nothing is updated.
        cv.put("status", status);
        mDB.update(DB_TABLE_IMAGE, cv,"(sys_user_id = ?) and (task_id = ?) and camera_id = ? and (image_handle = ?)",new String[]{ sys_user_id,task_id,camera_id,String.valueOf(image_handle)});

    }
    public void updateOrAddStatus(String sys_user_id ,String task_id , String camera_id ,int image_handle,int status){
        openDB();

        // Only the status column is requested because the query is used just to test whether a row
        // already exists.
        Cursor c = mDB.query(DB_TABLE_IMAGE, new String[]{"status"}, "(sys_user_id = ?) and (task_id = ?) and camera_id = ? and (image_handle = ?)", new String[]{sys_user_id,task_id,camera_id,String.valueOf(image_handle)}, null, null, null);
        // On a new cursor, moveToNext moves to the first row, so this is true exactly when a
        // matching record exists. For example, the first call for handle 5 inserts a record and a
        // second call with a new status updates it.
        if(c.moveToNext()){
            updateImageStatus(sys_user_id, task_id, camera_id, image_handle, status);
        }else{
            addImageStatus(sys_user_id, task_id, camera_id, image_handle, status);
        }
        // Closed only after the update or insert, which run on the same connection while this
        // cursor is still open.
        c.close();
    }

    /**
     * get the handles of the images with the given status
     */
    public List<Integer> getAllHandlesByStatus(String sys_user_id ,String task_id , String camera_id ,int status) {
        openDB();

        Cursor c = mDB.query(DB_TABLE_IMAGE, new String[]{"image_handle"}, "(sys_user_id = ?) and (task_id = ?) and camera_id = ? and (status = ?)", new String[]{sys_user_id,task_id,camera_id,String.valueOf(status)}, null, null, null);
        // The row count sizes the list up front. Iteration then starts from before the first row.
        List<Integer> result = new ArrayList<Integer>(c.getCount());
        while (c.moveToNext()) {
            // Column 0 is image_handle because it is the only column in the projection.
            result.add(c.getInt(0));
        }
        c.close();
        return result;
    }


    public void addPhoneImageStatus(String sys_user_id ,String task_id , String path,String image_name,long image_size,int status){
        openDB();
        ContentValues cv = new ContentValues();
        cv.put("sys_user_id", sys_user_id);
        cv.put("task_id", task_id);
        cv.put("path", path);
        cv.put("image_name",image_name);
        // Stored as a long so sizes beyond the int range are kept.
        cv.put("image_size",image_size);
        cv.put("status", status);
        cv.put("progress", 0);
        mDB.insert(DB_TABLE_PHONE_IMAGE, null, cv);

    }


    public void updatePhoneImageStatus(String sys_user_id ,String task_id , String path,int status){
        openDB();
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        // The file name and size are left unchanged. Only status is rewritten for rows matching
        // user, task and path.
        mDB.update(DB_TABLE_PHONE_IMAGE, cv,"(sys_user_id = ?) and (task_id = ?) and (path = ?)",new String[]{ sys_user_id,task_id,path});

    }
    public void updateOrAddStatusPhoneImage(String sys_user_id ,String task_id , String path,String image_name,long image_size,int status){
        openDB();

        Cursor c = mDB.query(DB_TABLE_PHONE_IMAGE, new String[]{"status"}, "(sys_user_id = ?) and (task_id = ?) and (path = ?)", new String[]{sys_user_id,task_id,path}, null, null, null);
        // image_name and image_size are used only on the insert path. An existing row keeps the
        // name and size it was first stored with.
        if(c.moveToNext()){
            updatePhoneImageStatus(sys_user_id, task_id,path, status);
        }else{
            addPhoneImageStatus(sys_user_id, task_id, path,image_name,image_size, status);
        }
        c.close();
    }

    /***
     * return the phone images with the given status
     */
    public List<PhoneImage> getAllPhotoImagesByStatus(String sys_user_id ,String task_id ,int status) {
        openDB();

        Cursor c = mDB.query(DB_TABLE_PHONE_IMAGE, new String[]{"path","image_name","image_size","status","progress"}, "(sys_user_id = ?) and (task_id = ?)  and (status = ?)", new String[]{sys_user_id,task_id,String.valueOf(status)}, null, null, null);
        List<PhoneImage> result = new ArrayList<PhoneImage>(c.getCount());
        while (c.moveToNext()) {
            // The indices follow the projection order: 0 path, 1 image_name, 2 image_size, 3
            // status, 4 progress.
            result.add(new PhoneImage(c.getString(0),c.getString(1),c.getLong(2),c.getInt(3),c.getInt(4)));
        }
        c.close();
        return result;
    }

    /**
     * 新增新闻 表news
     *
     */
    public void addNews(News news) {
        openDB();
        ContentValues cv = new ContentValues();

        cv.put("notice_id", news.getNotice_id());
        cv.put("photographer_id", news.getPhotographer_id());
        cv.put("type", news.getType());
        cv.put("ref_id", news.getRef_id());
        cv.put("title", news.getTitle());
        cv.put("content", news.getContent());
        cv.put("create_time", news.getCreate_time());
        cv.put("notice_url", news.getNotice_url());
        cv.put("status", news.getStatus());
        // No check is made for an existing notice_id before inserting.
        mDB.insert(DB_TABLE_NEWS, null, cv);
    }

    /**
     * get the number of news record
     */
    public int getNewsCount() {
        openDB();
        List<News> list = new ArrayList<News>();
        int count = 0;
        String sql ="select count(*) from news";

        Cursor cursor = mDB.rawQuery(sql,null);
        if (cursor != null) {
            if(cursor.moveToFirst()){
                // count(*) always yields exactly one row, so the count is read from column 0 of
                // the first row.
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        // Returns 0 when the cursor is null.
        return count;
    }

    /**
     * 获取新闻列表 表news
     *
     * sql = select * from news order by create_time desc limit ?,?
     *
     */
    public List<News> getNewsList(int currentPage,int pageSize) {
        openDB();
        List<News> list = new ArrayList<News>();
        // Rows are sorted newest first by create_time, using the stored values' ordering, and then
        // one page is cut out with LIMIT offset,count.
        String sql ="select * from news order by create_time desc limit ?,?";

        Cursor cursor = mDB.rawQuery(sql,

                new String[]{String.valueOf( (currentPage - 1) * pageSize ), String.valueOf(pageSize)});
        if (cursor != null) {
            if(cursor.moveToFirst()){
                do{

                    News news = new News();
                    news.setNotice_id(cursor.getString(cursor.getColumnIndex("notice_id")));
                    news.setPhotographer_id(cursor.getString(cursor.getColumnIndex("photographer_id")));
                    news.setType(cursor.getString(cursor.getColumnIndex("type")));
                    news.setRef_id(cursor.getString(cursor.getColumnIndex("ref_id")));
                    news.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    news.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    news.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
                    news.setNotice_url(cursor.getString(cursor.getColumnIndex("notice_url")));
                    // status is read as a string here, matching the type passed to News.setStatus.
                    news.setStatus(cursor.getString(cursor.getColumnIndex("status")));

                    list.add( news );
                } while (cursor.moveToNext());
            }
            cursor.close();

        }
        return list;
    }


}
