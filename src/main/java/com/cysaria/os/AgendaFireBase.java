/*
 * Handles Firebase data messages that carry a JSON "data" entry describing one agenda item. A
 * non-empty agenda_titulo makes it insert or update the agenda, its order and related material,
 * photo and attachment rows in the local Agenda.db. Otherwise it deletes those rows and the photo
 * files they point to. After a change it shows a notification keyed by the agenda id and emits
 * ModOS or DelOS to the React Native JavaScript side. Each message first stores the service
 * context and application, which openDatabase, showNotification and emitAgendaEvent depend on.
 */
package com.cysaria.os;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgendaFireBase extends FirebaseMessagingService {

    /**
     * Static and assigned on every message in onMessageReceived; openDatabase and showNotification
     * read it, so they only work after a message has set it.
     */
    private static Context appContext;

    /**
     * Set per message and used only by emitAgendaEvent to reach the current React context.
     */
    private MainApplication application;

    /**
     * Converts by runtime type: Float and Double become doubles, other Numbers become ints,
     * Strings stay strings, and nulls become explicit nulls. Any other type is skipped. Values
     * from jsonToContentValues are always strings or null.
     */
    private WritableMap contentValuesToMap(ContentValues values) {
        WritableMap convertedMap = Arguments.createMap();
        
        if (values == null) return convertedMap;

        try {
        
            Set<String> keys = values.keySet();
            for (String key : keys) {
                Object value = values.get(key);
                // Float and Double are tested before the general Number case so that decimals are
                // not cut down to an int.
                if (value instanceof Float || value instanceof Double) {
                    convertedMap.putDouble(key, values.getAsDouble(key));
                } else if (value instanceof Number) {
                    convertedMap.putInt(key, values.getAsInteger(key));
                } else if (value instanceof String) {
                    convertedMap.putString(key, values.getAsString(key));
                } else if (value == null) {
                    convertedMap.putNull(key);
                }   
            }
        } catch (Exception e) {
            // An exception partway through leaves the keys already converted in the map.
            Log.e("CysaRia", "Erro contentValueToWritableMap: ", e);
        }
        
        return convertedMap;
    }

    private ContentValues jsonToContentValues(JSONObject jObject) {
        ContentValues convertedValues = new ContentValues();

        if (jObject != null) {
            Iterator<String> keys =  jObject.keys();
            try {
                while(keys.hasNext()) {
                    String key = keys.next();
                    // Every non-null value is stored as text, so 5 becomes "5" and a nested object
                    // becomes its JSON text. JSON null becomes an SQL null.
                    convertedValues.put(key, jObject.isNull(key) ? null : jObject.get(key).toString());
                }
            } catch (Exception e) {
                Log.e("CysaRia", "Erro jsonToContent: ", e);
            }
        }

        return convertedValues;
    }  

    private void deleteAgenda(JSONObject data) {
        String agendaId = null;
        // The value stays 0 when agenda_n_os is missing or not numeric, because optString returns
        // "" and parseInt then throws. agenda_id is read first, so it is kept even then.
        Integer agendaNOs = 0;
        try {
            agendaId = data.getString("agenda_id");
            agendaNOs = Integer.parseInt(data.optString("agenda_n_os"));
        } catch (Exception e) {
            Log.e("CysaRia", "Error: ", e);
        }

        String notiBody = "1 Agendamento de reserva foi retirado da sua agenda!";
        // A zero number means a reservation without an order, which gets the generic message.
        if (agendaNOs > 0) {
            notiBody = "OS Nº "+agendaNOs+" foi retirada da sua agenda!";
        }

        SQLiteDatabase db = openDatabase();
        // Nothing is deleted, notified or emitted unless the database opened and agenda_id was
        // read.
        if (db != null && agendaId != null) {
            try {
                // Rows keyed by agenda_id go first, then rows keyed by ordem_id, which use the
                // order number.
                db.delete("agenda", "agenda_id = ?", new String[]{agendaId});
                db.delete("ordens_assistencia", "agenda_id = ?", new String[]{agendaId});
                db.delete("log_app", "agenda_id = ?", new String[]{agendaId});
                db.delete("os_materiais", "ordem_id = ?", new String[]{agendaNOs.toString()});
                db.delete("os_materiais_uti", "ordem_id = ?", new String[]{agendaNOs.toString()});
                db.delete("os_pausa", "ordem_id = ?", new String[]{agendaNOs.toString()});
                // The file paths are read before the os_anexos and os_fotos rows are deleted,
                // because those rows hold the paths.
                Cursor anexos = db.rawQuery("SELECT foto_foto FROM os_anexos WHERE ordem_id = "+agendaNOs.toString(), null);
                if (anexos.getCount() > 0) {
                    try {
                        while (anexos.moveToNext()) {
                            // The first five characters of foto_foto are dropped before it is used
                            // as a path.
                            File fotoFile = new File(anexos.getString(0).substring(5));
                            // A missing path or a directory is logged and skipped, but any
                            // exception, such as a value shorter than five characters, stops the
                            // loop for the remaining rows.
                            if (!fotoFile.exists() || fotoFile.isDirectory()) {
                                Log.e("CysaRia", "Não existe: "+fotoFile);
                                continue;
                            }
                            fotoFile.delete();
                        }
                    } catch (Exception e) {
                        Log.e("CysaRia", "Error: ", e);
                    }
                }
                anexos.close();
                Cursor fotos = db.rawQuery("SELECT foto_foto FROM os_fotos WHERE ordem_id = "+agendaNOs.toString(), null);                
                if (fotos.getCount() > 0) {
                    try {
                        while (fotos.moveToNext()) {
                            File fotoFile = new File(fotos.getString(0).substring(5));
                            if (!fotoFile.exists() || fotoFile.isDirectory()) {
                                Log.e("CysaRia", "Não existe: "+fotoFile);
                                continue;
                            }
                            fotoFile.delete();
                        }
                    } catch (Exception e) {
                        Log.e("CysaRia", "Error: ", e);
                    }
                }
                fotos.close();
                // These rows are removed only after their files, since the queries above needed
                // them.
                db.delete("os_anexos", "ordem_id = ?", new String[]{agendaNOs.toString()});
                db.delete("os_fotos", "ordem_id = ?", new String[]{agendaNOs.toString()});

                // An empty body means showNotification adds no expanded text.
                showNotification("Houve atualização na sua agenda!", notiBody, "", agendaId);
                WritableMap delAgenda = Arguments.createMap();
                delAgenda.putString("agenda_id", agendaId);
                delAgenda.putString("agenda_n_os", agendaNOs.toString());
                // The event carries the id and the order number as strings.
                emitAgendaEvent("del", delAgenda);
            } catch (SQLiteConstraintException e) {
                // Only constraint errors are caught here; db.close still runs after them.
                Log.e("CysaRia", "Error: ", e);
            }
            db.close();
        }
    }

    private void saveAgenda(JSONObject data) {
        String agendaId = null, clienteNome = null, clienteBairro = null, clienteCidade = null, clienteEstado = null;
        String agendaDataIni = null, agendaTitulo = null;
        Integer agendaNOs = 0;
        JSONObject ordemServico = null;
        JSONArray fotosOrdens = null, atualizaAnexo = null, atualizaMateriais = null, atualizaUti = null;
        try {
            // The nested arrays and the order object are taken out and removed, so that data
            // afterwards holds only agenda columns. Otherwise their JSON text would be written
            // into the agenda row.
            atualizaAnexo = data.optJSONArray("anexos_os");
            atualizaMateriais = data.optJSONArray("materiais_os");
            atualizaUti = data.optJSONArray("materiais_uti");
            fotosOrdens = data.optJSONArray("fotos_os");
            ordemServico = data.optJSONObject("dados_os");

            data.remove("anexos_os");
            data.remove("materiais_os");
            data.remove("materiais_uti");
            data.remove("fotos_os");
            data.remove("dados_os");
            // optString returns "" for a missing key, so agendaId is a string even when the
            // message lacks it.
            agendaId = data.optString("agenda_id");
            // If parseInt fails, the lines after it are skipped, so the date, title and client
            // fields stay null and agendaNOs stays 0.
            agendaNOs = Integer.parseInt(data.optString("agenda_n_os"));
            agendaDataIni = data.optString("agenda_data_inicial");
            agendaTitulo = data.optString("agenda_titulo");
            // Client fields are read only for orders, meaning a non-zero number.
            if (agendaNOs > 0) {
                clienteNome = data.optString("cliente_nome");
                clienteBairro = data.optString("cliente_bairro");
                clienteCidade = data.optString("cliente_cidade");
                clienteEstado = data.optString("cliente_estado");                
            }
        } catch (Exception e) {
            Log.e("CysaRia", "Error: ", e);
        }

        ContentValues agendaCont = jsonToContentValues(data);
        // The map mirrors the agenda columns and is sent to JavaScript as the event payload.
        WritableMap agendaMap = contentValuesToMap(agendaCont);
        
        SQLiteDatabase db = openDatabase();
        if (db != null && agendaId != null) {
            if (atualizaAnexo != null) {
                // This flag tells the JavaScript side that attachments came with this message.
                agendaMap.putInt("anexos_os", 1);
                for (int x = 0; x < atualizaAnexo.length(); x++) {
                    try {
                        JSONObject anexo = atualizaAnexo.getJSONObject(x);
                        String fotoId = anexo.getString("foto_id");
                        Cursor resAnexo = db.rawQuery("SELECT foto_id FROM os_anexos WHERE foto_id = ?", new String[]{fotoId});
                        // An attachment is inserted only when its foto_id is not stored yet, so a
                        // repeated message does not duplicate it.
                        if (resAnexo.getCount() == 0 ) {
                            ContentValues anexoCont = jsonToContentValues(anexo);
                            db.insertOrThrow("os_anexos", null, anexoCont);
                        }
                        resAnexo.close();
                    } catch (JSONException e) {
                        // A JSON error, such as a missing foto_id, skips only that element.
                        Log.e("CysaRia", "Error: ", e);
                    }
                }
            }

            if (atualizaMateriais != null) {
                for (int x = 0; x < atualizaMateriais.length(); x++) {
                    try {
                        JSONObject materiais = atualizaMateriais.getJSONObject(x);
                        ContentValues mateCont = jsonToContentValues(materiais);
                        // replaceOrThrow overwrites a row that conflicts on a unique key, so
                        // materials sent again replace the old ones.
                        db.replaceOrThrow("os_materiais", null, mateCont);
                    } catch (JSONException e) {
                        Log.e("CysaRia", "Error: ", e);
                    }
                }
            }
            if (atualizaUti != null) {
                for (int x = 0; x < atualizaUti.length(); x++) {
                    try {
                        JSONObject materiais = atualizaUti.getJSONObject(x);
                        ContentValues mateCont = jsonToContentValues(materiais);
                        db.replaceOrThrow("os_materiais_uti", null, mateCont);
                    } catch (JSONException e) {
                        Log.e("CysaRia", "Error: ", e);
                    }
                }
            }
            if (fotosOrdens != null) {
                for (int x = 0; x < fotosOrdens.length(); x++) {
                    try {
                        JSONObject fotosOd = fotosOrdens.getJSONObject(x);
                        ContentValues fotCont = jsonToContentValues(fotosOd);
                        db.replaceOrThrow("os_fotos", null, fotCont);
                    } catch (JSONException e) {
                        Log.e("CysaRia", "Error: ", e);
                    }
                }            
            }
            
            if (ordemServico != null) {
                ContentValues ordCont = jsonToContentValues(ordemServico);
                // The order data replaces any existing row with a conflicting key as a whole.
                db.replaceOrThrow("ordens_assistencia", null, ordCont);
            }

            String notiBody = "";
            try {
                // The start date is split at the space and then at the hyphens, and the parts are
                // shown in reverse. For example, "a-b-c t" gives "c/b/a às t".
                String[] agendaDI = agendaDataIni.split(" ");
                String[] dataIni = agendaDI[0].split("-");
                if (agendaNOs > 0) {
                    notiBody = "OS Nº "+agendaNOs+" do cliente "+clienteNome+"\nBairro: "+clienteBairro+" - "+clienteCidade+"/"+clienteEstado+" agendado para "+dataIni[2]+"/"+dataIni[1]+"/"+dataIni[0]+" às "+agendaDI[1];
                } else {
                    notiBody = "Título: "+agendaTitulo+" agendado para "+dataIni[2]+"/"+dataIni[1]+"/"+dataIni[0]+" às "+agendaDI[1];
                }
            } catch (Exception e) {
                // Any failure here, such as a null date or a missing time part, leaves the body
                // empty.
                Log.e("CysaRia", "Error: ", e);
            }

            // This is a minimal order row holding only agenda_id. It is inserted when none exists,
            // so each agenda has a matching ordens_assistencia row.
            ContentValues ordCont = new ContentValues();
            ordCont.put("agenda_id", agendaId);

            // Whether the agenda row exists decides between the update branch and the insert
            // branch.
            Cursor resAgenda = db.rawQuery("SELECT agenda_situacao FROM agenda WHERE agenda_id = ?", new String[]{agendaId});                
            if (resAgenda.getCount() > 0) {
                try {
                    // The update uses agendaCont, so only the columns present in the message
                    // change.
                    if (db.update("agenda", agendaCont, "agenda_id = ?", new String[]{agendaId}) != -1) {
                        emitAgendaEvent("mod", agendaMap);
                    }
                    
                    String notiTitulo = "Agendamento de reserva atualizado!";
                    if (agendaNOs > 0) {
                        notiTitulo = "OS Nº "+agendaNOs+" foi atualizada!";
                    }
                    showNotification("Houve atualização na sua agenda!", notiTitulo, notiBody, agendaId);                
                    Cursor resOs = db.rawQuery("select agenda_id from ordens_assistencia WHERE agenda_id = ?", new String[]{agendaId});
                    if (resOs.getCount() == 0) {
                        db.insertOrThrow("ordens_assistencia", null, ordCont);                    
                    }
                    resOs.close();
                } catch (SQLiteConstraintException e) {
                    Log.e("CysaRia", "Error: ", e);
                }
            } else {
                try {
                    // In the insert branch the order row is created before the agenda row.
                    Cursor resOs = db.rawQuery("select agenda_id from ordens_assistencia WHERE agenda_id = ?", new String[]{agendaId});
                    if (resOs.getCount() == 0) {
                        db.insertOrThrow("ordens_assistencia", null, ordCont);
                    }
                    resOs.close();

                    // The notification and the event follow only a successful insert; a constraint
                    // error skips both.
                    if (db.insertOrThrow("agenda", null, agendaCont) != -1) {
                        String notiTitulo = "Agendamento de reserva adicionado!";
                        if (agendaNOs > 0) {
                            notiTitulo = "OS Nº "+agendaNOs+" foi adicionada!";
                        }
                        showNotification("Houve atualização na sua agenda!", notiTitulo, notiBody, agendaId);                
                        emitAgendaEvent("mod", agendaMap);    
                    }
                } catch (SQLiteConstraintException e) {
                    Log.e("CysaRia", "Error: ", e);
                }
            }
            // The agenda cursor is closed only after both branches, since either may still run
            // queries.
            resAgenda.close();
            db.close();
        }
    }

    /**
     * Always posts a single grouped, auto-cancelling notification that opens MainActivity when
     * tapped, with a title, a short text and an optional expanded body.
     */
    private void showNotification(String notiTitulo, String notiSubTitulo, String notiBody, String agendaId) {
        Intent intent = new Intent(appContext, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, intent, 0);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(appContext, "CysaRia_OS")
                .setAutoCancel(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setSmallIcon(R.mipmap.ic_notification)
                .setContentTitle(notiTitulo)
                .setContentText(notiSubTitulo)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setGroup("CysaRiaNotificacoes_Agenda")
                .setGroupSummary(true)
                .setOnlyAlertOnce(true);
        
        // deleteAgenda passes the empty literal, so its notifications get no big-text style.
        if (notiBody != "") {   
            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.bigText(notiBody);
            mBuilder.setStyle(bigText);
        }
        
        // Category and color are set only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setCategory(Notification.CATEGORY_CALL);                    

            mBuilder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        }
        
        // The agenda id is the notification id, so a later change to the same agenda replaces its
        // notification. A non-numeric id throws, and the exception is caught in onMessageReceived.
        Integer notiId = Integer.parseInt(agendaId);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        
        notificationManager.notify(notiId, mBuilder.build());
    }

    /**
     * Sends "mod" as ModOS and "del" as DelOS to JavaScript listeners. No event is sent when no
     * React context is running, but the database changes remain.
     */
    private void emitAgendaEvent(String eventType, WritableMap agenda) {
        try {
            ReactContext reactContext = application.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
            if (reactContext != null) {
                if (eventType == "mod") {
                    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("ModOS", agenda);
                } else if (eventType == "del") {
                    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("DelOS", agenda);
                }
            }
        } catch (Exception e) {
            Log.d("CysaRia", "Erro: ", e);
        }        
    }

    public SQLiteDatabase openDatabase() {
        // Opens an existing database read-write without creating it. When it cannot be opened this
        // returns null and callers skip all work; a returned handle must be closed by the caller.
        File databasePath = appContext.getDatabasePath("Agenda.db");
        SQLiteDatabase db = null;

        try {
            db = SQLiteDatabase.openDatabase(databasePath.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException e) {
            Log.e("CysaRia", "Erro ao abrir banco de dados: "+databasePath.getAbsolutePath(), e);
        }

        return db;
    }

    @Override
    public void onDeletedMessages() {
        Log.d("CysaRia", "FireBase Message Delete");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        
        // These two assignments must come before the handlers, which use the context and
        // application through openDatabase, showNotification and emitAgendaEvent.
        appContext = this;
        application = (MainApplication) getApplication();

        if (remoteMessage.getData().size() > 0) {
            try {
                // The payload is the JSON text under the "data" key. A missing key or bad JSON
                // throws and is only logged.
                JSONObject data = new JSONObject(remoteMessage.getData().get("data"));
                String agendaTitulo = data.optString("agenda_titulo");                
                // A non-empty agenda_titulo selects save; any other message is treated as a
                // deletion.
                if (!agendaTitulo.isEmpty()) {
                    saveAgenda(data);
                } else {
                    deleteAgenda(data);
                }
            } catch (Exception e) {
                Log.e("CysaRia", "Error: ", e);
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token is only logged here; nothing sends it anywhere.
        Log.d("CysaRia", token);
    }
}
