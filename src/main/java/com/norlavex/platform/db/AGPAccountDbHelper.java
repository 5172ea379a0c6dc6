package com.norlavex.platform.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norlavex.platform.model.AccountConfig;

import java.util.Arrays;

/**
 * The accounts that logged in on this device; one row is marked as the last login, the one
 * eglsLogin offers again. Columns hold AccountConfig's fields of the same names: the account type
 * is an AGPLoginType ordinal; the EGLS account, mobile and mail are encrypted.
 */
public class AGPAccountDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "egls_agp_account.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "account";
    private static final String IS_LAST = "is_last";
    private static final String[] COLUMNS = {"account_type", "login_type", "egls_account", "egls_uid",
            "egls_token", "third_token", "third_uid", "mobile", "mail"};

    public AGPAccountDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id grows with each insert, so the newest row has the highest _id.
        StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String column : COLUMNS) {
            sql.append(", ").append(column).append(" TEXT");
        }
        // Rows start unmarked.
        sql.append(", " + IS_LAST + " INTEGER NOT NULL DEFAULT 0)");
        db.execSQL(sql.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The last-login row, or an empty cursor; the caller closes it.
     */
    public Cursor queryAccount() {
        // Newest marked row first with a limit of one, so even two marked rows give the latest.
        return getReadableDatabase().query(TABLE, null, IS_LAST + " = ?", new String[]{"1"},
                null, null, "_id DESC", "1");
    }

    public boolean hasLoginAccount() {
        // True when any row is marked; clearLastLogin makes it false while keeping the rows.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, IS_LAST + " = ?",
                new String[]{"1"}) > 0;
    }

    /**
     * Inserts the account as the last login; no other row stays marked.
     */
    public void saveAccount(AccountConfig account) {
        ContentValues values = new ContentValues();
        values.put("account_type", account.getAccountType());
        values.put("login_type", account.getLoginType());
        values.put("egls_account", account.getEglsAccount());
        values.put("egls_uid", account.getEglsUid());
        values.put("egls_token", account.getEglsToken());
        values.put("third_token", account.getThirdToken());
        values.put("third_uid", account.getThirdUid());
        values.put("mobile", account.getMobile());
        values.put("mail", account.getMail());
        values.put(IS_LAST, 1);
        SQLiteDatabase db = getWritableDatabase();
        // Unmark and insert in one transaction, so a failure keeps the old mark and never leaves
        // two marked rows.
        db.beginTransaction();
        try {
            clearLastLogin(db);
            // No deduplication: saving the same account again adds a row and unmarks the older
            // one.
            db.insert(TABLE, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void removeAccount(String eglsAccount) {
        if (eglsAccount == null) {
            // SQL's = never matches NULL, so a null account needs IS NULL.
            getWritableDatabase().delete(TABLE, "egls_account IS NULL", null);
        } else {
            // Deletes every row of that account, marked or not; if the marked one goes, no last
            // login remains.
            getWritableDatabase().delete(TABLE, "egls_account = ?", new String[]{eglsAccount});
        }
    }

    public void clearLastLogin() {
        clearLastLogin(getWritableDatabase());
    }

    private static void clearLastLogin(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(IS_LAST, 0);
        db.update(TABLE, values, IS_LAST + " = ?", new String[]{"1"});
    }

    /**
     * Sets one column of the last-login row; column must be one of the table's columns.
     */
    public void updateField(String column, String value) {
        // Column names go into the SQL as they are, so only the listed columns pass; is_last and
        // _id are refused too.
        if (!Arrays.asList(COLUMNS).contains(column)) {
            throw new IllegalArgumentException("unknown column " + column);
        }
        ContentValues values = new ContentValues();
        values.put(column, value);
        // Changes only the marked row; with none marked nothing is written. Values for
        // egls_account, mobile and mail must come already encrypted to match the saved ones.
        getWritableDatabase().update(TABLE, values, IS_LAST + " = ?", new String[]{"1"});
    }
}
