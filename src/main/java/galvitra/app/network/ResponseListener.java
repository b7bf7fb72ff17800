package galvitra.app.network;

/**
 * Receives the body of a reply (bank page, session tokens JSON or API JSON).
 */
public interface ResponseListener {
    void onResult(String response);
}
