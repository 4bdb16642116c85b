/*
 * Builds a Field model from a server JSON object and picks a stadium drawable for a field's
 * protection level. parseField copies the coordinates and status, copies the protection level and
 * price only when their keys are present, and builds a minimal owner with an optional favourite
 * team emblem. getStadiumDrawable reads the level from a parsed Field and hands it to
 * getStadiumDrawableForLevel.
 */
package com.lorrodex.teritorio.ui.fields;

import com.google.gson.JsonObject;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.models.Field;
import com.lorrodex.teritorio.data.models.Team;
import com.lorrodex.teritorio.data.models.User;

public class FieldMapper {
    /**
     * Levels 2 to 10 each get their own drawable, and any other value falls back to
     * stadium_small_1. For example, level 7 gives stadium_small_7, while 0, 1, -3 and 11 all give
     * stadium_small_1.
     */
    public static int getStadiumDrawableForLevel(int level) {
        switch (level) {
            case 2:
                return R.drawable.stadium_small_2;
            case 3:
                return R.drawable.stadium_small_3;
            case 4:
                return R.drawable.stadium_small_4;
            case 5:
                return R.drawable.stadium_small_5;
            case 6:
                return R.drawable.stadium_small_6;
            case 7:
                return R.drawable.stadium_small_7;
            case 8:
                return R.drawable.stadium_small_8;
            case 9:
                return R.drawable.stadium_small_9;
            case 10:
                return R.drawable.stadium_small_10;
            default:
                return R.drawable.stadium_small_1;
        }
    }

    /**
     * currentField must be non-null, and a level outside 2..10 gives the level-1 stadium.
     */
    public static int getStadiumDrawable(Field currentField) {
        return getStadiumDrawableForLevel(currentField.getCurrentProtectionLevel());
    }


    public static Field parseField(JsonObject fieldJSON) {
        Field field = new Field();
        // centerLatitude, centerLongitude and status are required, because Gson's get returns null
        // for a missing key and the getAs call then throws.
        field.setCenterLatitude(fieldJSON.get("centerLatitude").getAsDouble());
        field.setCenterLongitude(fieldJSON.get("centerLongitude").getAsDouble());

        field.setStatus(fieldJSON.get("status").getAsString());

        // When the key is absent, the setter is skipped and the Field keeps whatever default it
        // already holds.
        if (fieldJSON.has("currentProtectionLevel"))
            field.setCurrentProtectionLevel(fieldJSON.get("currentProtectionLevel").getAsInt());

        if (fieldJSON.has("price"))
            field.setPrice(fieldJSON.get("price").getAsInt());



        // With no owner object, the field is returned without an owner. A present owner must carry
        // a username.
        JsonObject ownerJSON = fieldJSON.getAsJsonObject("owner");
        if (ownerJSON != null) {
            User owner = new User();
            owner.setUsername(ownerJSON.get("username").getAsString());

            // The team gets only its emblem URL, and only when that key exists. The JSON key is
            // read as "favouriteTeam".
            JsonObject favoriteTeamJson = ownerJSON.getAsJsonObject("favouriteTeam");
            if (favoriteTeamJson != null) {
                Team favoriteTeam = new Team();
                if (favoriteTeamJson.has("emblemUrl"))
                    favoriteTeam.setEmblemUrl(favoriteTeamJson.get("emblemUrl").getAsString());
                owner.setFavouriteTeam(favoriteTeam);
            }
            field.setOwner(owner);
        }

        return field;
    }
}
