package standin.server;

/**
 * The stand-in server's endpoints for clans, search, quests, the activity feed and push tokens.
 */
final class ClanEndpoints {

    private final GameServer server;

    ClanEndpoints(GameServer server) {
        this.server = server;
    }

    void register() {
    }
}
