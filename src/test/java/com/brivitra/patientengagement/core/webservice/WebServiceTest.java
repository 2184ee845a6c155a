/*
 * Runs WebService against a PortalServer on loopback with three handlers: /echo returns the
 * request body, /count returns a growing counter, and /broken returns cut-off JSON. The server
 * starts before each test and stops after it. service() builds each call with its completion and
 * error listeners both feeding the shared results list. await() polls that list while idling the
 * main looper, so callbacks posted there are delivered, and it removes the oldest entry. The
 * PatientContext passed to every service is parsed from the server's session.json.
 */
package com.brivitra.patientengagement.core.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor;
import com.brivitra.patientengagement.standin.PortalServer;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** WebService against the portal server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {
    /**
     * Gson fills these fields by exact key, capitals included, so they match the Name and Count
     * parameters that /echo sends back.
     */
    static class Reply {
        String Name;
        int Count;
    }

    private final List<Object> results = new ArrayList<>();
    private PortalServer server;
    private PatientContext patient;
    /**
     * Incremented before each /count reply is written, so the first reply carries 1 and the second
     * carries 2.
     */
    private int calls;

    @Before
    public void startServer() throws Exception {
        server = PortalServer.start();
        server.handle("/echo", ex -> PortalServer.send(ex, 200, "application/json", ex.getRequestBody().readAllBytes()));
        server.handle("/count", ex -> PortalServer.send(ex, 200, "application/json", ("{\"Count\": " + ++calls + "}").getBytes()));
        // The body stops after the colon, so parsing fails and gives the ResponseParsingError
        // case.
        server.handle("/broken", ex -> PortalServer.send(ex, 200, "application/json", "{\"Count\": ".getBytes()));
        patient = new Gson().fromJson(server.text("session.json"), PatientContext.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void sendsParametersAsJsonAndParsesReply() throws Exception {
        // The parameters form a JSON body that /echo returns unchanged, so Gson reads the same
        // keys back into Reply.
        service("/echo").addParameter("Name", "flu").addParameter("Count", 2).run();
        Reply reply = (Reply) await();
        assertEquals("flu", reply.Name);
        assertEquals(2, reply.Count);
    }

    /** As ImageLoader does: the complete listener sets a processor and a listener, and runs it again. */
    @Test
    public void runsAgainWithNewProcessorAndListener() throws Exception {
        // Both "count" and "/echo" reach their handlers, so the path works with or without a
        // leading slash.
        WebService<Reply> service = service("count");
        // The first completion records its Reply. From inside the callback it then swaps in a raw
        // processor and a listener that only records, and runs the same instance again. The second
        // result therefore never re-enters this callback.
        service.setCompleteListener(first -> {
            results.add(first);
            service.setResponseProcessor(new IWebResponseProcessor<Reply>() {
                public Reply getResponse(InputStream in, Map<String, List<String>> headers) {
                    Reply reply = new Reply();
                    try {
                        // Joins the Content-type header to the raw body, so the second reply reads
                        // as the MIME type, a space and {"Count": 2}.
                        reply.Name = headers.get("Content-type").get(0) + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    } catch (java.io.IOException e) {
                        throw new IllegalStateException(e);
                    }
                    return reply;
                }
                public String getMimeType() { return "application/json"; }
                public void setResponseType(Class<Reply> responseType) { }
            }).setCompleteListener(results::add).run();
        }).run();
        // Results arrive in order: first the Gson-parsed reply with Count 1, then the hand-built
        // reply from the second run.
        assertEquals(1, ((Reply) await()).Count);
        assertEquals("application/json {\"Count\": 2}", ((Reply) await()).Name);
    }

    @Test
    public void failuresReachErrorListener() throws Exception {
        // No handler is registered for this path, and the failure message starts with HttpError.
        service("no-such-method").run();
        assertTrue(((WebServiceFailedException) await()).getMessage().startsWith("HttpError: "));
        service("broken").run();
        assertTrue(((WebServiceFailedException) await()).getMessage().startsWith("ResponseParsingError: "));
        // With the server stopped the connection itself fails, which gives NetworkError.
        server.stop();
        service("echo").run();
        assertTrue(((WebServiceFailedException) await()).getMessage().startsWith("NetworkError: "));
    }

    private WebService<Reply> service(String path) {
        // Both listeners add to results, so await returns either a Reply or a
        // WebServiceFailedException.
        return new WebService<>(patient, path, Reply.class).setCompleteListener(results::add).setErrorListener(results::add);
    }

    /**
     * Tries at most 250 rounds of 20 ms, about five seconds. If nothing arrives, remove(0) throws
     * IndexOutOfBoundsException and the test fails.
     */
    private Object await() throws InterruptedException {
        for (int i = 0; i < 250 && results.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results.remove(0);
    }
}
