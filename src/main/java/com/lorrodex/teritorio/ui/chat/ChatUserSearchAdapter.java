/*
 * Supplies users whose names match typed text to a widget that uses a Filter. performFiltering
 * runs on the Filter's worker thread and blocks on searchUsersByName. publishResults then replaces
 * the list on the UI thread and notifies the widget. users stays null until the first non-empty
 * result, so getCount returns 0 until then.
 */
package com.lorrodex.teritorio.ui.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.User;

import java.util.List;

public class ChatUserSearchAdapter extends BaseAdapter implements Filterable {

    private List<User> users;

    /**
     * Any exception from the request turns into null, which performFiltering treats the same as no
     * match.
     */
    private List<User> searchUsers(String name) {
        try {
            return ApiClient.getService().searchUsersByName(name).blockingGet();
        } catch(Exception e) {
            return null;
        }
    }

    public User getUser(int index) {
        return users.get(index);
    }

    @Override
    public int getCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return getUser(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and only its text is reset.
        if(convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_chat_search, parent, false);
        }
        User user = getUser(position);
        TextView titleView = (TextView)convertView.findViewById(R.id.search_text);
        titleView.setText(user.getUsername());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                FilterResults result = new FilterResults();
                // Null text, or a failed search, leaves count at 0 and values unset.
                if (text != null) {
                    List<User> users = searchUsers(text.toString());
                    if(users != null) {
                        result.values = users;
                        result.count = users.size();
                    }
                }
                return result;
            }

            @Override
            protected void publishResults(CharSequence text, FilterResults results) {
                // Only a non-empty result replaces the list. For example, a query with 3 matches
                // shows those 3; a later query with 0 matches keeps those 3 users but calls
                // notifyDataSetInvalidated.
                if (results != null && results.count > 0) {
                    users = (List<User>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }
}
