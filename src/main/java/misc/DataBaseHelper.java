package misc;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

import objects.Settings;

/**
 * All static methods go through _instance, so Init must run first or they throw
 * NullPointerException. The database is a prebuilt file copied from assets on first run.
 */
public class DataBaseHelper extends SQLiteOpenHelper{
 
    /**
     * The same name is used for the asset and for the database file, so the two must match.
     */
    public static  String DB_NAME = "compucon_client.sqlite";
    private static String PREVIOUS_DB_NAME = "db_old.sqlite"; 
    
    private SQLiteDatabase myDataBase; 
    
    private String defaultLanguage;

    /**
     * The schema version is applied by onUpgrade from checkDataBase. It is separate from the
     * version 1 given to SQLiteOpenHelper.
     */
    private static final int DATABASE_VERSION = 3;

    private static DataBaseHelper _instance;
    
    public static void Init(Activity mainAct, String defaultLanguage)
    {
    	_instance = new DataBaseHelper(mainAct, defaultLanguage);
    }
    
    /**
     * Constructor
     * Creates the database from the assets if needed, opens it and sets the default language on first creation.
     * @param mainAct
     * @param defaultLanguage
     */
    public DataBaseHelper(Activity mainAct, String defaultLanguage) {
 
    	super(mainAct.getApplicationContext(), DB_NAME, null, 1);
    	boolean needToSetDefaults = true;
    	
    	
    	this.defaultLanguage = defaultLanguage;
    	try {
    		// createDataBase returns true when a file already existed. Defaults are written only
    		// into a freshly copied file, so an existing language choice is kept.
    		if(createDataBase(mainAct.getApplicationContext()))
    			needToSetDefaults = false;
 
    		openDataBase(mainAct.getApplicationContext());
 
    		//set language
    		if(needToSetDefaults)
    		{
    			if(defaultLanguage != null)
    			{
    				ContentValues cv = new ContentValues();
    				cv.put("language", defaultLanguage);
    				// A null where clause updates every row.
    				myDataBase.update("Settings", cv, null, null);
    			}
    		}
    	} catch (IOException e) {

    		// Only IOException is caught here. A failed copy arrives as an Error from
    		// createDataBase and propagates.
    		e.printStackTrace();
 
    	}
    }	
 
    /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
    public boolean createDataBase(Context context) throws IOException{
 
       boolean dbExist = checkDataBase(context);
 
    	if(dbExist){
    		//do nothing - database already exist
    	}else{
 
    		//By calling this method and empty database will be created into the default system path
    		//of your application so we are gonna be able to overwrite that database with our database.
    		this.getWritableDatabase();
 
    		try {
 
    			copyDataBase(context);
 
    		} catch (IOException e) {
 
    			throw new Error("Error copying database");
 
    		}
    		
			// Removes the database under the previous file name. Whether it existed is not
			// checked.
			deleteDataBase(context);
    	}
    	
    	return dbExist;
    }
    
    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase(Context context){
 
    	SQLiteDatabase checkDB = null;
 
    	// Opening an existing file also applies pending schema upgrades before closing it. A
    	// missing file throws SQLiteException, which yields false.
    	try{
    		String myPath = context.getDatabasePath(DB_NAME).getAbsolutePath();
    		checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    		
    		//check db version and update if necessary
    		int version = checkDB.getVersion();
    		// onUpgrade reads the stored version from db itself and ignores these arguments.
    		onUpgrade(checkDB, version, DATABASE_VERSION);
 
    	}catch(SQLiteException e){
    		//database does't exist yet.
    	}
 
    	if(checkDB != null){
    		checkDB.close();
    	}
 
    	return checkDB != null;
    }
    
    /**
     * Delete the previous database
     * */
    private boolean deleteDataBase(Context context) {
    	return context.deleteDatabase(PREVIOUS_DB_NAME);
    }
 
    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transfering bytestream.
     * */
    public void copyDataBase(Context context) throws IOException{
    	InputStream myInput = context.getApplicationContext().getAssets().open(DB_NAME);
    	
    	//Path to the just created empty db
    	String outFileName = context.getApplicationContext().getDatabasePath(DB_NAME).getAbsolutePath();

    	//Open the empty db as the output stream
    	OutputStream myOutput = new FileOutputStream(outFileName);

    	//transfer byte to inputfile to outputfile
    	byte[] buffer = new byte[1024];
    	int length;
    	// Copies in 1 KB chunks until read reports end of stream.
    	while ((length = myInput.read(buffer))>0){
    		myOutput.write(buffer, 0, length);
    	}

    	//Close the streams
    	myOutput.flush();
    	myOutput.close();

    	//Close the streams
    	myInput.close();
    }
    
	/**
	 * Copies the database file to the app's private files folder as DB_NAME.BACKUP. It does
	 * nothing if the folder is not writable or the file is missing. Every exception is swallowed,
	 * so callers never receive the declared IOException.
	 */
	public void backupDatabase(Context context) throws IOException {
	    try {
	        File filesDir = context.getApplicationContext().getFilesDir();

	        if (filesDir.canWrite()) {
	            String currentDBPath = context.getApplicationContext().getDatabasePath(DB_NAME).getAbsolutePath();
	            String backupDBPath = DB_NAME + ".BACKUP";
	            File currentDB = new File(currentDBPath);
	            File backupDB = new File(filesDir, backupDBPath);

	            if (currentDB.exists()) {
	                FileChannel src = new FileInputStream(currentDB).getChannel();
	                FileChannel dst = new FileOutputStream(backupDB).getChannel();
	                dst.transferFrom(src, 0, src.size());
	                src.close();
	                dst.close();
	            }
	        }
	    } catch (Exception e) {

	    }
	}
 
    public void openDataBase(Context context) throws SQLException{
 
    	//Open the database
        String myPath = context.getApplicationContext().getDatabasePath(DB_NAME).getAbsolutePath();
    	// This handle is opened outside the helper, so close() has to close it separately.
    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
 
    }
 
    @Override
	public synchronized void close() {
 
    	    if(myDataBase != null)
    		    myDataBase.close();
 
    	    super.close();
 
	}
    
    @Override
	public void onCreate(SQLiteDatabase db) {
	
	}
    
    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,int newVersion) {
    	// Each step checks the stored version, so steps run once and in order; a file at version 1
    	// gets both columns. A failed ALTER, for example when the column exists, is printed and
    	// the version still advances.
    	if(db.getVersion()<2)
    	{
			db.setVersion(2);
			try
			{
				String sql = "ALTER TABLE requests ADD confirmationMessage TEXT";
				SQLiteStatement alter_stmnt = db.compileStatement(sql);
		    	alter_stmnt.execute();
		    	alter_stmnt.close();
			}
			catch(SQLException e)
			{
	            e.printStackTrace();
			}
    	}
    	
    	if(db.getVersion()<3)
    	{
			try
			{
				String sql = "ALTER TABLE settings ADD metric INTEGER DEFAULT 1";
				SQLiteStatement alter_stmnt = db.compileStatement(sql);
				alter_stmnt.execute();
				alter_stmnt.close();
			}
			catch(SQLException e)
			{
	            e.printStackTrace();
			}
			db.setVersion(3);
    	}
    	
		// The stored version always ends at 3, whatever the steps did.
		db.setVersion(3);
	}
    
	// Settings methods
    public static Cursor fetchSettings()
	{
		return _instance.querySettings();
	}
	
    public Cursor querySettings() 
    {

        String table = "settings";
        String[] columns = { "language", "distanceForTaxiToBeConsideredArrived", "metric"};

        return myDataBase.query(table, columns, null, null,
                null, null, null, null);
    }
    
    /**
     * Values come from Settings' static getters and are written to every row. metric is stored as
     * 1 or 0.
     */
    public static int updateSettings(Settings settings) 
    {
        String table = "settings";
        ContentValues values = new ContentValues();
        values.put("language", Settings.getLanguage());
        values.put("distanceForTaxiToBeConsideredArrived", Settings.getDistanceForTaxiToBeConsideredArrived());
    	values.put("metric", Settings.isMetric()? 1 : 0);

        return _instance.myDataBase.update(table, values,
        		null, 
        		null);
    }
 
    // User methods
    public static Cursor fetchUserData(String username) 
    {
        // rowid is selected explicitly because SELECT * leaves it out. A null username returns all
        // users; otherwise it is bound as a parameter against email.
        String sql = "SELECT rowid,* FROM users";
        String[] args = null;
        
        if(username != null)
        {
        	sql += " WHERE email = ?";
        	args = new String[] { username };
        }
        
        // Compiling first makes malformed SQL throw SQLiteException here, before rawQuery runs.
		SQLiteStatement custom_stmnt = _instance.myDataBase.compileStatement(sql); 
		custom_stmnt.close();
        
        return _instance.myDataBase.rawQuery(sql, args);
    }
    
    // Destinations methods
    public static Cursor fetchDestinations() 
    {
        String sql = "SELECT * FROM destinations";
        
		SQLiteStatement custom_stmnt = _instance.myDataBase.compileStatement(sql); 
		custom_stmnt.close();
        
        return _instance.myDataBase.rawQuery(sql, null);
    }
    
    public static int update(String table, 
    		ContentValues values, 
    		String whereClause,
    		String[] whereArgs)
    {
    	return _instance.myDataBase.update(table, values, whereClause, whereArgs);
    }
    
    public static int delete(String table, 
    		String whereClause,
    		String[] whereArgs)
    {
    	return _instance.myDataBase.delete(table, whereClause, whereArgs);
    }
    
    public static long insert(String table, 
    		String nullColumnHack, 
    		ContentValues values)
    {
    	return _instance.myDataBase.insert(table, nullColumnHack, values);
    }
    
    // Requests methods
    public static Cursor fetchRequests(Boolean isRendezVous) 
    {
        String sql = "SELECT rowid,* FROM requests";
        
        // A null filter returns every request. true and false match the stored values 1 and 0.
        if(isRendezVous != null)
        	sql += " WHERE isRendezVous = " + (isRendezVous.booleanValue() ? "1" : "0");
        
		SQLiteStatement custom_stmnt = _instance.myDataBase.compileStatement(sql); 
		custom_stmnt.close();
        
        return _instance.myDataBase.rawQuery(sql, null);
    }
    
    public static Cursor fetchRequestByRowid(Long rowid) 
    {
    	// A null rowid is concatenated as "rowid=null", which matches no rows.
    	String sql = "SELECT rowid,* FROM requests WHERE rowid=" + rowid;
        
		SQLiteStatement custom_stmnt = _instance.myDataBase.compileStatement(sql); 
		custom_stmnt.close();
        
        return _instance.myDataBase.rawQuery(sql, null);
    }
    
    public static void deleteRendezVous() 
    {
    	// Deletes every rendez-vous request at once. Alarms already scheduled are not touched
    	// here.
    	String sql = "DELETE FROM requests WHERE isRendezVous = 1";
        
		SQLiteStatement custom_stmnt = _instance.myDataBase.compileStatement(sql); 
		custom_stmnt.close();
        
        _instance.myDataBase.execSQL(sql);
    }
}
