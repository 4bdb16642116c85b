package com.lorrodex.teritorio.ui.search;

import com.lorrodex.teritorio.data.models.SearchResponse;

/**
 * Receives picks from the search sections: a result row (location, field or user) or a section's
 * show-all button with its category ("LOCATION", "FIELD" or "USER").
 */
public interface SearchActionListener {
    void onResultSelected(SearchResponse response);

    void onCategorySelected(String category);
}
