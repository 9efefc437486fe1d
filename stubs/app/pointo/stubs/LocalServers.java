// Starts the two stand-in servers of this folder and points the app's hosts at them.
package app.pointo.stubs;

import java.io.IOException;

/**
 * Starts the Drive replacement and the app-backend replacement on 127.0.0.1 and points the app's
 * hosts at them through the app's one host setting (the "pointo.host.<host>" system properties
 * read by app.pointo.net.ApiClient.hostUrl). Used by tests and the start example.
 */
public class LocalServers {
    public static final String[] BACKEND_HOSTS = {"stats-api.example", "api.example", "uploads.example", "share-api.example"};
    public static final String DRIVE_HOST = "www.googleapis.com";

    public final DriveServer drive = new DriveServer();
    public final BackendServer backend;

    public LocalServers() {
        this(new BackendServer());
    }

    public LocalServers(BackendServer backend) {
        this.backend = backend;
    }

    public LocalServers start() throws IOException {
        System.setProperty("pointo.host." + DRIVE_HOST, drive.start());
        String url = backend.start();
        for (String host : BACKEND_HOSTS) System.setProperty("pointo.host." + host, url);
        return this;
    }

    public void stop() {
        drive.stop();
        backend.stop();
    }
}
