/*
 * Keeps the doors this user may open in one SQLite table, DoorInformation, with eight columns
 * keyed by the door address. The parallel arrays COLUMN_NAME_DOOR and COLUMN_TYPE_DOOR drive table
 * creation and inserts, and the select methods read columns back by position in that same order.
 * Most public methods open the database, run one statement and close it again before returning.
 * Each row is handed to callers as a DBItem, whose fields follow the column order.
 */
package kr.co.draviria.iotpass.lte.user.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import kr.co.draviria.iotpass.lte.user.utils.Logger;

/**
 * Class Information
 * 
 * @brief database helper class
 * */
public class DoorDBHelper extends SQLiteOpenHelper{
	
	/** Context */
	private static Context mContext = null;
	/** database Name */
	public static final String DB_NAME = "iotpassuserlte6.db";
	/** db table's column name */
	private static String[] COLUMN_NAME_DOOR = {
		"PhoneNumber",
	    "DoorAddress",
	    "DoorGroupName",
	    "DoorName",
	    "DoorMode",
	    "DoorSensor",
		"DoorVer",
		"BleVer"
	};
	/** db table's column type */
	private static String[] COLUMN_TYPE_DOOR = {
		"TEXT",
		"TEXT PRIMARY KEY",
		"TEXT",
		"TEXT",
		"INTEGER",
		"INTEGER",
		"TEXT",
		"TEXT"
	};
	/** db table's name */
	private static String[] TABLE_NAME= {
		"DoorInformation"
	};
	
	/**
	 * Constructor
	 * init db info.
	 */
	public DoorDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) 
	{
		// The framework calls onCreate only when the database file named here does not yet exist,
		// so the table is built once per install.
		super(context, name, factory, version);

		// The field is static, so every instance shares it and the most recently built helper's
		// context wins.
		mContext = context;
	}

	/**
	 * function : onCreate(SQLiteDatabase db)\n
	 * @brief : call table create function.
	 * @param db : database
	 */
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		createTable(db);
	}

	/**
	 * function : createTable(SQLiteDatabase db)\n
	 * @brief : create table to database. 
	 * @param db : database 
	 * @return true : success <br> false : fail
	 */
	public boolean createTable(SQLiteDatabase db)
	{
		boolean result = false;
		String query = null;
		// Produces, for example, "create table DoorInformation(PhoneNumber TEXT,DoorAddress TEXT
		// PRIMARY KEY,...,BleVer TEXT)". Both arrays must have the same length, or the loop reads
		// past the end of the type array.
		query = "create table " + TABLE_NAME[0] + "(";
		for (int i = 0; i < COLUMN_NAME_DOOR.length; i++) {
			// A comma goes only before the second and later columns, so the list has no leading or
			// trailing comma.
			if (i > 0)
				query += ",";
			query += COLUMN_NAME_DOOR[i] + " " + COLUMN_TYPE_DOOR[i];
		}
		query += ")";
		Logger.d("DoorDBHelper# exec query = " + query);
		// An SQLException, for example because the table already exists, is swallowed, and the
		// method returns false.
		try {
			db.execSQL(query);
			result = true;
		} catch (SQLException e) {

		}
		return result;
	}

	/**
	 * Fills values only when the table name is "ZRELATION". The result is the row id from insert,
	 * -1 if insert reports a failure, or 0 if an exception is thrown before result is assigned.
	 */
	public long insertZRELATION(String TABLE_NAME,String ZID, String ZCOUPONID,
			String ZSHOPID) {

		ContentValues values = new ContentValues();
		long result = 0;
		SQLiteDatabase db = getWritableDatabase();

		
		db.beginTransaction();

		try {
			
			if (TABLE_NAME.equals("ZRELATION")) {
				values.put("ZID", ZID);
				values.put("ZCOUPONID", ZCOUPONID);
				values.put("ZSHOPID", ZSHOPID);
			} 
			

			result = db.insert(TABLE_NAME, null, values);

			db.setTransactionSuccessful();

		} catch (Exception e) {
			
		} finally {
			// endTransaction commits only if setTransactionSuccessful was reached; otherwise it
			// rolls back.
			db.endTransaction();
		}
		return result;
	}
	
	/**
	 * function : insertDoor2(ArrayList<Object> data2)\n
	 * @brief : input door data, 8 values per door. 
	 * @param data2 : door values in column order
	 * @return true : success <br> false : fail
	 */
	public boolean insertDoor2(ArrayList<Object> data2)
	{
		SQLiteDatabase db = getWritableDatabase();
		Logger.d("111");
		Logger.d("data2.size() = " + data2.size());

		// Start a transaction before we do any inserts
		db.beginTransaction();

		// data2 is flat, with eight entries per door in column order, so the loop steps by 8. For
		// example, 16 entries give i = 0 and i = 8, which is two rows. A size that is not a
		// multiple of 8 makes the logging get calls below throw before the try block.
		for(int i=0; i<data2.size(); i = i+8)
		{
			ContentValues values = new ContentValues();
			// Entries 4 and 5 of each group must be Integer and the rest String. A wrong type
			// throws ClassCastException here, outside the try.
			Logger.d("(String)data2.get(0) = " + (String) data2.get(i));
			Logger.d("(String)data2.get(1) = " + (String) data2.get(i+1));
			Logger.d("(String)data2.get(2) = " + (String) data2.get(i+2));
			Logger.d("(String)data2.get(3) = " + (String) data2.get(i+3));
			Logger.d("(String)data2.get(4) = " + (Integer) data2.get(i+4));
			Logger.d("(String)data2.get(5) = " + (Integer) data2.get(i+5));
			Logger.d("(String)data2.get(6) = " + (String) data2.get(i+6));
			Logger.d("(String)data2.get(7) = " + (String) data2.get(i+7));
			try {
				// TABLE_NAME[0] is "DoorInformation", so this branch is always taken.
				if ("DoorInformation".equals(TABLE_NAME[0])) {
					
					values.put(COLUMN_NAME_DOOR[0], (String) data2.get(i));
					values.put(COLUMN_NAME_DOOR[1], (String) data2.get(i+1));
					values.put(COLUMN_NAME_DOOR[2], (String) data2.get(i+2));
					values.put(COLUMN_NAME_DOOR[3], (String) data2.get(i+3));
					values.put(COLUMN_NAME_DOOR[4], (Integer) data2.get(i+4));
					values.put(COLUMN_NAME_DOOR[5], (Integer) data2.get(i+5));
					values.put(COLUMN_NAME_DOOR[6], (String) data2.get(i+6));
					values.put(COLUMN_NAME_DOOR[7], (String) data2.get(i+7));
					
					
				}
				// SQLiteDatabase.insert reports constraint failures, such as a duplicate
				// DoorAddress, by returning -1 rather than throwing. Such a row is skipped and the
				// loop goes on.
				db.insert(TABLE_NAME[0], null, values);
				
			} catch (Exception e) {
				Logger.d("## db eroor");
				Logger.d("e = " + e);
				// The transaction is marked successful before it ends, so rows inserted earlier in
				// this call stay stored even though false is returned.
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
				
				return false;
			}
			
		}
		// Every row in data2 is committed together in one transaction, and only then is the
		// database closed.
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		return true;
	}

	/**
	 * function : insertDoor(...)\n
	 * @brief : input door data ( phone number, bluetooth mac address, group name, door name, mode, sensor, versions ). 
	 * @return true : success <br> false : fail
	 */
	public boolean insertDoor(String offerNumber, String doorAddress, String groupName, String doorName, int doorModeOnOff, int doorSendsor, String doorVer, String BleVer)
	{
		String query = null;
		
		// The version strings are not checked and may be null.
		if (offerNumber == null || doorAddress == null || doorName == null || groupName == null)
			return false;

		Logger.d("DoorDBHelper#  doorModeOnOff = " + doorModeOnOff);
		
		SQLiteDatabase db = getWritableDatabase();
		
		query = "insert into " + TABLE_NAME[0]
				+ "(" + COLUMN_NAME_DOOR[0] + ", "
				+ COLUMN_NAME_DOOR[1] + ", "
				+ COLUMN_NAME_DOOR[2] + ", "
				+ COLUMN_NAME_DOOR[3] + ", "
				+ COLUMN_NAME_DOOR[4] + ", "
				+ COLUMN_NAME_DOOR[5] + ", "
				+ COLUMN_NAME_DOOR[6] + ", "
				+ COLUMN_NAME_DOOR[7] + ") values(?, ?, ?, ?, ?, ?, ?, ?);";

		Logger.d("DoorDBHelper# exec query = " + query);

		try {
			// String.valueOf on a null String returns the text "null", so a null version is stored
			// as "null". A second insert with the same DoorAddress breaks the primary key, throws
			// SQLException and returns false.
			db.execSQL(query, new Object[] {offerNumber, doorAddress, groupName, doorName, doorModeOnOff, doorSendsor,
					String.valueOf(doorVer), String.valueOf(BleVer)});
		} catch (SQLException e) {
			Logger.d("DoorDBHelper# exec error = " + e.toString());	
			return false;
		} finally {
			Logger.d("DoorDBHelper# insert door ok. db close. ");	
			// The finally block runs on both paths, so the database is closed even when false is
			// returned.
			db.close();
		}
		return true;
	}

	/**
	 * function : deleteDoor(String doorAddress)\n
	 * @brief : delete door data by bluetooth mac address. 
	 * @param doorAddress : String
	 * @return true : success <br> false : fail
	 */
	public boolean deleteDoor(String doorAddress)
	{
		boolean result = false;
		String query = null;
		if (doorAddress == null)
			return false;

		SQLiteDatabase db = getWritableDatabase();
		// Matches by DoorAddress, and true is returned even if no row matched.
		query = "delete from " + TABLE_NAME[0] + " where "
				+ COLUMN_NAME_DOOR[1] + "=?;";
		try {
			db.execSQL(query, new Object[] {doorAddress});
			result = true;
		} catch (SQLException e) {

		} finally {
			db.close();
		}

		return result;
	}  
	
/**
 * Returns the BleVer of the row whose DoorAddress matches, or null when none does. A null address
 * becomes the text "null" through String.valueOf.
 */
public String VerFindDoor(String doorAddress)
{
	String query = null;
		
	SQLiteDatabase db = getWritableDatabase();
	query = "select BleVer from DoorInformation where DoorAddress  =?;";
	Cursor result =  db.rawQuery(query, new String[] {String.valueOf(doorAddress)});
	String BleVer= null;
	Logger.d("DoorDBHelper# query = " + query);
	
	Logger.d("DoorDBHelper# result.getInt(0) = " + result.getColumnName(0));
	
        // DoorAddress is the primary key, so at most one row comes back. The loop keeps the value
        // of the last row read.
        while(result.moveToNext()){
                BleVer = result.getString(0);
                Logger.d("DoorDBHelper# result.getInt(0) = " + result.getInt(0));
        }
        result.close();
        db.close();
	return BleVer;
}
	
/**
 * function : DbCount()\n
 * @brief : count all rows of the door table.
 *
 * @return dbcount
 */
public int DbCount() {

	String query = null;
	SQLiteDatabase db = getReadableDatabase();
	query = "select * from " + TABLE_NAME[0] + ";";
	Cursor result =  db.rawQuery(query, null);
	
	// The count comes from the size of a cursor over every row, not from a count query.
	int dbcount = result.getCount();
	result.close();
	db.close();
	return dbcount;
}
	
	/**
	 * function : selectDoor()\n
	 * @brief : read all door data of db. 
	 *
	 * @return door data array list.
	 */
	public ArrayList<DBItem> selectDoor()
	{
		String query = null;
		ArrayList<DBItem> result = null;
		DBItem dbItem = null;
	
		SQLiteDatabase db = getReadableDatabase();
		
		query = "select * from " + TABLE_NAME[0] + ";";
		
		Cursor cursor = db.rawQuery(query, null);
		
		// When the cursor exists the caller gets a list, which is empty if there are no rows. The
		// caller gets null only when no cursor is returned.
		if (cursor != null) {
			result = new ArrayList<DBItem>();

			while (cursor.moveToNext()) {
				
				// Index positions 0 to 7 rely on "select *" returning the columns in the order
				// they were created, which is COLUMN_NAME_DOOR order.
				String PhoneNumber = cursor.getString(0);
				String Address = cursor.getString(1);
				String DoorGroupName = cursor.getString(2);
				String DoorName = cursor.getString(3);
				int DoorModeOnOff = cursor.getInt(4);
				int DoorSensor = cursor.getInt(5);
				String DoorVer = cursor.getString(6);
				String BleVer = cursor.getString(7);
				dbItem = new DBItem(PhoneNumber,Address,DoorGroupName,DoorName,DoorModeOnOff,DoorSensor,DoorVer,BleVer);
				result.add(dbItem);
			}
			cursor.close();
		}

		db.close();
		
		return result;
	}
	public boolean updateDoorMode(String doorAddress, int status)
	{
		boolean result = false;
		String query = null;
		if (doorAddress == null)
			return false;

		
		SQLiteDatabase db = getWritableDatabase();
		// The int status goes straight into the SQL as a literal; the address is bound. For
		// example, status 1 gives "update DoorInformation set DoorMode=1 where DoorAddress=?;".
		// True is returned even when no row matched.
		query = "update " + TABLE_NAME[0] + " set "
				+ "DoorMode=" + status + " where "
				+ COLUMN_NAME_DOOR[1] + "=?;";

		Logger.d("DoorDBHelper# exec query = " + query);
		
		try {
			db.execSQL(query, new Object[] {doorAddress});
			result = true;
		} catch (SQLException e) {
			Logger.d("DoorDBHelper# exec error = " + e.toString());
			
		} finally {
			Logger.d("DoorDBHelper# delete door ok. db close. ");
			
				db.close();
		}
		
		return result;
	}
	
	public boolean updateDoorSensor(String doorAddress, int status)
	{
		boolean result = false;
		String query = null;
		if (doorAddress == null)
			return false;

		
		SQLiteDatabase db = getWritableDatabase();
		// Works like updateDoorMode but writes the DoorSensor column.
		query = "update " + TABLE_NAME[0] + " set "
				+ "DoorSensor=" + status + " where "
				+ COLUMN_NAME_DOOR[1] + "=?;";

		Logger.d("DoorDBHelper# exec query = " + query);
		
		try {
			db.execSQL(query, new Object[] {doorAddress});
			result = true;
		} catch (SQLException e) {
			Logger.d("DoorDBHelper# exec error = " + e.toString());
			
		} finally {
			Logger.d("DoorDBHelper# delete door ok. db close. ");
			
				db.close();
		}
		
		return result;
	}
	
	/**
	 * function : removeAll()\n
	 * @brief : delete all db door data. 
	 */
	public void removeAll()
	{
		String query = null;
		Logger.d("DoorDBHelper# removeAll");
		
		SQLiteDatabase db = getWritableDatabase();
		query = "delete from " + TABLE_NAME[0] + ";";

		// There is no try block here, so an SQLException from the delete reaches the caller.
		db.execSQL(query);
		db.close();
	}

	/**
	 * @Class Name : DBItem
	 * @brief : door data of db.
	 * */
	public static class DBItem
	{
		/** The fields hold the columns in COLUMN_NAME_DOOR order. */
		String phoneNumber = null;
		String doorAddress = null;
		String doorGroupName = null;
		String doorName = null;
		int doorMode = 0;
		int doorSensor = 0;
		String doorVer = null;
		String bleVer = null;
		
		/** constructor */
		public DBItem() {}
		/**
		 * The argument order matches the column order that selectDoor reads, so that call passes
		 * cursor values straight through.
		 */
		public DBItem(String phoneNumber, String doorAddress, String doorGroupName, String doorName,int doorMode, int doorSensor,String doorVer, String bleVer) {
			this.phoneNumber = phoneNumber;
			this.doorAddress = doorAddress;
			this.doorGroupName = doorGroupName;
			this.doorName = doorName;
			this.doorMode = doorMode;
			this.doorSensor = doorSensor;
			this.doorVer = doorVer;
			this.bleVer = bleVer;
		}
		
		/** setter name : PhoneNumber**/
		public void setPhoneNumber(String phoneNumber) {
			this.phoneNumber = phoneNumber;
		}
		/** getter  : PhoneNumber**/
		public String getPhoneNumber() {
			return phoneNumber;
		}	
		
		/** setter name : DoorAddress**/
		public void setDoorAddress(String doorAddress) {
			this.doorAddress = doorAddress;
		}
		/** getter  : DoorAddress**/
		public String getDoorAddress() {
			return doorAddress;
		}
			
		/** setter name : GroupName**/
		public void setDoorGroupName(String doorGroupName) {
			this.doorGroupName = doorGroupName;
		}
		/** getter  : GroupName**/
		public String getDoorGroupName() {
			return doorGroupName;
		}	
		/** getter  : DoorName**/
		public String getDoorName() {
			return doorName;
		}
		/** getter  : DoorModeOnOff**/
		public int getDoorMode() {
			return doorMode;
		}
		/** getter  : DoorSensor**/
		public int getDoorSensor() {
			return doorSensor;
		}
		/** getter  : DoorVersion**/
		public String getDoorVer() {
			return doorVer;
		}
		/** getter  : BleVer**/
		public String getBleVer() {
			return bleVer;
		}
		
	}
	
	/**
	 * The upgrade step is empty, so raising the version passed to the constructor leaves the
	 * existing table and rows unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{

	}

}
