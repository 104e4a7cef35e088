/*
 * Lets the app be run by hand on chosen push files. The single test starts MainActivity, which
 * gives JS events somewhere to go, and passes every file through one service in turn. After each
 * file it prints the notifications posted, the events logged for JS and every row of every table.
 */
package com.cysaria.os;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start: runs it under Robolectric, with Firebase's part played by hand.
 * mvn -q test -Dtest=ReceivePush -Dpush=FILE[,FILE...] starts MainActivity, hands each file's JSON
 * to AgendaFireBase as the data of a RemoteMessage, and prints what the app did.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceivePush {

    /** Delivers a push as Firebase does: the agenda's JSON is the message's data field. */
    static void deliver(AgendaFireBase service, String json) {
        // A RemoteMessage is built straight from a Bundle, so the JSON reaches AgendaFireBase as
        // the string under the key data.
        Bundle bundle = new Bundle();
        bundle.putString("data", json);
        service.onMessageReceived(new RemoteMessage(bundle));
    }

    @Test
    public void receive() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        AgendaFireBase service = Robolectric.setupService(AgendaFireBase.class);
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The push property must be set. Paths are split on commas only and are not trimmed, so a
        // space beside a comma becomes part of a file name.
        for (String file : System.getProperty("push").split(",")) {
            System.out.println("== " + file);
            // Notifications and logs are cleared per file so each printout shows only that
            // delivery. The database is not cleared, so later files act on earlier rows, as a
            // repeated push would.
            notifications.cancelAll();
            ShadowLog.clear();
            deliver(service, new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            for (Notification notification : shadowOf(notifications).getAllNotifications()) {
                System.out.println("Notification: " + notification.extras.get(Notification.EXTRA_TITLE)
                        + " | " + notification.extras.get(Notification.EXTRA_TEXT)
                        + " | " + notification.extras.get(Notification.EXTRA_BIG_TEXT));
            }
            for (ShadowLog.LogItem event : ShadowLog.getLogsForTag("ReactNativeJS")) {
                System.out.println("JS event: " + event.msg);
            }
            SQLiteDatabase db = service.openDatabase();
            // Lists every table except android_metadata, the table Android adds on its own.
            Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name != 'android_metadata'", null);
            while (tables.moveToNext()) {
                Cursor rows = db.query(tables.getString(0), null, null, null, null, null, null);
                while (rows.moveToNext()) {
                    StringBuilder row = new StringBuilder(tables.getString(0) + ":");
                    for (int i = 0; i < rows.getColumnCount(); i++) {
                        // getString gives each column as text, and a null column prints as null.
                        row.append(' ').append(rows.getColumnName(i)).append('=').append(rows.getString(i));
                    }
                    System.out.println(row);
                }
                rows.close();
            }
            tables.close();
        }
    }
}
