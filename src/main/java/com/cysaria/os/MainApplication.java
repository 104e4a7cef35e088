/*
 * On start, creates the Agenda.db SQLite database by running each statement of the Agenda.sql
 * asset. On API 26 and above it then registers CysaRia_OS, a high-importance notification channel
 * named Agenda. It also gives React its one ReactNativeHost, which is built from this application
 * and kept for the app's life.
 */
package com.cysaria.os;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;

import java.io.IOException;
import java.util.Scanner;

public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this);

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createDatabase();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("CysaRia_OS", "Agenda", NotificationManager.IMPORTANCE_HIGH);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    private void createDatabase() {
        SQLiteDatabase db = openOrCreateDatabase("Agenda.db", MODE_PRIVATE, null);
        // Each semicolon ends one statement, and each piece is trimmed; empty pieces, such as the
        // one after the last semicolon, are skipped.
        try (Scanner schema = new Scanner(getAssets().open("Agenda.sql"), "UTF-8").useDelimiter(";")) {
            while (schema.hasNext()) {
                String statement = schema.next().trim();
                if (!statement.isEmpty()) {
                    db.execSQL(statement);
                }
            }
        } catch (IOException e) {
            // A missing or unreadable asset is only logged, so the app still starts with whatever
            // statements already ran.
            Log.e("CysaRia", "Erro ao criar banco de dados: ", e);
        }
        db.close();
    }
}
