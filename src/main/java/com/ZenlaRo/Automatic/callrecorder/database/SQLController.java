/*
 * Stores recorded calls and a list of excluded phone numbers in a local SQLite database, and reads
 * them back as ContactInfo objects or date strings. Call rows are added whole or in part, updated
 * or deleted by id, and queried by the importent flag, the call type, the date or a name and phone
 * substring. Most methods open the database for one call and close it before returning, so no
 * connection is held between them. Readers that use SELECT * map columns by position, so they
 * depend on the column order in the create statement. getContactInfoByDate also writes: it deletes
 * any row whose recording file is missing.
 */
package com.ZenlaRo.Automatic.callrecorder.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ZenlaRo.Automatic.callrecorder.model.ContactInfo;
import com.ZenlaRo.Automatic.callrecorder.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * The framework calls onCreate the first time the database file is opened, and calls onUpgrade
 * when DATABASE_VERSION is higher than the version stored in the file.
 */
public class SQLController extends SQLiteOpenHelper {
	/**
	 * Raising this value makes onUpgrade run on the next open. That drops both tables and every
	 * stored row.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "call_recorder";

	private static final String TABLE_CALL = "call_table";
	private static final String TABLE_EXLCUDE_PHONE = "table_exclude";

	// Key table call
	private static final String KEY_ID = "id";
	/**
	 * Readers match this column against 1 for flagged rows (getArrContactImporttent, tab 3) and
	 * against 0 for getAllContact.
	 */
	private static final String KEY_NAME = "name";
	private static final String KEY_PHONE = "phone";
	private static final String KEY_IMPORTENT = "importent";
	private static final String KEY_DATE = "created_at";
	private static final String KEY_LINK = "link";
	private static final String KEY_PHONE_STATE = "phonestate";
	private static final String KEY_EXCLUDE = "exclude";
	private static final String KEY_FILE_NAME = "file_name";
	private static final String KEY_FILE_ZISE = "file_size";
	/**
	 * Queries split rows on this column, with 1 for one tab and 0 for another. A row holding null
	 * matches neither value.
	 */
	private static final String KEY_CALL_TYPE = "call_type";
	private static final String KEY_TIME = "create_time";
	/**
	 * The tab queries sort on this value in descending order before anything else.
	 */
	private static final String KEY_TIME_IN_MILIS = "time_in_milis";

	// Exclude phone table
	private static final String KEY_EXCLUDE_PHONE_NUMBER = "exclude_phone_number";
	private static final String EXCLUDE_PHONE_ID = "exclude_phone_id";

	/**
	 * The column order sets the indexes the SELECT * readers use: id 0, name 1, phone 2, importent
	 * 3, created_at 4, link 5, phonestate 6, exclude 7, file_name 8, file_size 9, call_type 10,
	 * create_time 11, time_in_milis 12. Inserting a column in the middle shifts every later index.
	 */
	String CREATE_CALL_TABLE = "CREATE TABLE " + TABLE_CALL + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL,"
			+ KEY_NAME + " TEXT," + KEY_PHONE + " TEXT," + KEY_IMPORTENT + " INTEGER ," + KEY_DATE + " TEXT," + KEY_LINK + " TEXT," + KEY_PHONE_STATE + " INTEGER ,"
			+ KEY_EXCLUDE + " INTEGER ," + KEY_FILE_NAME + " TEXT ," + KEY_FILE_ZISE + " INTEGER ," + KEY_CALL_TYPE + " INTERGER ," + KEY_TIME + " TEXT ,"
			+ KEY_TIME_IN_MILIS + " INTERGER )";

	/**
	 * The id is index 0 and the number is index 1, which getExcludeNumberArr reads.
	 */
	private static final String CREATE_TABLE_EXCLUDE_PHONE = "CREATE TABLE " + TABLE_EXLCUDE_PHONE + "(" + EXCLUDE_PHONE_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL," + KEY_EXCLUDE_PHONE_NUMBER + " TEXT)";

	/**
	 * Set only by searchByInputText. It keeps that method's database reachable while the caller
	 * still holds the returned cursor.
	 */
	private SQLiteDatabase mDb;

	public SQLController(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Creating Tables
		db.execSQL(CREATE_CALL_TABLE);
		db.execSQL(CREATE_TABLE_EXCLUDE_PHONE);
	}

	/**
	 * Drops both tables without looking at oldVersion or newVersion, so an upgrade loses all
	 * recorded calls and exclusions.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALL);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXLCUDE_PHONE);

		// Create tables again
		onCreate(db);
	}

	/**
	 * Inserts one row from every field of contact. SQLite assigns the id through AUTOINCREMENT.
	 * insert reports failure by returning -1, and that value is dropped here, so a failed insert
	 * is not seen by the caller.
	 */
	public void addCall(ContactInfo contact) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, contact.getName());
		values.put(KEY_PHONE, contact.getPhone_number());
		values.put(KEY_IMPORTENT, contact.getImporttent());
		values.put(KEY_DATE, contact.getDate());
		values.put(KEY_LINK, contact.getRecordPath());
		values.put(KEY_PHONE_STATE, contact.getPhoneState());
		values.put(KEY_EXCLUDE, contact.getExclude());
		values.put(KEY_FILE_NAME, contact.getFileName());
		values.put(KEY_FILE_ZISE, contact.getFileSize());
		values.put(KEY_CALL_TYPE, contact.getCallType());
		values.put(KEY_TIME, contact.getTime());
		values.put(KEY_TIME_IN_MILIS, contact.getTimeInMilis());
		db.insert(TABLE_CALL, null, values);
		db.close(); // Closing database connection
	}

	/**
	 * Writes only name, phone and exclude, leaving every other column null. With a null created_at
	 * the row is skipped by getDistinctDate, and with a null importent it matches neither the 0
	 * nor the 1 filter.
	 */
	public void addCallExclude(ContactInfo contact) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, contact.getName());
		values.put(KEY_PHONE, contact.getPhone_number());
		values.put(KEY_EXCLUDE, contact.getExclude());
		db.insert(TABLE_CALL, null, values);
		db.close(); // Closing database connection
	}

	/**
	 * Writes only phone and phonestate. getArrContactPhone finds such a row when phonestate is 1.
	 */
	public void addCallPhone(ContactInfo contact) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_PHONE, contact.getPhone_number());
		values.put(KEY_PHONE_STATE, contact.getPhoneState());
		db.insert(TABLE_CALL, null, values);
		db.close(); // Closing database connection
	}

	/**
	 * Overwrites every column except id, phone and exclude in the row whose id matches
	 * contact.getId(). It returns true when at least one row changed.
	 */
	public boolean updateContact(ContactInfo contact) {
		SQLiteDatabase database = this.getWritableDatabase();
		// contact.getDate() must not be null, because equals runs before the try. An empty date is
		// replaced with today's date as two-digit day, two-digit month and four-digit year,
		// separated by spaces, and the contact object itself is changed.
		if (contact.getDate().equals(""))
		{
			String tmpDate = new SimpleDateFormat("dd MM yyyy").format(new Date());
			contact.setDate(tmpDate);
		}
		
		try {
			ContentValues content = new ContentValues();
			content.put(KEY_NAME, contact.getName());
			content.put(KEY_DATE, contact.getDate());
			content.put(KEY_LINK, contact.getRecordPath());
			content.put(KEY_IMPORTENT, contact.getImporttent());
			content.put(KEY_PHONE_STATE, contact.getPhoneState());
			content.put(KEY_FILE_NAME, contact.getFileName());
			content.put(KEY_FILE_ZISE, contact.getFileSize());
			content.put(KEY_CALL_TYPE, contact.getCallType());
			content.put(KEY_TIME, contact.getTime());
			content.put(KEY_TIME_IN_MILIS, contact.getTimeInMilis());
		
			// The id is passed as a bound string argument. An id that matches no row gives 0
			// updated rows and a return of false.
			int updatedRows = database.update(TABLE_CALL, content, KEY_ID + " = ?", new String[] { Integer.toString(contact.getId()) });
			if (updatedRows == 0)
				return false;
			else
				return true;
		} catch (Exception e) {
			// An exception is reported as false, the same as zero matched rows.
			return false;
		} finally {
			// this.close() closes the helper's cached database. The guarded close then covers a
			// handle that is still open, and any error from it is swallowed.
			this.close();
			try {
				if (database.isOpen())
					database.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Changes only the importent column of the row with contact's id. It returns false when no row
	 * matches or the update throws.
	 */
	public boolean updateImprotent(ContactInfo contact) {
		SQLiteDatabase database = this.getWritableDatabase();

		try {
			ContentValues content = new ContentValues();
			content.put(KEY_IMPORTENT, contact.getImporttent());
			int updatedRows = database.update(TABLE_CALL, content, KEY_ID + " = ?", new String[] { Integer.toString(contact.getId()) });
			if (updatedRows == 0)
				return false;
			else
				return true;
		} catch (Exception e) {
			return false;
		} finally {
			this.close();
			try {
				if (database.isOpen())
					database.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns rows whose importent is 1. Only the nine selected columns are copied, so exclude,
	 * call type and time keep their ContactInfo defaults. If reading throws, the rows gathered so
	 * far are returned.
	 */
	public ArrayList<ContactInfo> getArrContactImporttent() {
		ArrayList<ContactInfo> rs = new ArrayList<ContactInfo>();
		SQLiteDatabase database = this.getReadableDatabase();
		String[] columns = new String[] { KEY_ID, KEY_NAME, KEY_PHONE, KEY_IMPORTENT, KEY_DATE, KEY_LINK, KEY_PHONE_STATE, KEY_FILE_NAME, KEY_FILE_ZISE };
		// The indexes read below (0 to 8) follow this columns array, not the table layout.
		Cursor cursor = database.query(TABLE_CALL, columns, KEY_IMPORTENT + " =?", new String[] { Integer.toString(1) }, null, null, null);
		try {
			while (cursor.moveToNext()) {
				ContactInfo contact = new ContactInfo();
				contact.setId(cursor.getInt(0));
				contact.setName(cursor.getString(1));
				contact.setPhoneNumber(cursor.getString(2));
				contact.setImporttent(cursor.getInt(3));
				contact.setDate(cursor.getString(4));
				contact.setRecordPath(cursor.getString(5));
				contact.setPhoneState(cursor.getInt(6));
				contact.setFileName(cursor.getString(7));
				contact.setFileSize(cursor.getInt(8));
				rs.add(contact);
			}
			// The cursor is closed here on success. The finally block closes it only if an
			// exception skipped this line.
			cursor.close();
			return rs;
		} catch (Exception e) {
			e.printStackTrace();
			return rs;
		} finally {
			this.close();
			try {
				if (cursor != null && !cursor.isClosed())
					cursor.close();
				if (database.isOpen())
					database.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns one ContactInfo. Each matching row overwrites the same object, so the last row the
	 * cursor yields wins. With no row whose phonestate is 1, the caller gets a ContactInfo from
	 * the no-argument constructor with nothing set.
	 */
	public ContactInfo getArrContactPhone() {
		ContactInfo contact = new ContactInfo();
		SQLiteDatabase database = this.getReadableDatabase();
		String[] columns = new String[] { KEY_ID, KEY_PHONE, KEY_PHONE_STATE };
		Cursor cursor = database.query(TABLE_CALL, columns, KEY_PHONE_STATE + " =?", new String[] { Integer.toString(1) }, null, null, null);
		try {
			while (cursor.moveToNext()) {
				contact.setId(cursor.getInt(0));
				contact.setPhoneNumber(cursor.getString(1));
				contact.setPhoneState(cursor.getInt(2));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.close();
			try {
				if (cursor != null && !cursor.isClosed())
					cursor.close();
				if (database.isOpen())
					database.close();
			} catch (Exception e) {
			}
		}
		return contact;
	}

	/**
	 * Despite the name, only rows with importent equal to 0 are returned. Rows with importent 1 or
	 * null are left out.
	 */
	public ArrayList<ContactInfo> getAllContact() {
		ArrayList<ContactInfo> rs = new ArrayList<ContactInfo>();
		SQLiteDatabase database = this.getReadableDatabase();
		String[] columns = new String[] { KEY_ID, KEY_NAME, KEY_PHONE, KEY_IMPORTENT, KEY_DATE, KEY_LINK, KEY_PHONE_STATE, KEY_FILE_NAME, KEY_FILE_ZISE, KEY_CALL_TYPE, KEY_TIME };
		Cursor cursor = database.query(TABLE_CALL, columns, KEY_IMPORTENT + " =?", new String[] { Integer.toString(0) }, null, null, null);
		try {
			while (cursor.moveToNext()) {
				ContactInfo contact = new ContactInfo();
				contact.setId(cursor.getInt(0));
				contact.setName(cursor.getString(1));
				contact.setPhoneNumber(cursor.getString(2));
				contact.setImporttent(cursor.getInt(3));
				contact.setDate(cursor.getString(4));
				contact.setRecordPath(cursor.getString(5));
				contact.setPhoneState(cursor.getInt(6));
				contact.setFileName(cursor.getString(7));
				contact.setFileSize(cursor.getInt(8));
				contact.setCallType(cursor.getInt(9));
				contact.setTime(cursor.getString(10));
				rs.add(contact);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.close();
			try {
				if (cursor != null && !cursor.isClosed())
					cursor.close();
				if (database.isOpen())
					database.close();
			} catch (Exception e) {
			}
		}
		return rs;
	}

	/**
	 * Returns the number of rows deleted for contact's id. That is 0 when nothing matches or the
	 * delete throws.
	 */
	public int deleteDataContact(ContactInfo contact) {
		int rsDelete = 0;
		SQLiteDatabase database = this.getWritableDatabase();
		try {
			rsDelete = database.delete(TABLE_CALL, KEY_ID + " = ?", new String[] { Integer.toString(contact.getId()) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.close();
			try {
				if (database.isOpen())
					database.close();
			} catch (Exception e) {
			}
		}
		return rsDelete;
	}

	/**
	 * Matches name exactly, not as a substring. The cursor comes back moved to its first row and
	 * still open, with its database kept in mDb, so the caller must close it. With no match,
	 * getCount() is 0 and the cursor is still returned.
	 */
	public Cursor searchByInputText(String inputText) throws SQLException {
		String query = "SELECT name from call_table where name = ?;";
		mDb = this.getReadableDatabase();
		Cursor mCursor = mDb.rawQuery(query, new String[] { String.valueOf(inputText) });

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Loads every call row only to read getCount(). The count is taken before either close, so the
	 * order of the closes does not change the result.
	 */
	public int getRowCount() {
		String countQuery = "SELECT  * FROM " + "call_table";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int rowCount = cursor.getCount();
		db.close();
		cursor.close();
		return rowCount;
	}

	/**
	 * Empties the call table but leaves the exclude table untouched. With AUTOINCREMENT, new ids
	 * continue after the largest id ever used instead of starting again at 1.
	 */
	public void resetTables() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("call_table", null, null);
		db.close();
	}

	/**
	 * Returns rows whose call_type is 0, the same set that tab type 2 selects below.
	 */
	public ArrayList<ContactInfo> getOutgoingContact() {
		ArrayList<ContactInfo> rs = new ArrayList<ContactInfo>();
		SQLiteDatabase database = this.getReadableDatabase();
		String[] columns = new String[] { KEY_ID, KEY_NAME, KEY_PHONE, KEY_IMPORTENT, KEY_DATE, KEY_LINK, KEY_PHONE_STATE, KEY_FILE_NAME, KEY_FILE_ZISE, KEY_CALL_TYPE, KEY_TIME };
		Cursor cursor = database.query(TABLE_CALL, columns, KEY_CALL_TYPE + " =?", new String[] { Integer.toString(0) }, null, null, null);
		try {
			while (cursor.moveToNext()) {
				ContactInfo contact = new ContactInfo();
				contact.setId(cursor.getInt(0));
				contact.setName(cursor.getString(1));
				contact.setPhoneNumber(cursor.getString(2));
				contact.setImporttent(cursor.getInt(3));
				contact.setDate(cursor.getString(4));
				contact.setRecordPath(cursor.getString(5));
				contact.setPhoneState(cursor.getInt(6));
				contact.setFileName(cursor.getString(7));
				contact.setFileSize(cursor.getInt(8));
				contact.setCallType(cursor.getInt(9));
				contact.setTime(cursor.getString(10));
				rs.add(contact);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.close();
			try {
				if (cursor != null && !cursor.isClosed())
					cursor.close();
				if (database.isOpen())
					database.close();
			} catch (Exception e) {
			}
		}
		return rs;
	}

	/**
	 * Returns rows whose call_type is 1, the same set that tab type 1 selects below.
	 */
	public ArrayList<ContactInfo> getIncomingContact() {
		ArrayList<ContactInfo> rs = new ArrayList<ContactInfo>();
		SQLiteDatabase database = this.getReadableDatabase();
		String[] columns = new String[] { KEY_ID, KEY_NAME, KEY_PHONE, KEY_IMPORTENT, KEY_DATE, KEY_LINK, KEY_PHONE_STATE, KEY_FILE_NAME, KEY_FILE_ZISE, KEY_CALL_TYPE, KEY_TIME };
		Cursor cursor = database.query(TABLE_CALL, columns, KEY_CALL_TYPE + " =?", new String[] { Integer.toString(1) }, null, null, null);
		try {
			while (cursor.moveToNext()) {
				ContactInfo contact = new ContactInfo();
				contact.setId(cursor.getInt(0));
				contact.setName(cursor.getString(1));
				contact.setPhoneNumber(cursor.getString(2));
				contact.setImporttent(cursor.getInt(3));
				contact.setDate(cursor.getString(4));
				contact.setRecordPath(cursor.getString(5));
				contact.setPhoneState(cursor.getInt(6));
				contact.setFileName(cursor.getString(7));
				contact.setFileSize(cursor.getInt(8));
				contact.setCallType(cursor.getInt(9));
				contact.setTime(cursor.getString(10));
				rs.add(contact);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.close();
			try {
				if (cursor != null && !cursor.isClosed())
					cursor.close();
				if (database.isOpen())
					database.close();
			} catch (Exception e) {
			}
		}
		return rs;
	}

	/**
	 * Tab types are 0 for all rows, 1 for call_type 1, 2 for call_type 0 and 3 for importent 1;
	 * any other value acts like 0. call_type's declared type contains INT, so SQLite gives it
	 * integer affinity and the text '1' compares equal to a stored 1. Rows with a null created_at
	 * are never listed.
	 */
	public ArrayList<String> getDistinctDate(int tabType) {
		ArrayList<String> rs = new ArrayList<String>();
		String query = "";
		if (tabType == 0)
			query = "SELECT DISTINCT " + KEY_DATE + " FROM " + TABLE_CALL + " WHERE " + KEY_DATE + " IS NOT NULL" + " ORDER BY " + KEY_TIME_IN_MILIS + " DESC";
		else if (tabType == 1)
			query = "SELECT DISTINCT " + KEY_DATE + " FROM " + TABLE_CALL + " WHERE " + KEY_CALL_TYPE + "='1'  AND " + KEY_DATE + " IS NOT NULL" + " ORDER BY "
					+ KEY_TIME_IN_MILIS + " DESC";
		else if (tabType == 2)
			query = "SELECT DISTINCT " + KEY_DATE + " FROM " + TABLE_CALL + " WHERE " + KEY_CALL_TYPE + "='0'  AND " + KEY_DATE + " IS NOT NULL" + " ORDER BY "
					+ KEY_TIME_IN_MILIS + " DESC";
		else if (tabType == 3)
			query = "SELECT DISTINCT " + KEY_DATE + " FROM " + TABLE_CALL + " WHERE " + KEY_IMPORTENT + "='1'  AND " + KEY_DATE + " IS NOT NULL" + " ORDER BY " + KEY_TIME_IN_MILIS
					+ " DESC";
		else
			query = "SELECT DISTINCT " + KEY_DATE + " FROM " + TABLE_CALL + " WHERE " + KEY_DATE + " IS NOT NULL" + " ORDER BY " + KEY_TIME_IN_MILIS + " DESC";
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = database.rawQuery(query, null);
		try {
			while (cursor.moveToNext()) {
				// Each stored date goes through Utils.convertDate before it is added, so the
				// returned strings may not equal the created_at values themselves.
				rs.add(Utils.convertDate(cursor.getString(0)));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.close();
			try {
				if (cursor != null && !cursor.isClosed())
					cursor.close();
				if (database.isOpen())
					database.close();
			} catch (Exception e) {
			}
		}
		return rs;
	}

	/**
	 * Uses the same tab filters as getDistinctDate, sorted by the create_time text in descending
	 * order. Reading has a side effect: rows whose recording file no longer exists are deleted
	 * from call_table and left out of the result.
	 */
	public ArrayList<ContactInfo> getContactInfoByDate(String date, int tabType) {
		ArrayList<ContactInfo> rs = new ArrayList<ContactInfo>();
		String query = "";
		if (tabType == 0)
			query = "SELECT * " + " FROM " + TABLE_CALL + " WHERE " + KEY_DATE + "=?" + " ORDER BY " + KEY_TIME + " DESC";
		else if (tabType == 1)
			query = "SELECT * " + " FROM " + TABLE_CALL + " WHERE " + KEY_DATE + "=?" + " AND " + KEY_CALL_TYPE + "='1'" + " ORDER BY " + KEY_TIME + " DESC";
		else if (tabType == 2)
			query = "SELECT * " + " FROM " + TABLE_CALL + " WHERE " + KEY_DATE + "=?" + " AND " + KEY_CALL_TYPE + "='0'" + " ORDER BY " + KEY_TIME + " DESC";
		else if (tabType == 3)
			query = "SELECT * " + " FROM " + TABLE_CALL + " WHERE " + KEY_DATE + "=?" + " AND " + KEY_IMPORTENT + "='1'" + " ORDER BY " + KEY_TIME + " DESC";
		else
			query = "SELECT * " + " FROM " + TABLE_CALL + " WHERE " + KEY_DATE + "=?" + " ORDER BY " + KEY_TIME + " DESC";

		SQLiteDatabase database = this.getReadableDatabase();
		// The date is matched exactly against the stored created_at text.
		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(date) });
		try {
			while (cursor.moveToNext()) {
				// Index 5 is the link column. A null link makes new File throw
				// NullPointerException, which is caught by the outer catch and ends the loop with
				// a partial list.
				boolean isExistFile = checkFileExist(cursor.getString(5));
				if (isExistFile) {
					ContactInfo contact = new ContactInfo();
					contact.setId(cursor.getInt(0));
					contact.setName(cursor.getString(1));
					contact.setPhoneNumber(cursor.getString(2));
					contact.setImporttent(cursor.getInt(3));
					contact.setDate(cursor.getString(4));
					contact.setRecordPath(cursor.getString(5));
					contact.setPhoneState(cursor.getInt(6));
					contact.setExclude(cursor.getInt(7));
					contact.setFileName(cursor.getString(8));
					contact.setFileSize(cursor.getInt(9));
					contact.setCallType(cursor.getInt(10));
					contact.setTime(cursor.getString(11));
					rs.add(contact);
				} else
					removeContactInfoByFilePath(database, cursor.getString(5));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.close();
			try {
				if (cursor != null && !cursor.isClosed())
					cursor.close();
				if (database.isOpen())
					database.close();
			} catch (Exception e) {
			}
		}
		return rs;
	}

	/**
	 * Returns the excluded numbers in cursor order, read from index 1 of the exclude table. Only
	 * the helper's close is called, since no local database reference is kept.
	 */
	public ArrayList<String> getExcludeNumberArr() {
		ArrayList<String> rs = new ArrayList<String>();
		String query = "SELECT * FROM " + TABLE_EXLCUDE_PHONE;
		try {
			Cursor cursor = this.getReadableDatabase().rawQuery(query, null);
			while (cursor.moveToNext()) {
				rs.add(cursor.getString(1));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.close();
		}
		return rs;
	}

	/**
	 * The count check runs on the same handle before the insert, so adding a number that is
	 * already stored does nothing. The same number added twice is stored once.
	 */
	public void addExcludeNumber(String excludeNumber) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		int exist = checkExcludeNumberExist(db, excludeNumber);
		if (exist == 0) {
			values.put(KEY_EXCLUDE_PHONE_NUMBER, excludeNumber);
			db.insert(TABLE_EXLCUDE_PHONE, null, values);
		}
		db.close(); // Closing database connection
	}

	/**
	 * Deletes every exclude row whose number equals the argument exactly.
	 */
	public void removeExcludeNumber(String number) {
		String deleteExcludeNumberQuery = "DELETE FROM " + TABLE_EXLCUDE_PHONE + " WHERE " + KEY_EXCLUDE_PHONE_NUMBER + "=?";
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(deleteExcludeNumberQuery, new Object[] { number });
	}

	/**
	 * Tab 0 includes only rows with call_type 1 or 0. Tab types 1 to 3 filter as in
	 * getDistinctDate, and any other value returns every row. Rows are sorted by time_in_milis,
	 * then by create_time as a tie-break, both descending.
	 */
	public ArrayList<ContactInfo> kGetAllContact(int tabType) {
		ArrayList<ContactInfo> rs = new ArrayList<ContactInfo>();
		String query = "";
		if (tabType == 0)
			query = "SELECT * " + " FROM " + TABLE_CALL + " WHERE " + KEY_CALL_TYPE + "='1' " + " OR " + KEY_CALL_TYPE + "='0' " + " ORDER BY " + KEY_TIME_IN_MILIS + " DESC"
					+ ", " + KEY_TIME + " DESC";
		else if (tabType == 1)
			query = "SELECT * " + " FROM " + TABLE_CALL + " WHERE " + KEY_CALL_TYPE + "='1' " + " ORDER BY " + KEY_TIME_IN_MILIS + " DESC" + ", " + KEY_TIME + " DESC";
		else if (tabType == 2)
			query = "SELECT * " + " FROM " + TABLE_CALL + " WHERE " + KEY_CALL_TYPE + "='0' " + " ORDER BY " + KEY_TIME_IN_MILIS + " DESC" + ", " + KEY_TIME + " DESC";
		else if (tabType == 3)
			query = "SELECT * " + " FROM " + TABLE_CALL + " WHERE " + KEY_IMPORTENT + "='1' " + " ORDER BY " + KEY_TIME_IN_MILIS + " DESC" + ", " + KEY_TIME + " DESC";
		else
			query = "SELECT * " + " FROM " + TABLE_CALL + " ORDER BY " + KEY_TIME_IN_MILIS + " DESC" + ", " + KEY_TIME + " DESC";

		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = database.rawQuery(query, null);
		try {
			while (cursor.moveToNext()) {
				ContactInfo contact = new ContactInfo();
				contact.setId(cursor.getInt(0));
				contact.setName(cursor.getString(1));
				contact.setPhoneNumber(cursor.getString(2));
				contact.setImporttent(cursor.getInt(3));
				contact.setDate(cursor.getString(4));
				contact.setRecordPath(cursor.getString(5));
				contact.setPhoneState(cursor.getInt(6));
				contact.setExclude(cursor.getInt(7));
				contact.setFileName(cursor.getString(8));
				contact.setFileSize(cursor.getInt(9));
				contact.setCallType(cursor.getInt(10));
				contact.setTime(cursor.getString(11));
				rs.add(contact);

			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.close();
			try {
				if (cursor != null && !cursor.isClosed())
					cursor.close();
				if (database.isOpen())
					database.close();
			} catch (Exception e) {
			}
		}
		return rs;
	}

	public ArrayList<ContactInfo> getSearchContactInfoByDate(String date, String input) {
		ArrayList<ContactInfo> rs = new ArrayList<ContactInfo>();
		String query = "";
		// input is bound as a parameter and wrapped in % on the SQL side, giving a substring match
		// on name or phone. A % or _ inside input still acts as a wildcard. SQLite's LIKE ignores
		// case only for ASCII letters.
		query = "SELECT * " + " FROM " + TABLE_CALL + " WHERE " + KEY_DATE + "=? AND (" + KEY_NAME + " LIKE '%' || ? || '%' OR " + KEY_PHONE + " LIKE '%' || ? || '%'"
				+ ") ORDER BY " + KEY_TIME + " DESC";
		SQLiteDatabase database = this.getReadableDatabase();
		// String.valueOf on a null String reference returns the text "null", so a null date or
		// input is searched as that literal word.
		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(date), String.valueOf(input), String.valueOf(input) });
		try {
			while (cursor.moveToNext()) {
				ContactInfo contact = new ContactInfo();
				contact.setId(cursor.getInt(0));
				contact.setName(cursor.getString(1));
				contact.setPhoneNumber(cursor.getString(2));
				contact.setImporttent(cursor.getInt(3));
				contact.setDate(cursor.getString(4));
				contact.setRecordPath(cursor.getString(5));
				contact.setPhoneState(cursor.getInt(6));
				contact.setExclude(cursor.getInt(7));
				contact.setFileName(cursor.getString(8));
				contact.setFileSize(cursor.getInt(9));
				contact.setCallType(cursor.getInt(10));
				contact.setTime(cursor.getString(11));
				rs.add(contact);

			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.close();
			try {
				if (cursor != null && !cursor.isClosed())
					cursor.close();
				if (database.isOpen())
					database.close();
			} catch (Exception e) {
			}
		}
		return rs;
	}

	/**
	 * Returns how many stored entries equal input, or 0 when there are none. It runs on the
	 * caller's handle and closes only its own cursor, so the caller stays responsible for the
	 * database.
	 */
	public int checkExcludeNumberExist(SQLiteDatabase db, String input) {
		String query = "SELECT COUNT(*)" + " FROM " + TABLE_EXLCUDE_PHONE + " WHERE " + KEY_EXCLUDE_PHONE_NUMBER + "=?";
		Cursor c = db.rawQuery(query, new String[] { String.valueOf(input) });
		try {
			if (c.moveToFirst()) {
				return c.getInt(0);
			}
			return 0;
		} finally {
			c.close();
		}
	}

	/**
	 * Inserts 1000 rows through one ContentValues that is reused, so each put overwrites the value
	 * from the previous pass. Dates are "Date" followed by 1 to 11, from nextInt(11) + 1.
	 */
	private void addTestData(SQLiteDatabase db) {

		ContentValues values = new ContentValues();
		for (int i = 0; i < 1000; i++) {
			values.put(KEY_NAME, "Name " + i);
			values.put(KEY_PHONE, "0123456" + i);
			values.put(KEY_IMPORTENT, new Random().nextInt(1));
			values.put(KEY_DATE, "Date" + (new Random().nextInt(11) + 1));
			values.put(KEY_LINK, "Link " + i);
			values.put(KEY_PHONE_STATE, 0);
			values.put(KEY_EXCLUDE, "0");
			values.put(KEY_CALL_TYPE, (int) Math.random() * 0 + 1);
			values.put(KEY_TIME, "time" + i);
			db.insert(TABLE_CALL, null, values);
		}

	}

	/**
	 * Deletes every call row whose link equals filePath, on the caller's handle, without closing
	 * it.
	 */
	public void removeContactInfoByFilePath(SQLiteDatabase db, String filePath) {
		String query = "DELETE FROM " + TABLE_CALL + " WHERE " + KEY_LINK + "=?";
		db.execSQL(query, new Object[] { filePath });
	}

	/**
	 * True only when the path exists and is not a directory. A missing file or a directory both
	 * give false.
	 */
	private boolean checkFileExist(String filePath) {
		File f = new File(filePath);
		if (f.exists() && !f.isDirectory()) {
			return true;
		} else {
			return false;
		}
	}
}
