/*
 * Static helpers that tests call before they open screens. registerContacts and registerGallery
 * create content providers under the contacts and media authorities. startCatalog runs a
 * CatalogServer and publishes its address in the catalog.url system property, and idle advances
 * the main looper. Providers must be registered before the activity that queries them is built.
 */
package com.syteto;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.catalog.server.CatalogServer;
import com.standin.contacts.ContactsProviderStandIn;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

/** The host's part for tests: the contacts and media providers, the catalog server and the clock. */
public class TestSupport {

    /** Registers the contacts provider stand-in filled from stubs/contacts.tsv. */
    public static void registerContacts() {
        ContactsProviderStandIn.setDataFile(new File("stubs/contacts.tsv"));
        Robolectric.buildContentProvider(ContactsProviderStandIn.class).create("com.android.contacts");
    }

    /** Starts the catalog server on a free local port and points the client at it. */
    public static CatalogServer startCatalog() throws IOException {
        CatalogServer server = new CatalogServer();
        // getPort is read only after start, because port 0 leaves the choice of port to the
        // server.
        server.start(0, new File("stubs/catalog.tsv"));
        // The property is global to the JVM, so every later read in this run sees this server
        // until another startCatalog call overwrites it.
        System.setProperty("catalog.url", "http://127.0.0.1:" + server.getPort());
        return server;
    }

    /** Lets the main looper's clock run, so background answers and delayed posts arrive. */
    public static void idle(long millis) {
        // Works in 50 ms steps, so 300 gives 6 steps and 120 gives 3 steps, or 150 ms. The last
        // step may overshoot the request by up to 45 ms, and zero or a negative value does
        // nothing.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The short real sleep gives background threads wall-clock time to post their
                // answers before the next looper step runs them.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Stands in for the gallery's media store: answers the DATA column of the picked picture. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so all instances share it, and it must be set before the gallery is queried.
         */
        public static String path;

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI, projection and selection, and always returns a one-row cursor holding
         * path, which is null if it was never set.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{path});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Registers the media store stand-in that answers with Gallery.path. */
    public static void registerGallery() {
        Robolectric.buildContentProvider(Gallery.class).create("media");
    }
}
