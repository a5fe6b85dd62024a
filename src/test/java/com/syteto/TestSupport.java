package com.syteto;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.catalog.server.CatalogServer;
import com.standin.contacts.ContactsProviderStandIn;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

/** The host's part for tests: the contacts provider, the catalog server and the clock. */
public class TestSupport {

    /** Registers the contacts provider stand-in filled from stubs/contacts.tsv. */
    public static void registerContacts() {
        ContactsProviderStandIn.setDataFile(new File("stubs/contacts.tsv"));
        Robolectric.buildContentProvider(ContactsProviderStandIn.class).create("com.android.contacts");
    }

    /** Starts the catalog server on a free local port and points the client at it. */
    public static CatalogServer startCatalog() throws IOException {
        CatalogServer server = new CatalogServer();
        server.start(0, new File("stubs/catalog.tsv"));
        System.setProperty("catalog.url", "http://127.0.0.1:" + server.getPort());
        return server;
    }

    /** Lets the main looper's clock run, so background answers and delayed posts arrive. */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
