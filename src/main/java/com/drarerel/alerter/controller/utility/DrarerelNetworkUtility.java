/*
 * Sends HTTP requests to paths under Config.SERVER_ROOT with Apache HttpClient. It returns either
 * the response body as text or that body mapped by Jackson onto the class of a sample object. Each
 * method creates a new DefaultHttpClient with TCP_NODELAY and HTTP/1.1, sends its request and
 * reads the body through DrarerelUtils.stringFromEntity. It then branches on expectObject. The
 * upload sends a multipart form with a compressed JPEG, the postQuery overloads send URL-encoded
 * form fields, and getQuery sends its pairs as headers. These calls block, so they belong off the
 * UI thread.
 */
package com.drarerel.alerter.controller.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.drarerel.alerter.config.Config;
import com.drarerel.alerter.utils.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

public class DrarerelNetworkUtility {

    //Throws an exception on connection error
    public static Object uploadImageToServer(final List<NameValuePair> nameValuePairs, String filePath, String postageLink, boolean expectObject, Object response) throws IOException {

        HttpClient client = new DefaultHttpClient();

        HttpParams httpParameters = client.getParams();
        HttpConnectionParams.setTcpNoDelay(httpParameters, true);
        httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        HttpPost request = new HttpPost(Config.SERVER_ROOT + postageLink);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The file is decoded at full size, then ImageUtils.rotateBitmap gets its path and the
        // decoded bitmap; the bitmap it returns is what gets uploaded.
        Bitmap bm = ImageUtils.rotateBitmap(filePath, BitmapFactory.decodeFile(filePath));
        // A JPEG quality of 20 out of 100 keeps the upload small at the cost of detail.
        bm.compress(Bitmap.CompressFormat.JPEG, 20, bos);
        byte[] data = bos.toByteArray();
        ByteArrayBody bab = new ByteArrayBody(data, "android.jpg");


        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        // BROWSER_COMPATIBLE writes only the part headers a browser form would send.
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        // The image goes under the field "idImage" with the file name "android.jpg", and each
        // name/value pair becomes its own plain-text part.
        builder.addPart("idImage", bab);
        for (NameValuePair valuePair : nameValuePairs) {
            builder.addTextBody(valuePair.getName(), valuePair.getValue());
        }

        request.setEntity(builder.build());

        HttpResponse httpResponse = client.execute(request);
        // Recycled only after execute returns; by then the request body uses its own byte copy in
        // data, not the bitmap.
        bm.recycle();

        String out = DrarerelUtils.stringFromEntity(httpResponse.getEntity());
        // The response argument serves only as a type sample here. It must be non-null when
        // expectObject is true, because its getClass() picks the target type.
        if (expectObject) {
            ObjectMapper mapper = new ObjectMapper();
            // Unknown JSON properties are ignored, so extra fields from the server do not make
            // mapping fail.
            mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            response = mapper.readValue(out, response.getClass());
            return response;
        } else {
            return out;
        }

    }


    //Throws an exception on connection error
    public static Object postQuery(String postageLink, final List<NameValuePair> nameValuePairs, boolean expectObject, Object response) throws IOException {
        HttpClient client = new DefaultHttpClient();

        HttpParams httpParameters = client.getParams();
        HttpConnectionParams.setTcpNoDelay(httpParameters, true);
        httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        HttpPost request = new HttpPost(Config.SERVER_ROOT + postageLink);


        // Fields are form-encoded as UTF-8, so a value "a b" is sent as "a+b".
        request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));


        HttpResponse httpResponse = client.execute(request);


        // A response without an entity gives null here, and with expectObject false that null is
        // returned as is.
        String out = DrarerelUtils.stringFromEntity(httpResponse.getEntity());
        if (expectObject) {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            response = mapper.readValue(out, response.getClass());
            return response;
        } else {
            return out;
        }


    }

    //Throws an exception on connection error
    public static Object postQuery(String postageLink, final List<NameValuePair> nameValuePairs, boolean expectObject, Object response, boolean expectingList) throws IOException {

        HttpClient client = new DefaultHttpClient();

        HttpParams httpParameters = client.getParams();
        HttpConnectionParams.setTcpNoDelay(httpParameters, true);
        httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        HttpPost request = new HttpPost(Config.SERVER_ROOT + postageLink);


        request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));


        HttpResponse httpResponse = client.execute(request);


        String out = DrarerelUtils.stringFromEntity(httpResponse.getEntity());
        if (expectObject) {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // With expectingList, the body is read as a JSON array of the sample's class, so
            // "[{…},{…}]" yields a List of two instances; otherwise a single object is read.
            if (expectingList) response = mapper.readValue(out, mapper.getTypeFactory().constructCollectionType(List.class, response.getClass()));
            else response = mapper.readValue(out, response.getClass());
            return response;
        } else {
            return out;
        }

    }

    //Throws an exception on connection error
    public static Object getQuery(String postageLink, final List<NameValuePair> nameValuePairs, boolean expectObject, Object response) throws IOException {

        HttpClient client = new DefaultHttpClient();

        HttpParams httpParameters = client.getParams();
        HttpConnectionParams.setTcpNoDelay(httpParameters, true);
        httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        HttpGet request = new HttpGet(Config.SERVER_ROOT + postageLink);

        // The pairs travel as HTTP headers, not as a query string, so nothing is appended to the
        // URL.
        for (NameValuePair valuePair : nameValuePairs) {
            request.addHeader(valuePair.getName(), valuePair.getValue());
        }

        HttpResponse httpResponse = client.execute(request);


        String out = DrarerelUtils.stringFromEntity(httpResponse.getEntity());
        if (expectObject) {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            response = mapper.readValue(out, response.getClass());
            return response;
        } else {
            return out;
        }


    }

}
