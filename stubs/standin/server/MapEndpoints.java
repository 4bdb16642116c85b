package standin.server;

import com.google.gson.JsonObject;

/**
 * The stand-in server's endpoints for the map, fields, players, attacks and training.
 */
final class MapEndpoints {

    /** Half the side of a training area, in degrees. */
    private static final double TRAINING_AREA = 0.01;

    private final GameServer server;

    MapEndpoints(GameServer server) {
        this.server = server;
    }

    void register() {
        registerTraining();
    }

    //region Training
    private void registerTraining() {
        server.on("GET", "training", call -> {
            JsonObject me = call.me();
            double latitude = me.get("latitude").getAsDouble();
            double longitude = me.get("longitude").getAsDouble();
            JsonObject area = new JsonObject();
            area.add("lowerPoint", point(latitude - TRAINING_AREA, longitude - TRAINING_AREA));
            area.add("upperPoint", point(latitude + TRAINING_AREA, longitude + TRAINING_AREA));
            JsonObject training = new JsonObject();
            training.add("area", area);
            training.add("initialLocation", point(latitude, longitude));
            training.addProperty("diamondAward", server.state.get("trainingDiamondAward").getAsInt());
            training.add("state", me.get("trainingState"));
            return training;
        });
        server.on("GET", "users/quests/training", call -> call.me().get("quests"));
    }

    private static JsonObject point(double latitude, double longitude) {
        JsonObject point = new JsonObject();
        point.addProperty("latitude", latitude);
        point.addProperty("longitude", longitude);
        return point;
    }
    //endregion
}
