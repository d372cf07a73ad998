/*
 * Part of the stand-in server (see StandInServer): what the content parts (discovery, songs and
 * cartoons, picture books) share — the state, the paging of ApiHandler, and where media lives.
 */
package standin;

import com.google.gson.JsonObject;

abstract class ContentHandler {
    static final String MEDIA = "http://" + StandInServer.API_HOST + "/media/";
    final State state;
    final ApiHandler api;

    ContentHandler(State state, ApiHandler api) {
        this.state = state;
        this.api = api;
    }

    /** The answer for one of this part's paths, or null when the path is not one of them. */
    abstract Response handle(String path, Request req, JsonObject child);
}
