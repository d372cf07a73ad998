/*
 * Part of the stand-in server (see StandInServer): the web pages the app opens (agreement,
 * letters, reports, the study challenge) and the game pages, each a tiny page that shows what
 * it is for.
 */
package standin;

final class WebHandler {
    private final State state;

    WebHandler(State state) {
        this.state = state;
    }

    Response handle(Request req) {
        String title;
        switch (req.host) {
            case StandInServer.LAYA_HOST:
            case StandInServer.LAYA_GAME_HOST:
                title = "游戏";
                break;
            default:
                title = req.path.contains("letter") ? req.query.getOrDefault("title", "师生信") : "家长端";
                if (req.path.contains("letter")) {
                    try {
                        state.readLetters.add(Integer.parseInt(req.query.get("id")));
                    } catch (NumberFormatException ignored) {
                        // A page without a letter id marks nothing read.
                    }
                }
        }
        return Response.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>" + req.path + "</p></body></html>");
    }
}
