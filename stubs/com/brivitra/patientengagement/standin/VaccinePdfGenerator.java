// Stand-in for the portal's vaccine record PDF generation: "generating" for the first polls, then "generated".
package com.brivitra.patientengagement.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Answers the vaccine PDF request (api/infection-control/vaccine-pdf) as a server that starts
 * generating the record at the first request: each of the first generatingPolls requests is
 * told it is still being generated, the later ones get its document id.
 */
public final class VaccinePdfGenerator implements HttpHandler {
    public static final String PATH = "/api/infection-control/vaccine-pdf";
    private static final String DOCUMENT_ID = "covid-vaccine-record";

    private final int _generatingPolls;
    private int _polls;

    public VaccinePdfGenerator(int generatingPolls) {
        _generatingPolls = generatingPolls;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String info = _polls++ < _generatingPolls ? "\"DocumentStatus\": \"1\""
                : "\"DocumentID\": \"" + DOCUMENT_ID + "\", \"DocumentStatus\": \"2\"";
        PortalServer.send(exchange, 200, "application/json", ("{\"VaccinePdfInfo\": {" + info + "}}").getBytes(StandardCharsets.UTF_8));
    }

    /** How many requests have come. */
    public synchronized int getPolls() {
        return _polls;
    }
}
