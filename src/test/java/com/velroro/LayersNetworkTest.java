/*
 * Sends requests through NetworkManager, HttpCoreUtil and HttpRequestHelper to routes that setUp
 * registers on StubServer, and checks what each client makes of the reply. The sum route reads the
 * JSON from the multipart part "param" and answers with the sum of a and b, success only when a
 * userid is present, and any devicetype found under http_headers. The upload route echoes the
 * uploaded file's name and size and the raw "param" text. body() and request() build the JSON and
 * the multipart, encrypted JsonRequest2 the sum route expects.
 */
package com.velroro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velroro.common.network.HttpRequestHelper;
import com.velroro.common.network.JsonRequest2;
import com.velroro.common.network.JsonResultCallback;
import com.velroro.common.network.NetworkManager;
import com.velroro.common.network.ResponseResult;
import com.velroro.core.http.HttpCoreUtil;
import com.velroro.core.http.base.RequestParams;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stub.server.Req;
import stub.server.StubServer;
import stub.server.Wait;

/**
 * The modules' HTTP clients against the server stand-in: the JSON goes out in the multipart part
 * "param" through the native cipher stand-in, and the reply comes back parsed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayersNetworkTest {
    private static final String URL = "http://" + StubServer.HOST + "/layers/sum";
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The routes are registered again before every test.
        StubServer server = StubServer.start();
        // adds a and b of the request's JSON; "failed" when the JSON names no user
        server.route("/layers/sum", req -> {
            JsonObject in = JsonParser.parseString(req.parts.get("param").text()).getAsJsonObject();
            JsonObject out = new JsonObject();
            // A missing userid makes the result "failed" while the sum is still sent, so the
            // client alone decides whether to hand data to the caller.
            boolean ok = in.has("userid");
            out.addProperty("result", ok ? "success" : "failed");
            out.addProperty("text", ok ? "ok" : "no user");
            out.addProperty("sum", in.get("a").getAsInt() + in.get("b").getAsInt());
            // devicetype echoes http_headers.devicetype when the client nested common headers
            // inside the JSON, and is empty otherwise.
            out.addProperty("devicetype", in.has("http_headers")
                    ? in.getAsJsonObject("http_headers").get("devicetype").getAsString() : "");
            return out;
        });
        // answers the size and name of the uploaded file and the length of the "param" part
        server.route("/layers/upload", req -> {
            Req.Part icon = req.parts.get("icon");
            JsonObject out = new JsonObject();
            out.addProperty("result", "success");
            out.addProperty("name", icon.filename);
            out.addProperty("size", icon.data.length);
            out.addProperty("param", req.parts.get("param").text());
            return out;
        });
    }

    private static JSONObject body(boolean withUser) throws Exception {
        // a = 2 and b = 3, so every successful sum is 5.
        JSONObject json = new JSONObject().put("a", 2).put("b", 3);
        return withUser ? json.put("userid", "u1") : json;
    }

    private static JsonRequest2 request(boolean withUser) throws Exception {
        JsonRequest2 request = new JsonRequest2(URL);
        request.setParams(body(withUser));
        // Multipart with an encrypted body matches what the sum route reads from its "param" part.
        request.setMultipart(true);
        request.setEncryptBody(true);
        return request;
    }

    @Test
    public void networkManagerParsesTheAnswerOnlyOnSuccess() throws Exception {
        ResponseResult ok = NetworkManager.request(context, request(true), json -> json.getInt("sum"));
        assertTrue(ok.isSuccess());
        assertEquals(5, ok.getResultData());

        ResponseResult failed = NetworkManager.request(context, request(false), json -> json.getInt("sum"));
        assertFalse(failed.isSuccess());
        assertEquals("no user", failed.getText());
        // On "failed" the text is kept but no data is parsed, although the reply still held a sum.
        assertNull(failed.getResultData());
    }

    @Test
    public void asyncAnswerArrivesOnTheMainThread() throws Exception {
        AtomicReference<ResponseResult> got = new AtomicReference<>();
        NetworkManager.requestAsync(context, request(true), json -> json.getInt("sum"), null,
                (JsonResultCallback) got::set);
        // The answer arrives later, so the test polls until the callback has stored it.
        assertTrue(Wait.until(() -> got.get() != null));
        assertEquals(5, got.get().getResultData());
    }

    @Test
    public void okHttpHelperSendsCommonHeadersInsideTheJson() throws Exception {
        RequestParams params = new RequestParams(URL);
        params.setRequestJsonData(body(true));
        com.velroro.core.http.base.ResponseResult<List<String>> r = HttpCoreUtil.doOkHttpEncryptPost(context, params,
                json -> Collections.singletonList(json.getString("devicetype")));
        assertTrue(r.isSuccess());
        // doOkHttpEncryptPost puts the common headers inside the JSON, and the route echoes their
        // devicetype "Android".
        assertEquals(Collections.singletonList("Android"), r.getResultData());
    }

    @Test
    public void apacheClientUploadsParamAndFileAsMultipart() throws Exception {
        File icon = File.createTempFile("icon", ".jpg");
        Files.write(icon.toPath(), new byte[] {1, 2, 3, 4});
        JsonRequest2 request = new JsonRequest2("http://" + StubServer.HOST + "/layers/upload");
        // The "param" part is given as ready bytes instead of through setParams, and the route
        // must see that text exactly as sent.
        request.setMultipartParams(Collections.singletonMap("param", "{\"a\":1}".getBytes()));
        // The four-byte file goes out in the part "icon", so the route reports its temporary name
        // and size 4.
        request.addFile("icon", icon, null, null);
        JSONObject answer = new JSONObject(HttpRequestHelper.execute(request));
        assertArrayEquals(new Object[] {icon.getName(), 4, "{\"a\":1}"},
                new Object[] {answer.getString("name"), answer.getInt("size"), answer.getString("param")});
    }
}
