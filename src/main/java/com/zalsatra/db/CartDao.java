/*
 * SQLite helper for one cart table in cart.db at schema version 1. onCreate builds the table the
 * first time the database is opened, and insert appends one CartItem as a row.
 */
package com.zalsatra.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalsatra.entity.CartItem;

/**
 * 未登录用户的本地购物车
 */
public class CartDao extends SQLiteOpenHelper {

	public CartDao(Context context) {
		super(context, "cart.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column except count is TEXT, matching CartItem's String fields; _id is generated
		// by SQLite.
		db.execSQL("CREATE TABLE cart (_id INTEGER PRIMARY KEY AUTOINCREMENT, nper_id TEXT, total TEXT, num TEXT,"
				+ " name TEXT, remain TEXT, price TEXT, image TEXT, cover TEXT, code TEXT, count INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Values are bound as arguments in the same order as the column list, so each field lands in
	 * its own column; every call adds a new row, even when that nper_id is already stored.
	 */
	public void insert(CartItem item) {
		getWritableDatabase().execSQL("INSERT INTO cart (nper_id, total, num, name, remain, price, image, cover, code, count)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {item.nper_id, item.total, item.num, item.name,
				item.remain, item.price, item.image, item.cover, item.code, item.count});
	}
}
