/*
 * Puts the app's SQLite database in place by copying a prebuilt file from the assets into the
 * app's databases folder, along with a tree of image assets, and then opens it through a
 * SQLiteOpenHelper subclass. createDataBase copies only when no openable file exists, while
 * overwriteDb always recopies the database. Callers run one of these before open, which builds a
 * fresh helper and keeps the writable handle in mDatabase. The helper creates no tables and only
 * applies a schema upgrade from version 1.
 */
package com.raltador.pdialer.sql;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AbstractDbAdapter {
  /**
   * Set by open; createDataBase and overwriteDb use a temporary helper here and leave the field
   * null.
   */
  protected DatabaseHelper mDbHelper;
  protected SQLiteDatabase mDatabase;
  protected Context mContext;
  protected static final String DATABASE_NAME = "pdialer.db";
  protected static final int DATABASE_VERSION = 2;
  /**
   * Shared by all instances and rewritten with the full file path each time checkDataBase or
   * copyDataBase runs.
   */
  protected static String DB_PATH = "";

  public AbstractDbAdapter(Context context){
    mContext = context;
  }
  
  /**
   * Check if the database already exist to avoid re-copying the file each time you open the application.
   * @return true if it exists, false if it doesn't
   */
  private boolean checkDataBase(){
        // The database counts as existing only if it opens read-only; a file that fails to open
        // counts as missing.
        SQLiteDatabase checkDB = null;
 
        try{
            DB_PATH = mContext.getApplicationInfo().dataDir + "/databases/" + DATABASE_NAME;
            checkDB = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
        }catch(SQLiteException e){
        	Log.d("", "Database Not Exists");
        }
        if(checkDB != null){
        	Log.d("", "Database Exists");
            checkDB.close();
        }
        return checkDB != null;
  }
  
  /**
   * Close database
   */
  public void close(){
    // Any exception is swallowed, including the one raised when the helper is null because open
    // was never called.
    try{
      mDbHelper.close();
    } catch (Exception e){}
      
  }
  
  /**
   * Copies your database from your local assets-folder to the just created empty database in the
   * system folder, from where it can be accessed and handled.
   * This is done by transferring byte stream.
   */ 
  public void copyDataBase() throws IOException{
    try{
      Log.d("copyDataBase", "Copying Database");
      DB_PATH = mContext.getApplicationInfo().dataDir + "/databases/" + DATABASE_NAME;
      //Open your local db as the input stream
      InputStream myInput = mContext.getAssets().open(DATABASE_NAME);
      // Path to the just created empty db
      String outFileName = DB_PATH;
      //Open the empty db as the output stream
      OutputStream myOutput = new FileOutputStream(outFileName);
      //transfer bytes from the inputfile to the outputfile
      byte[] buffer = new byte[1024];
      int length;
      // Copies in 1024-byte chunks until read reports no more bytes.
      while ((length = myInput.read(buffer))>0){
        myOutput.write(buffer, 0, length);
      }
      //Close the streams
      myOutput.flush();
      myOutput.close();
      myInput.close();
      Log.d("copyDataBase", "Copy Done");
    } catch (Exception e){
      // Failures are logged and rethrown, so createDataBase and overwriteDb stop with their error.
      Log.d("copyDataBase", e.toString());
      throw e;
    }
  }
 
  public void createDataBase() throws IOException{
    boolean dbExist = checkDataBase();
    if(!dbExist){
      Log.d("", "Create Database");
      // Opening through the helper first creates an empty database file, which the copy then
      // overwrites.
      mDbHelper = new DatabaseHelper(mContext);
      mDbHelper.getReadableDatabase();
      mDbHelper.close();
      mDbHelper = null;
      try {
        copyDataBase();
        copyImages("images");

      } catch (IOException e) {
        throw new Error("Error copying database");
      }
    }
  }

  public AbstractDbAdapter open() throws SQLException {
    mDbHelper = new DatabaseHelper(mContext);
    // If no file was copied, the helper makes an empty one with no tables, since onCreate does
    // nothing; if the copied file records version 1, onUpgrade runs here.
    mDatabase = mDbHelper.getWritableDatabase();
    return this;
  }
  
  /**
   * Unlike createDataBase, this replaces the database even when it already exists, and it does not
   * copy images.
   */
  public void overwriteDb(){
    Log.d("", "Create Database");
    mDbHelper = new DatabaseHelper(mContext);
    mDbHelper.getReadableDatabase();
    mDbHelper.close();
    mDbHelper = null;
    try {
      copyDataBase();
    } catch (IOException e) {
      throw new Error("Error copying database");
    }
	  
  }

  private void copyImages(String path) {
    AssetManager assetManager = mContext.getAssets();
    try {
      String[] files = assetManager.list(path);

      // list returns no entries for a plain file, so that path is copied; otherwise it is a
      // folder, which is made before its entries are copied, so images/a.png ends up at
      // dataDir/images/a.png.
      if (files.length == 0) {
        copyFile(path);
      } else {
        String dest = mContext.getApplicationInfo().dataDir + "/" + path;
        java.io.File dd = new java.io.File(dest);
        if (!dd.exists()) {
          dd.mkdir();
        }
        for (int i = 0; i < files.length; i++) {
          Log.d("", files[i]);
          copyImages(path + "/" + files[i]);
        }
      }
    } catch (IOException ex) {
      // Errors are only logged, so createDataBase still succeeds when image copying fails.
      Log.e("copyImages", "I/O Exception", ex);
    }
  }

  private void copyFile(String filename) {
    AssetManager assetManager = mContext.getAssets();

    InputStream in = null;
    OutputStream out = null;
    try {
      in = assetManager.open(filename);
      // Mirrors the asset path under the app data folder, whose parent folder copyImages created
      // first.
      String newFileName = mContext.getApplicationInfo().dataDir + "/" + filename;
      out = new FileOutputStream(newFileName);

      byte[] buffer = new byte[1024];
      int read;
      while ((read = in.read(buffer)) != -1) {
        out.write(buffer, 0, read);
      }
      in.close();
      out.flush();
      out.close();
    } catch (Exception e) {
      // Failures are logged and not reported back to copyImages.
      Log.e("copyFile", e.toString());
    }
  }


  protected static class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    /**
     * Tables come only from the copied asset file, so nothing is created here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

	  
	  @Override
	  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	      // Only an upgrade from version 1 does any work; other old versions fall through
	      // unchanged.
	      switch (oldVersion) {
	          case 1:
                  try {
                    db.execSQL("CREATE TABLE notification ( notification_id INT, notification_ref STRING, notification_type INT, notification_display STRING, notification_number STRING, notification_message STRING, notification_status INTEGER, notification_dt DATETIME) ");

                    db.execSQL("ALTER TABLE favourite ADD COLUMN dial_display STRING");

                    db.execSQL("ALTER TABLE recent ADD COLUMN dial_display STRING");
                    db.execSQL("ALTER TABLE person ADD COLUMN notification_cnt INTEGER");
                  } catch (Exception e){
                    Log.e("Upgrade Db", e.toString());
                  }
	      }
	  }
  }
}
