/*
 * Fills CountriesFragment's photo and name from the inflated view, throwing if either id is
 * missing or of the wrong type. unbind clears them again and may run only once.
 */
package com.lorrodex.teritorio.ui.clubs;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class CountriesFragment_ViewBinding implements Unbinder {
	private CountriesFragment target;

	public CountriesFragment_ViewBinding(CountriesFragment target, View source) {
		this.target = target;

		target.photo = Utils.findRequiredViewAsType(source, R.id.photo, "field 'photo'", ImageView.class);
		target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
	}

	@Override
	public void unbind() {
		CountriesFragment target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.photo = null;
		target.name = null;
	}
}
