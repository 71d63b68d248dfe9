package com.drarerel.alerter.config;

import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executors;

public class Config {
    public static final String SERVER_ROOT = "https://server.example";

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
