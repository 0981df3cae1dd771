/*
 * Stores servers in a two-column SQLite table in servers.db, created on first open. getAll reads
 * every row, clearAll empties the table and insertAll adds one row per server, so a caller swaps
 * the list by clearing and then inserting.
 */
package com.profastervpn.gamervpn.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.profastervpn.gamervpn.data.models.Server

class ServerRepository(context: Context) : SQLiteOpenHelper(context, "servers.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) = db.execSQL("CREATE TABLE servers (name TEXT, host TEXT)")

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun getAll() = readableDatabase.rawQuery("SELECT name, host FROM servers", null).use {
        // Sized from the cursor count, and each element moves the cursor once, so list items match
        // rows one for one.
        List(it.count) { _ -> it.moveToNext(); Server(it.getString(0), it.getString(1)) }
    }

    fun clearAll() = writableDatabase.execSQL("DELETE FROM servers")

    fun insertAll(servers: List<Server>) =
        servers.forEach { writableDatabase.execSQL("INSERT INTO servers VALUES (?, ?)", arrayOf(it.name, it.host)) }
}
