/*
 * Sends requests to one server endpoint and returns the decoded replies through callbacks. Each
 * request is enriched with the activation code, optional stored credentials, device serial, model,
 * group and MAC address. A masked copy is logged, and the JSON text is XOR-encoded with a key from
 * KeyAssembler before it is posted. Replies are XOR-decoded with the same key, then parsed as a
 * JSON array or object depending on the method. The singleton reads device data once, so it must
 * first be used after Application.onCreate has run.
 */
package com.talnovik.RkPlus2023;

import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    /**
     * Both values are filled once by the constructor and reused for every request.
     */
    private static String deviceSn, macAddress;
    private static ApiClient instance = null;

    /**
     * The first call constructs the client and uses Application.getContext. It must not run before
     * Application.onCreate has set the application instance, or getContext throws a
     * NullPointerException.
     */
    public static ApiClient getInstance() {
        if (instance != null) {
            return instance;
        } else {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Supplies the endpoint (getResult), the XOR key (getEncoded), the group value (getLength) and
     * productName used by both post methods.
     */
    private static KeyAssembler config;

    private ApiClient() {

        // The permissive policy applies only to the calling thread, lifting StrictMode checks such
        // as disk and network access there.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // Both identifiers are cached in SharedPreferences by DeviceUtils, so they stay the same
        // across launches.
        deviceSn = DeviceUtils.getDeviceSerial(Application.getContext());

        macAddress = DeviceUtils.getStoredMacAddress(Application.getContext());

        config = new KeyAssembler();

        DeviceUtils.getPreferences(Application.getContext()).getString("SP_VAR_ACTIVATION_CODE", "");

        // Networking is initialised here, before any post method can run, since every post goes
        // through getInstance first.
        AndroidNetworking.initialize(Application.getContext());
    }

    /**
     * Posts js and delivers a JSONArray. The callback receives onSuccess, or onError for network
     * failures and for any exception while decoding or parsing the reply.
     */
    public void postRequest(JSONObject js, ArrayCallback callback) {

        String code;
        try {
            // A caller-supplied code takes priority over the stored activation code; with neither,
            // the code is "".
            if (js.has("code")) {
                code = js.getString("code");
            } else {
                code = DeviceUtils.getPreferences(Application.getContext()).getString("SP_VAR_ACTIVATION_CODE", "");
            }
            // Stored credentials are added only for the literal code "0000000000" and only when
            // the caller has not already supplied a user.
            if (code.equals("0000000000") && !js.has("user")) {
                js.put("user", DeviceUtils.getPreferences(Application.getContext()).getString("SP_VAR_ACTIVATION_USERNAME", ""));
                js.put("pass", DeviceUtils.getPreferences(Application.getContext()).getString("SP_VAR_ACTIVATION_PASSWORD", ""));
            }
            // These put calls overwrite any same-named keys the caller set, except code, which is
            // written back with the value chosen above.
            js.put("sn", deviceSn);
            js.put("model", Build.MODEL);
            js.put("group", ApiClient.config.getLength());
            js.put("code", code);
            js.put("mac", macAddress);

            // Credentials are masked before logging.
            JSONObject logged = new JSONObject(js.toString());
            // The copy is parsed from js's text, so masking it leaves the outgoing js untouched.
            if (logged.has("pass")) logged.put("pass", "***");
            logged.put("code", "***");
            Log.i("Request", "" + logged.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ANRequest.PostRequestBuilder builder = AndroidNetworking.post(ApiClient.config.getResult());
        // The whole JSON text becomes one form field named json, XOR-encoded with the config key.
        // xorDecode is its own inverse, so the server side reverses it with the same key.
        builder.addBodyParameter("json", xorDecode(js.toString(), ApiClient.config.getEncoded()));
        builder.setPriority(Priority.HIGH);
        builder.setUserAgent(ApiClient.config.productName + " " + android.os.Build.MODEL + " " + android.os.Build.VERSION.RELEASE);

        builder.build().getAsOkHttpResponse(new OkHttpResponseListener() {
            @Override
            public void onError(ANError anError) {
                Log.e("ERROR: ", anError.getErrorDetail());
                callback.onError(anError);
            }

            @Override
            public void onResponse(Response response) {
                try {

                    String reply = response.body().string();

                    // The same key reverses the server's XOR encoding; trimming removes
                    // surrounding whitespace before the text is parsed.
                    reply = xorDecode(reply, ApiClient.config.getEncoded());

                    reply = reply.trim();
                    // A literal null reply is treated as an empty result instead of a parse error.
                    if ("null".equals(reply)) {
                        callback.onSuccess(new JSONArray());
                    } else {
                        callback.onSuccess(new JSONArray(reply));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ANError error = new ANError();
                    error.setErrorBody(e.getMessage());
                    error.setErrorDetail(e.getMessage());
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * This mirrors postRequest, but the reply must parse as a JSONObject. It also logs the raw and
     * decoded response text.
     */
    public void postJsonRequest(JSONObject js, ObjectCallback callback) {

        String code;
        try {
            if (js.has("code")) {
                code = js.getString("code");
            } else {
                code = DeviceUtils.getPreferences(Application.getContext()).getString("SP_VAR_ACTIVATION_CODE", "");
            }
            if (code.equals("0000000000") && !js.has("user")) {
                js.put("user", DeviceUtils.getPreferences(Application.getContext()).getString("SP_VAR_ACTIVATION_USERNAME", ""));
                js.put("pass", DeviceUtils.getPreferences(Application.getContext()).getString("SP_VAR_ACTIVATION_PASSWORD", ""));
            }
            js.put("sn", deviceSn);
            js.put("model", Build.MODEL);
            js.put("group", ApiClient.config.getLength());
            js.put("code", code);
            js.put("mac", macAddress);

            // Credentials are masked before logging.
            JSONObject logged = new JSONObject(js.toString());
            if (logged.has("pass")) logged.put("pass", "***");
            logged.put("code", "***");
            Log.i("Request", "" + logged.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ANRequest.PostRequestBuilder builder = AndroidNetworking.post(ApiClient.config.getResult());
        builder.addBodyParameter("json", xorDecode(js.toString(), ApiClient.config.getEncoded()));
        builder.setPriority(Priority.HIGH);
        builder.setUserAgent(ApiClient.config.productName + " " + android.os.Build.MODEL + " " + android.os.Build.VERSION.RELEASE);

        builder.build().getAsOkHttpResponse(new OkHttpResponseListener() {
            @Override
            public void onError(ANError anError) {
                Log.e("ERROR: ", anError.getErrorDetail());
                callback.onError(anError);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String reply = response.body().string();
                    Log.i("Encoded RESPONSE: ", reply + " end");

                    reply = xorDecode(reply, ApiClient.config.getEncoded());

                    reply = reply.trim();
                    Log.i("Decoded RESPONSE: ", reply + " end");
                    Log.i("RESPONSE: ", reply);
                    // There is no special case for null here: a literal null reply is not a JSON
                    // object, so the JSONObject constructor throws and the callback gets onError.
                    callback.onSuccess(new JSONObject(reply));
                } catch (Exception e) {
                    e.printStackTrace();
                    ANError error = new ANError();
                    error.setErrorBody(e.getMessage());
                    error.setErrorDetail(e.getMessage());
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * XORs each char with the key char at the same index modulo the key length, giving output of
     * the same length. Applying it twice with the same key restores the input: 'A' (0x41) with key
     * char 0x01 gives '@' (0x40), and '@' with 0x01 gives 'A'.
     */
    public String xorDecode(String str, String encoded) {
        // A null input or key returns null. An empty key makes i % klen divide by zero, which the
        // catch turns into null.
        if (str == null || encoded == null) return null;
        try {
            char[] k = encoded.toCharArray();
            char[] p = str.toCharArray();
            int plen = p.length, klen = k.length;
            char[] c = new char[plen];
            for (int i = 0; i < plen; i++) {
                c[i] = (char) (p[i] ^ k[i % klen]);
            }
            return new String(c);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * The callback for postJsonRequest; each request normally ends in exactly one of these
     * methods.
     */
    public interface ObjectCallback {
        void onError(ANError anError);

        void onSuccess(JSONObject jsonObject);
    }

    /**
     * The callback for postRequest; an empty JSONArray stands for a literal null reply.
     */
    public interface ArrayCallback {
        void onError(ANError anError);

        void onSuccess(JSONArray jsonArray);
    }
}
