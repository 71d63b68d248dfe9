package com.drarerel.alerter.config;

import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executors;

public class Config {
    /**
     * The backend's root address; the system property alerter.server points the app at another
     * server, e.g. one on this machine.
     */
    public static final String SERVER_ROOT = System.getProperty("alerter.server", "https://server.example");

    /**
     * Root of LinkedIn's sign-in service; the system property alerter.linkedin points it elsewhere.
     */
    public static final String LINKEDIN_ROOT = System.getProperty("alerter.linkedin", "https://www.linkedin.com");

    public static final String USERNAME = "drarerelAlerterUsername";
    public static final String PASSWORD = "drarerelAlerterPassword";
    public static final String TOKEN = "drarerelAlerterToken";

    public static final String PROFILE_PIC_LOCATION = "drarerelProfilePic";

    public static final String NOTFOUND = "notFound";

    /**
     * One pool of three threads shared app-wide. At most three submitted jobs run at once, and the
     * rest wait in the queue.
     */
    public static final ListeningExecutorService sharedExecuterService = MoreExecutors.listeningDecorator(Executors.newFixedThreadPool(3));
}
