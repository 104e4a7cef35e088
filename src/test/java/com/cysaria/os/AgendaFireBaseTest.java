/*
 * Drives AgendaFireBase under Robolectric with the push in examples/push.json and checks what a
 * delivery leaves behind: rows in the app's SQLite tables, the notification on channel CysaRia_OS,
 * and the ModOS or DelOS events that the React stubs log under ReactNativeJS. Every test starts
 * from a fresh service and a freshly parsed push. Tests edit that push before delivering it to
 * reach the add, update, reserva and removal outcomes.
 */
package com.cysaria.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AgendaFireBaseTest {

    private AgendaFireBase service;
    private NotificationManager notifications;
    private JSONObject push;
    private File foto;

    @Before
    public void setUp() throws Exception {
        service = Robolectric.setupService(AgendaFireBase.class);
        notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        push = new JSONObject(new String(Files.readAllBytes(Paths.get("examples/push.json")), StandardCharsets.UTF_8));
        foto = new File(RuntimeEnvironment.getApplication().getFilesDir(), "foto.jpg");
        // Points the first photo at a file in the app's files directory, so removal can be checked
        // by whether that file exists; the file is not created here.
        push.getJSONArray("fotos_os").getJSONObject(0).put("foto_foto", "file://" + foto.getPath());
    }

    private void deliver() {
        ReceivePush.deliver(service, push.toString());
    }

    private long rows(String table) {
        // Counts rows in whatever database the service's own openDatabase returns, so the test
        // needs no database name of its own.
        SQLiteDatabase db = service.openDatabase();
        return DatabaseUtils.queryNumEntries(db, table);
    }

    private CharSequence posted(String extra) {
        // Reads the notification posted with id 7, and every check also requires that notification
        // to use the CysaRia_OS channel and that channel to exist.
        Notification notification = shadowOf(notifications).getNotification(7);
        assertEquals("CysaRia_OS", notification.getChannelId());
        assertNotNull(notifications.getNotificationChannel("CysaRia_OS"));
        return notification.extras.getCharSequence(extra);
    }

    private String events() {
        StringBuilder events = new StringBuilder();
        // The ReactContext stub turns each JS module call into one such log line, so this gives
        // the events sent to JS, one per line.
        for (ShadowLog.LogItem event : ShadowLog.getLogsForTag("ReactNativeJS")) {
            events.append(event.msg).append('\n');
        }
        return events.toString();
    }

    @Test
    public void newOsIsSavedNotifiedAndSentToJs() {
        // Starting MainActivity makes the stub ReactActivity create a React context; without one
        // no event is logged, as the test without the React app shows.
        Robolectric.buildActivity(MainActivity.class).setup();
        deliver();

        assertEquals(1, rows("agenda"));
        assertEquals(2, rows("os_materiais"));
        assertEquals(1, rows("os_materiais_uti"));
        assertEquals(1, rows("os_anexos"));
        assertEquals(1, rows("os_fotos"));
        assertEquals(1, rows("ordens_assistencia"));
        assertEquals("OS Nº 123 foi adicionada!", posted(Notification.EXTRA_TEXT).toString());
        assertTrue(posted(Notification.EXTRA_BIG_TEXT).toString().contains("Maria Souza\nBairro: Centro - Curitiba/PR agendado para 20/12/2026 às 09:30:00"));
        assertTrue(events().startsWith("ModOS {\"agenda_id\":\"7\""));
    }

    @Test
    public void repeatedPushUpdatesWithoutDoublingRows() throws Exception {
        deliver();
        // This is the same push again with one field changed: row counts must stay at one
        // delivery's worth and the text must change to atualizada.
        push.put("cliente_nome", "João Lima");
        deliver();

        assertEquals(1, rows("agenda"));
        assertEquals(2, rows("os_materiais"));
        assertEquals(1, rows("os_anexos"));
        assertEquals(1, rows("os_fotos"));
        assertEquals(1, rows("ordens_assistencia"));
        assertEquals("OS Nº 123 foi atualizada!", posted(Notification.EXTRA_TEXT).toString());
        assertTrue(posted(Notification.EXTRA_BIG_TEXT).toString().contains("João Lima"));
    }

    @Test
    public void reservaWithoutOsIsNamedByItsTitle() throws Exception {
        // With 0 as agenda_n_os, the notification names the agenda by agenda_titulo instead of an
        // OS number.
        push.put("agenda_n_os", 0);
        deliver();

        assertEquals("Agendamento de reserva adicionado!", posted(Notification.EXTRA_TEXT).toString());
        assertEquals("Título: Instalação de ar-condicionado agendado para 20/12/2026 às 09:30:00", posted(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void removalDeletesRowsAndPhotoAndTellsJs() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        deliver();
        // The file is created only after the first delivery, so only the second, removing delivery
        // can be what deletes it.
        assertTrue(foto.createNewFile());
        // Dropping agenda_titulo is what turns the second delivery of the same agenda into a
        // removal here.
        push.remove("agenda_titulo");
        deliver();

        for (String table : new String[]{"agenda", "ordens_assistencia", "os_materiais", "os_materiais_uti", "os_anexos", "os_fotos"}) {
            assertEquals(table, 0, rows(table));
        }
        assertFalse(foto.exists());
        assertEquals("OS Nº 123 foi retirada da sua agenda!", posted(Notification.EXTRA_TEXT).toString());
        assertTrue(events().contains("DelOS {\"agenda_id\":\"7\",\"agenda_n_os\":\"123\"}"));
    }

    @Test
    public void withoutReactAppAgendaIsSavedButNoEventSent() {
        // No activity is started, so the stub ReactInstanceManager has no current context and
        // nothing is logged under ReactNativeJS, yet the row and the notification still appear.
        deliver();

        assertEquals(1, rows("agenda"));
        assertEquals("OS Nº 123 foi adicionada!", posted(Notification.EXTRA_TEXT).toString());
        assertEquals("", events());
    }

    @Test
    public void newTokenIsLogged() {
        service.onNewToken("token-123");

        // The token must be the first line logged under the CysaRia tag.
        assertEquals("token-123", ShadowLog.getLogsForTag("CysaRia").get(0).msg);
    }
}
