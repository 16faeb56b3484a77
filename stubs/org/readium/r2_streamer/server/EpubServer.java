/*
 * Stand-in for the EPUB HTTP server of the Readium r2-streamer, which no registry here serves,
 * built on NanoHTTPD: for each book added under "/<book>" it serves "/<book>/manifest" (the
 * publication as JSON) and "/<book>/<href>" (that file of the EPUB, with its media type).
 */
package org.readium.r2_streamer.server;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import fi.iki.elonen.NanoHTTPD;

import org.readium.r2_streamer.model.container.EpubContainer;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class EpubServer extends NanoHTTPD {

    private final Map<String, EpubContainer> containers = new HashMap<>();

    public EpubServer(int port) {
        super(port);
    }

    public void addEpub(EpubContainer container, String path) {
        containers.put(path, container);
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        int slash = uri.indexOf('/', 1);
        EpubContainer container = slash < 0 ? null : containers.get(uri.substring(0, slash));
        if (container != null) {
            String href = uri.substring(slash + 1);
            if (href.equals("manifest")) {
                try {
                    return newFixedLengthResponse(Response.Status.OK, "application/json",
                            new ObjectMapper().writeValueAsString(container.getPublication()));
                } catch (JsonProcessingException e) {
                    return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
                }
            }
            InputStream stream = container.rawDataInputStream(href);
            if (stream != null) {
                return newChunkedResponse(Response.Status.OK, container.getMediaType(href), stream);
            }
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, uri);
    }
}
