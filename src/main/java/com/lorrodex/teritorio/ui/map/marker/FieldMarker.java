/*
 * A map marker view that carries the Field it stands for, read from the options when it is built
 * so the adapter can render that field later.
 */
package com.lorrodex.teritorio.ui.map.marker;

import com.lorrodex.teritorio.data.models.Field;
import com.mapbox.mapboxsdk.annotations.MarkerView;

public class FieldMarker extends MarkerView
{
    private Field field;

    public FieldMarker(FieldMarkerOptions options)
    {
        super(options);
        this.field = options.getField();
    }

    public Field getField()
    {
        return field;
    }

    public void setField(Field field)
    {
        this.field = field;
    }
}
