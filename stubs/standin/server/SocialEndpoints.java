package standin.server;

/**
 * The stand-in server's endpoints for chat, challenges, stats and purchases.
 */
final class SocialEndpoints {

    private final GameServer server;

    SocialEndpoints(GameServer server) {
        this.server = server;
    }

    void register() {
    }
}
