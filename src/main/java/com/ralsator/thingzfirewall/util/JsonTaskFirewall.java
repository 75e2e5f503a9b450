/*
 * Runs one JSON request against the firewall host off the main thread and hands the response text
 * back to the calling activity or fragment. Each constructor fixes the base URL from
 * Constants.NetworkMode, a host and port 5002, and opens the bundled certificate.crt asset.
 * doInBackground then takes an endpoint path and uses plain HTTP through Apache DefaultHttpClient
 * or HTTPS through HttpsURLConnection, depending on the mode NetworkModeSingleton reports; it
 * returns the body or an empty string. Each request also writes its outcome to Constants.EXCEPTION
 * and consumes the one-shot timeout flags in Constants. onPostExecute casts the caller to
 * JSONResponseListener and delivers the result.
 */
package com.ralsator.thingzfirewall.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * This class used for REST API calling, it can take constructor with different
 * string, JSON params, and puts on fragments, activity to send call to server
 */
public class JsonTaskFirewall extends AsyncTask<String, Void, String> {

    /**
     * Used for the mode lookup and, when fragmentFlag is false, as the listener that receives the
     * result.
     */
    private Context context = null;

    private Fragment fragment;

    /**
     * urlParameter is appended after the endpoint path; callUrl keeps that path for the timing
     * log.
     */
    String urlParameter = "", callUrl = "";

    /**
     * Set only by the Fragment constructors; onPostExecute uses it to choose between fragment and
     * context as the listener.
     */
    private boolean fragmentFlag = false;

    /**
     * Request body text. It stays null with the String constructors, which the HTTP path sends as
     * an empty entity and the HTTPS path sends as no body at all.
     */
    private String jsonString;

    String TAG = "Server Response Code", completeURL;

    /**
     * Opened once per instance and read by generateCertificate in the HTTPS path. If the asset
     * could not be opened it stays null, and that path then ends in the catch blocks with an empty
     * result.
     */
    InputStream caInput;

    SSLContext sslContext;

    /**
     * startTime is set just before the request goes out; onPostExecute subtracts it from the
     * current time to log the elapsed time.
     */
    long elapsedTime, startTime;

    public JsonTaskFirewall(Context activity, String urlParameter) {
        this.context = activity;
        this.urlParameter = urlParameter;
        // The scheme and host are read now, so later changes to Constants.NetworkMode or MY_IP do
        // not affect this instance.
        completeURL = Constants.NetworkMode + "://" + Constants.MY_IP + ":5002";

        try {
            // A missing asset is only printed here, and construction still succeeds.
            caInput = activity.getAssets().open("certificate.crt");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public JsonTaskFirewall(Context activity, JSONObject jsonString) {
        this.context = activity;
        // jsonString must not be null, because toString is called on it here.
        this.jsonString = jsonString.toString();
        completeURL = Constants.NetworkMode + "://" + Constants.MY_IP + ":5002";

        try {
            caInput = activity.getAssets().open("certificate.crt");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public JsonTaskFirewall(Context activity, JSONObject jsonString, String ip) {
        this.context = activity;
        this.jsonString = jsonString.toString();
        // Uses the given host instead of Constants.MY_IP; the port stays 5002.
        completeURL = Constants.NetworkMode + "://" + ip + ":5002";

        try {
            caInput = activity.getAssets().open("certificate.crt");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public JsonTaskFirewall(Fragment fragment, String urlParameter) {
        this.fragment = fragment;
        // getActivity is dereferenced below, so the fragment must be attached when the task is
        // built.
        context = fragment.getActivity();

        this.urlParameter = urlParameter;
        completeURL = Constants.NetworkMode + "://" + Constants.MY_IP + ":5002";

        fragmentFlag = true;

        try {
            caInput = fragment.getActivity().getAssets().open("certificate.crt");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public JsonTaskFirewall(Fragment fragment, JSONObject jsonString) {
        this.fragment = fragment;
        context = fragment.getActivity();

        this.jsonString = jsonString.toString();
        completeURL = Constants.NetworkMode + "://" + Constants.MY_IP + ":5002";

        fragmentFlag = true;

        try {
            caInput = fragment.getActivity().getAssets().open("certificate.crt");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(String... param) {

        // param[0] is the endpoint path, such as Constants.URL_LOGIN; the full address is
        // completeURL + path + urlParameter.
        callUrl = param[0];

        // The branch follows NetworkModeSingleton, while Constants.NetworkMode only chose the
        // scheme inside completeURL. A stored mode that is neither http nor https skips both
        // branches and returns an empty string.
        if (NetworkModeSingleton.getInstance().
                getNetworkMode(context, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {
            String result;
            try {

                HttpPost httppost;
                // Creating HTTP client
                HttpClient httpClient = new DefaultHttpClient();

                HttpParams httpParameters = httpClient.getParams();
                // Each flag is cleared as it is read, so the longer timeouts apply to this request
                // only. If both flags are set, isUpdate takes priority and isDHCP stays set for
                // the next request.
                if (Constants.isUpdate) {
                    Constants.isUpdate = false;
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 13000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 35000);
                } else if (Constants.isDHCP) {
                    Constants.isDHCP = false;
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 22000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 25000);
                } else {
                    // The default allows 4 s to connect and 5 s of waiting for data.
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 4000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 5000);
                }

                // Better performance by disabling Nagle's algorithm
                HttpConnectionParams.setTcpNoDelay(httpParameters, true);

                httppost = new HttpPost(completeURL + param[0] + urlParameter);

                // A null jsonString becomes an empty body, so this path always sends a POST with
                // an entity.
                StringEntity se = new StringEntity(jsonString == null ? "" : jsonString, "UTF-8");
                Log.e(Constants.TAG, completeURL + param[0] + urlParameter);

                httppost.setEntity(se);
                httppost.setHeader("Accept", "application/json");
                httppost.setHeader("Content-type", "application/json");

                // Making HTTP Request
                startTime = System.nanoTime();
                // Any status code, including error codes, reaches the next line, and the body is
                // returned without checking the code.
                HttpResponse response = httpClient.execute(httppost);

                //Finish Downloading
                result = EntityUtils.toString(response.getEntity());

            } catch (SocketTimeoutException ste) {
                // Every failure here returns an empty string, so a listener can tell a failure
                // from an empty body only through Constants.EXCEPTION.
                Constants.EXCEPTION = "Socket Timeout";
                Log.e(Constants.TAG, "Socket Timeout");
                return "";
            } catch (ConnectTimeoutException ce) {
                Constants.EXCEPTION = "Connection Timeout";
                Log.e(Constants.TAG, "Connection Timeout");
                return "";
            } catch (HttpHostConnectException hhce) {
                Constants.EXCEPTION = "Connection refused";
                Log.e(Constants.TAG, "Connection refused");
                return "";
            } catch (NullPointerException e) {
                Constants.EXCEPTION = "Null Pointer";
                Log.e(Constants.TAG, "Null Pointer");
                return "";
            } catch (Exception e) {
                // getMessage may return null, which leaves EXCEPTION null.
                Constants.EXCEPTION = e.getMessage();
                Log.e(Constants.TAG, "" + e);
                e.printStackTrace();
                return "";
            }
            Constants.EXCEPTION = "Success";
            return result;
        } else if (NetworkModeSingleton.getInstance().
                getNetworkMode(context, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)) {
            try {

                // Load CAs from an InputStream
                CertificateFactory cf = CertificateFactory.getInstance("X.509");

                // This consumes caInput, so the certificate is read once per task.
                Certificate ca = cf.generateCertificate(caInput);
                // Create a KeyStore containing our trusted CAs
                String keyStoreType = KeyStore.getDefaultType();
                KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                // Loading with null creates an empty keystore, which then holds only the bundled
                // certificate, so only a server certificate chaining to it passes the TLS check.
                keyStore.load(null, null);
                keyStore.setCertificateEntry("ca", ca);

                // Create a TrustManager that trusts the CAs in our KeyStore
                String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);

                tmf.init(keyStore);

                // Create an SSLContext that uses our TrustManager
                sslContext = SSLContext.getInstance("TLS");
                // Passing null for the key managers and the random source selects the platform
                // defaults, so no client certificate is offered.
                sslContext.init(null, tmf.getTrustManagers(), null);


                Log.e(Constants.TAG, completeURL + param[0] + urlParameter);

                String urlString = completeURL + param[0] + urlParameter;

                URL url = new URL(urlString);

                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();

                // This is an exact string comparison: only this path is set to GET, and every
                // other path is sent as POST.
                if (param[0].equals("/vpnconfiguration")) {
                    urlConnection.setRequestMethod("GET");
                } else {
                    urlConnection.setRequestMethod("POST");
                }

                urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
                // accept any host name, the server is reached by IP address
                // and its certificate is checked against the bundled CA
                urlConnection.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);

                // Unlike the HTTP path, isClearList also selects the long timeouts here: 32 s to
                // connect and 30 s to read.
                if (Constants.isUpdate || Constants.isClearList) {
                    Constants.isUpdate = false;
                    Constants.isClearList = false;
                    urlConnection.setReadTimeout(30000);
                    urlConnection.setConnectTimeout(32000);
                } else if (Constants.isDHCP) {
                    Constants.isDHCP = false;
                    urlConnection.setReadTimeout(20000);
                    urlConnection.setConnectTimeout(25000);
                } else {
                    urlConnection.setReadTimeout(8000);
                    urlConnection.setConnectTimeout(5000);
                }

                startTime = System.nanoTime();
                // A JSON payload goes as the body. An empty one sends none, which keeps
                // /vpnconfiguration a GET.
                if (jsonString != null && !jsonString.equals("{}")) {
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestProperty("Content-type", "application/json");
                    OutputStream out = urlConnection.getOutputStream();
                    out.write(jsonString.getBytes("UTF-8"));
                    out.close();
                }
                urlConnection.connect();

                // Reading the status code sends the request if it has not gone out yet.
                int responseCode = urlConnection.getResponseCode();
                Log.i(TAG, "Server responded with: " + responseCode);

                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder str = new StringBuilder();
                String line;

                str.append("");
                // readLine drops line breaks, so a multi-line body comes back joined into one
                // line.
                while ((line = br.readLine()) != null) {
                    str.append(line);
                }
                br.close();

                // Finish Download
                if (responseCode == 200) {
                    // Only status 200 returns the body. Another 2xx code falls through to the
                    // empty return below, and an error code makes getInputStream throw into the
                    // catch blocks.
                    Constants.EXCEPTION = "Success";
                    return str.toString();
                }

            } catch (SocketTimeoutException ste) {
                Constants.EXCEPTION = "Socket Timeout";
                Log.e(Constants.TAG, "Socket Timeout" + "\n" + ste.getLocalizedMessage());
            } catch (ConnectTimeoutException ce) {
                Constants.EXCEPTION = "Connection Timeout";
                Log.e(Constants.TAG, "Connection Timeout" + "\n" + ce.getLocalizedMessage());
            } catch (HttpHostConnectException hhce) {
                Constants.EXCEPTION = "Connection refused";
                Log.e(Constants.TAG, "Connection refused" + "\n" + hhce.getLocalizedMessage());
            } catch (NullPointerException e) {
                Constants.EXCEPTION = "Null Pointer";
                Log.e(Constants.TAG, "Null Pointer" + "\n" + e.getLocalizedMessage());

            } catch (KeyManagementException e) {
                Constants.EXCEPTION = "Key Management Exception";
                Log.e(Constants.TAG, "Key Management Exception" + "\n" + e.getLocalizedMessage());
            } catch (NoSuchAlgorithmException e) {
                Constants.EXCEPTION = "No such Algo";
                Log.e(Constants.TAG, "No such Algo" + "\n" + e.getLocalizedMessage());
            } catch (CertificateException e) {
                Constants.EXCEPTION = "Certificate Exception";
                Log.e(Constants.TAG, "Certificate Exception" + "\n" + e.getLocalizedMessage());
            } catch (KeyStoreException e) {
                Constants.EXCEPTION = "Key store Exception";
                Log.e(Constants.TAG, "Keystore Exception" + "\n" + e.getLocalizedMessage());
            } catch (Exception e) {
                // Catches everything else, including the IOException that getInputStream throws
                // for an error status and a failure caused by a null caInput.
                Constants.EXCEPTION = "Exception e";
                Log.e(Constants.TAG, "Exception e" + "\n" + e.getLocalizedMessage());
            }
        }
        // Reached after any HTTPS failure, a non-200 success code, or a stored mode that matches
        // neither scheme.
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Dividing nanoseconds by 1,000,000 gives milliseconds. The span also includes the wait
        // until this main-thread callback runs.
        elapsedTime = System.nanoTime() - startTime;
        Log.e(Constants.TAG, "" + callUrl + ":  Type:" + Constants.EXCEPTION + "  " + elapsedTime / 1000000);
        Log.e(Constants.TAG, "" + result);
        try {
            // A caller that does not implement JSONResponseListener throws ClassCastException
            // here; the exception is caught and printed, and the caller gets no callback.
            if (fragmentFlag)
                ((JSONResponseListener) fragment).onJSONResponseListener(result);
            else
                ((JSONResponseListener) context).onJSONResponseListener(result);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Implemented by the activity or fragment passed to the constructor. response is the String
     * result, which is empty on any failure.
     */
    public interface JSONResponseListener {
        public void onJSONResponseListener(Object response);
    }

    /**
     * True only when storage is mounted read-only.
     */
    private static boolean isExternalStorageReadOnly() {
        String extStorageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState);
    }

    /**
     * True only when storage is mounted read-write.
     */
    private static boolean isExternalStorageAvailable() {
        String extStorageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(extStorageState);
    }

    /**
     * Copies in 1024-byte chunks until read returns 0 or -1, then closes both streams. An
     * exception is printed and leaves the file partly written.
     */
    private void copyInputStreamToFile(InputStream in, File file) {
        try {
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the empty string whether or not obj has entries.
     */
    private String getParameter(JSONObject obj) {
        if (obj.length() == 0)
            return "";

        return "";
    }
}
