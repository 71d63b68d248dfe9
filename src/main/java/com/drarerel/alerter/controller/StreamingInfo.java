/*
 * Gets a streaming server address and port for the given credentials. It posts them to the server
 * and parses the bracketed reply into an ObtainedStreamingInfo. canStream wraps the AsyncTask in a
 * Callable on the shared executor, so the caller gets a ListenableFuture. That callable blocks on
 * the task, which runs on AsyncTask's thread pool.
 */
package com.drarerel.alerter.controller;

import android.os.AsyncTask;

import com.drarerel.alerter.config.Config;
import com.drarerel.alerter.controller.utility.DrarerelNetworkUtility;
import com.drarerel.common.infrastructure.video.ObtainedStreamingInfo;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class StreamingInfo extends AsyncTask<String, Void, ObtainedStreamingInfo> {

  /**
   * Credentials are captured at construction because doInBackground ignores its varargs, and
   * canStream executes the task with none.
   */
  private final String username;
  private final String password;

  public StreamingInfo(String username, String password) {
    this.username = username;
    this.password = password;
  }

  /**
   * The blocking get() runs on a thread of Config.sharedExecuterService, not on the caller's
   * thread.
   */
  public static ListenableFuture<ObtainedStreamingInfo> canStream(String username, String password) {
    return Config.sharedExecuterService.submit(new Callable<ObtainedStreamingInfo>() {
      @Override
      public ObtainedStreamingInfo call() throws Exception {
        return new StreamingInfo(username, password).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
      }
    });
  }

  @Override
  protected ObtainedStreamingInfo doInBackground(String... arg0) {
    try {
      List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
      nameValuePairs.add(new BasicNameValuePair("email", username));
      nameValuePairs.add(new BasicNameValuePair("password", password));
      String out = (String) DrarerelNetworkUtility.postQuery("/rescuee/turnServerForAlerter", nameValuePairs, false, null, false);
      // Response has the form "[server,port]"
      String values = out.substring(1,out.length()-1);
      // Example: "[srv,5000]" is trimmed to "srv,5000" and split, giving server "srv" and port
      // 5000.
      String[] value = values.split(",");
      return new ObtainedStreamingInfo(true,value[0],Integer.parseInt(value[1]));
    } catch (Exception e) {
      // Any failure, from the network call or from parsing a malformed reply, produces a result
      // with an empty server and port 0 instead of an exception.
      return new ObtainedStreamingInfo(true,"",0);
    }
  }


}
