/*
 * Stores filter profiles and two caches, one for substitution-plan rows and one for daily info
 * texts, in a local SQLite database through Android's SQLiteOpenHelper. The inner helper creates
 * all three tables the first time main.db is opened. Every public method then gets a readable or
 * writable handle from that one helper and either writes ContentValues or maps cursor rows back
 * into Tools.Profile, Tools.InfoItem or VertretungsplanItem objects. A profile's subject filters
 * are saved as one semicolon-joined string and split again when read. Adding cache items only
 * appends rows, so replacing a cache takes a delete call first.
 */
package garletec.geo.vertretungsplan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import garletec.geo.vertretungsplan.Tools;
import garletec.geo.vertretungsplan.VertretungsplanItem;

public class DbAdapter {
	public static final String PF_UID = "_id";
	public static final String PF_NAME = "name";
	public static final String PF_LEHRERFILTER = "lehrerfilter";
	public static final String PF_KLASSENFILTER = "klassenfilter";
	public static final String PF_FACHFILTER = "fachfilter";
	public static final String PF_SCHULID = "schulid";
	/**
	 * Runs once from DbHelper.onCreate; the fachfilter column holds the semicolon-joined list
	 * built by saveProfile, and schulid is the only numeric filter.
	 */
	public static final String PF_CREATE = "CREATE TABLE " + DbHelper.TABLE_PROFILE + " ("
			+ PF_UID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ PF_NAME + " VARCHAR(255), "
			+ PF_LEHRERFILTER + " VARCHAR(255), "
			+ PF_KLASSENFILTER + " VARCHAR(255), "
			+ PF_FACHFILTER + " VARCHAR(255), "
			+ PF_SCHULID + " INTEGER);";

	public static final String VC_UID = "_id";
	public static final String VC_SCHULID = "schulid";
	public static final String VC_TAG = "tag";
	public static final String VC_DATUM = "datum";
	public static final String VC_STUNDE = "stunde";
	public static final String VC_ART = "art";
	public static final String VC_FACHALT = "fachalt";
	public static final String VC_FACHNEU = "fachneu";
	public static final String VC_RAUM = "raum";
	public static final String VC_KLASSE = "klasse";
	public static final String VC_VERLEGTVON = "verlegtvon";
	public static final String VC_VERLEGTNACH = "verlegtnach";
	public static final String VC_BEMERKUNGEN = "bemerkungen";
	public static final String VC_LEHRERALT = "lehreralt";
	public static final String VC_LEHRERNEU = "lehrerneu";
	/**
	 * Every filter and plan field is kept as text; tag and datum are both filled from the item's
	 * getDay() value when a row is inserted.
	 */
	public static final String VC_CREATE = "CREATE TABLE " + DbHelper.TABLE_VERTRETUNGSPLANCACHE + " ("
			+ VC_UID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ VC_SCHULID + " INTEGER, "
			+ VC_TAG + " VARCHAR(255), "
			+ VC_DATUM + " VARCHAR(255), "
			+ VC_STUNDE + " VARCHAR(255), "
			+ VC_ART + " VARCHAR(255), "
			+ VC_FACHALT + " VARCHAR(255), "
			+ VC_FACHNEU + " VARCHAR(255), "
			+ VC_RAUM + " VARCHAR(255), "
			+ VC_KLASSE + " VARCHAR(255), "
			+ VC_VERLEGTVON + " VARCHAR(255), "
			+ VC_VERLEGTNACH + " VARCHAR(255), "
			+ VC_BEMERKUNGEN + " VARCHAR(255), "
			+ VC_LEHRERALT + " VARCHAR(255), "
			+ VC_LEHRERNEU + " VARCHAR(255));";

	public static final String IC_UID = "_id";
	public static final String IC_TAG = "tag";
	public static final String IC_TEXT = "text";
	/**
	 * Holds one row per info text, keyed only by the tag text and the autoincrement id.
	 */
	public static final String IC_CREATE = "CREATE TABLE " + DbHelper.TABLE_INFOCACHE + " ("
			+ IC_UID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ IC_TAG + " VARCHAR(255), "
			+ IC_TEXT + " VARCHAR(255));";

	/**
	 * The single helper that every method uses to open the database, so all reads and writes go to
	 * the same main.db file.
	 */
	DbHelper helper;


	public DbAdapter(Context context){
		helper = new DbHelper(context);
	}

	/**
	 * Changing a CREATE statement only affects fresh databases, since onCreate runs only when
	 * main.db does not yet exist and onUpgrade does nothing at version 1.
	 */
	class DbHelper extends SQLiteOpenHelper{
		static final int DATABASE_VERSION = 1;
		static final String TABLE_PROFILE = "PROFILE";
		static final String TABLE_VERTRETUNGSPLANCACHE = "VERTRETUNGSPLANCACHE";
		static final String TABLE_INFOCACHE = "INFOCACHE";
		private static final String DATABASE_NAME = "main.db";
		private Context context;

		public DbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The three tables do not reference each other, so their creation order only matters
			// in that an exception ends the sequence early.
			try {
				db.execSQL(PF_CREATE);
				db.execSQL(VC_CREATE);
				db.execSQL(IC_CREATE);
				createDefaultEntries(db);
			} catch (Exception e) {
			}
		}

		private void createDefaultEntries(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	};

	/**
	 * If _id > -1, updates that row and returns the number of rows changed; otherwise inserts and
	 * returns the new row id. Returns -1 from insert on failure. For example, facharray {"M","D"}
	 * is stored as "M;D;", and an empty array is stored as "".
	 */
	public long saveProfile(String name, String lehrer, String klassen, String[] facharray, int schulid, long _id){
		SQLiteDatabase db = helper.getWritableDatabase();
		if(db == null){
			return -1;
		}
		ContentValues cv = new ContentValues();
		cv.put(PF_NAME, name);
		cv.put(PF_LEHRERFILTER, lehrer);
		cv.put(PF_KLASSENFILTER, klassen);
		cv.put(PF_SCHULID, schulid);
		String fach = "";
		for(String f : facharray){
			fach += f + ";";
		}
		cv.put(PF_FACHFILTER, fach);
		if(_id > -1){
			return db.update(DbHelper.TABLE_PROFILE, cv, PF_UID + "=" + _id, null);
		}
		return db.insert(DbHelper.TABLE_PROFILE, null, cv);
	}

	/**
	 * Returns the number of rows removed, which is 0 if no profile has that id.
	 */
	public int deleteProfile(long id){
		SQLiteDatabase db = helper.getWritableDatabase();
		return db.delete(DbHelper.TABLE_PROFILE, PF_UID + "=" + id, null);
	}

	/**
	 * Fills the array in cursor order, so index i holds row i's name; an empty table gives an
	 * empty array, not null.
	 */
	public String[] getProfileNames(){
		SQLiteDatabase db = helper.getReadableDatabase();
		if(db == null){
			return null;
		}
		String[] result = null;
		String[] projection = {PF_NAME, PF_UID};
		Cursor crs = db.query(DbHelper.TABLE_PROFILE, projection, null, null, null, null, null, null);
		crs.moveToFirst();
		result = new String[crs.getCount()];
		for(int i = 0; i < crs.getCount(); i++){
			result[i] = crs.getString(crs.getColumnIndex(PF_NAME));
			crs.moveToNext();
		}
		crs.close();
		return result;
	}

	/**
	 * Looks the name up as a bound argument and returns the id of the first matching row, so
	 * duplicate names always resolve to whichever row the query yields first; returns -1 if none
	 * match.
	 */
	public long getProfileIdByName(String name){
		SQLiteDatabase db = helper.getReadableDatabase();
		String[] projection = {PF_UID};
		String select = PF_NAME + " = ?";
		String[] selectArgs = {name};
		Cursor crs = db.query(DbHelper.TABLE_PROFILE, projection, select, selectArgs, null, null, null);
		crs.moveToFirst();
		if(crs.getCount() == 0){
			crs.close();
			return -1;
		}else{
			long id = crs.getInt(crs.getColumnIndex(PF_UID));
			crs.close();
			return id;
		}

	}

	/**
	 * Returns null if no row has this id. The stored "M;D;" splits to {"M","D"} because
	 * String.split drops trailing empty strings, while a stored "" becomes {""}.
	 */
	public Tools.Profile getProfile(long id){
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor crs = db.query(DbHelper.TABLE_PROFILE, null, PF_UID + " =" + id, null, null, null, null);
		crs.moveToFirst();
		if(crs.getCount() != 0){
			String fachfilter = crs.getString(crs.getColumnIndex(PF_FACHFILTER));
			Tools.Profile result = new Tools.Profile(crs.getString(crs.getColumnIndex(PF_NAME)),
					crs.getLong(crs.getColumnIndex(PF_UID)),
					crs.getString(crs.getColumnIndex(PF_LEHRERFILTER)),
					crs.getString(crs.getColumnIndex(PF_KLASSENFILTER)),
					fachfilter.split(";"),
					crs.getInt(crs.getColumnIndex(PF_SCHULID)));
			crs.close();
			return result;
		}else{
			crs.close();
			return null;
		}
	}

	/**
	 * Returns null rather than an empty array when there are no profiles; each row goes to the
	 * array slot that matches its cursor position.
	 */
	public Tools.Profile[] getProfiles(){
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor crs = db.query(DbHelper.TABLE_PROFILE, null, null, null, null, null, null);
		crs.moveToFirst();
		Tools.Profile[] result = null;
		if(crs.getCount() > 0){
			result = new Tools.Profile[crs.getCount()];
			do{
				Tools.Profile prof = new Tools.Profile(crs.getString(crs.getColumnIndex(PF_NAME)),
						crs.getLong(crs.getColumnIndex(PF_UID)),
						crs.getString(crs.getColumnIndex(PF_LEHRERFILTER)),
						crs.getString(crs.getColumnIndex(PF_KLASSENFILTER)),
						crs.getString(crs.getColumnIndex(PF_FACHFILTER)).split(";"),
						crs.getInt(crs.getColumnIndex(PF_SCHULID)));
				result[crs.getPosition()] = prof;
			}while(crs.moveToNext());
		}
		crs.close();
		return result;
	}

	/**
	 * Opens a writable handle only if none was passed in, so batch callers can reuse one handle
	 * for many inserts.
	 */
	private long addInfoItem(Tools.InfoItem iItem, SQLiteDatabase db){
		if(db == null)
			db = helper.getWritableDatabase();
		if(db == null)
			return -1;
		ContentValues cv = new ContentValues();
		cv.put(IC_TAG, iItem.getDay());
		cv.put(IC_TEXT, iItem.getInfoText());
		return db.insert(DbHelper.TABLE_INFOCACHE, null, cv);
	}

	/**
	 * Returns the row id of the last insert only, or -1 for an empty array; failures of earlier
	 * items are not reported.
	 */
	public long addInfoItem(Tools.InfoItem[] iItem){
		SQLiteDatabase db = helper.getWritableDatabase();
		long result = -1;
		for(int i = 0; i < iItem.length; i++){
			result = addInfoItem(iItem[i], db);
		}
		return result;
	}

	/**
	 * Gives an empty list when the cache has no rows; items are returned in query order.
	 */
	public List<Tools.InfoItem> getCachedInfoItems(){
		SQLiteDatabase db = helper.getReadableDatabase();
		List<Tools.InfoItem> result = new ArrayList<>();
		Cursor crs = db.query(DbHelper.TABLE_INFOCACHE, null, null, null, null, null, null);
		crs.moveToFirst();
		if(crs.getCount() > 0){
			do{
				Tools.InfoItem ii = new Tools.InfoItem(crs.getString(crs.getColumnIndex(IC_TAG)),
						crs.getString(crs.getColumnIndex(IC_TEXT)));
				result.add(ii);
			}while(crs.moveToNext());
		}
		crs.close();
		return result;
	}

	/**
	 * The where clause "1" matches every row, and delete then reports how many rows it removed;
	 * the result is false for an already empty cache.
	 */
	public boolean deleteInfoCache(){
		SQLiteDatabase db = helper.getWritableDatabase();
		return (db != null && db.delete(DbHelper.TABLE_INFOCACHE, "1", null) > 0);
	}

	/**
	 * Only getNewRoom is saved to raum, and getDay fills both tag and datum, so an item read back
	 * cannot differ in those pairs.
	 */
	private long addVertretungsplanItem(VertretungsplanItem vItem, SQLiteDatabase db){
		if(db == null)
			db = helper.getWritableDatabase();
		if(db == null)
			return -1;
		ContentValues cv = new ContentValues();
		cv.put(VC_ART, vItem.getKindOf());
		cv.put(VC_BEMERKUNGEN, vItem.getInfo());
		cv.put(VC_DATUM, vItem.getDay());
		cv.put(VC_FACHALT, vItem.getSubject());
		cv.put(VC_FACHNEU, vItem.getNewSubject());
		cv.put(VC_KLASSE, vItem.getSchoolClasses());
		cv.put(VC_LEHRERALT, vItem.getTeacher());
		cv.put(VC_LEHRERNEU, vItem.getNewTeacher());
		cv.put(VC_RAUM, vItem.getNewRoom());
		cv.put(VC_STUNDE, vItem.getHour());
		cv.put(VC_TAG, vItem.getDay());
		cv.put(VC_VERLEGTVON, vItem.getFrom());
		cv.put(VC_VERLEGTNACH, vItem.getTo());
		return db.insert(DbHelper.TABLE_VERTRETUNGSPLANCACHE, null, cv);
	}

	/**
	 * Handles one item by passing a fresh writable handle to the private overload.
	 */
	public long addVertretungsplanItem(VertretungsplanItem vItem){
		return addVertretungsplanItem(vItem, helper.getWritableDatabase());
	}

	/**
	 * Shares one writable handle across the loop and returns the id from the last insert only, or
	 * -1 when the array is empty.
	 */
	public long addVertretungsplanItem(VertretungsplanItem[] vItem){
		SQLiteDatabase db = helper.getWritableDatabase();
		long result = -1;
		for(int i = 0; i < vItem.length; i++){
			result = addVertretungsplanItem(vItem[i], db);
		}
		return result;
	}

	/**
	 * Fills both room arguments of the constructor from the single raum column, and passes "" and
	 * true as fixed values for data the table does not hold.
	 */
	public List<VertretungsplanItem> getCachedVertretungsplanItems(){
		SQLiteDatabase db = helper.getReadableDatabase();
		List<VertretungsplanItem> result = new ArrayList<>();
		Cursor crs = db.query(DbHelper.TABLE_VERTRETUNGSPLANCACHE, null, null, null, null, null, null);
		crs.moveToFirst();
		if(crs.getCount() > 0){
			do{
				VertretungsplanItem vi = new VertretungsplanItem(crs.getString(crs.getColumnIndex(VC_KLASSE)),
						crs.getString(crs.getColumnIndex(VC_STUNDE)),
						crs.getString(crs.getColumnIndex(VC_FACHALT)),
						crs.getString(crs.getColumnIndex(VC_RAUM)),
						crs.getString(crs.getColumnIndex(VC_ART)),
						crs.getString(crs.getColumnIndex(VC_FACHNEU)),
						crs.getString(crs.getColumnIndex(VC_RAUM)),
						crs.getString(crs.getColumnIndex(VC_VERLEGTVON)),
						crs.getString(crs.getColumnIndex(VC_VERLEGTNACH)),
						crs.getString(crs.getColumnIndex(VC_BEMERKUNGEN)),
						crs.getString(crs.getColumnIndex(VC_LEHRERALT)),
						crs.getString(crs.getColumnIndex(VC_LEHRERNEU)),
						crs.getString(crs.getColumnIndex(VC_TAG)),
						"",
						crs.getString(crs.getColumnIndex(VC_DATUM)),
						true);
				result.add(vi);
			}while(crs.moveToNext());
		}
		crs.close();
		return result;
	}

	/**
	 * Clears every cached plan row the same way deleteInfoCache does, returning true only if at
	 * least one row was removed.
	 */
	public boolean deleteVertretungsplanCache(){
		SQLiteDatabase db = helper.getWritableDatabase();
		return (db != null && db.delete(DbHelper.TABLE_VERTRETUNGSPLANCACHE, "1", null) > 0);
	}
}
