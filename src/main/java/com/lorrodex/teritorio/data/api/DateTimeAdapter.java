/*
 * Gson adapter that writes Joda DateTime values as ISO-8601 strings with milliseconds in UTC and
 * reads ISO strings back as UTC DateTime values, mapping an empty string to null.
 */
package com.lorrodex.teritorio.data.api;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class DateTimeAdapter implements JsonDeserializer<DateTime>,JsonSerializer<DateTime> {

    @Override
    public synchronized JsonElement serialize(DateTime dateTime, Type type, JsonSerializationContext jsonSerializationContext) {
        // The printer converts to UTC first, so an instant at 14:30 in zone +02:00 is written with
        // the time 12:30:00.000Z.
        final DateTimeFormatter isoFormatter = ISODateTimeFormat.dateTime().withLocale(Locale.US).withZoneUTC();
        return new JsonPrimitive(isoFormatter.print(dateTime));
    }

    @Override
    public synchronized DateTime deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // An empty string yields null rather than a parse exception.
        if(jsonElement.getAsString() == null || jsonElement.getAsString().isEmpty()) return null;
        // dateTimeParser also accepts date-only and offset forms; every result is converted to
        // UTC, whatever offset the string carried.
        final DateTimeFormatter isoParser = ISODateTimeFormat.dateTimeParser().withLocale(Locale.US).withZoneUTC();
        return isoParser.parseDateTime(jsonElement.getAsString());
    }
}
