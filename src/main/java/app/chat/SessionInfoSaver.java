/*
 * Saves one chat session's info JSON into the chatSessionsInfo table, keyed by settingid, when run
 * as a Runnable. run() turns the JSON object into a string and passes it to saveChatInfo.
 * saveChatInfo first checks with a read query whether a row for the setting exists, then either
 * updates that row's chatinfojson or inserts a new row.
 */
package app.chat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Objects;

import org.json.JSONObject;

import app.db.DatabaseManager;
import app.store.MessageStore;

public class SessionInfoSaver implements Runnable {
    public final String settingsId;
    public final JSONObject chatInfo;

    public SessionInfoSaver(ChatManager chatManager, String settingsId, JSONObject chatInfo) {
        this.settingsId = settingsId;
        this.chatInfo = chatInfo;
    }

    @Override
    public void run() {
        // SessionManager's messageDao must be non-null: saveChatInfo checks it before its try
        // block, so a null store throws NullPointerException out of run().
        this.saveChatInfo(SessionManager.getInstance().messageDao, this.settingsId, this.chatInfo.toString());
    }

    private void saveChatInfo(MessageStore store, String settingsId, String chatInfo) {
        Objects.requireNonNull(store);
        SQLiteDatabase db = null;
        boolean exists = false;

        try {
            db = DatabaseManager.getInstance().getWritableDatabase();
            // A null or whitespace-only JSON string writes nothing; the method returns after the
            // writable database has been obtained.
            if (chatInfo == null || chatInfo.trim().length() == 0) {
                return;
            }

            // Existence is checked through the readable database. Any failure in the check counts
            // as no row, so the code goes on to an insert.
            try {
                SQLiteDatabase readDb = DatabaseManager.getInstance().getReadableDatabase();
                Cursor cursor = readDb.rawQuery("select * from chatSessionsInfo where settingid=?", new String[]{settingsId});
                if (cursor != null && cursor.getCount() > 0) {
                    exists = true;
                    cursor.close();
                } else {
                    if (cursor != null) {
                        cursor.close();
                    }
                    exists = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                exists = false;
            }

            // The update rewrites chatinfojson on every row with this settingid, while the insert
            // adds a row with both columns. Errors from either are printed and swallowed, so
            // callers get no signal of failure.
            if (exists) {
                ContentValues values = new ContentValues();
                values.put("chatinfojson", chatInfo);
                db.update("chatSessionsInfo", values, "settingid=?", new String[]{settingsId});
            } else {
                db.execSQL("insert into chatSessionsInfo(settingid,chatinfojson)values(?,?)",
                        new Object[]{settingsId, chatInfo});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
