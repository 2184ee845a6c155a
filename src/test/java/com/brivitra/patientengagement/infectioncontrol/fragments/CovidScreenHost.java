/*
 * Prepares one COVID screen under test. It starts a PortalServer, clears the component registry,
 * sets the user context and PatientContext from the server's session.json, registers the deep
 * links and creates a ComponentHostActivity. Field initializers run before the constructor body,
 * so the server and the activity already exist when the session is read. serve() registers counted
 * data handlers, launch() adds a fragment and waits until it is resumed, and view(), shown() and
 * await() read and drive the result. stop() must run before another host is built, because each
 * host starts its own server and the registry is cleared through a static call.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentRegistry;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.standin.PortalServer;
import com.google.gson.Gson;

import org.pelrovel.patient.examples.ComponentHostActivity;
import org.pelrovel.patient.examples.CovidScreens;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

/**
 * The portal server stand-in with its signed-in session, the example's component host and its
 * deep-link component, as the COVID screens run in the app.
 */
class CovidScreenHost {
    final PortalServer server = PortalServer.start();
    final PatientContext patient;
    final ComponentHostActivity host = Robolectric.buildActivity(ComponentHostActivity.class).setup().get();
    /**
     * Request counts by path. Server threads write them under the host's lock, and requests(name)
     * reads them.
     */
    final Map<String, Integer> requests = new HashMap<>();
    /**
     * The current change for each path. The handler looks it up on every request, so a later serve
     * call takes effect without registering again.
     */
    private final Map<String, UnaryOperator<String>> replies = new HashMap<>();

    CovidScreenHost() throws Exception {
        // Clears first, so components left by an earlier host or test don't remain.
        clearRegistry();
        String session = server.text("session.json");
        ContextProvider.get().setContext(new Gson().fromJson(session, UserContext.class));
        patient = new Gson().fromJson(session, PatientContext.class);
        ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.DeepLinkManager, new CovidScreens.DeepLinks());
    }

    /** The registry keeps its components for the whole run. */
    static void clearRegistry() throws Exception {
        ComponentRegistry.clear();
    }

    void stop() throws Exception {
        server.stop();
        clearRegistry();
    }

    /** Answers api/infection-control/NAME with its data file as changed (null: HTTP 500), counting requests. */
    synchronized void serve(String name, UnaryOperator<String> change) {
        String path = "/api/infection-control/" + name;
        // put returns null only the first time a path is served, so the handler is registered once
        // and later calls only swap the change.
        if (replies.put(path, change) == null) {
            server.handle(path, exchange -> {
                String reply;
                // Locks the host because this handler runs on a server thread while serve and
                // requests run on the test thread.
                synchronized (this) {
                    requests.merge(path, 1, Integer::sum);
                    // Reads the data file named by the path without its leading slash, so
                    // /api/infection-control/status reads api/infection-control/status.json.
                    reply = replies.get(path).apply(server.text(path.substring(1) + ".json"));
                }
                // A null reply becomes HTTP 500 with an empty body.
                PortalServer.send(exchange, reply == null ? 500 : 200, "application/json",
                        (reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8));
            });
        }
    }

    synchronized int requests(String name) {
        return requests.getOrDefault("/api/infection-control/" + name, 0);
    }

    void launch(Fragment fragment) throws InterruptedException {
        host.launchComponentFragment(fragment, NavigationType.DRILLDOWN);
        // Waits until the fragment is resumed, not just added, so its views are in the host's
        // hierarchy.
        await(() -> fragment.isResumed());
    }

    <T extends View> T view(int id) {
        return host.findViewById(id);
    }

    /** The texts the screen shows, a line each. */
    String shown() {
        StringBuilder text = new StringBuilder();
        // Starts at the activity's decor view, so dialogs in their own windows are never included.
        collect(host.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // A hidden or gone view ends the walk for its whole subtree, even when its children are
        // VISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        // Visits children depth first in index order, which gives the layout order of the texts.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), text);
        }
    }

    /** Runs the main thread, its clock going 100 ms a round, while the web calls come back. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Tries at most 400 rounds, 40 s of looper clock in all. idleFor moves the clock so
        // delayed posts such as poll retries run, and the 10 ms real sleep lets server threads
        // reply.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // Fails the test if the condition still doesn't hold after the last round.
        assertTrue(done.getAsBoolean());
    }
}
